/*
 * Stand-in for the Facebook SDK (sign-in and sharing service), which cannot be had here: an Open
 * Graph action on named objects.
 */
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

public class ShareOpenGraphAction {
	public String actionType;
	public final Map<String, ShareOpenGraphObject> objects = new HashMap<String, ShareOpenGraphObject>();

	public static class Builder {
		private final ShareOpenGraphAction action = new ShareOpenGraphAction();

		public Builder setActionType(String actionType) {
			action.actionType = actionType;
			return this;
		}

		public Builder putObject(String key, ShareOpenGraphObject object) {
			action.objects.put(key, object);
			return this;
		}

		public ShareOpenGraphAction build() {
			return action;
		}
	}
}

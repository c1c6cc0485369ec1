/*
 * Stand-in for the Facebook SDK (sign-in and sharing service), which cannot be had here: a link to
 * share.
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {
	public String contentTitle;
	public String contentDescription;
	public Uri contentUrl;

	public static class Builder {
		private final ShareLinkContent content = new ShareLinkContent();

		public Builder setContentTitle(String title) {
			content.contentTitle = title;
			return this;
		}

		public Builder setContentDescription(String description) {
			content.contentDescription = description;
			return this;
		}

		public Builder setContentUrl(Uri url) {
			content.contentUrl = url;
			return this;
		}

		public ShareLinkContent build() {
			return content;
		}
	}
}

/*
 * Stand-in for the Facebook SDK (sign-in and sharing service), which cannot be had here: the
 * sharer and its result.
 */
package com.facebook.share;

public interface Sharer {
	class Result {
		private final String postId;

		public Result(String postId) {
			this.postId = postId;
		}

		public String getPostId() {
			return postId;
		}
	}
}

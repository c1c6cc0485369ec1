/*
 * Stand-in for the Facebook SDK (sign-in and sharing service), which cannot be had here: a Graph
 * API request. executeAsync takes the post: the request is kept in posted (so a test can read what
 * was posted) and its callback gets a success response.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GraphRequest {
	public static final List<GraphRequest> posted = new ArrayList<GraphRequest>();

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final String graphPath;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(String graphPath, Callback callback) {
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject, Callback callback) {
		return new GraphRequest(graphPath, callback);
	}

	public String getGraphPath() {
		return graphPath;
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		posted.add(this);
		if (callback != null) {
			callback.onCompleted(new GraphResponse());
		}
	}
}

package com.prisania.t_calendar;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

/**
 * Closes the posting dialog when a Graph request completes, whatever the response.
 */
class FacebookRequestCallback implements GraphRequest.Callback {
    final BlogDetailAct activity;
    FacebookRequestCallback(BlogDetailAct activity) {
        this.activity = activity;
    }
    @Override
    public void onCompleted(GraphResponse response) {
        activity.postDialog.dismiss();
    }
}

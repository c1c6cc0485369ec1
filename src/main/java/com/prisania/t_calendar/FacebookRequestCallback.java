package com.prisania.t_calendar;

import android.content.Context;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

/**
 * Closes the posting dialog and marks the entry shared on Facebook when a Graph request
 * completes, whatever the response.
 */
class FacebookRequestCallback implements GraphRequest.Callback {
    final BlogDetailAct activity;
    FacebookRequestCallback(BlogDetailAct activity) {
        this.activity = activity;
    }
    @Override
    public void onCompleted(GraphResponse response) {
        activity.postDialog.dismiss();
        activity.getSharedPreferences("setup", Context.MODE_PRIVATE).edit().putInt("sharedFaceBolg" + activity.diary.getId(), 1).commit();
    }
}

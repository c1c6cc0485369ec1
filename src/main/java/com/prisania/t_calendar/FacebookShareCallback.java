/*
 * Handles the result of a Facebook share from the blog detail screen. Each outcome first closes
 * the activity's posting dialog. Success also stores 1 under "sharedFaceBolg" plus the diary id in
 * the "setup" preferences, and an error shows the exception message in a dialog.
 */
package com.prisania.t_calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

class FacebookShareCallback implements FacebookCallback<Sharer.Result> {
    final BlogDetailAct activity;
    FacebookShareCallback(BlogDetailAct activity) {
        this.activity = activity;
    }
    private void showResultDialog(String title,String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("ok", null)
                .show();
    }
    @Override
    public void onSuccess(Sharer.Result result) {
        handleSuccess(result);
    }
    public void handleSuccess(Sharer.Result result){
        Log.d("Facebook", "Success!");
        activity.postDialog.dismiss();
        activity.getSharedPreferences("setup", Context.MODE_PRIVATE).edit().putInt("sharedFaceBolg" + activity.diary.getId(), 1).commit();

        String title = "";
        String alertMessage = "";

        // The share is recorded even when there is no post id; only the success dialog depends on
        // it.
        if (result.getPostId() != null) {

            title = "success";
            alertMessage = "posted to feed";
            showResultDialog(title,alertMessage);

        }

    }
    @Override
    public void onCancel() {
        activity.postDialog.dismiss();
        // A cancel records nothing and shows no dialog.
        Log.d("Facebook", "Canceled");
    }
    @Override
    public void onError(FacebookException error) {
        activity.postDialog.dismiss();
        String title = "error";
        String alertMessage = error.getMessage();
        Log.d("Facebook", String.format("Error: %s", error.toString()));
        showResultDialog(title,alertMessage);
    }
}

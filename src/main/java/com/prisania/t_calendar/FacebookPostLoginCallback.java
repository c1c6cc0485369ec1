/*
 * Handles the outcome of a Facebook login started from the blog detail screen. On success it runs
 * the activity's pending action and refreshes its Facebook button. On cancel, or on an
 * authorization error, it shows a permission notice and clears the pending action, but only when
 * an action was waiting.
 */
package com.prisania.t_calendar;

import android.app.AlertDialog;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

class FacebookPostLoginCallback implements FacebookCallback<LoginResult> {
    final BlogDetailAct activity;
    FacebookPostLoginCallback(BlogDetailAct activity) {
        this.activity = activity;
    }
    private void showPermissionDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("cancel")
                .setMessage("permission not granted")
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        handleLogin(loginResult);
    }
    public void handleLogin(LoginResult loginResult) {
        activity.runPendingAction();
        activity.updateFacebookButton();
    }

    @Override
    public void onCancel() {
        if (activity.pendingAction != LoginState.NONE) {
            showPermissionDialog();
            activity.pendingAction = LoginState.NONE;
        }
    }

    @Override
    public void onError(FacebookException exception) {
        // Other error types leave the pending action set and show nothing.
        if (activity.pendingAction != LoginState.NONE && (exception instanceof FacebookAuthorizationException)) {
            showPermissionDialog();
            activity.pendingAction = LoginState.NONE;
        }
    }
}

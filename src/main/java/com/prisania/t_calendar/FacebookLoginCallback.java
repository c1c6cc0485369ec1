/*
 * Handles results of a Facebook login for the settings activity, keyed on the activity's
 * pendingAction.
 */
package com.prisania.t_calendar;

import android.app.AlertDialog;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

class FacebookLoginCallback implements FacebookCallback {
	final PhotoSettingAct activity;
	
	FacebookLoginCallback(PhotoSettingAct activity) {
		this.activity = activity;
	}
	
	private void showPermissionDenied() {
        new AlertDialog.Builder(activity)
        .setTitle("cancel")
        .setMessage("permission not granted")
        .setPositiveButton("ok", null)
        .show();
	}
	
    @Override
    public void onSuccess(Object object) {
    	onLoginSuccess((LoginResult)object);
    }

    /**
     * Success only asks the activity to reset its pending action.
     */
    public void onLoginSuccess(LoginResult loginResult) {
    	activity.resetPendingAction();
    }

	@Override
	public void onCancel() {
        // A cancel shows the warning only when an action was pending, then clears it, so a second
        // cancel stays silent.
        if (activity.pendingAction != PendingAction.NONE) {
            showPermissionDenied();
            activity.pendingAction = PendingAction.NONE;
        }
    }
	

	@Override
	public void onError(FacebookException exception) {
        // Only authorization failures warn and clear the pending action; other errors are ignored.
        if (activity.pendingAction != PendingAction.NONE 
        		&& exception instanceof FacebookAuthorizationException) {
            showPermissionDenied();
            activity.pendingAction = PendingAction.NONE;
        }
	}
}

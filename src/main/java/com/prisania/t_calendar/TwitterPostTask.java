/*
 * Posts a diary entry's text, with its image if one is set, to Twitter on a background thread.
 * onPreExecute puts up a non-cancelable progress dialog on the activity. postToTwitter builds a
 * client from the activity's consumer key and the stored OAuth token, then sends the status and
 * records success. onPostExecute closes the dialog and toasts the outcome, using the posted flag
 * that the background step set.
 */
package com.prisania.t_calendar;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

class TwitterPostTask extends AsyncTask {
    final BlogDetailAct activity;
    /**
     * Stays false unless updateStatus returns; a failed post leaves it false for the toast.
     */
    boolean posted;
    TwitterPostTask(BlogDetailAct activity) {
        this.activity = activity;
    }
    @Override
    protected Void doInBackground(Object... params) {
        return postToTwitter((String[])params);
    }

    protected Void postToTwitter(String... strs) {
        String status = strs[0];

        try {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(activity.twitterConsumerKey);
            builder.setOAuthConsumerSecret(activity.twitterConsumerSecret);

            // Missing tokens default to empty strings, and the request goes out with those.
            String access_token = BlogDetailAct.twitterPrefs.getString("oauth_token", "");
            String access_token_secret = BlogDetailAct.twitterPrefs.getString("oauth_token_secret", "");
            AccessToken accessToken = new AccessToken(access_token, access_token_secret);

            TwitterFactory factory = new TwitterFactory(builder.build());
            Twitter twitter = factory.getInstance(accessToken);

            StatusUpdate statusUpdate = new StatusUpdate(status);
            // No image is attached for a null or empty path; a path to a missing file is printed
            // and the status goes out without the image.
            if (activity.diary.getImagePath() != null && !activity.diary.getImagePath().isEmpty ()) {
                File photo = new File(activity.diary.getImagePath());
                try {
                    statusUpdate.setMedia("image.jpg", new FileInputStream(photo));
                }
                catch (FileNotFoundException error)
                {
                    error.printStackTrace();
                }
            }

            twitter4j.Status response = twitter.updateStatus(statusUpdate);
            Log.d("Status", response.getText());
            // Success also stores 1 under "sharedTwitterBolg" plus the diary id in the "setup"
            // preferences.
            activity.getSharedPreferences("setup", Context.MODE_PRIVATE).edit().putInt("sharedTwitterBolg" + activity.diary.getId(), 1).commit();
            posted = true;
        } catch (TwitterException error) {
            Log.d("Failed to post!", error.getMessage());
        }
        return null;
    }

    protected void onPosted(Void o) {
        activity.postDialog.dismiss();
        Toast.makeText(activity, posted ? "Posted to Twitter!" : "Failed to post to Twitter", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPostExecute(Object result) {
        onPosted((Void)result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.postDialog = new ProgressDialog(activity);
        activity.postDialog.setMessage("Posting to twitter...");
        activity.postDialog.setIndeterminate(false);
        activity.postDialog.setCancelable(false);
        activity.postDialog.show();
    }
}

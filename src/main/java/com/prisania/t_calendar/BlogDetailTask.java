/*
 * Runs a background load for the blog detail screen, showing the activity's wait dialog before it
 * starts; afterwards, on the UI thread, it dismisses the dialog and shows the returned text as an
 * alert.
 */
package com.prisania.t_calendar;

import android.os.AsyncTask;

class BlogDetailTask extends AsyncTask {
    final BlogDetailAct activity;
    BlogDetailTask(BlogDetailAct activity) {
        this.activity = activity;
    }
    @Override
    protected String doInBackground(Object... params) {
        return loadContent((String[] ) params);
    }

    @Override
    protected void onPostExecute(Object result) {
       showResult((String)result);
    }

    @Override
    protected void onPreExecute() {
        activity.waitDialog.show();
    }
    protected String loadContent(String... params) {
       return "";
    }

    protected void showResult(String str)
    {
        activity.waitDialog.dismiss();
        activity.showAlert(str);
    }
}

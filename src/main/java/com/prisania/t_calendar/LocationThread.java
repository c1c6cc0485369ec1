/*
 * Thread that calls the activity's startLocating when built with stage 0; with any other stage,
 * run does nothing.
 */
package com.prisania.t_calendar;

class LocationThread extends Thread {
    final BlogRegAct activity;
    private int stage = 0;
    public LocationThread(BlogRegAct activity, int stage) {
        this.activity = activity;

        this.stage = stage;
    }

    @Override
    public void run() {
        if (stage == 0) {
            this.activity.startLocating();
        }

    }
}

package com.jallania.melimots;

final class PlayActivity$2 implements Runnable {
    final PlayActivity activity;
    PlayActivity$2(PlayActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // run may be called off the UI thread, so showing the ad is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.interstitialAd.show();
            }
        });
    }
}

/*
 * Routes the volume keys to media playback volume while the activity shows.
 */
package com.mirabex.utils;

import android.app.Activity;
import android.media.AudioManager;

public class ActivityTuner {
    public static void Tune(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}

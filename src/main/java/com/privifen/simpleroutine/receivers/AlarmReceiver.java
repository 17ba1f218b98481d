/*
 * Turns an alarm broadcast into a sound and a screen. The broadcast's icon, title and description
 * extras are copied onto a new MainActivity intent, while the sound lives in a static player that
 * the activity side reads and stops.
 */
package com.privifen.simpleroutine.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.privifen.simpleroutine.activities.MainActivity;

/**
 * Receives a routine's reminder alarm: plays the device's alarm sound until the alarm page stops
 * it, and opens the alarm page through MainActivity's "alarmData" path.
 */
public final class AlarmReceiver extends BroadcastReceiver {
    /**
     * The sound that is playing, read by MainActivity and stopped by StopAlarmListener.
     */
    public static MediaPlayer mediaPlayer;

    @Override
    public void onReceive(Context context, Intent intent) {
        // If a second alarm fires while one is ringing, the old player is released first, so only
        // one sound loops and the static field never loses hold of a playing player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        // Looping keeps the sound going until something stops the player.
        mediaPlayer.setLooping(true);
        mediaPlayer.start();

        // NEW_TASK is needed because a receiver's context is not an activity; a missing icon extra
        // arrives as 0.
        Intent alarmIntent = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("alarmData", true)
                .putExtra("icon", intent.getIntExtra("icon", 0))
                .putExtra("title", intent.getStringExtra("title"))
                .putExtra("description", intent.getStringExtra("description"));
        context.startActivity(alarmIntent);
    }
}

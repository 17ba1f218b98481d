/*
 * Stop-button handler for the alarm screen. It stops the static media player held by AlarmReceiver
 * and then finishes the AlarmActivity.
 */
package app.ui;

import android.view.View;

import com.privifen.simpleroutine.activities.AlarmActivity;
import com.privifen.simpleroutine.receivers.AlarmReceiver;

public final class StopAlarmListener implements View.OnClickListener {
    public final AlarmActivity activity;

    @Override
    public final void onClick(View view) {
        // Stops whatever player the static field holds at click time.
        AlarmReceiver.mediaPlayer.stop();
        this.activity.finish();
    }

    public StopAlarmListener(AlarmActivity alarmActivity) {
        this.activity = alarmActivity;
    }
}

/*
 * Checks the alarm path end to end under Robolectric. A reminder saved through the editor is
 * fired, AlarmReceiver starts the sound and MainActivity, MainActivity passes on to AlarmActivity,
 * and that page's stop button silences the sound and closes the page. The second test checks that
 * opening the app while the static player is still playing leads to the alarm page.
 */
package com.privifen.simpleroutine;

import static com.privifen.simpleroutine.AppDriver.day;
import static com.privifen.simpleroutine.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.widget.TextView;

import com.privifen.simpleroutine.activities.AlarmActivity;
import com.privifen.simpleroutine.activities.MainActivity;
import com.privifen.simpleroutine.receivers.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    @Before
    public void deviceHasAnAlarmSound() {
        Context context = RuntimeEnvironment.getApplication();
        // ShadowMediaPlayer plays only sources it knows about, so the device's default alarm URI
        // is registered with a 60-second length before each test; this lets the receiver's
        // MediaPlayer.create prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void aFiredReminderRingsAndShowsTheAlarmPageUntilStopped() throws Exception {
        // Saves a Travel routine for tomorrow at 9:10 with reminder choice 3 and fires the alarm
        // that the save scheduled; idle then delivers the broadcast to AlarmReceiver.
        EditorTest.remind(2, day(1), 9, 10, 3).operation.send();
        idle();
        assertTrue(AlarmReceiver.mediaPlayer.isPlaying());

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The receiver only recorded the MainActivity start. Building MainActivity from that
        // intent shows it finishing at once and starting AlarmActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        assertTrue(main.isFinishing());
        AlarmActivity page = Robolectric.buildActivity(AlarmActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The title, the empty-description placeholder and the default icon ic_sample all come
        // from the routine that remind saved.
        assertEquals("Dentist", ((TextView) page.findViewById(R.id.tv_title_alarm)).getText().toString());
        assertEquals("No Description", ((TextView) page.findViewById(R.id.tv_description_alarm)).getText().toString());
        assertEquals(R.drawable.ic_sample, shadowOf(((android.widget.ImageView) page.findViewById(R.id.iv_alarm)).getDrawable()).getCreatedFromResId());

        // The stop button stops the shared player and finishes the page.
        page.findViewById(R.id.btn_stop_alarm).performClick();
        assertFalse(AlarmReceiver.mediaPlayer.isPlaying());
        assertTrue(page.isFinishing());
    }

    @Test
    public void openingTheAppWhileTheAlarmRingsReopensThePage() {
        // Calling the receiver directly with only a title leaves the static player playing.
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("title", "Nap"));
        MainActivity main = AppDriver.startMain();
        // An ordinary start of MainActivity sees the playing player and opens AlarmActivity.
        assertEquals(AlarmActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Stops the looping sound so it is not left playing after the test.
        AlarmReceiver.mediaPlayer.stop();
    }
}

/*
 * Time-picker dialog that sets either the start or the end time of an entry in InputActivity. The
 * constructor's type argument, also saved in the fragment arguments, chooses which. On
 * confirmation, onTimeSet stores the hour and minute in InputActivity's static fields and derives
 * a combined numeric time value. It then labels the matching button in "h : mm a" form and colours
 * its text for the current theme. The dialog opens at the time the fragment was constructed.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import app.data.AppSettings;

import com.google.android.material.button.MaterialButton;
import com.privifen.simpleroutine.R;
import com.privifen.simpleroutine.activities.InputActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    /**
     * 0 selects the start-time fields and button. Any other value selects the end-time ones. Kept
     * in the arguments too, so that a fragment the framework re-creates selects the same fields.
     */
    public int isStart;

    public Calendar calendar = Calendar.getInstance();
    /**
     * The dialog opens at the current time.
     */
    public int hour = calendar.get(Calendar.HOUR_OF_DAY);
    public int minute = calendar.get(Calendar.MINUTE);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // The no-argument constructor leaves isStart at 0, so the saved value is restored here
        // before onTimeSet can read it.
        this.isStart = requireArguments().getInt("isStart");
        // false selects the 12-hour clock.
        return new TimePickerDialog(requireContext(), this, this.hour, this.minute, false);
    }

    /**
     * Used when the framework re-creates the fragment. The arguments set by the other constructor
     * are restored with it.
     */
    public TimePickerFragment() {
    }

    public TimePickerFragment(int type) {
        this.isStart = type;
        Bundle arguments = new Bundle();
        arguments.putInt("isStart", type);
        setArguments(arguments);
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
        Button button;
        if (this.isStart == 0) {
            InputActivity.startHour = selectedHour;
            InputActivity.startMinute = selectedMinute;
            // Builds hour*100+minute by joining digit strings. When the minute is under 10,
            // multiplying the hour by 10 supplies the missing zero. For example, 9:05 gives
            // "90"+"5" = 905, while 14:30 gives "14"+"30" = 1430.
            InputActivity.startTimeValue = Integer.parseInt(String.valueOf(selectedMinute < 10 ? InputActivity.startHour * 10 : InputActivity.startHour) + InputActivity.startMinute);
            // The host activity must contain btn_start_time, and that view must be a
            // MaterialButton for the cast.
            View requireViewById = requireActivity().findViewById(R.id.btn_start_time);
            button = (MaterialButton) requireViewById;
        } else {
            InputActivity.endHour = selectedHour;
            InputActivity.endMinute = selectedMinute;
            // Same encoding for the end time: 23:07 gives "230"+"7" = 2307.
            InputActivity.endTimeValue = Integer.parseInt(String.valueOf(selectedMinute < 10 ? InputActivity.endHour * 10 : InputActivity.endHour) + InputActivity.endMinute);
            // The host activity must likewise contain btn_end_time, and that view must be a
            // MaterialButton.
            View requireViewById2 = requireActivity().findViewById(R.id.btn_end_time);
            button = (MaterialButton) requireViewById2;
        }
        Calendar instance = Calendar.getInstance();
        // Sets HOUR, and AM_PM to AM. The lenient Calendar still resolves an hour of
        // 0–23 to that hour of day, so 14 formats as "2 : 00 PM".
        instance.set(Calendar.HOUR, selectedHour);
        instance.set(Calendar.MINUTE, selectedMinute);
        instance.set(Calendar.AM_PM, Calendar.AM);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h : mm a");
        String format = simpleDateFormat.format(instance.getTime());
        button.setText(format);
        // White in dark mode and black otherwise. The call is skipped when the text already has
        // that colour.
        if (!(AppSettings.darkMode ? button.getCurrentTextColor() != Color.WHITE : button.getCurrentTextColor() != Color.BLACK)) {
            return;
        }
        if (AppSettings.darkMode) {
            button.setTextColor(Color.WHITE);
        } else {
            button.setTextColor(Color.BLACK);
        }
    }
}

/*
 * Date-picker dialog that opens on the date the fragment was constructed. When the user confirms,
 * it writes the picked date as "day - month - year" into InputActivity.selectedDate and onto the
 * host activity's date button. It then sets the button's text colour to match the current theme.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import app.data.AppSettings;

import com.google.android.material.button.MaterialButton;
import com.privifen.simpleroutine.R;
import com.privifen.simpleroutine.activities.InputActivity;

import java.util.Calendar;

public final class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public Calendar calendar = Calendar.getInstance();
    /**
     * MONTH is 0-based. The dialog opens on today.
     */
    public int day = calendar.get(Calendar.DAY_OF_MONTH);
    public int month = calendar.get(Calendar.MONTH);
    public int year = calendar.get(Calendar.YEAR);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Passing this fragment as the listener makes onDateSet run when the user confirms.
        return new DatePickerDialog(requireContext(), this, this.year, this.month, this.day);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
        // DatePicker months are 0-based, so 1 is added: a selectedMonth of 0 is written as 1.
        InputActivity.selectedDate = selectedDay + " - " + (selectedMonth + 1) + " - " + selectedYear;
        // Looked up in the host activity, so that activity must contain btn_date, and the view
        // must be a MaterialButton for the cast.
        Button button = (MaterialButton) requireActivity().findViewById(R.id.btn_date);
        button.setText(InputActivity.selectedDate);
        // Sets white in dark mode and black otherwise. Skips the call when
        // the text already has that colour.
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

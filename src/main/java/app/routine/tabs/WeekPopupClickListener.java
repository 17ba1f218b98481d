/*
 * Shows a dropdown of the daily fragment's weeks list beneath the clicked view. Choosing an entry
 * saves its position in dayIndex and writes that week onto the daily week button. It then calls
 * loadRoutines and dismisses the popup. Its look, a 220 by 500 focusable window, matches the
 * travel version, with the background chosen by AppSettings.darkMode.
 */
package app.routine.tabs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.privifen.simpleroutine.R;
import app.ViewIds;
import app.data.AppSettings;

public final class WeekPopupClickListener implements View.OnClickListener {

    public final DailyFragment fragment;

    public WeekPopupClickListener(DailyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {

        ListView popupList = new ListView(fragment.getContext());

        // Here weeks is a List, read with get below, unlike the array in the travel listener.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(fragment.requireContext(),
                android.R.layout.simple_list_item_1, fragment.weeks);
        popupList.setAdapter(arrayAdapter);

        final PopupWindow popupWindow = new PopupWindow(
                popupList,
                220,
                500,
                true
        );

        popupWindow.setBackgroundDrawable(AppSettings.darkMode ? fragment.requireContext().getDrawable(R.drawable.popup_bg_dark)
                : fragment.requireContext().getDrawable(R.drawable.popup_bg_light));

        popupWindow.showAsDropDown(v);

        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches the list order, so for example tapping the third row stores
                // 2 and labels the button with weeks.get(2).
                fragment.dayIndex = position;
                Button weekButton = fragment.requireView().findViewById(ViewIds.btn_week_daily);
                weekButton.setText(fragment.weeks.get(fragment.dayIndex));

                fragment.loadRoutines();
                // Dismissed last, after the label and routines have been updated.
                popupWindow.dismiss();
            }
        });
    }
}

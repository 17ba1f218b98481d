/*
 * Shows a dropdown list of the travel fragment's weeks array under the clicked view. Picking an
 * entry stores its position as the fragment's dayIndex and puts that entry on the travel week
 * button. It then calls loadRoutines and closes the popup. The background drawable follows
 * AppSettings.darkMode.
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

public final class TravelWeekPopupClickListener implements View.OnClickListener {

    public final TravelFragment fragment;

    public TravelWeekPopupClickListener(TravelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        ListView popupList = new ListView(fragment.requireContext());
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                fragment.requireContext(), android.R.layout.simple_list_item_1, fragment.weeks);
        popupList.setAdapter(arrayAdapter);
        // 220 by 500 pixels. Passing true makes the popup focusable, so it takes key input while
        // shown.
        final PopupWindow popupWindow = new PopupWindow(popupList, 220, 500, true);
        popupWindow.setBackgroundDrawable(AppSettings.darkMode ? fragment.requireContext().getDrawable(R.drawable.popup_bg_dark)
                : fragment.requireContext().getDrawable(R.drawable.popup_bg_light));
        popupWindow.showAsDropDown(v);

        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes fragment.weeks, because the adapter was built from that
                // array. It is set first so the label below reads the new index.
                fragment.dayIndex = position;
                Button weekButton = fragment.requireView().findViewById(ViewIds.btn_week_travel);
                weekButton.setText(fragment.weeks[fragment.dayIndex]);
                fragment.loadRoutines();
                popupWindow.dismiss();
            }
        });
    }
}

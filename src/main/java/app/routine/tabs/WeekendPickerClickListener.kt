/*
 * Opens a drop-down list of the fragment's day names under the tapped view. Choosing one sets the
 * fragment's weekIndex, relabels its day button, reloads its weekend list and closes the popup.
 */
package app.routine.tabs

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import com.google.android.material.button.MaterialButton
import app.ViewIds
import app.data.AppSettings
import com.privifen.simpleroutine.R

class WeekendPickerClickListener(private val fragment: WeekendFragment) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) {
        val listView = ListView(fragment.requireContext())
        val weeksAdapter = ArrayAdapter(fragment.requireContext(),
            android.R.layout.simple_list_item_1, fragment.weeks.toTypedArray())
        listView.adapter = weeksAdapter

        // Sizes are 220 by 200 pixels, and focusable true lets a touch outside dismiss the popup.
        val popup = PopupWindow(listView, 220, 200, true)
        val bgRes = if (AppSettings.darkMode) R.drawable.popup_bg_dark else R.drawable.popup_bg_light
        popup.setBackgroundDrawable(fragment.requireContext().getDrawable(bgRes))
        popup.showAsDropDown(v)

        // position indexes weeks directly, since the adapter was built from that list in the same
        // order.
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            fragment.weekIndex = position
            fragment.requireView().findViewById<MaterialButton>(ViewIds.btn_week_weekend).text =
                fragment.weeks.elementAt(fragment.weekIndex)
            fragment.loadWeekendList()
            popup.dismiss()
        }
    }
}

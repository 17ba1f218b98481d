/*
 * Shows one weekday's "Travel" routines at a time, opening on today, with back and next arrows and
 * a day button to change the day. onViewCreated loads R.array.weeks, sets dayIndex to today's
 * position and calls loadRoutines. loadRoutines queries the database with the shown day name and
 * shows either the list or a travel picture. Tapping a routine opens a detail dialog whose update,
 * delete and close buttons go to separate listeners. openEditor launches InputActivity with the
 * routine, with a shared-element transition when the "animation" setting is on.
 */
package app.routine.tabs

import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import app.adapters.RoutineAdapter
import app.database.RoutineDatabase
import app.listeners.RoutineActionListener
import com.simpleroutine.app.model.RoutineData
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.privifen.simpleroutine.R
import com.privifen.simpleroutine.activities.InputActivity
import com.privifen.simpleroutine.receivers.AlarmReceiver
import app.data.AppSettings
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.text.SimpleDateFormat

class TravelFragment : Fragment(), RoutineActionListener {
    /**
     * Position in weeks of the day being shown, kept in 0 to 6 by shiftWeek.
     */
    @JvmField var dayIndex = 0
    lateinit var database: RoutineDatabase
    lateinit var adapter: RoutineAdapter
    lateinit var weeks: Array<String>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_travel, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        weeks = resources.getStringArray(R.array.weeks)

        // Get the current day
        val date = Date()
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Uses the English day name whatever the device's language, as R.array.weeks holds it,
        // so indexOf finds it.
        val dayFormatter = SimpleDateFormat("EEEE", Locale.ENGLISH)
        val day = dayFormatter.format(calendar.time)

        // The English day name found above is looked up here, so weeks must hold English names for
        // this index to point at today.
        dayIndex = weeks.indexOf(day)

        // Set button text and attach listeners
        val weekButton = view.findViewById<MaterialButton>(ViewIds.btn_week_travel)
        weekButton.text = weeks[dayIndex]

        view.findViewById<ImageView>(ViewIds.iv_back_travel)
            .setOnClickListener(ShiftWeekClickListener(this, -1))

        view.findViewById<ImageView>(ViewIds.iv_next_travel)
            .setOnClickListener(ShiftWeekClickListener(this, 1))

        view.findViewById<MaterialButton>(ViewIds.btn_week_travel)
            .setOnClickListener(TravelWeekPopupClickListener(this))

        loadRoutines()
    }

    /**
     * Moves dayIndex by direction and wraps past the ends: 6 + 1 becomes 0 and 0 - 1 becomes 6.
     * Only the button label is updated here, and the routine list is not reloaded.
     */
    fun shiftWeek(direction: Int) {
        dayIndex += direction
        if (dayIndex > 6) dayIndex = 0
        else if (dayIndex < 0) dayIndex = 6
        requireView().findViewById<MaterialButton>(ViewIds.btn_week_travel).text = weeks[dayIndex]
    }

    /**
     * Asks a newly made RoutineDatabase for "Travel" routines of the shown day name. A non-empty
     * result gets a fresh RoutineAdapter. An empty result clears the list and shows the travel
     * picture in its place.
     */
    fun loadRoutines() {
        val context = requireContext()
        database = RoutineDatabase(context)
        val routines = database.getRoutines("Travel", weeks[dayIndex])
        val view = requireView()

        if (routines.isNotEmpty()) {
            adapter = RoutineAdapter(context, routines.toMutableList(), this)
            view.findViewById<RecyclerView>(ViewIds.rv_travel).adapter = adapter

            val iv = view.findViewById<ImageView>(ViewIds.iv_travel)
            // Unlike the daily screen, there is no text view here, so only the picture is hidden.
            if (iv.visibility == View.VISIBLE) {
                iv.visibility = View.GONE
            }
        } else {
            // Dropping the adapter removes rows left from the previously shown day.
            view.findViewById<RecyclerView>(ViewIds.rv_travel).adapter = null
            val iv = view.findViewById<ImageView>(ViewIds.iv_travel)
            iv.setImageResource(R.drawable.ic_travel)
            iv.visibility = View.VISIBLE
        }
        // Keeps up to 100 off-screen rows cached rather than rebinding them.
        view.findViewById<RecyclerView>(ViewIds.rv_travel).setItemViewCacheSize(100)
    }

    /**
     * Rebuilds a PendingIntent with the same request code and AlarmReceiver target as the alarm to
     * remove, since AlarmManager matches on that pair when cancelling.
     */
    fun cancelAlarm(requestCode: Int) {
        val alarmManager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(context, AlarmReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent)
        }
    }

    /**
     * Reads the "animation" flag from the "Settings" preferences, defaulting to false, and passes
     * the routine to InputActivity under the "routineData" extra.
     */
    fun openEditor(routine: RoutineData, anchor: View) {
        val settings = context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val anim = settings?.getBoolean("animation", false)!!

        val intent = Intent(activity, InputActivity::class.java)
            .putExtra("routineData", routine)

        // The scene transition ties anchor to the shared element name "share_icon", so the started
        // screen's matching view animates from the tapped row.
        if (anim) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity,
                Pair.create(anchor, "share_icon")).toBundle())
        } else {
            startActivity(intent, null)
        }
    }

    /**
     * Fills the dialog layout with the routine's fields, showing the time as "start - end", and
     * picks the background from AppSettings.darkMode. The update and delete buttons use the Travel
     * listeners, which receive the fragment, the dialog view, the routine and the tapped view.
     */
    override fun onRoutineSelected(routineData: RoutineData, view: View) {
        val dialogView = layoutInflater.inflate(R.layout.routine_dialog_layout, null)
        dialogView.findViewById<TextView>(ViewIds.tv_title_dialog).text = routineData.title
        dialogView.findViewById<TextView>(ViewIds.tv_week_dialog).text = routineData.week
        dialogView.findViewById<TextView>(ViewIds.tv_date_dialog).text = routineData.date
        dialogView.findViewById<TextView>(ViewIds.tv_time_dialog).text = routineData.startTime + " - " + routineData.endTime
        dialogView.findViewById<TextView>(ViewIds.tv_description_dialog).text = routineData.description

        val bgRes = if (AppSettings.darkMode) R.drawable.dialog_bg_dark else R.drawable.dialog_bg_light

        MaterialAlertDialogBuilder(requireContext())
            .setView(dialogView)
            .setPositiveButton(R.string.update, TravelOpenEditorClickListener(this, dialogView, routineData, view))
            .setNegativeButton(R.string.delete, TravelDeleteRoutineClickListener(this, dialogView, routineData, view))
            .setNeutralButton(R.string.close, TravelDismissClickListener.INSTANCE)
            .setBackground(requireContext().getDrawable(bgRes))
            .show()
    }
}

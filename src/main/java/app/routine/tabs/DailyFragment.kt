/*
 * Shows one weekday's "Daily" routines at a time and lets the user step through or pick the day,
 * starting from today. onViewCreated does the setup: it reads the weekend days from the "Settings"
 * preferences, finds today's position in R.array.weeks, wires the back, next and day buttons, then
 * calls loadRoutines. dayIndex is the shared state. shiftWeek moves it, and loadRoutines reads it
 * to query the database and to choose between the list and an empty-state picture. Tapping a
 * routine opens a detail dialog whose buttons go to separate click listeners.
 */
package app.routine.tabs

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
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
import com.privifen.simpleroutine.receivers.AlarmReceiver
import app.data.AppSettings
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DailyFragment : Fragment(), RoutineActionListener {

    /**
     * Position in weeks of the day being shown, kept in 0 to 6 by shiftWeek.
     */
    @JvmField var dayIndex = 0
    /**
     * Holds today's day name only when today is in weekendSet, and stays empty otherwise.
     * loadRoutines compares it with the shown day to pick the hooray picture.
     */
    var weekendDay = ""
    lateinit var database: RoutineDatabase
    lateinit var adapter: RoutineAdapter
    lateinit var weeks: List<String>
    lateinit var weekendSet: MutableSet<String>
    lateinit var preferences: SharedPreferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_daily, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        preferences = requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE)

        // A missing "weekend" key gives an empty set. toMutableSet copies the result, since
        // SharedPreferences forbids changing the set it returns.
        weekendSet = preferences.getStringSet("weekend", mutableSetOf())!!.toMutableSet()
        weeks = resources.getStringArray(R.array.weeks)
            .toMutableList()

        // Get the current day
        val date = Date()
        val calendar = Calendar.getInstance()
        calendar.time = date
        // The day name is English whatever the device's language, as R.array.weeks holds it, so
        // indexOf finds it.
        val dayFormatter = SimpleDateFormat("EEEE", Locale.ENGLISH)
        val day = dayFormatter.format(calendar.time)

        // Opens the screen on today by taking the index of today's name in weeks.
        dayIndex = weeks.indexOf(day)

        if(weekendSet.contains(day)){
            weekendDay = day
        }


        // Set button text and attach listeners
        val weekButton = view.findViewById<MaterialButton>(ViewIds.btn_week_daily)
        weekButton.text = weeks[dayIndex]

        view.findViewById<ImageView>(ViewIds.iv_back_daily)
            .setOnClickListener(ShiftWeekClickListener(this, -1))

        view.findViewById<ImageView>(ViewIds.iv_next_daily)
            .setOnClickListener(ShiftWeekClickListener(this, 1))

        view.findViewById<MaterialButton>(ViewIds.btn_week_daily)
            .setOnClickListener(WeekPopupClickListener(this))

        loadRoutines()
    }

    /**
     * Moves dayIndex by direction and wraps it, which assumes weeks has seven entries. For
     * example, 6 + 1 = 7 becomes 0, and 0 - 1 = -1 becomes 6. Only the button label changes here,
     * not the routine list.
     */
    fun shiftWeek(direction: Int) {
        dayIndex += direction
        if (dayIndex > 6) dayIndex = 0
        else if (dayIndex < 0) dayIndex = 6
        requireView().findViewById<MaterialButton>(ViewIds.btn_week_daily).text = weeks[dayIndex]
    }

    /**
     * Queries "Daily" routines for the shown day name. If there are any, it fills the RecyclerView
     * with a new RoutineAdapter. If not, it clears the list and shows one of three empty states:
     * hooray when the shown day is today and a weekend day, the weekend picture for another
     * weekend day, or the idle picture with the text hidden.
     */
    fun loadRoutines() {
        val context = requireContext()
        database = RoutineDatabase(context)
        val routines = database.getRoutines("Daily", weeks[dayIndex])
        val view = requireView()

        if (routines.isNotEmpty()) {
            adapter = RoutineAdapter(context, routines.toMutableList(), this)
            view.findViewById<RecyclerView>(ViewIds.rv_daily).adapter = adapter

            val ivDaily = view.findViewById<ImageView>(ViewIds.iv_daily)
            // The empty branch always shows the picture, so hiding both the picture and the text
            // here clears whatever empty state was left from the day shown before.
            if (ivDaily.visibility == View.VISIBLE) {
                ivDaily.visibility = View.GONE
                view.findViewById<TextView>(ViewIds.tv_daily).visibility = View.GONE
            }
        } else {
            // Dropping the adapter removes the rows of the previously shown day.
            view.findViewById<RecyclerView>(ViewIds.rv_daily).adapter = null
            val iv = view.findViewById<ImageView>(ViewIds.iv_daily)
            val tv = view.findViewById<TextView>(ViewIds.tv_daily)
            if(weeks[dayIndex] == weekendDay) {
                iv.setImageResource(R.drawable.ic_hoorray)
                iv.visibility = View.VISIBLE

                tv.text = resources.getText(R.string.hooray)
                tv.visibility = View.VISIBLE
            } else if(weekendSet.contains(weeks[dayIndex])) {
                iv.setImageResource(R.drawable.ic_weekend_show)
                iv.visibility = View.VISIBLE

                tv.text = resources.getText(R.string.weekend_show)
                tv.visibility = View.VISIBLE
            } else{
                iv.setImageResource(R.drawable.ic_idle)
                iv.visibility = View.VISIBLE
                tv.visibility = View.GONE
            }
        }
        // Keeps up to 100 off-screen rows cached rather than rebinding them.
        view.findViewById<RecyclerView>(ViewIds.rv_daily).setItemViewCacheSize(100)
    }

    /**
     * A PendingIntent matches an earlier one when its request code and intent target agree.
     * Building one for AlarmReceiver with requestCode therefore lets AlarmManager cancel the alarm
     * registered under that pair.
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
     * Fills the dialog layout with the routine's fields, showing the time as "start - end", and
     * picks the background from AppSettings.darkMode. The update and delete listeners get the
     * fragment, the dialog view, the routine and the tapped row view.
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
            .setPositiveButton(R.string.update, OpenEditorClickListener(this, dialogView, routineData, view))
            .setNegativeButton(R.string.delete, DeleteRoutineClickListener(this, dialogView, routineData, view))
            .setNeutralButton(R.string.close, DismissClickListener.INSTANCE)
            .setBackground(requireContext().getDrawable(bgRes))
            .show()
    }
}

/*
 * Shows the routines stored for one weekend day and lets the user step between weekend days. Each
 * start reads the stored weekend day names, picks today if it is one of them, wires the back, next
 * and day buttons, and loads that day's list. stepWeek and the picker change weekIndex and reload
 * through loadWeekendList. Every list load and button label reads weeks.elementAt(weekIndex), so
 * weeks must be set in onStart before either runs. Tapping a routine opens a dialog whose buttons
 * hand off to separate update, delete and close listeners.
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
import app.data.AppSettings
import com.simpleroutine.app.model.RoutineData
import app.database.RoutineDatabase
import app.listeners.RoutineActionListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.privifen.simpleroutine.R
import com.privifen.simpleroutine.receivers.AlarmReceiver
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale

class WeekendFragment : Fragment(), RoutineActionListener {
    lateinit var database: RoutineDatabase
    lateinit var preferences: SharedPreferences
    /**
     * Day names in the iteration order of the set copied in onStart; weekIndex is a position in
     * this order.
     */
    lateinit var weeks: Set<String>
    /**
     * Kept across restarts of the fragment, so the last viewed day stays selected when today is
     * not a weekend day.
     */
    var weekIndex = 0

    /**
     * Replaced by a new adapter on each non-empty load; a load that finds no routines leaves the
     * previous one here.
     */
    var adapter: RoutineAdapter? = null

    companion object {

        @JvmStatic
        fun cancelAlarm(fragment: WeekendFragment, id: Int) {
            // The cast fails if the fragment is detached and context is null.
            val alarmManager =
                fragment.context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val receiverIntent = Intent(fragment.context, AlarmReceiver::class.java)
            // AlarmManager.cancel matches on request code and intent equality, so reusing id and
            // an intent to the same receiver selects the alarm set with them; with
            // FLAG_UPDATE_CURRENT, getBroadcast creates the PendingIntent if none exists.
            val pendingIntent = PendingIntent.getBroadcast(
                fragment.context, id, receiverIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            pendingIntent?.let { alarmManager.cancel(it) }
        }

        @JvmStatic
        fun stepWeek(fragment: WeekendFragment, step: Int){
            // The index wraps over two positions only: at 1 a step of +1 gives 2, reset to 0; at 0
            // a step of -1 gives -1, set to 1.
            fragment.weekIndex += step
            if (fragment.weekIndex > 1) {
                fragment.weekIndex = 0
            } else if (fragment.weekIndex < 0) {
                fragment.weekIndex = 1
            }
            // The label is set before the reload so the button names the day whose list is loaded
            // next.
            fragment.requireView().findViewById<MaterialButton>(ViewIds.btn_week_weekend).text =
                fragment.weeks.elementAt(fragment.weekIndex)
            fragment.loadWeekendList()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_weekend, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Throws if the fragment has no context.
        preferences = context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)!!

        // Copying into a LinkedHashSet fixes the order for indexOf and elementAt during this
        // start; a missing key yields an empty set, and elementAt on it below would throw.
        weeks = LinkedHashSet(preferences.getStringSet("weekend", LinkedHashSet())!!)

        // Get current day name
        val date = Date()
        val cal = Calendar.getInstance()
        cal.time = date
        // The day name is English whatever the device's language, as the stored weekend entries
        // are.
        val sdf = SimpleDateFormat("EEEE", Locale.ENGLISH)
        val dayOfTheWeek = sdf.format(cal.time)

        // If weeks contains day get its index
        if (weeks.contains(dayOfTheWeek)) {
            // For example, if the set iterates as Saturday, Sunday and today is Sunday, weekIndex
            // becomes 1.
            weekIndex = weeks.indexOf(dayOfTheWeek)
        }

        // Set day to button text
        requireView().findViewById<MaterialButton>(ViewIds.btn_week_weekend).text =
            weeks.elementAt(weekIndex)

        // Back button click listener
        requireView().findViewById<ImageView>(ViewIds.iv_back_weekend)
            .setOnClickListener { stepWeek(this, -1); }

        // Next button click listener
        requireView().findViewById<ImageView>(ViewIds.iv_next_weekend)
            .setOnClickListener { stepWeek(this, 1); }

        // Week button click listener
        requireView().findViewById<MaterialButton>(ViewIds.btn_week_weekend)
            .setOnClickListener(WeekendPickerClickListener(this));

        // Runs after the listeners are set, so the first list matches the label just shown.
        loadWeekendList()
    }

    override fun onRoutineSelected(routineData: RoutineData, view: View) {
        // Inflate dialog view
        val dialogView = layoutInflater.inflate(R.layout.routine_dialog_layout, null)

        // Set variables with data
        dialogView.findViewById<TextView>(ViewIds.tv_title_dialog).text =
            routineData.title
        dialogView.findViewById<TextView>(ViewIds.tv_week_dialog).text =
            routineData.week
        dialogView.findViewById<TextView>(ViewIds.tv_date_dialog).text =
            routineData.date
        dialogView.findViewById<TextView>(ViewIds.tv_time_dialog).text =
            routineData.startTime + " - " + routineData.endTime
        dialogView.findViewById<TextView>(ViewIds.tv_description_dialog).text =
            routineData.description

        val alertDialogBuilder =
            MaterialAlertDialogBuilder(requireContext())
        // The update and delete listeners get the dialog view, the routine and the tapped row
        // view, so they act on that one item.
        alertDialogBuilder.setView(dialogView)
            .setPositiveButton(R.string.update, WeekendOpenEditorClickListener(this, dialogView, routineData, view))
            .setNegativeButton(R.string.delete, WeekendDeleteRoutineClickListener(this, dialogView, routineData, view))
            .setNeutralButton(R.string.close, WeekendDismissClickListener.INSTANCE)

        // Set dialog background color with theme
        val dialogBackground = if (AppSettings.darkMode) R.drawable.dialog_bg_dark else R.drawable.dialog_bg_light
        alertDialogBuilder.setBackground(requireContext().getDrawable(dialogBackground))

        // Show dialog
        alertDialogBuilder.show()
    }

    /**
     * Opens a new RoutineDatabase on every call and asks for the routines filed under "Weekend"
     * for the selected day name.
     */
    fun loadWeekendList() {
        // Initialize database variable
        database = RoutineDatabase(requireContext())

        // Get routines of the selected day from database
        val routines = database.getRoutines("Weekend", weeks.elementAt(weekIndex))

        if(routines.isNotEmpty()) {
            // Create custom adapter if routine is not empty
            adapter = RoutineAdapter(requireContext(), routines.toMutableList(), this)
            requireView().findViewById<RecyclerView>(ViewIds.rv_weekend).adapter = adapter
            // Hide empty view image if shown
            if(requireView().findViewById<ImageView>(ViewIds.iv_weekend).visibility == View.VISIBLE) {
                requireView().findViewById<ImageView>(ViewIds.iv_weekend).visibility = View.GONE
            }
        } else {
            // If routine is empty, set recycler adapter to null
            requireView().findViewById<RecyclerView>(ViewIds.rv_weekend).adapter = null
            // Show empty view image
            val noRoutineImage = R.drawable.ic_weekend_empty
            requireView().findViewById<ImageView>(ViewIds.iv_weekend).apply {
                setImageResource(noRoutineImage)
                visibility = View.VISIBLE
            }
        }

        // Keeps up to 100 off-screen item views cached; applied on every load, whatever the
        // result.
        requireView().findViewById<RecyclerView>(ViewIds.rv_weekend).setItemViewCacheSize(100)
    }
}

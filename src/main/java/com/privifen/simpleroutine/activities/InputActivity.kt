/*
 * Shows a form for creating or editing a routine and, on save, writes one row per selected week
 * day into ROUTINE_TABLE and sets a weekly repeating alarm broadcast to AlarmReceiver when a
 * reminder is chosen. Time and date choices live in companion fields, where -1 means nothing
 * picked yet; validateInput checks them before saving and onDestroy resets them. The week dropdown
 * and icon dialog adapters report choices back through the SelectionListener and DropdownListener
 * callbacks, which update selectedWeeks, icon and the visible hints. When the starting intent
 * carries a "routineData" extra, the form is prefilled, and saving removes the old row and alarm
 * before inserting new rows.
 */
package com.privifen.simpleroutine.activities

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.android.material.textfield.TextInputEditText
import com.privifen.simpleroutine.R
import app.adapters.IconAdapter
import app.adapters.WeekAdapter
import app.database.RoutineDatabase
import app.listeners.DropdownListener
import app.listeners.SelectionListener
import app.data.AppSettings
import com.simpleroutine.app.model.RoutineData
import com.privifen.simpleroutine.receivers.AlarmReceiver
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Acts as the listener for its own WeekAdapter and IconAdapter instances, so week picks arrive in
 * onWeekChanged and icon picks arrive in onIconSelected.
 */
class InputActivity : AppCompatActivity(), SelectionListener, DropdownListener {

    /**
     * Drawable resource id of the chosen icon; it is stored as-is in the ICON column and passed to
     * the alarm as the "icon" extra.
     */
    private var icon = R.drawable.ic_sample
    /**
     * Week day names to save. onWeekChanged replaces this list, and each entry becomes its own row
     * and alarm in saveRoutine.
     */
    private var selectedWeeks = mutableListOf<String>()
    /**
     * Day names the "Weekend" type offers and the "Daily" type leaves out. Read from the
     * "Settings" preferences, with an empty set when none are stored.
     */
    private lateinit var weekend: Set<String>

    private lateinit var alarmMgr: AlarmManager
    private lateinit var alarmIntent: Intent
    private lateinit var pendingIntent: PendingIntent
    private lateinit var settings: SharedPreferences

    /**
     * Minutes before the start time at which the reminder fires. 0 means no reminder, so
     * saveRoutine stores "No Reminder" and cancels the alarm instead.
     */
    private var reminderMinutes = 0
    /**
     * Set only when the intent has "routineData". Every later read is guarded by the same hasExtra
     * check, because reading a lateinit property that was never set throws.
     */
    private lateinit var myRoutineData: RoutineData
    /**
     * Day names offered by the week dropdown, filled by updateWeekAdapter from the current type.
     */
    private lateinit var weekList: List<String>

    /**
     * One adapter per icon category, built in onCreate and attached to the dialog's lists each
     * time showIconDialog runs.
     */
    private lateinit var meetAdapter: IconAdapter
    private lateinit var schoolAdapter: IconAdapter
    private lateinit var foodAdapter: IconAdapter
    private lateinit var prayerAdapter: IconAdapter
    private lateinit var workAdapter: IconAdapter
    private lateinit var movieAdapter: IconAdapter
    private lateinit var otherAdapter: IconAdapter
    /**
     * Set by showIconDialog and dismissed by onIconSelected once an icon is picked.
     */
    private lateinit var dialogIcon: AlertDialog

    companion object {
        /**
         * Picker state lives in the companion, so it outlives any single activity instance;
         * onDestroy puts every value back to its "not picked" default.
         */
        @JvmField var startHour = -1
        @JvmField var endHour = -1
        @JvmField var startMinute = -1
        @JvmField var endMinute = -1
        @JvmField var startTimeValue = -1
        @JvmField var endTimeValue = -1
        /**
         * Stays "No Date" until the date picker is used, and that text is what gets saved when no
         * date is chosen.
         */
        @JvmField var selectedDate = "No Date"

        /**
         * Inflates the icon dialog and attaches the seven category adapters created in onCreate,
         * so it may only be called after onCreate has run.
         */
        fun showIconDialog(activity: InputActivity) {
            val dialogView = activity.layoutInflater.inflate(R.layout.icon_dialog_layout, null)

            val rvMeet = dialogView.findViewById<RecyclerView>(R.id.rv_meet)
            rvMeet.adapter = activity.meetAdapter
            val rvSchool = dialogView.findViewById<RecyclerView>(R.id.rv_school)
            rvSchool.adapter = activity.schoolAdapter
            val rvFood = dialogView.findViewById<RecyclerView>(R.id.rv_food)
            rvFood.adapter = activity.foodAdapter
            val rvPrayer = dialogView.findViewById<RecyclerView>(R.id.rv_prayer)
            rvPrayer.adapter = activity.prayerAdapter
            val rvWork = dialogView.findViewById<RecyclerView>(R.id.rv_work)
            rvWork.adapter = activity.workAdapter
            val rvMovie = dialogView.findViewById<RecyclerView>(R.id.rv_movie)
            rvMovie.adapter = activity.movieAdapter
            val rvOther = dialogView.findViewById<RecyclerView>(R.id.rv_other)
            rvOther.adapter = activity.otherAdapter

            val iconDialogBuilder = MaterialAlertDialogBuilder(activity)
            iconDialogBuilder.setView(dialogView)
            iconDialogBuilder.setNegativeButton(R.string.close) { dialog, _ -> dialog.dismiss() }
            iconDialogBuilder.setBackground(
                activity.getDrawable(
                    if (AppSettings.darkMode) {
                        R.drawable.dialog_bg_dark
                    } else {
                        R.drawable.dialog_bg_light
                    }
                )
            )

            // Stored on the activity so that onIconSelected can close this dialog after an adapter
            // reports a choice.
            activity.dialogIcon = iconDialogBuilder.create()
            activity.dialogIcon.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Preferences are read first because the weekend set is needed by updateWeekAdapter later
        // in onCreate.
        settings = getSharedPreferences("Settings", MODE_PRIVATE)
        weekend = settings.getStringSet("weekend", mutableSetOf())!!

        // The dark theme is applied before setContentView so that the inflated layout picks it up.
        if (AppSettings.darkMode) {
            setTheme(R.style.DarkTheme)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input)

        alarmMgr = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // A single Intent that is reused for every alarm. saveRoutine overwrites its extras for
        // each week before wrapping it in a PendingIntent.
        alarmIntent = Intent(this, AlarmReceiver::class.java)

        if (intent.hasExtra("routineData")) {
            myRoutineData = intent.getSerializableExtra("routineData") as RoutineData
        }

        // Edit mode: copy the stored routine into the form and the companion state so that saving
        // without changes writes the same values back.
        if (intent.hasExtra("routineData")) {
            findViewById<AutoCompleteTextView>(R.id.actv_type).setText(myRoutineData.type)
            updateWeekAdapter(findViewById<AutoCompleteTextView>(R.id.actv_type).text.toString())

            findViewById<AutoCompleteTextView>(R.id.actv_week).hint = myRoutineData.week
            // Editing starts with only the stored row's own day selected, and its name is shown as
            // the week hint.
            selectedWeeks.add(myRoutineData.week)
            findViewById<AutoCompleteTextView>(R.id.actv_title).setText(myRoutineData.title)

            // Copying the stored times marks start and end as picked (no longer -1), so
            // validateInput accepts them without the pickers being used again.
            startHour = myRoutineData.startHour
            startMinute = myRoutineData.startMinute
            endHour = myRoutineData.endHour
            endMinute = myRoutineData.endMinute
            startTimeValue = myRoutineData.startTimeValue
            // The end value is rebuilt from the stored hour and minute in the same form as the
            // time pickers use: hour followed by two-digit minutes.
            endTimeValue = endHour * 100 + endMinute

            findViewById<MaterialButton>(R.id.btn_start_time).text = myRoutineData.startTime
            findViewById<MaterialButton>(R.id.btn_end_time).text = myRoutineData.endTime

            selectedDate = myRoutineData.date
            findViewById<MaterialButton>(R.id.btn_date).text = selectedDate

            icon = myRoutineData.icon
            findViewById<ImageView>(R.id.iv_input).setImageResource(icon)
            // The button shows the drawable's resource id number in parentheses, the same text
            // onIconSelected produces.
            findViewById<MaterialButton>(R.id.btn_icon).text = StringBuilder().append("Icon (").append(icon).append(')')

            findViewById<TextInputEditText>(R.id.et_description).setText(myRoutineData.description)

            findViewById<AutoCompleteTextView>(R.id.actv_reminder).setText(myRoutineData.reminder)
            // Converts the stored reminder label back into minutes. An unknown label leaves
            // reminderMinutes at 0, which means no alarm is set on save.
            setReminderFromText(findViewById<AutoCompleteTextView>(R.id.actv_reminder).text.toString())

            findViewById<MaterialButton>(R.id.btn_save).text = getString(R.string.update)

            // Prefilled values are shown in the theme's text color (white for dark, black for
            // light), in line with onIconSelected and updateWeekHint.
            val textColor = if (AppSettings.darkMode) {
                findViewById<AutoCompleteTextView>(R.id.actv_type).setHintTextColor(Color.WHITE)
                findViewById<AutoCompleteTextView>(R.id.actv_week).setHintTextColor(Color.WHITE)
                findViewById<AutoCompleteTextView>(R.id.actv_title).setHintTextColor(Color.WHITE)
                Color.WHITE
            } else {
                findViewById<AutoCompleteTextView>(R.id.actv_week).setHintTextColor(Color.BLACK)
                Color.BLACK
            }

            findViewById<MaterialButton>(R.id.btn_start_time).setTextColor(textColor)
            findViewById<MaterialButton>(R.id.btn_end_time).setTextColor(textColor)
            findViewById<MaterialButton>(R.id.btn_date).setTextColor(textColor)
            findViewById<MaterialButton>(R.id.btn_icon).setTextColor(textColor)
            findViewById<AutoCompleteTextView>(R.id.actv_reminder).setTextColor(textColor)

        } else {
            findViewById<AutoCompleteTextView>(R.id.actv_type).setText(intent.getStringExtra("type"))
        }
        // Runs in both modes, so the week dropdown matches whatever type text was just set,
        // whether from the stored routine or the "type" extra.
        updateWeekAdapter(findViewById<AutoCompleteTextView>(R.id.actv_type).text.toString())

        val typeArray = resources.getStringArray(R.array.types)
        val typeAdapter = ArrayAdapter(this, R.layout.actv_custom, R.id.tv_actv, typeArray)
        findViewById<AutoCompleteTextView>(R.id.actv_type).setAdapter(typeAdapter)

        val titleArray = resources.getStringArray(R.array.titles)
        val titleAdapter = ArrayAdapter(this, R.layout.actv_custom, R.id.tv_actv, titleArray)
        findViewById<AutoCompleteTextView>(R.id.actv_title).setAdapter(titleAdapter)

        // Each category has ten drawables; every IconAdapter gets this activity as its listener.
        val meetIconList = mutableListOf<Int>()
        meetIconList.addAll(listOf(R.drawable.m1, R.drawable.m2, R.drawable.m3, R.drawable.m4, R.drawable.m5, R.drawable.m6, R.drawable.m7, R.drawable.m8, R.drawable.m9, R.drawable.m10))
        meetAdapter = IconAdapter(this, meetIconList, this)

        val schoolIconList = mutableListOf<Int>()
        schoolIconList.addAll(listOf(R.drawable.s1, R.drawable.s2, R.drawable.s3, R.drawable.s4, R.drawable.s5, R.drawable.s6, R.drawable.s7, R.drawable.s8, R.drawable.s9, R.drawable.s10))
        schoolAdapter = IconAdapter(this, schoolIconList, this)

        val foodIconList = mutableListOf<Int>()
        foodIconList.addAll(listOf(R.drawable.f1, R.drawable.f2, R.drawable.f3, R.drawable.f4, R.drawable.f5, R.drawable.f6, R.drawable.f7, R.drawable.f8, R.drawable.f9, R.drawable.f10))
        foodAdapter = IconAdapter(this, foodIconList, this)

        val prayerIconList = mutableListOf<Int>()
        prayerIconList.addAll(listOf(R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4, R.drawable.p5, R.drawable.p6, R.drawable.p7, R.drawable.p8, R.drawable.p9, R.drawable.p10))
        prayerAdapter = IconAdapter(this, prayerIconList, this)

        val workIconList = mutableListOf<Int>()
        workIconList.addAll(listOf(R.drawable.w1, R.drawable.w2, R.drawable.w3, R.drawable.w4, R.drawable.w5, R.drawable.w6, R.drawable.w7, R.drawable.w8, R.drawable.w9, R.drawable.w10))
        workAdapter = IconAdapter(this, workIconList, this)

        val movieIconList = mutableListOf<Int>()
        movieIconList.addAll(listOf(R.drawable.mv1, R.drawable.mv2, R.drawable.mv3, R.drawable.mv4, R.drawable.mv5, R.drawable.mv6, R.drawable.mv7, R.drawable.mv8, R.drawable.mv9, R.drawable.mv10))
        movieAdapter = IconAdapter(this, movieIconList, this)

        val otherIconList = mutableListOf<Int>()
        otherIconList.addAll(listOf(R.drawable.o1, R.drawable.o2, R.drawable.o3, R.drawable.o4, R.drawable.o5, R.drawable.o6, R.drawable.o7, R.drawable.o8, R.drawable.o9, R.drawable.o10))
        otherAdapter = IconAdapter(this, otherIconList, this)

        val reminderArray = resources.getStringArray(R.array.reminders)
        val reminderAdapter = ArrayAdapter(this, R.layout.actv_custom, R.id.tv_actv, reminderArray)

        findViewById<AutoCompleteTextView>(R.id.actv_reminder).setAdapter(reminderAdapter)

        // Picking a new type rebuilds the week dropdown with the matching day list, while
        // selectedWeeks keeps its current entries.
        findViewById<AutoCompleteTextView>(R.id.actv_type).setOnItemClickListener { _, _, _, _ ->
            updateWeekAdapter(findViewById<AutoCompleteTextView>(R.id.actv_type).text.toString())
        }
        findViewById<MaterialButton>(R.id.btn_start_time).setOnClickListener {
            val now = Calendar.getInstance()
            // The picker opens at the current time and uses the 12-hour view (the false argument).
            // The callback still receives the hour as 0–23.
            TimePickerDialog(this, { _, hourOfDay, minute ->
                startHour = hourOfDay
                startMinute = minute
                // Time as hour followed by two-digit minutes (10:05 gives 1005), used for sorting
                // and comparison
                startTimeValue = hourOfDay * 100 + minute
                // Calendar.HOUR with AM leniently carries larger values over, so hourOfDay 14
                // becomes 2 PM and the button reads "2 : 05 PM" for 14:05.
                val pickedTime = Calendar.getInstance().apply {
                    set(Calendar.HOUR, hourOfDay)
                    set(Calendar.MINUTE, minute)
                    set(Calendar.AM_PM, Calendar.AM)
                }
                findViewById<MaterialButton>(R.id.btn_start_time).text = SimpleDateFormat("h : mm a").format(pickedTime.time)
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show()
        }
        findViewById<MaterialButton>(R.id.btn_end_time).setOnClickListener {
            val now = Calendar.getInstance()
            TimePickerDialog(this, { _, hourOfDay, minute ->
                endHour = hourOfDay
                endMinute = minute
                // Same hour-then-two-digit-minutes form as startTimeValue, so 18:30 gives 1830.
                endTimeValue = hourOfDay * 100 + minute
                val pickedTime = Calendar.getInstance().apply {
                    set(Calendar.HOUR, hourOfDay)
                    set(Calendar.MINUTE, minute)
                    set(Calendar.AM_PM, Calendar.AM)
                }
                findViewById<MaterialButton>(R.id.btn_end_time).text = SimpleDateFormat("h : mm a").format(pickedTime.time)
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show()
        }
        findViewById<MaterialButton>(R.id.btn_date).setOnClickListener {
            val now = Calendar.getInstance()
            DatePickerDialog(this, { _, year, month, dayOfMonth ->
                selectedDate = "$dayOfMonth/${month + 1}/$year"
                findViewById<MaterialButton>(R.id.btn_date).text = selectedDate
            }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
        }
        // The dialog is built anew on each click, reusing the same adapters.
        findViewById<MaterialButton>(R.id.btn_icon).setOnClickListener { showIconDialog(this) }
        findViewById<AutoCompleteTextView>(R.id.actv_reminder).setOnItemClickListener { _, _, _, _ ->
            setReminderFromText(findViewById<AutoCompleteTextView>(R.id.actv_reminder).text.toString())
        }
        // saveRoutine calls finish only when validation passes; otherwise the form stays open with
        // a snackbar message.
        findViewById<MaterialButton>(R.id.btn_save).setOnClickListener { saveRoutine() }
        findViewById<MaterialButton>(R.id.btn_exit).setOnClickListener { finish() }

    }

    /**
     * Called by WeekAdapter with its current selection. The list is taken over as-is and the hint
     * is refreshed from it.
     */
    override fun onWeekChanged(listWeek: MutableList<String>) {
        selectedWeeks = listWeek
        updateWeekHint()
    }

    /**
     * Shows the picked icon, writes its resource id into the button text, forces the button text
     * to the theme color and closes the icon dialog.
     */
    @SuppressLint("SetTextI18n")
    override fun onIconSelected(icon: Int) {
        this.icon = icon
        findViewById<ImageView>(R.id.iv_input).setImageResource(this.icon)
        findViewById<MaterialButton>(R.id.btn_icon).text = StringBuilder().append("Icon (").append(this.icon).append(')').toString()
        if (AppSettings.darkMode) {
            if (findViewById<MaterialButton>(R.id.btn_icon).currentTextColor != Color.WHITE) {
                findViewById<MaterialButton>(R.id.btn_icon).setTextColor(Color.WHITE)
            }
        } else {
            if (findViewById<MaterialButton>(R.id.btn_icon).currentTextColor != Color.BLACK) {
                findViewById<MaterialButton>(R.id.btn_icon).setTextColor(Color.BLACK)
            }
        }
        // Relies on dialogIcon having been set by showIconDialog; the adapters that call this are
        // only shown inside that dialog.
        dialogIcon.dismiss()
    }

    /**
     * Lets WeekAdapter close the week dropdown through the DropdownListener interface.
     */
    override fun dismissWeekDropdown() {
        findViewById<AutoCompleteTextView>(R.id.actv_week).dismissDropDown()
    }

    /**
     * Shows the selected days as the week field's hint, since the field itself holds no text. It
     * also switches between the placeholder color and the theme text color.
     */
    fun updateWeekHint() {
        val hint: String
        val textColor: Int
        // With nothing selected, the hint goes back to the "Week" placeholder in the primary
        // color.
        if (selectedWeeks.isEmpty()) {
            hint = "Week"
            textColor = ContextCompat.getColor(this, R.color.lightColorPrimary)
        } else {
            if (selectedWeeks.size == 1) {
                hint = selectedWeeks[0]
            } else {
                // Abbreviate day names more when many are selected
                val lengthOfWord = if (selectedWeeks.size > 3) 2 else 3
                findViewById<AutoCompleteTextView>(R.id.actv_week).hint = ""
                for (week in selectedWeeks) {
                    // The hint is built up in the view itself. Monday, Tuesday and Wednesday give
                    // " Mon, Tue, Wed," and four or more days give two-letter forms such as " Mo,
                    // Tu, We, Th,".
                    findViewById<AutoCompleteTextView>(R.id.actv_week).hint = findViewById<AutoCompleteTextView>(R.id.actv_week).hint.toString() + ' ' + week.substring(0, lengthOfWord) + ","
                }
                // Drops only the trailing comma; the leading space stays in the hint.
                val substringHint = findViewById<AutoCompleteTextView>(R.id.actv_week).hint.toString().dropLast(1)
                hint = substringHint
            }
            textColor = if (AppSettings.darkMode) {
                Color.WHITE
            } else {
                Color.BLACK
            }
        }
        val actvWeek: AutoCompleteTextView = findViewById(R.id.actv_week)
        actvWeek.hint = hint
        // The hint color is only set when it differs from the current one.
        if (actvWeek.currentHintTextColor == textColor) {
            return
        }
        actvWeek.setHintTextColor(textColor)
    }

    /**
     * Checks week, title, start time and end time in that order and reports only the first missing
     * one in a red snackbar. Type, date, icon, description and reminder are not checked.
     */
    fun validateInput(): Boolean {
        val message: String
        val snackbar = Snackbar.make(findViewById<ScrollView>(R.id.sv_input), "", Snackbar.LENGTH_LONG)
        val colorStateList = ColorStateList.valueOf(Color.RED)
        snackbar.view.backgroundTintList = colorStateList
        val snackText = (snackbar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout
        snackText.messageView.setTextColor(Color.WHITE)
        // An empty selectedWeeks would make saveRoutine's loop insert nothing, so it is rejected
        // here first.
        if (selectedWeeks.isEmpty()) {
            message = "Week must not be empty"
        } else if (findViewById<AutoCompleteTextView>(R.id.actv_title).text.toString().isEmpty()) {
            message = "Title must not be empty"
        } else if (startTimeValue == -1) {
            message = "Start Time must not be empty"
        } else if (endTimeValue == -1) {
            message = "End Time must not be empty"
        } else {
            // Returns before the snackbar is shown, so a valid form produces no message.
            return true
        }
        snackbar.setText(message)
        snackbar.show()

        return false
    }

    /**
     * Maps the position of text in the reminders array to minutes: position 0 gives 0, 1 gives 5,
     * 2 gives 10, 3 gives 15, 4 gives 30 and 5 gives 60.
     */
    fun setReminderFromText(text: String) {
        val reminderArray = resources.getStringArray(R.array.reminders)
        val index = reminderArray.indexOf(text)
        // Text not found in the array (indexOf gives -1), or found at a position past 5, returns
        // early and keeps the previous reminderMinutes.
        reminderMinutes = when (index) {
            0 -> 0
            1 -> 5
            2 -> 10
            3 -> 15
            4 -> 30
            5 -> 60
            else -> return
        }
    }

    /**
     * Picks the dropdown's day list from the type text. "Travel" gets every day, "Weekend" gets
     * the stored weekend set and "Daily" gets every day except those. Any other type keeps the
     * previous weekList.
     */
    fun updateWeekAdapter(type: String) {
        when (type) {
            "Travel" -> {
                val weekArray = resources.getStringArray(R.array.weeks)
                weekList = weekArray.toMutableList()
            }
            "Weekend" -> {
                // A set has no fixed order, so weekend days may be listed in any order.
                weekList = weekend.toList()
            }
            "Daily" -> {
                val weekArray = resources.getStringArray(R.array.weeks)
                val weekDays = weekArray.toMutableList()
                weekList = weekDays
                // weekList refers to the same list object, so removing the weekend days here also
                // removes them from weekList.
                weekDays.removeAll(weekend)
            }
        }
        // A new WeekAdapter is created on each call and shares the current selectedWeeks list with
        // this activity.
        findViewById<AutoCompleteTextView>(R.id.actv_week).setAdapter(WeekAdapter(this, R.layout.week_layout, R.id.tv_week_layout, weekList, selectedWeeks, this))
    }

    /**
     * Runs only on valid input. Each selected day gets its own row with a fresh ID, and either a
     * weekly alarm whose request code is that ID or a cancel under that code, before the activity
     * finishes.
     */
    fun saveRoutine() {
        if (validateInput()) {
            // Saving an edit replaces the edited routine, so its row and its alarm go first.
            if (intent.hasExtra("routineData")) {
                cancelAlarm(myRoutineData.id)
                RoutineDatabase(this).deleteRoutine(myRoutineData.id)
            }
            // Form values are read again for every day, so all rows share the same title, times,
            // icon and description and differ only in WEEK and ID.
            for (week in selectedWeeks) {
                var result = 0
                val db = RoutineDatabase(this)
                db.openDatabase()
                // The next ID is one more than the highest stored ID; an empty table leaves result
                // at 0, so the first row gets ID 1.
                val query = "SELECT * FROM ROUTINE_TABLE ORDER BY ID DESC LIMIT 1"
                val cursor = db.database!!.rawQuery(query, null)

                while (cursor.moveToNext()) {
                    val lastIdIndex = cursor.getColumnIndex("ID")
                    result = cursor.getInt(lastIdIndex)
                }
                cursor.close()
                db.closeDatabase()
                // nextId is both the row's ID and the PendingIntent request code, which lets
                // cancelAlarm find the alarm again from a stored routine's id.
                val nextId = result + 1

                val type = findViewById<AutoCompleteTextView>(R.id.actv_type).text.toString()

                val title = findViewById<AutoCompleteTextView>(R.id.actv_title).text.toString()

                val sHour = startHour
                val sMinute = startMinute
                val eHour = endHour
                val eMinute = endMinute

                // Formatted the same way as the picker buttons, so 9:05 is stored as "9 : 05 AM"
                // and 21:05 as "9 : 05 PM".
                val startTimeGet = Calendar.getInstance().apply {
                    set(Calendar.HOUR, sHour)
                    set(Calendar.MINUTE, sMinute)
                    set(Calendar.AM_PM, Calendar.AM)
                }
                val sdf = SimpleDateFormat("h : mm a")
                val startTime = sdf.format(startTimeGet.time)

                val sHourEndTime = endHour
                val sMinuteEndTime = endMinute

                val endTimeGet = Calendar.getInstance().apply {
                    set(Calendar.HOUR, sHourEndTime)
                    set(Calendar.MINUTE, sMinuteEndTime)
                    set(Calendar.AM_PM, Calendar.AM)
                }
                val sdfEndTime = SimpleDateFormat("h : mm a")
                val endTime = sdfEndTime.format(endTimeGet.time)

                val startTimeForSorting = startTimeValue


                val selectedDateText = selectedDate
                val selectedIconId = icon

                // An empty description is saved as "No Description", and the same text goes into
                // the alarm's extras.
                val description = if (findViewById<TextInputEditText>(R.id.et_description).text.isNullOrEmpty()) {
                    "No Description"
                } else {
                    findViewById<TextInputEditText>(R.id.et_description).text.toString()
                }

                // The reminder label is saved only when it maps to a non-zero number of minutes. A
                // label for 0 minutes is saved as "No Reminder".
                val reminder = if (reminderMinutes != 0) {
                    findViewById<AutoCompleteTextView>(R.id.actv_reminder).text.toString()
                } else {
                    "No Reminder"
                }

                db.openDatabase()

                // Column values for the new row. START_TIME_VAL carries the sortable
                // hour-and-minutes number, while START_TIME and END_TIME carry the display text.
                val values = ContentValues().apply {
                    put("ID", nextId)
                    put("TYPE", type)
                    put("TITLE", title)
                    put("WEEK", week)
                    put("START_HOUR", sHour)
                    put("START_MIN", sMinute)
                    put("END_HOUR", eHour)
                    put("END_MIN", eMinute)
                    put("START_TIME", startTime)
                    put("END_TIME", endTime)
                    put("START_TIME_VAL", startTimeForSorting)
                    put("DATE", selectedDateText)
                    put("ICON", selectedIconId)
                    put("DESCRIPTION", description)
                    put("REMINDER", reminder)
                }

                val newRowId = db.database?.insert("ROUTINE_TABLE", null, values)

                db.closeDatabase()
                newRowId!!

                // Only days with a reminder get an alarm; otherwise the else branch clears any
                // alarm left under this ID.
                if (reminderMinutes != 0) {
                    // Calendar's DAY_OF_WEEK of the routine's day: weeks starts on Sunday, which is 1.
                    val index = resources.getStringArray(R.array.weeks).indexOf(week) + 1
                    // Reminder time is the start time moved back by the reminder minutes
                    val (rHour, rMin) = if (sMinute - reminderMinutes < 0) {
                        // Borrowing an hour when the minutes go negative: a 9:05 start with a
                        // 15-minute reminder gives 8:50, and 9:00 with 60 minutes gives 8:00.
                        listOf(sHour - 1, sMinute + 60 - reminderMinutes)
                    } else {
                        listOf(sHour, sMinute - reminderMinutes)
                    }

                    // Uses the same form as startTimeValue, so 9:05 now gives 905.
                    val currentTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 100 + Calendar.getInstance().get(Calendar.MINUTE)

                    val calendar = Calendar.getInstance().apply {
                        set(Calendar.HOUR_OF_DAY, rHour)
                        set(Calendar.MINUTE, rMin)
                        set(Calendar.SECOND, 0)
                    }
                    // Today's full English day name, such as "Monday", is compared with the week
                    // entry to decide how to place the alarm.
                    val date = Date()
                    val c = Calendar.getInstance()
                    c.time = date
                    val sdfDay = SimpleDateFormat("EEEE", Locale.ENGLISH)
                    val presentDay = sdfDay.format(c.time)

                    // calendar starts as today at the reminder time with seconds set to 0. Only
                    // this branch moves it to another day of the week.
                    if (week != presentDay) {
                        // On any other day, the alarm moves to that day of this week; a day that
                        // has already passed this week starts next week.
                        calendar.set(Calendar.DAY_OF_WEEK, index)
                        if (calendar.timeInMillis < System.currentTimeMillis()) {
                            calendar.timeInMillis = calendar.timeInMillis + AlarmManager.INTERVAL_DAY * 7
                        }
                    } else {
                        // Already passed today, so start from next week
                        if (startTimeValue <= currentTime) {
                            calendar.timeInMillis = calendar.timeInMillis + AlarmManager.INTERVAL_DAY * 7
                        }
                    }
                    // Builds the "h : mm a" text for the toast from the reminder hour and minute.
                    val getReminderTime = Calendar.getInstance().apply {
                        set(Calendar.HOUR, rHour)
                        set(Calendar.MINUTE, rMin)
                        set(Calendar.AM_PM, Calendar.AM)
                    }
                    val sdfReminderTime = SimpleDateFormat("h : mm a")
                    val reminderTime = sdfReminderTime.format(getReminderTime.time)
                    Toast.makeText(this, "Remind at $reminderTime", Toast.LENGTH_LONG).show()
                    // The same Intent object is updated for each day; the PendingIntent below is
                    // created after the extras are set, so each alarm carries that day's icon,
                    // title and description.
                    alarmIntent.apply {
                        putExtra("icon", selectedIconId)
                        putExtra("title", title)
                        putExtra("description", description)
                    }

                    // FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with
                    // the same request code and Intent, so re-saving under a reused ID refreshes
                    // the alarm content.
                    pendingIntent = PendingIntent.getBroadcast(this, nextId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)

                    // Fires first at calendar's time and then every seven days; RTC_WAKEUP uses
                    // wall-clock time and wakes the device.
                    alarmMgr.setRepeating(
                        AlarmManager.RTC_WAKEUP,
                        calendar.timeInMillis,
                        AlarmManager.INTERVAL_DAY * 7,
                        pendingIntent
                    )
                } else {
                    // Matches any alarm set earlier under this request code, since PendingIntent
                    // matching ignores extras.
                    cancelAlarm(nextId)
                }
            }
            // Runs only after every selected day has been processed.
            finish()
        }
    }

    /**
     * Builds a PendingIntent with the same request code and target receiver as saveRoutine uses.
     * Because intent extras are ignored when matching, this finds and cancels the alarm set for
     * that routine id.
     */
    fun cancelAlarm(id: Int) {
        pendingIntent = PendingIntent.getBroadcast(
            this,
            id,
            Intent(this, AlarmReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        if (pendingIntent != null) {
            alarmMgr.cancel(pendingIntent)
        }
    }

    /**
     * Puts the shared companion state back to "not picked", so the next form does not start with
     * this form's times and date.
     */
    override fun onDestroy() {
        super.onDestroy()
        startHour = -1
        endHour = -1
        startMinute = -1
        endMinute = -1
        startTimeValue = -1
        endTimeValue = -1
        selectedDate = "No Date"
    }
}

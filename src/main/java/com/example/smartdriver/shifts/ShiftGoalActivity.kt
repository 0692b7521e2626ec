/*
 * Works out what the driver must still earn per hour to reach a money target, from amounts entered
 * per platform and the time already worked. The screen opens on a question panel and moves to the
 * calculator when the driver confirms, picks a start time, or the skip_question extra is set; each
 * path then calls updateSummary. Amounts saved earlier the same day are restored into the fields
 * at startup. updateSummary sums the fields and passes them, with goalTimeMillis and currentShift,
 * to AppSettings.calculateGoal. It then renders the rate, a market comparison, the remaining
 * amount and time, and at most one warning.
 */
package com.example.smartdriver.shifts

import android.os.Bundle
import android.text.format.DateFormat
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.example.smartdriver.R
import com.example.smartdriver.history.MarketWatch
import com.example.smartdriver.utils.CurrencyPref
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import app.costs.CostStoreHelper
import app.referral.ReferralAction
import settings.AppSettings
import shift.GoalEntry
import shift.GoalTextWatcher
import shift.ShiftGoalClickListener
import shift.ShiftTracker
import shift.TvdeLimit
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ShiftGoalActivity : AppCompatActivity() {

    /**
     * Stays 0 until today's work time is loaded or a start time is picked.
     */
    @JvmField var goalTimeMillis = 0L
    /**
     * When null, updateSummary counts zero used time and can only reach the second or third
     * warning branch.
     */
    @JvmField var currentShift: TvdeLimit? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shift_goal)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.goal_setup_title)

        // Clears goalPending every time the screen is created, before any button is wired.
        applicationContext.getSharedPreferences("smartdriver_shift_prefs", MODE_PRIVATE)
            .edit().remove("goalPending").apply()

        findViewById<Button>(R.id.btn_reach_goal).setOnClickListener {
            findViewById<LinearLayout>(R.id.layout_goal_question).isVisible = false
            findViewById<LinearLayout>(R.id.layout_goal_calculator).isVisible = true
            updateSummary()
        }

        findViewById<Button>(R.id.btn_goal_other_time).setOnClickListener {
            val picker = MaterialTimePicker.Builder()
                .setTimeFormat(TimeFormat.CLOCK_24H)
                .setHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
                .setMinute(Calendar.getInstance().get(Calendar.MINUTE))
                .setTitleText(R.string.goal_other_time)
                .build()
            picker.addOnPositiveButtonClickListener {
                // The picked hour and minute are set on today's date, so a start of 08:30 picked
                // at 12:00 gives 12,600,000 ms, and a time later than now gives 0.
                val cal = Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, picker.hour)
                    set(Calendar.MINUTE, picker.minute)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }
                // Worked time counted from the picked start time
                goalTimeMillis = (System.currentTimeMillis() - cal.timeInMillis).coerceAtLeast(0L)
                findViewById<LinearLayout>(R.id.layout_goal_question).isVisible = false
                findViewById<LinearLayout>(R.id.layout_goal_calculator).isVisible = true
                updateSummary()
            }
            picker.show(supportFragmentManager, "goal_time_picker")
        }

        findViewById<Button>(R.id.btn_calculate).setOnClickListener {
            updateSummary()
        }
        // Saves the goal for the shifts screen's goal card, then closes.
        findViewById<Button>(R.id.btn_goal_save).setOnClickListener(ShiftGoalClickListener(this, 2))

        // One watcher instance is attached to all four amount fields.
        val listener = GoalTextWatcher(this, 0)
        listOf(R.id.et_goal_bolt, R.id.et_goal_uber, R.id.et_goal_other, R.id.et_goal_target).forEach { id ->
            findViewById<EditText>(id).addTextChangedListener(listener)
        }

        val prefs = applicationContext.getSharedPreferences("smartdriver_shift_prefs", MODE_PRIVATE)
        val goalAt = prefs.getLong("goalAt", 0L)
        // A goalAt of 0 or less means nothing was saved; the stored floats are widened to Double.
        val saved = if (goalAt <= 0L) null else GoalEntry(
            goalAt,
            prefs.getLong("goalWorkedMs", 0L),
            prefs.getFloat("goalBolt", 0f).toDouble(),
            prefs.getFloat("goalUber", 0f).toDouble(),
            prefs.getFloat("goalOther", 0f).toDouble(),
            prefs.getFloat("goalTarget", 0f).toDouble()
        )
        if (saved != null) {
            val today = Calendar.getInstance()
            val todayDay = today.get(Calendar.DAY_OF_YEAR)
            val todayYear = today.get(Calendar.YEAR)
            val cal = Calendar.getInstance().apply { timeInMillis = saved.at }
            // Day of year and year are both compared, so the same date in an earlier year does not
            // match.
            val shouldRestore = cal.get(Calendar.DAY_OF_YEAR) == todayDay && cal.get(Calendar.YEAR) == todayYear

            // Only amounts saved today are restored
            if (shouldRestore) {
                // Zero or negative amounts leave the field empty rather than showing 0.00.
                if (saved.bolt > 0.0) findViewById<EditText>(R.id.et_goal_bolt).setText(fieldAmount(saved.bolt))
                if (saved.uber > 0.0) findViewById<EditText>(R.id.et_goal_uber).setText(fieldAmount(saved.uber))
                if (saved.other > 0.0) findViewById<EditText>(R.id.et_goal_other).setText(fieldAmount(saved.other))
                if (saved.target > 0.0) findViewById<EditText>(R.id.et_goal_target).setText(fieldAmount(saved.target))
            }
        }

        if (intent.getBooleanExtra("skip_question", false)) {
            findViewById<LinearLayout>(R.id.layout_goal_question).isVisible = false
            findViewById<LinearLayout>(R.id.layout_goal_calculator).isVisible = true
            updateSummary()
        }

        ShiftTracker.runInBackground(ReferralAction(this, 2), this)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }


    // --- Summary / calculation ---

    fun updateSummary() {
        // Returns at once while the calculator panel is hidden; each of the three entry paths
        // makes the panel visible before calling this.
        if (!findViewById<LinearLayout>(R.id.layout_goal_calculator).isVisible) return
        val s = CurrencyPref.INSTANCE.symbol(this)
        // The target field is not part of this total; it is read separately as the goal.
        val total = readAmount(R.id.et_goal_bolt) + readAmount(R.id.et_goal_uber) +
                readAmount(R.id.et_goal_other)

        findViewById<TextView>(R.id.tv_goal_summary).text =
            getString(R.string.goal_summary, CostStoreHelper.formatDuration(this, goalTimeMillis))

        val perHour = findViewById<TextView>(R.id.tv_goal_per_hour)
        val message = findViewById<TextView>(R.id.tv_goal_calc_message)
        val detail = findViewById<TextView>(R.id.tv_goal_remaining)
        val roomMsg = findViewById<TextView>(R.id.tv_room_msg)
        roomMsg.isVisible = false
        val warningMsg = findViewById<TextView>(R.id.tv_goal_exceed_warning)
        warningMsg.isVisible = false

        // A null result shows placeholder texts and returns. The room and warning rows stay hidden
        // from the resets above, while the market row keeps its previous state.
        val result = AppSettings.calculateGoal(goalTimeMillis, total, readAmount(R.id.et_goal_target), currentShift?.usedMs ?: 0L) ?: run {
            perHour.text = "—"
            message.text = getString(R.string.goal_target)
            detail.text = getString(R.string.goal_enter_values)
            return
        }

        perHour.text = getString(R.string.goal_result_per_hour, formatAmount(result.perHour), s)
        message.text = getString(R.string.goal_target)

        val marketEl = findViewById<TextView>(R.id.tv_goal_market)
        val market = MarketWatch.snapshot()
        if (market == null) {
            marketEl.isGone = true
        } else {
            marketEl.isVisible = true
            // Meeting the local market rate exactly counts as beating it and colours the row with
            // scBreakText.
            val beat = result.perHour >= market.perHour
            marketEl.text = getString(R.string.goal_market_local, formatAmount(market.perHour), s) + "\n" +
                    getString(if (beat) R.string.goal_market_beat else R.string.goal_market_near)
            marketEl.setTextColor(ContextCompat.getColor(this, if (beat) R.color.scBreakText else R.color.scOnSurfaceVariant))
        }

        // A reached goal shows only the earned total; remaining time, legal room and warnings are
        // all skipped.
        if (result.reached) {
            detail.text = getString(R.string.goal_reached, formatAmount(total), s)
            return
        }

        // The finish time is now plus neededMs in the device's time format, so 2 h needed at 14:10
        // reads 16:10.
        detail.text = listOf(
            getString(R.string.goal_remaining, formatAmount(result.remaining), s, formatAmount(readAmount(R.id.et_goal_target)), s),
            getString(R.string.goal_time_needed, CostStoreHelper.formatDuration(this, result.neededMs)),
            getString(R.string.goal_finish_at, DateFormat.getTimeFormat(this).format(Date(System.currentTimeMillis() + result.neededMs)))
        ).joinToString("\n")

        val room = result.roomMs
        if (result.overLegalRoom) {
            roomMsg.isVisible = true
            // Room of zero or less gets the plain message. Otherwise the room is priced at the
            // result's hourly rate, e.g. 90 minutes at 12.00 per hour gives 18.00.
            roomMsg.text = if (room <= 0L) getString(R.string.goal_room_zero)
                           else getString(R.string.goal_room_over, CostStoreHelper.formatDuration(this, room), formatAmount(room / 3_600_000.0 * result.perHour), s)
        }

        when {
            // Only the first matching branch shows a warning. This one needs a current shift with
            // 10 h or more of rolling time and positive room.
            currentShift != null && currentShift!!.rollingMs >= 10 * 3_600_000L && room > 0L -> {
                warningMsg.isVisible = true
                warningMsg.text = getString(R.string.goal_shift_exceeds_workday, CostStoreHelper.formatDuration(this, currentShift!!.rollingMs))
            }
            // This branch is also taken when currentShift is null. over is rolling time minus
            // goalTimeMillis and is shown only from 15 minutes, e.g. 9 h rolling against 8 h 30 of
            // goal time gives 30 minutes.
            result.overLegalRoom && currentShift?.periodStart == null -> {
                val over = (currentShift?.rollingMs ?: 0L) - goalTimeMillis
                if (over >= 15 * 60_000L) {
                    warningMsg.isVisible = true
                    warningMsg.text = getString(R.string.goal_exceeds_by, CostStoreHelper.formatDuration(this, over))
                }
            }
            // Suggests splitting the work only when the goal fits the legal room but still needs
            // more than 6 h.
            !result.overLegalRoom && result.neededMs > 6 * 3_600_000L -> {
                warningMsg.isVisible = true
                warningMsg.text = getString(R.string.goal_split_suggestion)
            }
        }
    }

    /**
     * Trims the text and turns a decimal comma into a dot, so "12,5" reads as 12.5; empty or
     * unparsable text counts as 0.0.
     */
    fun readAmount(id: Int): Double =
        findViewById<EditText>(id).text.toString().trim()
            .replace(',', '.').toDoubleOrNull() ?: 0.0

    companion object {
        const val defaultFlag = 0

        /** Uses the default locale, for amounts shown in text. */
        fun formatAmount(v: Double): String = String.format(Locale.getDefault(), "%.2f", v)

        /**
         * Uses the root locale, so a restored field has ASCII digits and a dot, which readAmount
         * accepts back.
         */
        fun fieldAmount(v: Double): String = String.format(Locale.ROOT, "%.2f", v)
    }
}

/*
 * Defers a set of unrelated UI and task operations behind one Runnable: the constructor captures
 * up to three untyped arguments, and run() switches on kind to decide how to cast them and what to
 * do. The largest branch fills the shift summary screen: the headline of the latest shift, the
 * per-hour figures, a score against offers, a 14-day earnings chart and a legend. Other branches
 * build a confirmation dialog, complete or chain task completion sources, fade out the splash
 * text, report a subscription activation result, fetch a payment status and bind a permission row.
 * Each kind expects a fixed type for each argument, so the caller must pair kind and arguments to
 * match.
 */
package shift

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import anim.AnimatorEndListener
import app.capture.MultiActionRunnable
import app.costs.CostStoreHelper
import com.example.smartdriver.R
import com.example.smartdriver.SplashActivity
import com.example.smartdriver.SubscriptionActivity
import com.example.smartdriver.history.HistoryMapActivity
import com.example.smartdriver.history.HistoryStats
import com.example.smartdriver.history.OfferRecord
import com.example.smartdriver.license.LicenseGateActivity
import com.example.smartdriver.license.LicenseInfo
import com.example.smartdriver.license.TrialActivationService
import com.example.smartdriver.permissions.PermissionsCenterActivity
import com.example.smartdriver.shifts.EarningsBarsView
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import distribution.CompletionSourceFactory
import distribution.ConfirmDialogController
import distribution.DialogButtonListener
import distribution.DialogCancelListener
import distribution.DialogInfo
import distribution.SignInStorage
import distribution.SignInStorageReader
import distribution.TaskCompletionForwarder
import distribution.TaskFactory
import distribution.TaskStateHolder
import distribution.UpdateForwarder
import distribution.UpdateTask
import distribution.UpdateTaskFactory
import executors.DirectExecutor
import payment.api.PaymentClient
import permission.PermissionChecker
import tasks.TaskHolder
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.ThreadPoolExecutor
import kotlin.math.max

// Runs one of several captured actions, selected by [kind].
class ActionRunnable(val first: Any?, val second: Any?, val third: Any?, val kind: Int) : Runnable
{
    // Each branch casts first, second and third to the types it expects, so a kind paired with the
    // wrong arguments fails with a ClassCastException.
    override fun run() {
when (this.kind) {
 0 -> { val self = this.first as SummaryFragment; val cells = this.second as ArrayList<Triple<Shift, *, CalcResult>>; val offers = this.third as List<OfferRecord>
        // Returns before any view lookup if the fragment was detached or its view destroyed after
        // this runnable was queued.
        if (!self.isAdded || self.view == null) return
        val root = self.requireView()
        val emptyView = root.findViewById<TextView>(R.id.shiftsEmpty)
        val content = root.findViewById<View>(R.id.shiftsContent)
        if (cells.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            content.visibility = View.GONE
            return
        }
        emptyView.visibility = View.GONE
        content.visibility = View.VISIBLE

        // Most recent shift drives the headline block and the
        // "vs your average" score.
        val latest = cells.maxByOrNull { it.first.from }!!
        val res = latest.first
        val calc = latest.third
        val ctx = self.requireContext()
        val dayFmt = DateFormat.getMediumDateFormat(ctx)
        val timeFmt = DateFormat.getTimeFormat(ctx)
        root.findViewById<TextView>(R.id.shiftTitle).text =
            self.getString(R.string.summary_shift_on, dayFmt.format(Date(res.from)),
                timeFmt.format(Date(res.from)), timeFmt.format(Date(res.to)))
        // A negative workMs is clamped to zero, giving "0 min". For example, 5_400_000 ms gives 90
        // minutes, so wh = 1 and the hours-and-minutes string shows 1 h 30.
        val workMinutes = max(res.workMs, 0L) / 60_000
        val wh = workMinutes / 60
        val durationText = if (wh > 0) ctx.getString(R.string.shift_duration_h_m, wh, workMinutes % 60)
            else ctx.getString(R.string.shift_duration_m, workMinutes)
        // The kilometre variant of the summary is used only when calc.km is non-null; otherwise
        // the plain variant leaves out distance.
        root.findViewById<TextView>(R.id.shiftSummary).text = calc.km?.let {
            self.getString(R.string.summary_work_summary_km, durationText, it, SummaryFragment.formatAmount(calc.invoiced), self.currencySymbol())
        } ?: self.getString(R.string.summary_work_summary, durationText, SummaryFragment.formatAmount(calc.invoiced), self.currencySymbol())
        val baseTv = root.findViewById<TextView>(R.id.shiftBase)
        val perHourTv = root.findViewById<TextView>(R.id.shiftPerHour)
        val perHourDetail = root.findViewById<TextView>(R.id.shiftDetail)
        val gross = calc.grossPerHour
        val perHour = calc.netPerHour
        // With no net per-hour value, the gross rate is shown as the base amount. With one, the
        // net rate is shown and gross moves into the detail line.
        if (perHour == null) {
            baseTv.text = self.getString(R.string.summary_base_amount, SummaryFragment.formatAmount(gross), self.currencySymbol())
            perHourTv.text = self.getString(R.string.summary_per_hour_base)
            perHourDetail.visibility = View.VISIBLE
            perHourDetail.text = self.getString(R.string.summary_per_hour_base_hint)
        } else {
            baseTv.text = self.getString(R.string.summary_base_amount, SummaryFragment.formatAmount(perHour), self.currencySymbol())
            perHourTv.text = self.getString(R.string.summary_per_hour_net)
            perHourDetail.visibility = View.VISIBLE
            val sb = StringBuilder(self.getString(R.string.summary_per_hour_base_hint_net,
                SummaryFragment.formatAmount(gross), self.currencySymbol()))
            if (calc.kmEstimated) sb.append("\n").append(self.getString(R.string.summary_km_estimated))
            perHourDetail.text = sb.toString()
        }

        val factLines = buildList {
            // The vehicle line shows vehicleCost plus deductions combined. It is omitted entirely
            // when vehicleCost is null, even if deductions are non-zero.
            calc.vehicleCost?.let { add(self.formatLabeledAmount(R.string.summary_fact_vehicle,
                it + calc.deductions)) }
            calc.kept?.let { add(self.formatLabeledAmount(R.string.summary_fact_kept, it)) }
            // The add call returns a non-null Boolean, so the plain per-km line is added only when
            // keptPerKm is null. At most one per-km line appears.
            calc.keptPerKm?.let { add(self.formatLabeledAmount(R.string.summary_fact_per_km_net, it)) }
                ?: calc.perKm?.let { add(self.formatLabeledAmount(R.string.summary_fact_per_km, it)) }
        }
        root.findViewById<TextView>(R.id.shiftFacts).text = factLines.joinToString("\n")

        // Score: this shift vs the median per-hour value of the driver's
        // offers that fell inside this shift's window. Needs at least
        // three comparison offers.
        val scoreTv = root.findViewById<TextView>(R.id.shiftScore)
        val inWindow = offers.filter {
            // The range is inclusive at both ends. Inferred offers and offers with a non-positive
            // perHour are excluded from the median.
            it.at in res.from..res.to && !it.inferred && it.perHour > 0
        }
        val median = HistoryStats.median(inWindow.map { it.perHour })
        if (median != null && inWindow.size >= 3) {
            scoreTv.visibility = View.VISIBLE
            // The gross rate, not the net one, is compared with the median; a tie counts as
            // better.
            val better = gross >= median
            scoreTv.text = "${self.getString(R.string.summary_score_vs_avg,
                SummaryFragment.formatAmount(median), self.currencySymbol())}\n" +
                self.getString(if (better) R.string.summary_score_better
                    else R.string.summary_score_worse)
            scoreTv.setTextColor(ContextCompat.getColor(ctx,
                if (better) R.color.positive else R.color.textSecondary))
        } else {
            scoreTv.visibility = View.GONE
        }

        // Bucket the shifts by local day, summing the invoiced amounts
        // within a day (days with several shifts collapse into one column).
        val shiftDayKey = cells.map { Pair(it.first.from, it.third) }

        // One bar per day for the last 14 calendar days, empty ones included,
        // computed on the local calendar.
        val cal = Calendar.getInstance()
        // This mutates the shared cal instance. Every use of cal, including the days list, must
        // therefore reset timeInMillis before reading it.
        fun startOfDay(epochMs: Long): Long {
            cal.timeInMillis = epochMs
            cal.set(Calendar.HOUR_OF_DAY, 0); cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0);      cal.set(Calendar.MILLISECOND, 0)
            return cal.timeInMillis
        }
        val todayStart = startOfDay(System.currentTimeMillis())
        // Counts down from 13 to 0 so the list runs oldest first; index 13 is today's midnight.
        // Going by calendar day keeps days correct across daylight-saving changes, where fixed
        // 24-hour steps would not.
        val days = (13 downTo 0).map { back -> cal.timeInMillis = todayStart; cal.add(Calendar.DAY_OF_YEAR, -back); cal.timeInMillis }
        // A shift is keyed by the day its start falls on, so one that crosses midnight counts
        // entirely on its first day. Shifts older than the 14 days match no bar.
        val byDay = shiftDayKey.groupBy { startOfDay(it.first) }
        val dayBars = days.map { day ->
            val list = byDay.get(day).orEmpty()
            // Kept is summed only when every shift that day has a kept value. For example, 40.0
            // kept plus one null gives null, not 40.0.
            if (list.isEmpty()) DayBar(day, 0.0, null)
            else DayBar(day, list.sumOf { it.second.invoiced },
                if (list.all { it.second.kept != null }) list.sumOf { it.second.kept ?: 0.0 } else null)
        }

        val chart = root.findViewById<EarningsBarsView>(R.id.shiftChart)
        chart.currencySymbol = self.currencySymbol()
        chart.setData(dayBars)
        // Bar taps go to a SubscriptionPaymentCallback built with the fragment and root view.
        chart.onBarTap = SubscriptionPaymentCallback(self, root)

        // The planned and invoiced legend entries appear only when at least one day has a kept
        // value. The kept entry is always shown.
        val hasPlans = dayBars.any { it.kept != null }
        val legend = buildList {
            if (hasPlans) {
                add(Pair(R.color.warning, R.string.summary_legend_planned))
                add(Pair(R.color.accent, R.string.summary_legend_invoiced))
            }
            add(Pair(R.color.success, R.string.summary_legend_kept))
            // The negative-kept entry is added only for a day that invoiced something yet kept
            // zero or less.
            if (dayBars.any { it.invoiced > 0 && it.kept != null && it.kept!! <= 0 })
                add(Pair(R.color.error, R.string.summary_legend_kept_neg))
        }
        val legendTv = root.findViewById<TextView>(R.id.shiftLegend)
        legendTv.text = SpannableStringBuilder().also { sb ->
            legend.forEachIndexed { i, (colorId, labelId) ->
                if (i > 0) sb.append("   ")
                val start = sb.length
                sb.append("■")
                // The span covers only the square glyph. With exclusive bounds, the label appended
                // next stays uncoloured.
                sb.setSpan(ForegroundColorSpan(ContextCompat.getColor(ctx, colorId)), start, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.append(" ").append(self.getString(labelId))
            }
        }

        // These totals cover every shift in cells, including those outside the 14-day chart
        // window.
        val totalInvoiced = cells.sumOf { it.third.invoiced }
        val totalWorkMs = cells.sumOf { it.first.workMs }
        root.findViewById<TextView>(R.id.shiftAvgDay).text =
            self.getString(R.string.summary_avg_day, SummaryFragment.formatAmount(totalInvoiced), self.currencySymbol(),
                ctx.let {
                    // This is the same hours/minutes split as for a single shift, applied to the
                    // summed work time. For example, 9_000_000 ms gives h = 2 and m = 30.
                    val h = max(totalWorkMs, 0L) / 60_000 / 60
                    val m = max(totalWorkMs, 0L) / 60_000 % 60
                    if (h > 0) it.getString(R.string.shift_duration_h_m, h, m)
                    else it.getString(R.string.shift_duration_m, max(totalWorkMs, 0L) / 60_000)
                })
        // Open on the most recent bar that actually has earnings.
        dayBars.lastOrNull { it.invoiced > 0 }?.let { self.bindBar(root, it) }
 }
 // Hands the captured first argument, callback and context to TrialActivationService unchanged.
 4 -> { TrialActivationService.onActivationResult(this.first, this.second as (Result<LicenseInfo>) -> Unit, this.third as Context);
 }
 5 -> { val self = this.first as ConfirmDialogController
            // The dialog is stored on the controller before the buttons are wired, so the
            // listeners built from the controller can reach it.
            self.dialog = AlertDialog.Builder(this.second as Activity).create()
            val info = this.third as DialogInfo
            val ctx = self.context
            self.dialog.setTitle(ctx.getString(R.string.dialog_title))
            // The message template is filled with arg1 and arg2 in that order.
            val message = StringBuilder(String.format(ctx.getString(R.string.dialog_message),
                info.arg1, info.arg2))

            // The extra section, with its label, is appended only when extra is non-null and
            // non-empty.
            info.extra?.takeIf { it.isNotEmpty() }?.let { message.append("\n\n", ctx.getString(R.string.dialog_extra), " ", it) }
            self.dialog.setMessage(message)
            // The positive and negative buttons share one listener class, told apart by codes 0
            // and 1. Cancelling is routed separately through DialogCancelListener.
            self.dialog.setButton(DialogInterface.BUTTON_POSITIVE, ctx.getString(R.string.ok),
                    DialogButtonListener(self, 0))
            self.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel),
                    DialogButtonListener(self, 1))
            self.dialog.setOnCancelListener(DialogCancelListener(self, 0))
            self.dialog.show()
 }
 6 -> { val self = this.first as TaskHolder;
            // The value is stored on the holder before the completion source is resolved with it.
            self.result = this.second;  (this.third as TaskCompletionSource<Any>).setResult(self.result)
 }
 7 -> { val self = this.first as SignInStorage
            // Opens a private SharedPreferences file and keeps it on the storage object. The
            // completion source then resolves with whatever the reader returns from those
            // preferences.
            self.preferences = self.context.getSharedPreferences("FirebaseAppDistributionSignInStorage", Context.MODE_PRIVATE);  (this.second as TaskCompletionSource<Any>).setResult((this.third as SignInStorageReader).read(self.preferences))
 }
 8 -> { val self = this.first as TaskHolder
            // The condition reduces to "no task yet, or the task is complete". A pending task is
            // reused, so concurrent callers share one task.
            if (self.task == null || self.task !== null && self.task!!.isComplete) { self.task = (this.second as TaskFactory).createTask() }
            // The same completion source receives both the success and the failure of the holder's
            // task.
            self.task!!.addOnSuccessListener(DirectExecutor.INSTANCE, TaskCompletionForwarder(this.third as TaskCompletionSource<Any>))
                .addOnFailureListener(DirectExecutor.INSTANCE, TaskCompletionForwarder(this.third as TaskCompletionSource<Any>))
 }
 // The caller's source resolves with an exception when no task exists yet or the task is already
 // complete. Only otherwise does the captured runnable run, after which the source resolves with
 // null.
 9 -> { val self = (this.first as TaskStateHolder).task  as TaskCompletionSource<Any>?; val task = this.second as TaskCompletionSource<Any>;
            if (self == null) { task.setException(IllegalStateException("Tried to set exception before calling getOrCreateTaskFromCompletionSource()")) }
            else if (self.task.isComplete) { task.setException(IllegalStateException("Tried to set exception on a completed task")) }
            else { (this.third as Runnable).run();  task.setResult(null) }
 }
 10 -> { val self = this.first as TaskStateHolder
             // Like kind 8, a new completion source is created only when none exists or the
             // current one's task is complete; its task then forwards both outcomes to the third
             // source.
             if (self.task == null || self.task as TaskCompletionSource<Any>?   !== null && (self.task as TaskCompletionSource<Any>?)!!.task.isComplete)
                { self.task = (this.second as CompletionSourceFactory).createCompletionSource() };
             (self.task as TaskCompletionSource<Any>).task.addOnSuccessListener(DirectExecutor.INSTANCE, TaskCompletionForwarder(this.third as TaskCompletionSource<Any>)).addOnFailureListener(
                DirectExecutor.INSTANCE,
                TaskCompletionForwarder(this.third as TaskCompletionSource<Any>)
            )
 }
 11 -> { val self = this.first as TaskStateHolder

            // A fresh UpdateTask is created only when none exists or the current one is complete.
            if (self.task == null || self.task as UpdateTask?   !== null && (self.task as UpdateTask?)!!.isComplete)
                { self.task  = (this.second as UpdateTaskFactory).createTask() }
            val updateTask = (self.task) as UpdateTask

            // Registers three forwarders onto the third task, each with its own code: 2 for the
            // general listener, 3 for success and 1 for failure.
            updateTask.addListener(DirectExecutor.INSTANCE, UpdateForwarder(this.third as UpdateTask, 2))
            updateTask.addOnSuccessListener(DirectExecutor.INSTANCE, UpdateForwarder(this.third as UpdateTask, 3))
                .addOnFailureListener(DirectExecutor.INSTANCE, UpdateForwarder(this.third as UpdateTask, 1))
 }

 12 -> { val self = (this.first as TaskStateHolder) .task  as UpdateTask?;
            // This follows kind 9's rule, applied to the holder's UpdateTask, and the runnable
            // runs only while that task is pending.
            if (self == null) {  (this.second as TaskCompletionSource<Any>).setException(IllegalStateException("Tried to set exception before calling getOrCreateUpdateTask()")) }
            else if (self.isComplete)
                { (this.second as TaskCompletionSource<Any>).setException(IllegalStateException("Tried to set exception on a completed task")) }
            else {
                (this.third as Runnable).run()
                (this.second as TaskCompletionSource<Any>).setResult(null)
            }
 }
 13 -> { val self = this.third as SplashActivity ;val animations = AnimatorSet()
            // Both text views fade from fully opaque to transparent over the activity's
            // exitDurationMs. playTogether runs the two fades in parallel.
            val nameFade = ObjectAnimator.ofFloat(this.first as TextView, View.ALPHA, 1f, 0f).setDuration(self.exitDurationMs)
            val taglineFade = ObjectAnimator.ofFloat(this.second as TextView, View.ALPHA, 1f, 0f).setDuration(self.exitDurationMs)
            animations.playTogether(nameFade, taglineFade)
            // An AnimatorEndListener with code 6 receives the end of the combined set.
            animations.addListener(AnimatorEndListener(self, 6));
            animations.start()

 }
 14 -> { val self = this.first as SubscriptionActivity
            // The loading state is cleared before the result is examined, so it is cleared on both
            // success and failure.
            self.setLoading(false)
            val result = this.second as Result<LicenseInfo>
            val error: Throwable? =   result.exceptionOrNull()
            if (error == null) {
                val info = result.getOrThrow()
                Toast.makeText(self, self.getString(R.string.subscription_activated_msg,
                    info.daysRemaining()), Toast.LENGTH_LONG).show()
                self.finish()
            } else {
                // Falls back to the generic subscription error text when the exception has no
                // message. The error view is made visible only in this branch.
                val text = error.message
                    ?: self.getString(R.string.subscription_error)
                (this.third as TextView).also { it.text = text; it.visibility = View.VISIBLE }
            }
 }
 15 -> { val plate = this.first as String; val ym = this.second as String; val callback = this.third as SubscriptionPaymentCallback
            // Fetch the status and hand the result (or the failure) to the main handler.
            val r = try { Result.success(PaymentClient.fetchPaymentStatus(plate, ym)) } catch (x: Throwable) { Result.failure(x) }
            // The result is delivered through MultiActionRunnable with code 6 on the payment
            // client's main handler, which carries both the callback and the Result.
            PaymentClient.mainHandler.post(MultiActionRunnable(6, callback, r))

 }
 else -> { val retryId = PermissionsCenterActivity.requestCode;
            // Rebinds one permission row for the given checker and view, passing true as the final
            // flag.
            PermissionsCenterActivity.bindRow(this.first as PermissionChecker, this.second as View, this.third as PermissionsCenterActivity, true)
 }
}
}
}

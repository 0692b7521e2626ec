/*
 * A single Kotlin function object whose kind picks one of several unrelated actions on the stored
 * target. Kind 1 fetches referral info for a token on the calling thread and posts the outcome to
 * the main handler, and kind 0 renders such a Result on a ReferralActivity. Other kinds compute
 * today's driving time for the shift-goal screen, end or pause a shift from the overlay, render a
 * collection element while guarding against self-reference, or launch an intent from a fragment
 * and report whether it started.
 */
package app.referral;

import app.exemption.NotificationPermissionFragment;

import kotlin.jvm.functions.Function1;

import kotlin.collections.AbstractCollection;

import kotlin.jvm.internal.Lambda;

import android.content.Intent;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.smartdriver.R;
import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.referral.ReferralActivity;
import com.example.smartdriver.shifts.ShiftGoalActivity;

import java.util.Calendar;
import java.util.List;

import app.costs.CostStoreHelper;
import calc.ShiftCalculator;
import kotlin.ResultKt;
import kotlin.Unit;
import shift.ApplyGoalRunnable;
import shift.ShiftState;
import shift.ShiftTracker;
import shift.TvdeLimit;
import util.Results;

public final class ReferralAction extends Lambda implements Function1 {
    public final int kind;
    public final Object target;

    /**
     * The target's type must match kind, since invoke casts it without checking; the Lambda arity
     * is fixed at 1.
     */
    public ReferralAction(Object target, int kind) {
        super(1);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean started = true;
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                // The boxed Result is unboxed once and tested twice with exceptionOrNull, so
                // exactly one of the success and error branches runs.
                Object value = Results.unbox(obj);
                ReferralActivity referralActivity = (ReferralActivity) target;
                ((ProgressBar) referralActivity.findViewById(R.id.referralProgress)).setVisibility(8);
                if (Results.exceptionOrNull(value) == null) {
                    Invite invite = (Invite) value;
                    referralActivity.referralCode = invite.code;
                    ((TextView) referralActivity.findViewById(R.id.referralCode)).setText(invite.code);
                    ((TextView) referralActivity.findViewById(R.id.referralReward)).setText(referralActivity.getString(R.string.referral_reward, Integer.valueOf(invite.rewardDays)));
                    TextView textView = (TextView) referralActivity.findViewById(R.id.referralProgressText);
                    int rewarded = invite.rewarded;
                    // Zero rewards shows the fixed none text; otherwise the plural is chosen by
                    // rewarded and formatted with it and daysEarned, e.g. rewarded 3 and
                    // daysEarned 21 pass 3 and 21.
                    textView.setText(rewarded == 0 ? referralActivity.getString(R.string.referral_progress_none) : referralActivity.getResources().getQuantityString(R.plurals.referral_progress, rewarded, Integer.valueOf(rewarded), Integer.valueOf(invite.daysEarned)));
                    ((TextView) referralActivity.findViewById(R.id.referralCapLeft)).setText(referralActivity.getString(R.string.referral_cap_left, Integer.valueOf(invite.capLeft)));
                    referralActivity.findViewById(R.id.referralInfoContainer).setVisibility(0);
                }
                if (Results.exceptionOrNull(value) != null) {
                    TextView errorView = (TextView) referralActivity.findViewById(R.id.referralError);
                    errorView.setText(referralActivity.getString(R.string.referral_error_fetch));
                    errorView.setVisibility(0);
                    return unit;
                }
                return unit;
            case 1:
                String token = (String) obj;
                Object result;
                try {
                    // Any Throwable from the fetch is turned into a failure Result, so a result is
                    // always posted back.
                    result = ReferralApi.INSTANCE.fetchReferralInfo(token);
                } catch (Throwable th) {
                    result = ResultKt.createFailure(th);
                }
                Handler mainHandler = ReferralApi.INSTANCE.getMainHandler();
                // target here is itself a ReferralAction, passed with the result into a
                // DispatchRunnable built with 2 and posted to the main handler.
                mainHandler.post(new DispatchRunnable(2, (ReferralAction) target, result));
                return unit;
            case 2:
                List list = (List) obj;
                long currentTimeMillis = System.currentTimeMillis();
                // start of the current day
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(currentTimeMillis);
                calendar.set(11, 0);
                calendar.set(12, 0);
                calendar.set(13, 0);
                calendar.set(14, 0);
                // Work time is summed only from today's start to now, while the driving limit is
                // computed over the whole list; both reach the activity through runOnUiThread.
                long itemDriveMillis = CostStoreHelper.sumWorkTime(list, calendar.getTimeInMillis(), currentTimeMillis);
                TvdeLimit findLongestRest = CostStoreHelper.computeDrivingLimit(list, currentTimeMillis);
                ShiftGoalActivity shiftGoalActivity = (ShiftGoalActivity) target;
                shiftGoalActivity.runOnUiThread(new ApplyGoalRunnable(shiftGoalActivity, itemDriveMillis, findLongestRest));
                return unit;
            case 4:
                boolean booleanValue = (Boolean) obj;
                OverlayService overlayService = (OverlayService) target;
                overlayService.removeMarketCard();
                // The shift start is read before closeOpenSession runs, so the summary receives
                // the value as it was before closing; true ends the shift, false pauses it.
                Long shiftStart = ShiftTracker.getShiftStart(overlayService);
                ShiftTracker.closeOpenSession(overlayService, booleanValue ? ShiftState.END : ShiftState.PAUSE);
                if (booleanValue && shiftStart != null) {
                    ShiftCalculator.openSummary(overlayService, shiftStart);
                }
                if (!booleanValue) {
                    // On pause, goalPending is saved before the goal screen is launched, and a
                    // failed launch is ignored, leaving the flag set.
                    overlayService.getApplicationContext().getSharedPreferences("smartdriver_shift_prefs", 0).edit().putBoolean("goalPending", true).apply();
                    try {
                        Intent intent = new Intent(overlayService, ShiftGoalActivity.class);
                        intent.setFlags(335544320);
                        overlayService.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                // stopAll runs last on both the end and pause paths.
                overlayService.stopAll();
                return unit;
            case 5:
                // Returning the placeholder when the element is the collection itself avoids
                // recursing into its own string form.
                return obj == (AbstractCollection) target ? "(this Collection)" : String.valueOf(obj);
            default:
                Intent intent = (Intent) obj;
                try {
                    ((NotificationPermissionFragment) target).startActivity(intent.addFlags(268435456));
                } catch (Exception e) {
                    // started defaults to true and becomes false only when startActivity throws,
                    // so the returned Boolean reports whether the launch call succeeded.
                    started = false;
                }
                return Boolean.valueOf(started);
        }
    }
}

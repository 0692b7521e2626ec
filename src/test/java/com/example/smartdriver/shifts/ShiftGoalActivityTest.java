package com.example.smartdriver.shifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static shift.ShiftTestSupport.HOUR;
import static shift.ShiftTestSupport.at;
import static shift.ShiftTestSupport.record;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.smartdriver.R;
import com.example.smartdriver.utils.CurrencyPref;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shift.SegmentKind;
import shift.ShiftTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ShiftGoalActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void zone() {
        TimeZone.setDefault(null);
    }

    private String text(ShiftGoalActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theGoalShowsThePaceWhatIsLeftAndTheLegalRoomAndIsSaved() throws Exception {
        ShiftTestSupport.eveningZone();
        record(ctx, at(0, 10, 0), at(0, 14, 0), SegmentKind.WORK);
        ShiftGoalActivity activity = Robolectric.buildActivity(ShiftGoalActivity.class).setup().get();
        activity.findViewById(R.id.btn_reach_goal).performClick();
        ShiftTestSupport.drain();
        ((EditText) activity.findViewById(R.id.et_goal_bolt)).setText("40");
        ((EditText) activity.findViewById(R.id.et_goal_uber)).setText("20");
        ((EditText) activity.findViewById(R.id.et_goal_target)).setText("165");

        // 60 in 4 h is 15/h; 105 more takes 7 h, past the 6 h left of the day's 10 h.
        String symbol = CurrencyPref.INSTANCE.symbol(activity);
        assertEquals("Worked so far: 4 h 00 min", text(activity, R.id.tv_goal_summary));
        assertEquals(activity.getString(R.string.goal_result_per_hour, ShiftGoalActivity.Companion.formatAmount(15), symbol),
                text(activity, R.id.tv_goal_per_hour));
        assertTrue(text(activity, R.id.tv_goal_remaining).startsWith(activity.getString(R.string.goal_remaining,
                ShiftGoalActivity.Companion.formatAmount(105), symbol, ShiftGoalActivity.Companion.formatAmount(165), symbol)
                + "\nTime needed: 7 h 00 min\n"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_room_msg).getVisibility());
        assertEquals(activity.getString(R.string.goal_room_over, "6 h 00 min", ShiftGoalActivity.Companion.formatAmount(90), symbol),
                text(activity, R.id.tv_room_msg));

        activity.findViewById(R.id.btn_goal_save).performClick();
        assertTrue(activity.isFinishing());
        SharedPreferences prefs = ctx.getSharedPreferences("smartdriver_shift_prefs", 0);
        assertEquals(165f, prefs.getFloat("goalTarget", 0f), 0f);
        assertEquals(40f, prefs.getFloat("goalBolt", 0f), 0f);
        assertEquals(4 * HOUR, prefs.getLong("goalWorkedMs", 0L));
        assertTrue(prefs.getLong("goalAt", 0L) > at(0, 14, 0));
    }
}

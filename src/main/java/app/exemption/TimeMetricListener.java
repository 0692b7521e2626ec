/*
 * Reacts to the time unit radio group by mapping the checked button to "minute" or "hour" and
 * storing that string under "time_metric" in the "SmartDriverSettings" preferences. It then calls
 * ThresholdSettingsFragment.bindTimeMetric, so the unit label and the time slider are set up again
 * for the new unit.
 */
package app.exemption;

import android.content.SharedPreferences;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.smartdriver.R;
import com.example.smartdriver.SettingsActivity;
import com.example.smartdriver.ui.ThresholdRangeSlider;

/**
 * Listener de l'unitat temporal (hora / minut): desa el metric i
 * reassigna la configuració del slider de temps.
 */
public final class TimeMetricListener implements RadioGroup.OnCheckedChangeListener {
    public final ThresholdSettingsFragment fragment;
    public final TextView unitLabel;
    public final ThresholdRangeSlider thresholdSlider;

    public TimeMetricListener(final ThresholdSettingsFragment fragment,
                              final TextView unitLabel,
                              final ThresholdRangeSlider thresholdSlider) {
        this.fragment = fragment;
        this.unitLabel = unitLabel;
        this.thresholdSlider = thresholdSlider;
    }

    @Override
    public final void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // Any id other than the minute button, including -1 when the group is cleared, counts as
        // "hour".
        String metric = checkedId == R.id.timeMinuteRadioButton ? "minute" : "hour";
        int defaultIndex = SettingsActivity.DEFAULT_INDEX;
        // requireContext throws if the fragment is no longer attached.
        SharedPreferences prefs = fragment.requireContext().getSharedPreferences("SmartDriverSettings", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("time_metric", metric).apply();
        ThresholdSettingsFragment.bindTimeMetric(this.unitLabel,
                this.fragment, this.thresholdSlider, metric);
    }
}

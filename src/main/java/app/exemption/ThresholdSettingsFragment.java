/*
 * Builds the distance and time threshold screen and saves it on pause. onCreateView sets up each
 * range slider for its unit (miles or km, minute or hour), loads the stored poor and good
 * thresholds with setRange, and attaches a TimeMetricListener that reuses bindTimeMetric when the
 * unit changes. Both sliders are kept in fields that onCreateView sets, onDestroyView clears and
 * onPause reads, so values are written only while a view exists.
 */
package app.exemption;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.smartdriver.R;
import com.example.smartdriver.SettingsActivity;
import com.example.smartdriver.ui.ThresholdRangeSlider;
import com.example.smartdriver.utils.CurrencyPref;

import app.capture.SettingsPrefs;

/**
 * Llindars de distància i de temps, amb sliders de rang
 * que es desen en pausar el fragment.
 */
public final class ThresholdSettingsFragment extends Fragment {

    // Refs guardades perquè onPause (cicle del fragment) pugui llegir-les.
    @Nullable public ThresholdRangeSlider timeSlider;
    /**
     * Both fields are null before onCreateView and after onDestroyView, and onPause saves nothing
     * unless both are set.
     */
    @Nullable public ThresholdRangeSlider distanceSlider;

    /**
     * Static so that TimeMetricListener can call it too. Only "minute" selects the minute setup,
     * and any other string, such as "hour", gets the hour setup; a null metricShort throws on
     * equals. The two setups differ in the third argument, the suffix and the last factor, 1/60
     * against 1.
     */
    public static final void bindTimeMetric(TextView unitLabel,
                                            ThresholdSettingsFragment fragment,
                                            ThresholdRangeSlider thresholdSlider,
                                            String metricShort) {
        // Mostra el nom llegible de la unitat seleccionada (hora o minut).
        boolean isMinute = metricShort.equals("minute");
        if (isMinute) {
            unitLabel.setText(fragment.getString(R.string.settings_unit_minute));
            thresholdSlider.configure(40f, 0.5f, 2, "/min", 0.5f, 1f / 60f);
        } else {
            unitLabel.setText(fragment.getString(R.string.settings_unit_hour));
            thresholdSlider.configure(40f, 0.5f, 1, "/h", 0.5f, 1f);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                                   @Nullable ViewGroup parent,
                                   @Nullable Bundle state) {
        View root = inflater.inflate(R.layout.fragment_threshold_settings, parent, false);
        Context ctx = requireContext();

        // ── Configuració del slider de temps segons la unitat escollida ──
        TextView unitLabel = root.findViewById(R.id.timeUnitLabel);
        ThresholdRangeSlider timeSlider = root.findViewById(R.id.timeRangeSlider);
        ThresholdRangeSlider distanceSlider = root.findViewById(R.id.distanceRangeSlider);
        this.timeSlider = timeSlider;
        this.distanceSlider = distanceSlider;

        // ── 3. Slider de distància ───────────────────────────────────
        // Si l'usuari usa milles, el subtítol i el slider de distància
        // es mostren en milles.
        CurrencyPref prefs = CurrencyPref.INSTANCE;
        // With miles, the label is rewritten using the CurrencyPref symbol and the slider gets the
        // "/mi" setup; otherwise the layout's own label stays and "/km" is used.
        boolean useMiles = prefs.usesMiles(ctx);
        if (useMiles) {
            TextView distLabel = root.findViewById(R.id.distanceThresholdLabel);
            distLabel.setText(getString(R.string.settings_exemption_distance_threshold,
                    CurrencyPref.INSTANCE.symbol(ctx)));
            distanceSlider.configure(3f, 0.05f, 2, "/mi",
                    0.05f, 1.60934f);
        } else {
            distanceSlider.configure(3f, 0.05f, 2, "/km",
                    0.05f, 1f);
        }

        int defaultIndex = SettingsActivity.DEFAULT_INDEX;
        float poorKm = (float) SettingsPrefs.getPoorKmThreshold(ctx);
        float goodKm = (float) SettingsPrefs.getGoodKmThreshold(ctx);
        // The stored values are doubles narrowed to float, and the range is set after configure,
        // the same order the time slider follows below.
        distanceSlider.setRange(poorKm, goodKm);

        // ── 1. Unitat temporal: hora / minut ─────────────────────────
        RadioGroup unitGroup = root.findViewById(R.id.timeUnitRadioGroup);

        String currentMetric = SettingsPrefs.getTimeMetric(ctx);
        // Any stored metric other than "minute" checks the hour button.
        int checkId = currentMetric.equals("minute")
                ? R.id.timeMinuteRadioButton
                : R.id.timeHourRadioButton;
        ((RadioButton) root.findViewById(checkId)).setChecked(true);
        bindTimeMetric(unitLabel, this, timeSlider, currentMetric);

        float poorHour = (float) SettingsPrefs.getPoorHourThreshold(ctx);
        float goodHour = (float) SettingsPrefs.getGoodHourThreshold(ctx);
        timeSlider.setRange(poorHour, goodHour);

        // The listener is attached after setChecked, so restoring the saved button does not fire
        // it and rewrite time_metric.
        unitGroup.setOnCheckedChangeListener(new TimeMetricListener(this, unitLabel, timeSlider));

        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropping the references lets the destroyed views be freed and makes a later onPause skip
        // saving.
        this.timeSlider = null;
        this.distanceSlider = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        Context ctx = this.getContext();
        // getContext is null once the fragment is detached, and then nothing is saved.
        if (ctx == null) {
            return;
        }

        ThresholdRangeSlider tSlider = this.timeSlider;
        if (tSlider == null) return;
        ThresholdRangeSlider dSlider = this.distanceSlider;
        if (dSlider == null) return;
        // For both sliders, getMau gives the poor bound and getBom the good one.
        float poorKm = dSlider.getMau();
        float goodKm = dSlider.getBom();
        float poorHour = tSlider.getMau();
        float goodHour = tSlider.getBom();
        int defaultIndex = SettingsActivity.DEFAULT_INDEX;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = ctx.getSharedPreferences("SmartDriverSettings", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // One editor and one apply put all four thresholds into a single asynchronous write.
        editor.putFloat("poor_km_threshold", poorKm).putFloat("good_km_threshold", goodKm).putFloat("poor_hour_threshold", poorHour).putFloat("good_hour_threshold", goodHour).apply();
    }
}

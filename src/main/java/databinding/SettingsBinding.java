/*
 * Bundles the settings screen's views into one object the settings code can pass around, and lets
 * it act as a ViewBinding whose getRoot hands back the top LinearLayout. Unlike the other bindings
 * in this package it does no inflation and no lookups: the public constructor just stores each
 * view it is given in the matching final field, and nothing afterwards can replace them. Whatever
 * builds it therefore decides which view fills which field, and must have inflated the layout and
 * found the views before calling it.
 */
package databinding;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.example.smartdriver.ui.ThresholdRangeSlider;

/**
 * View binding of the settings screen's layout (activity_settings), its views looked up by
 * SettingsActivity.onCreate and handed in here in this order.
 */
public final class SettingsBinding implements ViewBinding {
    /**
     * The view returned by getRoot; attaching it to a window, and inflating it, are left to the
     * caller.
     */
    public final LinearLayout root;
    public final LinearLayout sectionHeader;
    public final RadioButton appThemeDark;
    public final RadioButton appThemeLight;
    public final RadioButton appThemeSystem;
    public final SeekBar fontSizeSeekBar;
    public final TextView fontSizeValue;
    public final RadioGroup gradientTintGroup;
    public final TextView gradientTintLabel;
    public final ThresholdRangeSlider hourSlider;
    public final TextView hourLabel;
    public final LinearLayout indexAppearance;
    public final LinearLayout indexContainer;
    public final LinearLayout indexOverlay;
    public final LinearLayout indexShift;
    public final LinearLayout indexThresholds;
    public final ThresholdRangeSlider kmSlider;
    public final TextView kmLabel;
    /**
     * The binding keeps these two buttons as separate references and ties them neither to
     * timeMetricGroup nor to each other; any grouping comes only from the layout the caller
     * inflated.
     */
    public final RadioButton metricHour;
    public final RadioButton metricMinute;
    public final LinearLayout overlayPositionRow;
    public final Button overlayPositionButton;
    public final RadioGroup overlayStyleGroup;
    public final RadioGroup overlayThemeGroup;
    public final FrameLayout previewContainer;
    public final LinearLayout previewSection;
    public final RadioButton priorityBoth;
    public final RadioButton priorityHour;
    public final RadioButton priorityKm;
    public final RadioGroup priorityGroup;
    public final Button resetButton;
    public final Button saveButton;
    public final LinearLayout sectionAppearance;
    public final LinearLayout sectionThresholds;
    public final RadioButton styleClassic;
    public final RadioButton styleGradient;
    public final RadioButton styleSemaforo;
    public final RadioButton themeDark;
    public final RadioButton themeWhite;
    public final RadioGroup timeMetricGroup;
    public final RadioButton tintBlack;
    public final RadioButton tintVerdict;
    public final RadioButton tintWhite;
    public final SeekBar transparencySeekBar;
    public final TextView transparencyValue;

    /**
     * Many parameters share a type (RadioButton, LinearLayout, TextView, RadioGroup, SeekBar), so
     * passing two of them in swapped order still compiles and silently binds the wrong view to a
     * field; callers must keep exactly this positional order, and adding a parameter means
     * updating every call site in step.
     */
    public SettingsBinding(LinearLayout root, LinearLayout sectionHeader, RadioButton appThemeDark,
            RadioButton appThemeLight, RadioButton appThemeSystem, SeekBar fontSizeSeekBar,
            TextView fontSizeValue, RadioGroup gradientTintGroup, TextView gradientTintLabel,
            ThresholdRangeSlider hourSlider, TextView hourLabel, LinearLayout indexAppearance,
            LinearLayout indexContainer, LinearLayout indexOverlay, LinearLayout indexShift,
            LinearLayout indexThresholds, ThresholdRangeSlider kmSlider, TextView kmLabel,
            RadioButton metricHour, RadioButton metricMinute, LinearLayout overlayPositionRow,
            Button overlayPositionButton, RadioGroup overlayStyleGroup,
            RadioGroup overlayThemeGroup, FrameLayout previewContainer,
            LinearLayout previewSection, RadioButton priorityBoth, RadioButton priorityHour,
            RadioButton priorityKm, RadioGroup priorityGroup, Button resetButton,
            Button saveButton, LinearLayout sectionAppearance, LinearLayout sectionThresholds,
            RadioButton styleClassic, RadioButton styleGradient, RadioButton styleSemaforo,
            RadioButton themeDark, RadioButton themeWhite, RadioGroup timeMetricGroup,
            RadioButton tintBlack, RadioButton tintVerdict, RadioButton tintWhite,
            SeekBar transparencySeekBar, TextView transparencyValue) {
        // No argument is checked: a null passed in stays null in its field, and the same view may
        // be passed for two parameters, so any such check has to happen where the views are looked
        // up.
        this.root = root;
        this.sectionHeader = sectionHeader;
        this.appThemeDark = appThemeDark;
        this.appThemeLight = appThemeLight;
        this.appThemeSystem = appThemeSystem;
        this.fontSizeSeekBar = fontSizeSeekBar;
        this.fontSizeValue = fontSizeValue;
        this.gradientTintGroup = gradientTintGroup;
        this.gradientTintLabel = gradientTintLabel;
        this.hourSlider = hourSlider;
        this.hourLabel = hourLabel;
        this.indexAppearance = indexAppearance;
        this.indexContainer = indexContainer;
        this.indexOverlay = indexOverlay;
        this.indexShift = indexShift;
        this.indexThresholds = indexThresholds;
        this.kmSlider = kmSlider;
        this.kmLabel = kmLabel;
        this.metricHour = metricHour;
        this.metricMinute = metricMinute;
        this.overlayPositionRow = overlayPositionRow;
        this.overlayPositionButton = overlayPositionButton;
        this.overlayStyleGroup = overlayStyleGroup;
        this.overlayThemeGroup = overlayThemeGroup;
        this.previewContainer = previewContainer;
        this.previewSection = previewSection;
        this.priorityBoth = priorityBoth;
        this.priorityHour = priorityHour;
        this.priorityKm = priorityKm;
        this.priorityGroup = priorityGroup;
        this.resetButton = resetButton;
        this.saveButton = saveButton;
        this.sectionAppearance = sectionAppearance;
        this.sectionThresholds = sectionThresholds;
        this.styleClassic = styleClassic;
        this.styleGradient = styleGradient;
        this.styleSemaforo = styleSemaforo;
        this.themeDark = themeDark;
        this.themeWhite = themeWhite;
        this.timeMetricGroup = timeMetricGroup;
        this.tintBlack = tintBlack;
        this.tintVerdict = tintVerdict;
        this.tintWhite = tintWhite;
        this.transparencySeekBar = transparencySeekBar;
        this.transparencyValue = transparencyValue;
    }

    /**
     * The return type narrows ViewBinding's View to LinearLayout, so callers get the root's
     * concrete class without a cast.
     */
    @Override
    public LinearLayout getRoot() {
        return root;
    }
}

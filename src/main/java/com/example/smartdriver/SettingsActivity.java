/*
 * Lets the user edit offer thresholds, the time and priority metrics, the app theme and the
 * overlay's look, while an OverlayView in preview mode renders a fixed sample offer with the
 * current choices. onCreate inflates the layout and checks every required child view. It then
 * restores state into the widgets and fields from SettingsPrefs and two SharedPreferences files,
 * and only afterwards attaches the listeners. The fields timeMetric, priorityMetric, overlayTheme,
 * overlayStyle, currentGradientTint and the two position percents hold the choices that
 * savePreferences writes, together with the slider and seek bar values. onResume and onPause send
 * in-app broadcasts that pause OCR capture while this screen is visible and resume it when it is
 * not.
 */
package com.example.smartdriver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewbinding.ViewBindings;

import app.capture.RadioSettingsListener;
import app.capture.SeekBarChangeHandler;
import app.capture.SettingsClickListener;
import app.capture.SettingsPrefs;

import com.example.smartdriver.overlay.OverlayView;
import com.example.smartdriver.ui.ThresholdRangeSlider;
import com.example.smartdriver.utils.CurrencyPref;
import com.example.smartdriver.utils.EvaluationResult;
import com.example.smartdriver.utils.IndividualRating;
import com.example.smartdriver.utils.OfferData;
import com.example.smartdriver.utils.OfferEvaluator;
import com.example.smartdriver.utils.PriorityMetric;

import databinding.SettingsBinding;

import shift.DeferredTask;
import shift.ShiftTracker;

import app.shift.ShiftMetaUtils;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Settings screen with a live overlay preview.
 *
 * <p>The sub-screen to show ({@code index}, {@code thresholds} or {@code appearance})
 * is chosen by the {@code "section"} intent extra.
 */
public final class SettingsActivity extends androidx.appcompat.app.AppCompatActivity {
    public static final int DEFAULT_INDEX = 0;

    // ── Preview ───────────────────────────────────────────────────────────────
    public SettingsBinding binding;
    /**
     * Opened in onCreate under the name "SmartDriverSettings" in private mode (0). savePreferences
     * writes thresholds, metrics, font scale, transparency and position here, while the theme,
     * style and tint keys go to themePrefs instead.
     */
    public SharedPreferences prefs;
    /**
     * Created in onCreate with preview mode switched on. Theme, style, tint, priority metric,
     * scale and the sample offer are each pushed into it by their own call.
     */
    public OverlayView previewOverlayView;
    /**
     * Parent frame that receives the preview view in onCreate; onCreate also posts a deferred task
     * on it as its last step.
     */
    public FrameLayout previewContainer;

    // ── State ─────────────────────────────────────────────────────────────────
    public String timeMetric = "hour";
    /**
     * Replaced in onCreate by the stored metric. It decides which priority button starts checked
     * and how updatePreviewOffer combines the two sample ratings.
     */
    public PriorityMetric priorityMetric = PriorityMetric.BOTH;

    /**
     * After onCreate this holds only "dark" or "white", because the stored value is normalised
     * there. savePreferences also derives the lightMode flag from it.
     */
    public String overlayTheme = "dark";

    /**
     * onCreate checks the button matching "semaforo" or "gradient" and treats anything else as
     * classic. Only "gradient" makes updateGradientTintVisibility show the tint controls.
     */
    public String overlayStyle = "classic";
    /**
     * A stored "white" or "black" selects its own button, and any other value selects the verdict
     * button. savePreferences writes it back to the "gradientTint" key.
     */
    public String currentGradientTint = "verdict";

    /**
     * Read through getValue() and cast to SharedPreferences wherever it is used in this class.
     */
    public final Lazy themePrefs = LazyKt.lazy(() -> getSharedPreferences("smartdriver_work_prefs", 0));

    /**
     * Horizontal and vertical overlay position as percentages. The defaults 50 and 6 are replaced
     * from SettingsPrefs in onCreate and again on every onResume. Nothing in this class changes
     * them otherwise, and savePreferences writes whatever they hold.
     */
    public int overlayXPositionPercent = 50;
    public int overlayYPositionPercent = 6;

    /**
     * Looks up the required child views one after another, setting viewRes to each id just before
     * its lookup. When a lookup returns null, the nested ifs fall through to the end, and the
     * thrown NullPointerException names exactly that view. Once every view is found, it builds the
     * binding, restores each control from stored settings, wires up the listeners and shows the
     * section named by the intent.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Inflated with no parent (null, false), so the layout params declared on the XML root are
        // dropped until setContentView attaches the view.
        View view = getLayoutInflater().inflate(2131492907, null, false);
        int viewRes = 2131296306;
        LinearLayout sectionHeader = ViewBindings.findChildViewById(view, 2131296306);
        if (sectionHeader != null) {
        viewRes = 2131296361;
        RadioButton appThemeDark = ViewBindings.findChildViewById(view, 2131296361);
        if (appThemeDark != null) {
        viewRes = 2131296362;
        if (ViewBindings.findChildViewById(view, 2131296362) != null) {
        viewRes = 2131296363;
        RadioButton appThemeLight = ViewBindings.findChildViewById(view, 2131296363);
        if (appThemeLight != null) {
        viewRes = 2131296364;
        RadioButton appThemeSystem = ViewBindings.findChildViewById(view, 2131296364);
        if (appThemeSystem != null) {
        viewRes = 2131296572;
        SeekBar fontSizeSeekBar = ViewBindings.findChildViewById(view, 2131296572);
        if (fontSizeSeekBar != null) {
        viewRes = 2131296573;
        TextView fontSizeValue = ViewBindings.findChildViewById(view, 2131296573);
        if (fontSizeValue != null) {
        viewRes = 2131296603;
        RadioGroup gradientTintGroup = ViewBindings.findChildViewById(view, 2131296603);
        if (gradientTintGroup != null) {
        viewRes = 2131296604;
        TextView gradientTintLabel = ViewBindings.findChildViewById(view, 2131296604);
        if (gradientTintLabel != null) {
        viewRes = 2131296666;
        ThresholdRangeSlider hourSlider = ViewBindings.findChildViewById(view, 2131296666);
        if (hourSlider != null) {
        viewRes = 2131296667;
        TextView hourLabel = ViewBindings.findChildViewById(view, 2131296667);
        if (hourLabel != null) {
        viewRes = 2131296679;
        LinearLayout indexAppearance = ViewBindings.findChildViewById(view, 2131296679);
        if (indexAppearance != null) {
        viewRes = 2131296680;
        LinearLayout indexContainer = ViewBindings.findChildViewById(view, 2131296680);
        if (indexContainer != null) {
        viewRes = 2131296681;
        LinearLayout indexOverlay = ViewBindings.findChildViewById(view, 2131296681);
        if (indexOverlay != null) {
        viewRes = 2131296682;
        LinearLayout indexShift = ViewBindings.findChildViewById(view, 2131296682);
        if (indexShift != null) {
        viewRes = 2131296683;
        LinearLayout indexThresholds = ViewBindings.findChildViewById(view, 2131296683);
        if (indexThresholds != null) {
        viewRes = 2131296694;
        ThresholdRangeSlider kmSlider = ViewBindings.findChildViewById(view, 2131296694);
        if (kmSlider != null) {
        viewRes = 2131296695;
        TextView kmLabel = ViewBindings.findChildViewById(view, 2131296695);
        if (kmLabel != null) {
        viewRes = 2131296740;
        RadioButton metricHour = ViewBindings.findChildViewById(view, 2131296740);
        if (metricHour != null) {
        viewRes = 2131296741;
        RadioButton metricMinute = ViewBindings.findChildViewById(view, 2131296741);
        if (metricMinute != null) {
        viewRes = 2131296821;
        LinearLayout overlayPositionRow = ViewBindings.findChildViewById(view, 2131296821);
        if (overlayPositionRow != null) {
        viewRes = 2131296822;
        Button overlayPositionButton = ViewBindings.findChildViewById(view, 2131296822);
        if (overlayPositionButton != null) {
        viewRes = 2131296825;
        RadioGroup overlayStyleGroup = ViewBindings.findChildViewById(view, 2131296825);
        if (overlayStyleGroup != null) {
        viewRes = 2131296826;
        RadioGroup overlayThemeGroup = ViewBindings.findChildViewById(view, 2131296826);
        if (overlayThemeGroup != null) {
        viewRes = 2131296851;
        FrameLayout previewFrame = ViewBindings.findChildViewById(view, 2131296851);
        if (previewFrame != null) {
        viewRes = 2131296852;
        LinearLayout previewSection = ViewBindings.findChildViewById(view, 2131296852);
        if (previewSection != null) {
        viewRes = 2131296853;
        RadioButton priorityBoth = ViewBindings.findChildViewById(view, 2131296853);
        if (priorityBoth != null) {
        viewRes = 2131296854;
        RadioButton priorityHour = ViewBindings.findChildViewById(view, 2131296854);
        if (priorityHour != null) {
        viewRes = 2131296855;
        RadioButton priorityKm = ViewBindings.findChildViewById(view, 2131296855);
        if (priorityKm != null) {
        viewRes = 2131296856;
        RadioGroup priorityGroup = ViewBindings.findChildViewById(view, 2131296856);
        if (priorityGroup != null) {
        viewRes = 2131296892;
        Button resetButton = ViewBindings.findChildViewById(view, 2131296892);
        if (resetButton != null) {
        viewRes = 2131296907;
        Button saveButton = ViewBindings.findChildViewById(view, 2131296907);
        if (saveButton != null) {
        viewRes = 2131296944;
        LinearLayout sectionAppearance = ViewBindings.findChildViewById(view, 2131296944);
        if (sectionAppearance != null) {
        viewRes = 2131296945;
        LinearLayout sectionThresholds = ViewBindings.findChildViewById(view, 2131296945);
        if (sectionThresholds != null) {
        viewRes = 2131297038;
        RadioButton styleClassic = ViewBindings.findChildViewById(view, 2131297038);
        if (styleClassic != null) {
        viewRes = 2131297039;
        RadioButton styleGradient = ViewBindings.findChildViewById(view, 2131297039);
        if (styleGradient != null) {
        viewRes = 2131297040;
        RadioButton styleSemaforo = ViewBindings.findChildViewById(view, 2131297040);
        if (styleSemaforo != null) {
        viewRes = 2131297100;
        RadioButton themeDark = ViewBindings.findChildViewById(view, 2131297100);
        if (themeDark != null) {
        viewRes = 2131297101;
        RadioButton themeWhite = ViewBindings.findChildViewById(view, 2131297101);
        if (themeWhite != null) {
        viewRes = 2131297106;
        RadioGroup timeMetricGroup = ViewBindings.findChildViewById(view, 2131297106);
        if (timeMetricGroup != null) {
        viewRes = 2131297107;
        RadioButton tintBlack = ViewBindings.findChildViewById(view, 2131297107);
        if (tintBlack != null) {
        viewRes = 2131297108;
        RadioButton tintVerdict = ViewBindings.findChildViewById(view, 2131297108);
        if (tintVerdict != null) {
        viewRes = 2131297109;
        RadioButton tintWhite = ViewBindings.findChildViewById(view, 2131297109);
        if (tintWhite != null) {
        viewRes = 2131297127;
        SeekBar transparencySeekBar = ViewBindings.findChildViewById(view, 2131297127);
        if (transparencySeekBar != null) {
        viewRes = 2131297128;
        TextView transparencyValue = ViewBindings.findChildViewById(view, 2131297128);
        if (transparencyValue != null) {
            // The cast relies on the inflated root being a LinearLayout; SettingsBinding takes it
            // as its root.
            LinearLayout root = (LinearLayout) view;
            binding = new SettingsBinding(root, sectionHeader, appThemeDark, appThemeLight, appThemeSystem,
                    fontSizeSeekBar, fontSizeValue, gradientTintGroup, gradientTintLabel, hourSlider, hourLabel,
                    indexAppearance, indexContainer, indexOverlay, indexShift, indexThresholds, kmSlider, kmLabel,
                    metricHour, metricMinute, overlayPositionRow, overlayPositionButton, overlayStyleGroup,
                    overlayThemeGroup, previewFrame, previewSection, priorityBoth, priorityHour, priorityKm,
                    priorityGroup, resetButton, saveButton, sectionAppearance, sectionThresholds, styleClassic,
                    styleGradient, styleSemaforo, themeDark, themeWhite, timeMetricGroup, tintBlack, tintVerdict,
                    tintWhite, transparencySeekBar, transparencyValue);
            setContentView(root);
            ActionBar supportActionBar = getSupportActionBar();
            // The Up arrow appears only when the theme supplies an action bar; pressing it reaches
            // onSupportNavigateUp.
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
            prefs = getSharedPreferences("SmartDriverSettings", 0);

            // ── Preview ───────────────────────────────────────────────────────
            previewContainer = binding.previewContainer;
            previewOverlayView = new OverlayView(this);
            previewOverlayView.setPreview(true);
            // -2 is WRAP_CONTENT for width and height, and 17 is Gravity.CENTER. The preview
            // therefore takes its own size and sits centred in the container.
            previewOverlayView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, 17));
            previewContainer.addView(previewOverlayView);

            // ── Thresholds ────────────────────────────────────────────────────
            CurrencyPref pref = CurrencyPref.INSTANCE;
            // In miles mode, the km label is filled from a format string with the currency symbol,
            // and the slider gets "/mi" with a last argument of 1.60934, the kilometres in a mile,
            // instead of 1.0. Otherwise the label keeps its layout text.
            if (pref.usesMiles(this)) {
                binding.kmLabel.setText(getString(2131887145, pref.symbol(this)));
                binding.kmSlider.configure(3.0F, 0.05F, 2, "/mi", 0.05F, 1.60934F);
            } else {
                binding.kmSlider.configure(3.0F, 0.05F, 2, "/km", 0.05F, 1.0F);
            }
            // Poor threshold (mau) first, then good (bom). savePreferences reads them back with
            // getMau and getBom.
            binding.kmSlider.setRange((float) SettingsPrefs.getPoorKmThreshold(this),
                    (float) SettingsPrefs.getGoodKmThreshold(this));

            // ── Time metric ───────────────────────────────────────────────────
            timeMetric = SettingsPrefs.getTimeMetric(this);
            // Only the exact string "minute" checks the minute button; any other stored value
            // checks hour.
            if (timeMetric.equals("minute")) {
                binding.metricMinute.setChecked(true);
            } else {
                binding.metricHour.setChecked(true);
            }
            // Runs before hourSlider.setRange so that the slider is first configured for the
            // chosen unit and only then given its stored range, matching the km slider's
            // configure-then-setRange order.
            updateTimeMetricUi();
            binding.hourSlider.setRange((float) SettingsPrefs.getPoorHourThreshold(this),
                    (float) SettingsPrefs.getGoodHourThreshold(this));

            // ── Priority metric ───────────────────────────────────────────────
            priorityMetric = SettingsPrefs.getPriorityMetric(this);
            // A constant other than the three listed leaves every priority button unchecked.
            switch (priorityMetric) {
                case HOUR:
                    binding.priorityHour.setChecked(true);
                    break;
                case KM:
                    binding.priorityKm.setChecked(true);
                    break;
                case BOTH:
                    binding.priorityBoth.setChecked(true);
                    break;
                default:
                    break;
            }
            updatePriorityLabels();
            // The preview receives the metric now, before updatePreviewOffer computes the combined
            // rating.
            previewOverlayView.setPreviewPriorityMetric(priorityMetric);

            // ── Overlay font scale and transparency ───────────────────────────
            int fontSizePercent = (int) (SettingsPrefs.getOverlayFontScale(this) * 100f);
            binding.fontSizeSeekBar.setProgress(fontSizePercent);
            binding.fontSizeValue.setText(fontSizePercent + "%");
            // Reads transparency straight from the "SmartDriverSettings" file, defaulting to 0.15,
            // which shows as 15%; savePreferences writes the same key.
            int transparencyPercent = (int) (getSharedPreferences("SmartDriverSettings", 0)
                    .getFloat("overlay_transparency", 0.15F) * 100f);
            binding.transparencySeekBar.setProgress(transparencyPercent);
            binding.transparencyValue.setText(transparencyPercent + "%");

            // ── App theme ─────────────────────────────────────────────────────
            String appTheme = ShiftMetaUtils.getThemeMode(this);
            // "light" and "system" check their own buttons, and any other value from
            // ShiftMetaUtils.getThemeMode checks dark.
            if (appTheme.equals("light")) {
                binding.appThemeLight.setChecked(true);
            } else if (appTheme.equals("system")) {
                binding.appThemeSystem.setChecked(true);
            } else {
                binding.appThemeDark.setChecked(true);
            }

            // ── Overlay theme ─────────────────────────────────────────────────
            String savedTheme = ((SharedPreferences) themePrefs.getValue()).getString("overlayTheme", null);
            if (savedTheme == null) {
                if (((SharedPreferences) themePrefs.getValue()).getBoolean("lightMode", false)) {
                    savedTheme = "white";
                } else {
                    savedTheme = "dark";
                }
            }
            // "white" and "blue" map to the light theme, anything else to dark
            String normalizedTheme = "dark";
            if (savedTheme.equals("white") || savedTheme.equals("blue")) {
                normalizedTheme = "white";
            }
            // The field takes the normalised value, so a stored "blue" is written back as "white"
            // on the next save.
            overlayTheme = normalizedTheme;
            if (overlayTheme.equals("white")) {
                binding.themeWhite.setChecked(true);
            } else {
                binding.themeDark.setChecked(true);
            }
            previewOverlayView.setPreviewTheme(overlayTheme);

            // ── Overlay style ─────────────────────────────────────────────────
            String savedStyle = ((SharedPreferences) themePrefs.getValue()).getString("overlayStyle", "classic");
            // Falls back to "classic" if getString yields null even though a default was passed.
            overlayStyle = savedStyle != null ? savedStyle : "classic";
            if (overlayStyle.equals("semaforo")) {
                binding.styleSemaforo.setChecked(true);
            } else if (overlayStyle.equals("gradient")) {
                binding.styleGradient.setChecked(true);
            } else {
                binding.styleClassic.setChecked(true);
            }
            previewOverlayView.setPreviewStyle(overlayStyle);

            // ── Gradient tint ─────────────────────────────────────────────────
            String savedTint = ((SharedPreferences) themePrefs.getValue()).getString("gradientTint", "verdict");
            currentGradientTint = savedTint != null ? savedTint : "verdict";
            if (currentGradientTint.equals("white")) {
                binding.tintWhite.setChecked(true);
            } else if (currentGradientTint.equals("black")) {
                binding.tintBlack.setChecked(true);
            } else {
                binding.tintVerdict.setChecked(true);
            }
            previewOverlayView.setPreviewGradientTint(currentGradientTint);
            // Reads overlayStyle, so it has to follow the style restore above.
            updateGradientTintVisibility();

            // ── Overlay position ──────────────────────────────────────────────
            overlayXPositionPercent = SettingsPrefs.getOverlayXPercent(this);
            overlayYPositionPercent = SettingsPrefs.getOverlayYPercent(this);

            // The font size and transparency controls are forced visible while the position button
            // is hidden; position clicks go to the row listener set below.
            binding.fontSizeSeekBar.setVisibility(View.VISIBLE);
            binding.fontSizeValue.setVisibility(View.VISIBLE);
            binding.transparencySeekBar.setVisibility(View.VISIBLE);
            binding.transparencyValue.setVisibility(View.VISIBLE);
            binding.overlayPositionButton.setVisibility(View.GONE);

            // ── Listeners ─────────────────────────────────────────────────────
            binding.fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this, 0));
            binding.transparencySeekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this, 1));
            binding.appThemeDark.setOnClickListener(new SettingsClickListener(this, 2));
            binding.appThemeLight.setOnClickListener(new SettingsClickListener(this, 8));
            binding.appThemeSystem.setOnClickListener(new SettingsClickListener(this, 9));
            binding.overlayThemeGroup.setOnCheckedChangeListener(new RadioSettingsListener(this, 4));
            binding.overlayStyleGroup.setOnCheckedChangeListener(new RadioSettingsListener(this, 0));
            binding.gradientTintGroup.setOnCheckedChangeListener(new RadioSettingsListener(this, 1));
            binding.timeMetricGroup.setOnCheckedChangeListener(new RadioSettingsListener(this, 2));
            binding.priorityGroup.setOnCheckedChangeListener(new RadioSettingsListener(this, 3));
            binding.indexThresholds.setOnClickListener(new SettingsClickListener(this, 0));
            binding.indexAppearance.setOnClickListener(new SettingsClickListener(this, 1));
            binding.indexOverlay.setOnClickListener(new SettingsClickListener(this, 3));
            // The shift entry is shown only when ShiftTracker reports shifts as enabled, but its
            // click listener is attached in both cases.
            binding.indexShift.setVisibility(ShiftTracker.isShiftsEnabled(this) ? View.VISIBLE : View.GONE);
            binding.indexShift.setOnClickListener(new SettingsClickListener(this, 4));
            binding.overlayPositionRow.setOnClickListener(new SettingsClickListener(this, 5));
            binding.saveButton.setOnClickListener(new SettingsClickListener(this, 6));
            binding.resetButton.setOnClickListener(new SettingsClickListener(this, 7));

            // Both calls come after the restore steps they depend on: the sample rating uses
            // priorityMetric, and the scale is read from the font seek bar's progress.
            updatePreviewOffer();
            updatePreviewScale();

            // ── Sections ──────────────────────────────────────────────────────
            Intent intent = getIntent();
            String section;
            // A null intent and a missing "section" extra both fall back to "index".
            if (intent == null || (section = intent.getStringExtra("section")) == null) {
                section = "index";
            }
            // With "thresholds", the index container and appearance section are hidden, while the
            // thresholds section, header and preview show. With "index", only the index container
            // shows. A value matching none of the three hides all three containers but still shows
            // the header and preview.
            boolean isIndex = section.equals("index");
            binding.indexContainer.setVisibility(isIndex ? View.VISIBLE : View.GONE);
            binding.sectionThresholds.setVisibility(section.equals("thresholds") ? View.VISIBLE : View.GONE);
            binding.sectionAppearance.setVisibility(section.equals("appearance") ? View.VISIBLE : View.GONE);
            binding.sectionHeader.setVisibility(isIndex ? View.GONE : View.VISIBLE);
            binding.previewSection.setVisibility(!isIndex ? View.VISIBLE : View.GONE);
            ActionBar sectionActionBar = getSupportActionBar();
            if (sectionActionBar != null) {
                // Picks the title for thresholds or appearance; the third string serves for the
                // index and for any unmatched section.
                sectionActionBar.setTitle(getString(section.equals("thresholds")
                        ? 2131886867
                        : section.equals("appearance") ? 2131886865 : 2131886869));
            }
            // post defers the task to a later turn of the UI thread, so it runs after onCreate has
            // returned rather than during it.
            previewContainer.post(new DeferredTask(this, 19));
            return;
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        // Reached only when a lookup above returned null. viewRes still holds that view's id, and
        // its resource name goes into the message.
        String name = view.getResources().getResourceName(viewRes);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }

    /**
     * Asks OCR capture to resume once this screen is left, pairing with the pause broadcast sent
     * in onResume. setPackage limits delivery to receivers in this app's own package, and any
     * exception from sending is swallowed, so leaving the screen goes on regardless.
     */
    @Override
    public final void onPause() {
        super.onPause();
        try {
            Intent resumeIntent = new Intent("com.example.smartdriver.screen_capture.RESUME_OCR");
            resumeIntent.setPackage(getPackageName());
            sendBroadcast(resumeIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Rereads the position percents on each return to the screen, so savePreferences writes the
     * currently stored values rather than those read at creation. It then broadcasts the pause
     * that onPause undoes.
     */
    @Override
    public final void onResume() {
        super.onResume();
        overlayXPositionPercent = SettingsPrefs.getOverlayXPercent(this);
        overlayYPositionPercent = SettingsPrefs.getOverlayYPercent(this);

        // Pause OCR screen capture while the settings screen is visible.
        try {
            Intent pauseIntent = new Intent("com.example.smartdriver.screen_capture.PAUSE_OCR");
            pauseIntent.setPackage(getPackageName());
            sendBroadcast(pauseIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the action bar Up press through the back dispatcher, so it behaves like Back, and
     * returns true to mark it handled.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    // Shows a sample offer in the preview overlay.
    public final void updatePreviewOffer() {
        // Fixed sample values, so the preview shows the same offer every time; only the combined
        // rating below depends on settings.
        OfferData data = new OfferData("10.50\u20ac", null, "2.1", "8.4", null, "5", "15", "UberX", null, null, "",
                null, false, false);
        IndividualRating mediumRating = IndividualRating.MEDIUM;
        IndividualRating goodRating = IndividualRating.GOOD;
        // The two individual ratings are fixed at MEDIUM and GOOD. Only the combined rating
        // varies, computed by combineRatings from priorityMetric, so this method must run again
        // after priorityMetric changes for the preview to follow.
        EvaluationResult result = new EvaluationResult(mediumRating, goodRating,
                OfferEvaluator.Companion.combineRatings(mediumRating, goodRating, priorityMetric));
        previewOverlayView.setOffer(result, data);
    }

    public final void updatePriorityLabels() {
        // The hour-priority label follows timeMetric, with "minute" choosing the per-minute
        // string. The km-priority label follows the miles setting.
        binding.priorityHour.setText(getString("minute".equals(timeMetric) ? 2131886766 : 2131886763));
        binding.priorityKm.setText(getString(CurrencyPref.INSTANCE.usesMiles(this) ? 2131886765 : 2131886764));
    }

    // Reconfigures the time slider for per-minute or per-hour values.
    public final void updateTimeMetricUi() {
        // Both branches pass an upper value of 40 and a step of 0.5. The minute branch passes
        // "/min", 2 in place of 1, and 0.016666668, which is 1/60, in place of 1.0.
        if ("minute".equals(timeMetric)) {
            binding.hourLabel.setText(getString(2131887146));
            binding.hourSlider.configure(40.0F, 0.5F, 2, "/min", 0.5F, 0.016666668F);
        } else {
            binding.hourLabel.setText(getString(2131887143));
            binding.hourSlider.configure(40.0F, 0.5F, 1, "/h", 0.5F, 1.0F);
        }
        // Refreshes the priority labels as well, since the hour-priority text depends on the same
        // metric.
        updatePriorityLabels();
    }

    public final void updatePreviewScale() {
        // Turns whole-percent progress into a scale factor; progress 120 gives 1.2.
        float scale = binding.fontSizeSeekBar.getProgress() / 100f;
        this.previewOverlayView.setPreviewScale(scale);
    }

    // ── Data binding ──────────────────────────────────────────────────────────

    public final void savePreferences() {
        SharedPreferences.Editor editor = prefs.edit();
        try {
            // ── Thresholds ──────────────────────────────────────
            editor.putFloat("good_km_threshold", binding.kmSlider.getBom());
            editor.putFloat("poor_km_threshold", binding.kmSlider.getMau());
            editor.putFloat("good_hour_threshold", binding.hourSlider.getBom());
            editor.putFloat("poor_hour_threshold", binding.hourSlider.getMau());

            // ── Time metric ────────────────────────────────────
            editor.putString("time_metric", timeMetric);

            // ── Priority metric ────────────────────────────────────
            editor.putString("priority_metric", priorityMetric.getPref());

            // ── Overlay font scale ─────────────────
            editor.putFloat("overlay_font_size_scale", binding.fontSizeSeekBar.getProgress() / 100f);

            // ── Overlay transparency ────────────────────────────────────────
            editor.putFloat("overlay_transparency", binding.transparencySeekBar.getProgress() / 100f);

            // ── Overlay position ────────────────────────────────────
            editor.putInt("overlay_x_position_percent", overlayXPositionPercent);
            editor.putInt("overlay_y_position_percent", overlayYPositionPercent);

            // apply updates memory at once and writes to disk in the background. The theme file
            // below uses a separate editor, so a failure there leaves these values already saved.
            editor.apply();

            // ── Theme ────────────────
            ((SharedPreferences) themePrefs.getValue())
                    .edit()
                    .putString("overlayTheme", overlayTheme)
                    .putBoolean("lightMode", !"dark".equals(overlayTheme))
                    .putString("overlayStyle", overlayStyle)
                    .putString("gradientTint", currentGradientTint)
                    .apply();

        } catch (Exception e) {
            // An exception from either editor is only logged; the caller gets no signal that
            // saving failed.
            android.util.Log.e("SettingsActivity", "Erro ao salvar: " + e.getMessage());
        }
    }

    // Gradient tint options only apply to the gradient style.
    public final void updateGradientTintVisibility() {
        int visibility;
        // Only the exact style "gradient" shows the tint controls.
        if ("gradient".equals(overlayStyle)) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        // The label and the radio group always share one visibility.
        binding.gradientTintLabel.setVisibility(visibility);
        binding.gradientTintGroup.setVisibility(visibility);
    }
}

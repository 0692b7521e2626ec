package com.example.smartdriver.costs;

import shift.ActionClickListener;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.example.smartdriver.history.OfferLedger;
import com.example.smartdriver.utils.CurrencyPref;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.costs.CostStoreHelper;

import app.costs2.FixedPeriod;
import app.costs2.FuelRadioListener;
import app.costs2.FuelType;
import app.costs2.InspectionDatePickerListener;
import app.costs2.DialogShowListener;
import app.costs2.NumberTextWatcher;
import app.costs2.CostsCallback;
import app.costs2.VehicleRecord;
import app.costs2.VehicleActionListener;

import calc.ShiftCalculator;

/**
 * Edits vehicle cost records and shows per-km, weekly and per-hour figures for the active vehicle.
 */
public final class CostsActivity extends AppCompatActivity {
    public static final int INITIAL_VALUE = 0;
    /**
     * When null, the header gets no extra suffix.
     */
    public Double extraAmount;
    /**
     * Filled once in onCreate. renderEntries draws every row from this list.
     */
    public final ArrayList<VehicleRecord> costEntries;

    public CostsActivity() {
        this.costEntries = new ArrayList<>();
    }

    /**
     * Reads the shared ref, so the picker listener and this method always see the same date. With
     * no date, the button shows the placeholder text and the hint is hidden.
     */
    public static final void bindExpiryViews(Ref.ObjectRef inspectionUntil, Button btn, TextView hint, CostsActivity activity) {
        Number expiry = (Long) inspectionUntil.element;
        String formatted;
        if (expiry != null) {
            Object[] dateArgs = new Object[1];
            long expiryMs = expiry.longValue();
            dateArgs[0] = DateFormat.getMediumDateFormat(activity).format(new Date(expiryMs));
            formatted = activity.getString(2131887163, dateArgs);
            if (formatted == null) {
                formatted = activity.getString(2131887160);
            }
        } else {
            formatted = activity.getString(2131887160);
        }
        btn.setText(formatted);
        Number inspectionUntil2 = (Long) inspectionUntil.element;
        UUID.randomUUID().toString();
        FuelType fuelType = FuelType.PETROL;
        FixedPeriod fixedPeriod = FixedPeriod.WEEK;
        long currentTimeMillis = System.currentTimeMillis();
        Long days;
        if (inspectionUntil2 != null) {
            // Integer division truncates toward zero. An expiry 12 hours ago gives -43,200,000 /
            // 86,400,000 = 0, so it counts as 0 days left. Only a full day past gives days < 0.
            days = (inspectionUntil2.longValue() - currentTimeMillis) / 86400000L;
        } else {
            days = null;
        }
        // No date or more than 30 days: hint hidden. Negative: expired warning. 0 to 30:
        // countdown.
        if (days == null) {
            hint.setVisibility(8);
        } else if (days < 0L) {
            hint.setVisibility(0);
            hint.setText(activity.getString(2131887161));
            hint.setTextColor(ContextCompat.getColor(activity, 2131034779));
        } else if (days <= 30L) {
            hint.setVisibility(0);
            // Days is at most 30 here, so the int cast cannot overflow. The same value picks the
            // plural form and fills in the number.
            hint.setText(activity.getResources().getQuantityString(2131755012, (int) days.longValue(), Integer.valueOf((int) days.longValue())));
            hint.setTextColor(ContextCompat.getColor(activity, 2131034777));
        } else {
            hint.setVisibility(8);
        }
    }

    public static final void updateUnitLabels(RadioGroup group, TextView consumptionLabel, CostsActivity activity, TextView fuelPriceLabel, TextView consumptionHint) {
        // Only this one radio id switches to the electric strings. Every other fuel shares the
        // second set.
        boolean isElectric = group.getCheckedRadioButtonId() == 2131296579;
        consumptionLabel.setText(activity.getString(isElectric ? 2131887149 : 2131887150));
        fuelPriceLabel.setText(activity.getString(isElectric ? 2131887171 : 2131887172));
        consumptionHint.setText(activity.getString(isElectric ? 2131887147 : 2131887148));
    }

    /**
     * Zero yields an empty string, so unset fields show blank. The decimal separator stops the
     * zero trim: "10.00" becomes "10." and then "10", and "12.50" becomes "12.5". The root locale
     * gives ASCII digits, which parseDecimal reads back.
     */
    public static String formatAmount(double value) {
        if (value == 0.0d) return "";
        String formatted = String.format(Locale.ROOT, "%.2f", Arrays.copyOf(new Object[]{Double.valueOf(value)}, 1));
        return StringsKt.trimEnd(StringsKt.trimEnd(formatted, '0'), '.', ',');
    }

    public static String formatWithUnit(double value, String unit) {
        Locale locale = Locale.getDefault();
        return String.format(locale, "%.2f %s", Arrays.copyOf(new Object[]{Double.valueOf(value), unit}, 2));
    }

    public static double parseDecimal(String text) {
        // A comma is accepted as the decimal mark, so "3,5" gives 3.5. Empty or unparsable text
        // gives 0, which formatAmount shows as blank. Text with both marks, such as "1,234.5",
        // does not parse.
        Double value = StringsKt.toDoubleOrNull(StringsKt.replace(text, ',', '.', false));
        return value != null ? value.doubleValue() : 0.0d;
    }

    public final int dp(int dp) {
        // Truncates: 8 dp at density 2.75 gives 22 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public final void bindField(int fieldId, double defaultValue, Function1 callback) {
        EditText field = (EditText) findViewById(fieldId);
        // The text is set before the watcher is attached, so the initial fill does not fire the
        // callback.
        field.setText(formatAmount(defaultValue));
        field.addTextChangedListener(new NumberTextWatcher(callback, this));
    }

    public final void showEditDialog(final VehicleRecord existing) {
        View dialogView = getLayoutInflater().inflate(2131492940, null);
        EditText nameInput = (EditText) dialogView.findViewById(2131297168);
        EditText plateInput = (EditText) dialogView.findViewById(2131297170);
        RadioGroup fuelGroup = (RadioGroup) dialogView.findViewById(2131297165);
        EditText consumptionInput = (EditText) dialogView.findViewById(2131297160);
        EditText fuelPriceInput = (EditText) dialogView.findViewById(2131297171);
        EditText fixedCostInput = (EditText) dialogView.findViewById(2131297164);
        RadioGroup periodGroup = (RadioGroup) dialogView.findViewById(2131297169);
        EditText extraInput = (EditText) dialogView.findViewById(2131297163);
        final TextView consumptionUnitLabel = (TextView) dialogView.findViewById(2131297162);
        final TextView fuelPriceUnitLabel = (TextView) dialogView.findViewById(2131297172);
        // A null record means a new entry: a fresh random id, DIESEL, MONTH, zero amounts and no
        // inspection date.
        final VehicleRecord entry = existing != null ? existing : new VehicleRecord(UUID.randomUUID().toString(), "", "", FuelType.DIESEL, 0.0d, 0.0d, 0.0d, FixedPeriod.MONTH, 0.0d, null);
        nameInput.setText(entry.name);
        plateInput.setText(entry.plate);
        consumptionInput.setText(formatAmount(entry.consumption));
        fuelPriceInput.setText(formatAmount(entry.fuelPrice));
        fixedCostInput.setText(formatAmount(entry.fixedCost));
        extraInput.setText(formatAmount(entry.monthlyExtras));
        int fuelId;
        // Maps by ordinal, so these cases must follow the FuelType declaration order. A constant
        // beyond 4 reaches the throw.
        switch (entry.fuel.ordinal()) {
            case 0: fuelId = 2131296582;
                break;
            case 1: fuelId = 2131296578;
                break;
            case 2: fuelId = 2131296581;
                break;
            case 3: fuelId = 2131296579;
                break;
            case 4: fuelId = 2131296580;
                break;
            default: throw new NoWhenBranchMatchedException();
        }
        fuelGroup.check(fuelId);
        // Any period other than WEEK checks the second button.
        periodGroup.check(entry.fixedPeriod == FixedPeriod.WEEK ? 2131296841 : 2131296840);
        final TextView consumptionHint = (TextView) dialogView.findViewById(2131297161);
        // The initial check above ran before this listener existed, so the labels are set once by
        // hand right after.
        fuelGroup.setOnCheckedChangeListener(new FuelRadioListener(fuelGroup, consumptionUnitLabel, this, fuelPriceUnitLabel, consumptionHint));
        updateUnitLabels(fuelGroup, consumptionUnitLabel, this, fuelPriceUnitLabel, consumptionHint);
        final Button inspectionDateBtn = (Button) dialogView.findViewById(2131297166);
        final TextView inspectionExpiryHint = (TextView) dialogView.findViewById(2131297167);
        // Holds the picked date for the picker, bindExpiryViews and the show listener. Saving
        // reads this ref, not entry.inspectionUntil.
        final Ref.ObjectRef inspectionUntil = new Ref.ObjectRef();
        inspectionUntil.element = entry.inspectionUntil;
        inspectionDateBtn.setOnClickListener(new InspectionDatePickerListener(inspectionUntil, inspectionDateBtn, inspectionExpiryHint, this));
        bindExpiryViews(inspectionUntil, inspectionDateBtn, inspectionExpiryHint, this);
        int titleRes = existing == null ? 2131886247 : 2131886253;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(titleRes);
        builder.setView(dialogView);
        // Both buttons get null listeners here. The show listener receives every input, the dialog
        // and the entry.
        builder.setNegativeButton(2131886516, null);
        builder.setPositiveButton(2131886271, null);
        AlertDialog alertDialog = builder.create();
        DialogShowListener showListener = new DialogShowListener(inspectionUntil, nameInput, consumptionInput, fuelPriceInput, plateInput, fixedCostInput, extraInput, fuelGroup, periodGroup, consumptionUnitLabel, fuelPriceUnitLabel, this, alertDialog, entry);
        Dialog dialog = alertDialog;
        // Set before show() so it runs on the first display.
        dialog.setOnShowListener(showListener);
        dialog.show();
    }

    public final void updateSummary() {
        VehicleRecord vehicle = CostStoreHelper.getActiveVehicle(this);
        TextView emptyHint = (TextView) findViewById(2131296894);
        View gridContainer = findViewById(2131296893);
        TextView compatibilityLabel = (TextView) findViewById(2131296891);
        // No active vehicle: show the empty hint, hide the grid and clear the target texts.
        if (vehicle == null) {
            emptyHint.setVisibility(0);
            gridContainer.setVisibility(8);
            compatibilityLabel.setText("\u2014");
            ((TextView) findViewById(2131296890)).setText("");
            ((TextView) findViewById(2131296889)).setText("");
            ((TextView) findViewById(2131296395)).setText("");
            return;
        }
        emptyHint.setVisibility(8);
        gridContainer.setVisibility(0);
        String symbol = CurrencyPref.INSTANCE.symbol(this);
        String distUnit = CurrencyPref.INSTANCE.distanceUnit(this);
        double hours = CostStoreHelper.getWeeklyHours(this);
        double speed = CostStoreHelper.getKmPerHour(this);
        double commission = CostStoreHelper.getCommissionPct(this);
        double tax = CostStoreHelper.getTaxReservePct(this);
        ((TextView) findViewById(2131296481)).setText(getString(2131886261, distUnit));
        ((TextView) findViewById(2131296480)).setText(String.format(Locale.getDefault(), "%.3f %s", Double.valueOf(ShiftCalculator.costPerKm(vehicle)), symbol));
        ((TextView) findViewById(2131296479)).setText(formatWithUnit(ShiftCalculator.weeklyCost(vehicle, hours, speed), symbol));
        double netPerHour = ShiftCalculator.netPerHour(vehicle, hours);
        double totalPerHour = ShiftCalculator.costPerKm(vehicle) * speed;
        TextView perHourText = (TextView) findViewById(2131296478);
        // A per-km cost of zero or less shows a fixed message instead of the per-hour figures.
        if (ShiftCalculator.costPerKm(vehicle) <= 0.0d) {
            perHourText.setText(getString(2131886258));
        } else {
            perHourText.setText(getString(2131886250, formatWithUnit(netPerHour, symbol), formatWithUnit(totalPerHour, symbol), String.format(Locale.getDefault(), "%.0f", Double.valueOf(speed)), distUnit));
        }
        double targetNet = getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).getFloat("targetNetPerHour", 0.0f);
        double totalPerKm = ShiftCalculator.totalCost(vehicle, hours, speed, commission, tax);
        TextView targetText = (TextView) findViewById(2131296890);
        if (targetNet > 0.0d) {
            targetText.setText(getString(2131886268, formatWithUnit(targetNet, symbol)));
            // Parte da receita que fica após comissão e reserva de impostos
            double netRatio = 1.0d - (commission + tax) / 100.0d;
            // Commission plus tax of 100% or more leaves nothing to divide by, so the result is
            // Double.MAX_VALUE. For example, 25 + 15 gives a ratio of 0.6.
            double minGrossPerHour = netRatio <= 0.0d ? Double.MAX_VALUE : (netPerHour + totalPerHour + targetNet) / netRatio;
            compatibilityLabel.setText(formatWithUnit(minGrossPerHour, symbol));
            ((TextView) findViewById(2131296889)).setText(getString(2131886267));
        } else {
            targetText.setText(getString(2131886266));
            compatibilityLabel.setText("\u2014");
            ((TextView) findViewById(2131296889)).setText(getString(2131886265));
        }
        ((TextView) findViewById(2131296395)).setText(getString(2131886249, formatWithUnit(totalPerKm, symbol)));
    }

    public final void renderEntries() {
        LinearLayout container = (LinearLayout) findViewById(2131297173);
        // Rebuilds all rows on every call. An empty list shows only the message.
        container.removeAllViews();
        ArrayList<VehicleRecord> entries = this.costEntries;
        if (entries.isEmpty()) {
            TextView emptyMessage = new TextView(this);
            emptyMessage.setText(getString(2131886259));
            emptyMessage.setTextColor(ContextCompat.getColor(this, 2131034796));
            emptyMessage.setTextSize(14f);
            container.addView(emptyMessage);
            return;
        }
        String activeId = getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).getString("activeVehicle", null);
        if (activeId == null) {
            // Without a stored active id, the fallback taken from entries decides which radio
            // shows checked.
            activeId = ((VehicleRecord) CollectionsKt.first(entries)).id;
        }
        String currency = CurrencyPref.INSTANCE.symbol(this);
        for (final VehicleRecord entry : entries) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(16);
            row.setPadding(0, dp(8), 0, dp(8));
            row.setClickable(true);
            row.setOnClickListener(new VehicleActionListener(this, entry, 0));
            RadioButton radio = new RadioButton(this);
            radio.setChecked(Intrinsics.areEqual(entry.id, activeId));
            radio.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131034785)));
            radio.setOnClickListener(new VehicleActionListener(this, entry, 1));
            row.addView(radio);
            LinearLayout textColumn = new LinearLayout(this);
            textColumn.setOrientation(LinearLayout.VERTICAL);
            textColumn.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
            TextView nameLabel = new TextView(this);
            String label = entry.plate;
            // A blank plate shows the name alone. Otherwise the row shows "name · plate".
            nameLabel.setText(StringsKt.isBlank(label) ? entry.name : entry.name + " \u00b7 " + label);
            nameLabel.setTextColor(ContextCompat.getColor(this, 2131034794));
            nameLabel.setTextSize(16f);
            textColumn.addView(nameLabel);
            // Fuel cost only, with consumption per 100 distance units: 6.5 at 1.80 gives 0.117 per
            // unit.
            double kmCost = (entry.consumption / 100.0d) * entry.fuelPrice;
            TextView costLabel = new TextView(this);
            Object[] costArgs = new Object[2];
            Locale locale = Locale.getDefault();
            costArgs[0] = String.format(locale, "%.3f %s", Arrays.copyOf(new Object[]{Double.valueOf(kmCost), currency}, 2));
            CurrencyPref currencyPref = CurrencyPref.INSTANCE;
            costArgs[1] = currencyPref.distanceUnit(this);
            costLabel.setText(getString(2131886277, costArgs));
            costLabel.setTextColor(ContextCompat.getColor(this, 2131034795));
            costLabel.setTextSize(13f);
            textColumn.addView(costLabel);
            row.addView(textColumn);
            TextView deleteBtn = new TextView(this);
            deleteBtn.setText(getString(2131886263));
            deleteBtn.setTextColor(ContextCompat.getColor(this, 2131034779));
            deleteBtn.setTextSize(14f);
            deleteBtn.setPadding(dp(12), dp(6), 0, dp(6));
            deleteBtn.setClickable(true);
            deleteBtn.setOnClickListener(new VehicleActionListener(this, entry, 2));
            row.addView(deleteBtn);
            container.addView(row);
        }
    }

    public final void updateHeader() {
        // Defaults to 18 when unset, which the header shows as 144.
        double km = getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).getFloat("kmPerHour", 18.0f);
        String distUnit = CurrencyPref.INSTANCE.distanceUnit(this);
        Object[] shiftKmArgs = new Object[2];
        Locale locale = Locale.getDefault();
        // Referência de um turno de 8 horas
        shiftKmArgs[0] = String.format(locale, "%.0f", Arrays.copyOf(new Object[]{Double.valueOf(km * 8)}, 1));
        shiftKmArgs[1] = distUnit;
        String text = getString(2131886255, shiftKmArgs);
        StringBuilder extraSuffix = new StringBuilder();
        Double extra = this.extraAmount;
        if (extra != null) {
            Object[] extraArgs = new Object[1];
            Locale locale2 = Locale.getDefault();
            // Rounds half up, so 12.5 is shown as "13".
            extraArgs[0] = String.format(locale2, "%.0f", Arrays.copyOf(new Object[]{Double.valueOf(extra.doubleValue())}, 1));
            String extraLabel = getString(2131886256, extraArgs);
            extraSuffix.append(" ");
            extraSuffix.append(extraLabel);
        }
        ((TextView) findViewById(2131296693)).setText(text + extraSuffix.toString());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492893);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar titleActionBar = getSupportActionBar();
        if (titleActionBar != null) {
            titleActionBar.setTitle(getString(2131886276));
        }
        List<VehicleRecord> loaded = CostStoreHelper.loadVehicles(this);
        // Must be filled before renderEntries and updateSummary, which read it.
        this.costEntries.addAll(loaded);
        ((Button) findViewById(2131296344)).setOnClickListener(new ActionClickListener(this, 7));
        bindField(2131296467, CostStoreHelper.getCommissionPct(this), new CostsCallback(this, 1));
        bindField(2131297082, CostStoreHelper.getTaxReservePct(this), new CostsCallback(this, 2));
        bindField(2131297186, CostStoreHelper.getWeeklyHours(this), new CostsCallback(this, 3));
        bindField(2131296692, CostStoreHelper.getKmPerHour(this), new CostsCallback(this, 4));
        // The float default of 0 leaves this field blank.
        bindField(2131297081, getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).getFloat("targetNetPerHour", 0.0f), new CostsCallback(this, 5));
        renderEntries();
        updateSummary();
        updateHeader();
        // Runs last, after the screen has been drawn from local data.
        OfferLedger.INSTANCE.loadAsync(this, new CostsCallback(this, 0));
    }

    @Override
    public final boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}

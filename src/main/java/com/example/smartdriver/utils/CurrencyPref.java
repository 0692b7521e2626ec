package com.example.smartdriver.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.smartdriver.R;

import java.util.Arrays;
import java.util.List;

import kotlin.text.StringsKt;

/** Driver-chosen display currency override, persisted in "SmartDriverSettings".
 *  When unset, the currency symbol comes from a string resource. */
public final class CurrencyPref {
    public static final CurrencyPref INSTANCE = new CurrencyPref();

    private CurrencyPref() {}

    private static final String PREFS = "SmartDriverSettings";
    private static final String KEY = "currency_override";

    /** Selectable symbols; null stands for no override. */
    private static final List<String> SYMBOLS = Arrays.asList(null, "€", "£", "$", "R$");

    public final List<String> getSYMBOLS() {
        return SYMBOLS;
    }

    private final SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The persisted override symbol, or null when none is set. */
    public final String override(Context context) {
        return prefs(context).getString(KEY, null);
    }

    /** Persist an override; pass null or blank to clear it. */
    public final void set(Context context, String symbol) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Blank input removes the key, so a blank override is never stored by this method.
        if (symbol == null || StringsKt.isBlank(symbol)) editor.remove(KEY);
        else editor.putString(KEY, symbol);
        editor.apply();
    }

    /** Effective symbol: `currency` override if set, else the resource default. */
    public final String symbol(Context context) {
        String override = override(context);
        // A blank stored value is treated like no override and falls back to the resource.
        if (override == null || StringsKt.isBlank(override)) override = context.getString(R.string.currency);
        return override;
    }

    public static final double KM_PER_MILE = 1.60934;

    /** Miles are used when the active symbol is £ or $. */
    public final boolean usesMiles(Context context) {
        String symbol = symbol(context);
        // Exact match only: "R$" and "€" stay on km, and a resource default of "$" also switches
        // to miles.
        return "£".equals(symbol) || "$".equals(symbol);
    }

    /** "km" or "mi" for the active currency. */
    public final String distanceUnit(Context context) {
        return usesMiles(context) ? "mi" : "km";
    }

    /** Convert a distance stored in km to the displayed unit (km ↔ mi). */
    public final double kmToDisplay(Context context, double km) {
        // Example in miles mode: 16.0934 km displays as 10.0 mi.
        return usesMiles(context) ? km / KM_PER_MILE : km;
    }

    /** Convert a per-km rate to a per-mile rate when miles display is active. */
    public final double perKmToDisplay(Context context, double perKm) {
        // Example in miles mode: 0.50 per km displays as about 0.80 per mile.
        return usesMiles(context) ? perKm * KM_PER_MILE : perKm;
    }

    /** Display multiplier for the active currency: R$ → 6.0, $ → 1.2, anything else → 1.0. */
    public final double economyScale(Context context) {
        String symbol = symbol(context);
        if ("R$".equals(symbol)) return 6.0;
        if ("$".equals(symbol)) return 1.2;
        return 1.0;
    }

    /** True when `symbol` contains €, £ or $. */
    public final boolean containsSymbol(String symbol) {
        // "R$" contains '$' and so returns true; a null symbol throws.
        for (int i = 0; i < symbol.length(); i++) {
            char c = symbol.charAt(i);
            if (c == '€' || c == '£' || c == '$') return true;
        }
        return false;
    }
}

/*
 * Runs six device checks (Android API level, Play Services, total RAM, overlay permission,
 * accessibility service, battery-optimization exemption) and grades each as OK, WARN or FAIL. run
 * builds the list in a fixed order, render calls run and draws one title/detail row per item, and
 * hasCritical tells a caller whether any item failed. Only the Android version check and a missing
 * Play Services result can produce FAIL; every other check drops to WARN at worst.
 */
package com.example.smartdriver.utils

import android.app.ActivityManager
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.example.smartdriver.R
import app.shift.ShiftMetaUtils
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import com.google.android.gms.common.GoogleApiAvailabilityLight

/**
 * Self-diagnosis for the capture / render environment. Reads the device and renders the
 * result into the provided container.
 */
object DeviceCheck {

    /**
     * Severity of a check: render picks the row's emoji from it, and hasCritical looks only for
     * FAIL.
     */
    enum class Status { OK, WARN, FAIL }

    /**
     * detail may contain HTML markup, because render parses it with HtmlCompat rather than showing
     * it as plain text.
     */
    data class Item(val title: String, val status: Status, val detail: String)

    /** True when any item is hard-failed. */
    fun hasCritical(items: List<Item>) = items.any { it.status == Status.FAIL }

    /** Collect the environment items. */
    fun run(ctx: Context): List<Item> {
        // The order of appends below is the order the rows appear in render.
        val items = mutableListOf<Item>()

        // Android version (API 30+ required).
        val apiOk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        items += Item(
            ctx.getString(R.string.diag_android),
            if (apiOk) Status.OK else Status.FAIL,
            if (apiOk) ctx.getString(R.string.diag_android_ok, Build.VERSION.RELEASE)
            else ctx.getString(R.string.diag_android_bad, Build.VERSION.RELEASE)
        )

        // Play Services: 0 = available, 2 = update required, anything else = missing.
        // A failing check counts as missing (1).
        val playStatus = try {
            GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(ctx, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE)
        } catch (e: Throwable) {
            1
        }
        items += when (playStatus) {
            0 -> Item(ctx.getString(R.string.diag_gps), Status.OK,
                ctx.getString(R.string.diag_gps_ok))
            2 -> Item(ctx.getString(R.string.diag_gps),
                Status.WARN, ctx.getString(R.string.diag_gps_update))
            else -> Item(ctx.getString(R.string.diag_gps), Status.FAIL,
                ctx.getString(R.string.diag_gps_missing))
        }

        // Total RAM.
        val gb = try {
            // If the service lookup or cast throws, gb becomes 0.0, so the row shows "0.0 GB" and
            // a WARN instead of crashing.
            val mi = ActivityManager.MemoryInfo()
            (ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .getMemoryInfo(mi)
            // totalMem is in bytes, so dividing by 1024³ gives GiB; for example, 3221225472 bytes
            // gives 3.0.
            mi.totalMem / (1024.0 * 1024.0 * 1024.0)
        } catch (e: Throwable) {
            0.0
        }
        // The String.format overload uses the default locale, so the decimal separator may be a
        // comma.
        val gbStr = "%.1f GB".format(gb)
        // The comparison uses the unrounded value: 2.96 displays as "3.0 GB" but still falls below
        // 3.0 and gets WARN.
        items += if (gb >= 3.0) {
            Item(ctx.getString(R.string.diag_ram), Status.OK, gbStr)
        } else {
            Item(ctx.getString(R.string.diag_ram), Status.WARN, ctx.getString(R.string.diag_ram_low, gbStr))
        }

        // "Display over other apps".
        val overlay = Settings.canDrawOverlays(ctx)
        items += Item(ctx.getString(R.string.diag_overlay),
            if (overlay) Status.OK else Status.WARN,
            ctx.getString(if (overlay) R.string.diag_overlay_ok else R.string.diag_overlay_missing))

        // Accessibility service.
        val a11y = runCatching { ShiftMetaUtils.isAccessibilityServiceEnabled(ctx) }.getOrDefault(false)
        items += Item(ctx.getString(R.string.diag_a11y),
            if (a11y) Status.OK else Status.WARN,
            ctx.getString(if (a11y) R.string.diag_a11y_ok else R.string.diag_a11y_missing))

        // Battery whitelist.
        val whitelisted = runCatching {
            // A failing lookup or call makes getOrDefault return false, which is reported as WARN.
            val pm = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
            pm.isIgnoringBatteryOptimizations(ctx.packageName)
        }.getOrDefault(false)
        items += Item(ctx.getString(R.string.diag_battery),
            if (whitelisted) Status.OK else Status.WARN,
            ctx.getString(if (whitelisted) R.string.diag_battery_ok else R.string.diag_battery_missing))

        return items
    }

    /** Collect the environment items and render them into [container]. */
    fun render(container: LinearLayout) {
        val ctx = container.context
        // Clearing first means calling render again replaces the rows instead of appending a
        // second set.
        container.removeAllViews()
        val d = ctx.resources.displayMetrics.density
        // Converts dp to pixels and truncates; at density 2.75, 12dp gives 33px and 1dp gives 2px.
        fun px(dp: Float) = (dp * d).toInt()
        val colorTitle = ContextCompat.getColor(ctx, R.color.textPrimary)
        val colorDetail = ContextCompat.getColor(ctx, R.color.textSecondary)
        val colorDivider = ContextCompat.getColor(ctx, R.color.dividerColor)

        // Cairo (headings) / Tajawal (body); null-safe fallback.
        val cairoFont: Typeface? = try { ResourcesCompat.getFont(ctx, R.font.cairo_semibold) } catch (e: Exception) { null }
        // A font that fails to load stays null, and the ?.let calls below then keep the TextView's
        // default typeface.
        val tajawalFont: Typeface? = try { ResourcesCompat.getFont(ctx, R.font.tajawal_regular) } catch (e: Exception) { null }

        // run is called on every render, so the rows reflect the device state at that moment.
        val items = run(ctx)
        items.forEachIndexed { index, item ->
            val emoji = when (item.status) {
                Status.OK -> "✅"
                Status.WARN -> "⚠️"
                Status.FAIL -> "❌"
            }

            // Each item becomes a vertical block: the title line on top, then the detail.
            val rowContainer = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(0, px(12f), 0, px(12f))
            }

            val titleTv = TextView(ctx).apply {
                text = "$emoji ${item.title}"
                setTextColor(colorTitle)
                textSize = 18f
                cairoFont?.let { typeface = it }
            }
            rowContainer.addView(titleTv)

            val detailTv = TextView(ctx).apply {
                // The detail string goes through the HTML parser, so markup in the string resource
                // is styled.
                text = HtmlCompat.fromHtml(item.detail, 63)
                setTextColor(colorDetail)
                textSize = 15f
                tajawalFont?.let { typeface = it }
                setLineSpacing(0f, 1.15f)
                // Indents the detail 26dp from the left, relative to the title.
                setPadding(px(26f), px(2f), 0, 0)
            }
            rowContainer.addView(detailTv)

            container.addView(rowContainer)

            // Dividers go only between rows; run always returns six items, which gives five
            // dividers.
            if (index < items.lastIndex) {
                container.addView(View(ctx).apply {
                    // A full-width view 1dp tall, filled with the divider color below.
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        px(1f)
                    )
                    setBackgroundColor(colorDivider)
                })
            }
        }
    }
}

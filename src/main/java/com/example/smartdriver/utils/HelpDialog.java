/*
 * Converts an HTML message to styled text and shows it in a Material alert dialog with a title and
 * a single OK button.
 */
package com.example.smartdriver.utils;

import android.content.Context;
import android.text.Spanned;

import androidx.core.text.HtmlCompat;

import com.example.smartdriver.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/** Shows a help dialog whose message is an HTML string. */
public final class HelpDialog {
    public static final HelpDialog INSTANCE = new HelpDialog();

    private HelpDialog() {}

    public final void show(Context context, String title, String htmlMessage) {
        // Compact mode separates block elements with single line breaks instead of blank lines.
        Spanned message = HtmlCompat.fromHtml(htmlMessage, HtmlCompat.FROM_HTML_MODE_COMPACT);
        // The positive button has a null listener, so tapping it only dismisses the dialog.
        new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.dialog_ok), null)
                .show();
    }
}

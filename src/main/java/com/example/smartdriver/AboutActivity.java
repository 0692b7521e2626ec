/*
 * Shows a static about screen: an action bar with an up arrow and its own title, body text parsed
 * as HTML from a string resource, and a fixed version label.
 */
package com.example.smartdriver;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

public final class AboutActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The action bar can be null when the theme has none, so each use is null-checked.
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setTitle(getString(R.string.about_title));
        }

        ((TextView) findViewById(R.id.aboutMainText)).setText(HtmlCompat.fromHtml(getString(R.string.about_text), 63));
        ((TextView) findViewById(R.id.aboutVersionText)).setText("v2.7.3 · beta");
    }

    @Override
    public final boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}

/*
 * Screen that shows device check results. onCreate sets up the action bar and a retry button, and
 * each onResume asks the shared DeviceCheck instance to render into the results container. The
 * results are therefore redrawn every time the screen comes back to the foreground, not only when
 * it is created.
 */
package com.example.smartdriver;

import shift.ActionClickListener;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.smartdriver.utils.DeviceCheck;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public final class DeviceCheckActivity extends AppCompatActivity {
    public static final int INITIAL_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_check);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setTitle(getString(R.string.device_check_title));
        }
        ((Button) findViewById(R.id.buttonRetry)).setOnClickListener(new ActionClickListener(this, 5));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // DeviceCheck is used as a single shared instance; render needs the container view, which
        // must be a LinearLayout or the cast throws.
        DeviceCheck deviceCheck = DeviceCheck.INSTANCE;
        View findViewById = findViewById(R.id.checkResultsContainer);
        deviceCheck.render((LinearLayout) findViewById);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation reuses the back dispatcher, with the same result as pressing back.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}

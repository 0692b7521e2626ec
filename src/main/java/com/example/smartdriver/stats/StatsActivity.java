/*
 * Hosts a two-tab statistics screen whose content area swaps between a summary fragment and a
 * history fragment. onCreate builds the toolbar and the tabs, attaches a StatsActivityHolder as
 * the selection listener, then picks the starting tab from the intent extra "tab" or, after
 * recreation, from the same key in the saved state. showTab does the fragment swap and records the
 * index in currentTab, which onSaveInstanceState writes back under "tab".
 */
package com.example.smartdriver.stats;

import shift.SummaryFragment;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.stats.StatsActivityHolder;

import com.example.smartdriver.R;
import com.example.smartdriver.history.HistoryFragment;
import com.google.android.material.tabs.TabLayout;

public final class StatsActivity extends AppCompatActivity {
    private static final int DEFAULT_TAB = 0; // 0=Summary, 1=History
    /**
     * Index of the tab whose fragment is in the container; -1 means none yet, so the first
     * showTab(0) passes the equality guard.
     */
    public int currentTab = -1;

    @Override
    public final void onCreate(Bundle inBundle) {
        super.onCreate(inBundle);
        setContentView(R.layout.activity_stats);

        // --- Setup Toolbar ---
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar titleBar = getSupportActionBar();
        if (titleBar != null) {
            titleBar.setTitle(getString(R.string.stats));
        }

        // --- Setup TabLayout ---
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // Create tabs
        TabLayout.Tab summaryTab = tabLayout.newTab();
        View summaryParent = summaryTab.parent;
        // The title is resolved through the tab's parent view, so a tab without one aborts
        // creation with an exception.
        if (summaryParent == null) {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }
        CharSequence summaryText = summaryParent.getResources().getText(R.string.tab_summary);
        summaryTab.setText(summaryText);
        // The first tab added to an empty strip is selected.
        tabLayout.addTab(summaryTab);

        TabLayout.Tab historyTab = tabLayout.newTab();
        View historyParent = historyTab.parent;
        if (historyParent == null) {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }
        CharSequence historyText = historyParent.getResources().getText(R.string.tab_history);
        historyTab.setText(historyText);
        tabLayout.addTab(historyTab);

        // Tab selection listener
        StatsActivityHolder listener = new StatsActivityHolder(this);
        tabLayout.addOnTabSelectedListener(listener);

        // Load initial tab from intent or default
        // 0=Summary, 1=History
        int initialTab = getIntent().getIntExtra("tab", DEFAULT_TAB);

        // Restore tab selection on configuration change
        if (inBundle == null) {
            TabLayout.Tab tabToSelect;
            // Out-of-range extras such as 7 or -1 select nothing, and any value other than 0 also
            // skips the direct showTab call below.
            if (initialTab >= 0 && initialTab < tabLayout.getTabCount()) {
                tabToSelect = tabLayout.getTabAt(initialTab);
            } else {
                tabToSelect = null;
            }
            if (tabToSelect != null) {
                tabToSelect.select();
            }
            // Tab 0 is already selected, so show its content directly
            if (initialTab == 0) {
                showTab(0);
            }
        } else {
            int restoredTab = inBundle.getInt("tab", DEFAULT_TAB);
            // Setting currentTab before selecting makes a showTab call for this index return at
            // its guard, so the fragment restored with the activity is not replaced by a new one.
            currentTab = restoredTab;
            TabLayout.Tab tabToSelect;
            if (restoredTab >= 0 && restoredTab < tabLayout.getTabCount()) {
                tabToSelect = tabLayout.getTabAt(restoredTab);
            } else {
                tabToSelect = null;
            }
            if (tabToSelect != null) {
                tabToSelect.select();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If no tab was ever shown this saves -1, which the restore path treats as out of range
        // and selects nothing.
        outState.putInt("tab", currentTab);
    }

    public final void showTab(int tabIndex) {
        if (currentTab == tabIndex) return;
        currentTab = tabIndex;

        Fragment fragment;
        // Only 1 means History; every other index, out-of-range ones included, shows Summary while
        // currentTab still records the given number.
        if (tabIndex == 1) { // History tab (index 1)
            fragment = new HistoryFragment();
        } else { // Summary tab (index 0)
            fragment = new SummaryFragment();
        }

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction action = supportFragmentManager.beginTransaction();
        // Replaces the fragment currently in the container
        action.replace(R.id.fragment_container, fragment, null);
        // commit schedules the replacement instead of running it immediately.
        action.commit();
    }
}

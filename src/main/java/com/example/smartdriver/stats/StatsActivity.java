package com.example.smartdriver.stats;

import shift.SummaryFragment;

import a2.f;
import a2.h_2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.a_2;

import app.stats.StatsActivityHolder;

import com.example.smartdriver.R;
import com.example.smartdriver.history.HistoryFragment;
import com.google.android.material.tabs.TabLayout;

import e.k_2;

import java.util.ArrayList;

/**
 * Hosts two tabs, Summary at index 0 and History at index 1, and puts the matching fragment into
 * R.id.fragment_container.
 */
public final class StatsActivity extends k_2 {
    private static final int DEFAULT_TAB = 0; // 0=Summary, 1=History
    /**
     * Starts at -1 so the first showTab call never hits the early return, whatever index it is
     * given.
     */
    public int currentTab = -1;

    @Override
    public final void onCreate(Bundle inBundle) {
        super.onCreate(inBundle);
        setContentView(R.layout.activity_stats);

        // --- Setup Toolbar ---
        e.a_2 actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.m(true);
        }
        e.a_2 titleBar = getSupportActionBar();
        if (titleBar != null) {
            titleBar.o(getString(R.string.stats));
        }

        // --- Setup TabLayout ---
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // Create tabs
        f summaryTab = tabLayout.e();
        View summaryParent = summaryTab.d;
        if (summaryParent == null) {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }
        CharSequence summaryText = summaryParent.getResources().getText(R.string.tab_summary);
        // The content description is set only when the label text is non-empty.
        if (TextUtils.isEmpty(null) && !TextUtils.isEmpty(summaryText)) {
            summaryTab.e.setContentDescription(summaryText);
        }
        summaryTab.a = summaryText;
        h_2 summaryTabView = summaryTab.e;
        if (summaryTabView != null) {
            summaryTabView.d();
        }
        ArrayList tabs = tabLayout.b;
        boolean wasEmpty = tabs.isEmpty();
        // The tab is appended, so the renumbering loop below runs zero times. With an empty list
        // the position is 0, the count becomes 1 and the loop starts at 1.
        int summaryPosition = tabs.size();
        if (summaryTab.d != tabLayout) {
            throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        }
        summaryTab.b = summaryPosition;
        tabs.add(summaryPosition, summaryTab);
        int tabCount = tabs.size();
        int indicatorPosition = -1;
        // Renumber the tabs after the inserted one and follow the indicator
        for (int i = summaryPosition + 1; i < tabCount; i++) {
            if (((f) tabs.get(i)).b == tabLayout.a) {
                indicatorPosition = i;
            }
            ((f) tabs.get(i)).b = i;
        }
        tabLayout.a = indicatorPosition;
        h_2 summaryView = summaryTab.e;
        summaryView.setSelected(false);
        summaryView.setActivated(false);
        int summaryIndex = summaryTab.b;
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT. The branch below uses width 0 with weight 1
        // so the tabs split the strip evenly; otherwise each tab wraps its content.
        LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(-2, -1);
        if (tabLayout.D_3 == 1 && tabLayout.A == 0) {
            summaryParams.width = 0;
            summaryParams.weight = 1.0F;
        } else {
            summaryParams.width = -2;
            summaryParams.weight = 0.0F;
        }
        ViewGroup tabStrip = tabLayout.f_2;
        tabStrip.addView(summaryView, summaryIndex, summaryParams);
        // Only the first tab added to an empty list reaches this call.
        if (wasEmpty) {
            summaryTab.a();
        }

        f historyTab = tabLayout.e();
        View historyParent = historyTab.d;
        if (historyParent == null) {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }
        CharSequence historyText = historyParent.getResources().getText(R.string.tab_history);
        if (TextUtils.isEmpty(null) && !TextUtils.isEmpty(historyText)) {
            historyTab.e.setContentDescription(historyText);
        }
        historyTab.a = historyText;
        h_2 historyTabView = historyTab.e;
        if (historyTabView != null) {
            historyTabView.d();
        }
        // Checked again after Summary was added, so this is false in this method.
        boolean wasEmptyBeforeHistory = tabs.isEmpty();
        int historyPosition = tabs.size();
        if (historyTab.d != tabLayout) {
            throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        }
        historyTab.b = historyPosition;
        tabs.add(historyPosition, historyTab);
        int tabCountAfterHistory = tabs.size();
        int historyIndicatorPosition = -1;
        for (int i = historyPosition + 1; i < tabCountAfterHistory; i++) {
            if (((f) tabs.get(i)).b == tabLayout.a) {
                historyIndicatorPosition = i;
            }
            ((f) tabs.get(i)).b = i;
        }
        tabLayout.a = historyIndicatorPosition;
        h_2 historyView = historyTab.e;
        historyView.setSelected(false);
        historyView.setActivated(false);
        int historyIndex = historyTab.b;
        LinearLayout.LayoutParams historyParams = new LinearLayout.LayoutParams(-2, -1);
        if (tabLayout.D_3 == 1 && tabLayout.A == 0) {
            historyParams.width = 0;
            historyParams.weight = 1.0F;
        } else {
            historyParams.width = -2;
            historyParams.weight = 0.0F;
        }
        tabStrip.addView(historyView, historyIndex, historyParams);
        if (wasEmptyBeforeHistory) {
            historyTab.a();
        }

        // Tab selection listener
        StatsActivityHolder listener = new StatsActivityHolder(this);
        ArrayList listeners = tabLayout.M_3;
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        // Load initial tab from intent or default
        // 0=Summary, 1=History
        int initialTab = getIntent().getIntExtra("tab", DEFAULT_TAB);

        // Restore tab selection on configuration change
        if (inBundle == null) {
            f tabToSelect;
            // An out-of-range "tab" extra selects nothing, and only index 0 gets an explicit
            // showTab call below.
            if (initialTab >= 0 && initialTab < tabLayout.getTabCount()) {
                tabToSelect = (f) tabs.get(initialTab);
            } else {
                tabToSelect = null;
            }
            if (tabToSelect != null) {
                tabToSelect.a();
            }
            // Tab 0 is already selected, so show its content directly
            if (initialTab == 0) {
                showTab(0);
            }
        } else {
            // Reads back what onSaveInstanceState wrote. That is -1 if no tab was ever shown, and
            // the range check below then selects nothing.
            int restoredTab = inBundle.getInt("tab", DEFAULT_TAB);
            // Set before selecting, so a showTab call for the same index returns early and does
            // not replace the existing fragment.
            currentTab = restoredTab;
            f tabToSelect;
            if (restoredTab >= 0 && restoredTab < tabLayout.getTabCount()) {
                tabToSelect = (f) tabs.get(restoredTab);
            } else {
                tabToSelect = null;
            }
            if (tabToSelect != null) {
                tabToSelect.a();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().b();
        // Returning true marks the Up action as handled.
        return true;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putInt("tab", currentTab);
    }

    public final void showTab(int tabIndex) {
        // Reselecting the current tab keeps the existing fragment instead of building a new one.
        if (currentTab == tabIndex) return;
        currentTab = tabIndex;

        Fragment fragment;
        // Every index other than 1 falls back to the Summary fragment.
        if (tabIndex == 1) { // History tab (index 1)
            fragment = new HistoryFragment();
        } else { // Summary tab (index 0)
            fragment = new SummaryFragment();
        }

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        a_2 action = new a_2(supportFragmentManager);
        // 2 replaces the fragment currently in the container
        action.e(R.id.fragment_container, fragment, null, 2);
        action.d(false);
    }
}

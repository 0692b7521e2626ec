/*
 * Forwards the tab layout's selection events to the held StatsActivity by passing the selected
 * tab's position to its showTab method; unselect and reselect events are received and ignored.
 */
package app.stats;

import com.example.smartdriver.stats.StatsActivity;
import com.google.android.material.tabs.TabLayout;

public final class StatsActivityHolder implements TabLayout.OnTabSelectedListener {

    public final StatsActivity activity;

    public StatsActivityHolder(StatsActivity statsActivity) {
        this.activity = statsActivity;
    }

    /** A selected tab shows its fragment: 0 Summary, 1 History. */
    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        activity.showTab(tab.getPosition());
    }

    /**
     * Required by the listener interface; leaving a tab needs no work because showTab on the newly
     * selected tab does the switching.
     */
    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}

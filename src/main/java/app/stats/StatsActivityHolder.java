package app.stats;

import host.StatsHost;

import com.example.smartdriver.stats.StatsActivity;

public final class StatsActivityHolder implements StatsHost {

    public final StatsActivity activity;

    /**
     * Stores the given activity as is; null is not rejected.
     */
    public StatsActivityHolder(StatsActivity statsActivity) {
        this.activity = statsActivity;
    }

}

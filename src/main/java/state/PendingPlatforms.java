package state;

import java.util.LinkedHashSet;

/**
 * Platforms whose split-screen card holds an offer that has not been shown yet, because the
 * overlay was standing by behind its button. A tap on the button reveals them and clears the set.
 */
public final class PendingPlatforms {
    public final LinkedHashSet<String> platforms = new LinkedHashSet<>();
}

/*
 * Overlay entry that carries one market advice under an id. AdviceCardView2 turns it into an
 * advice card whose accept action hands this advice back to the listener. Equality needs both the
 * same id and an equal advice.
 */
package app.overlay;

import com.example.smartdriver.history.MarketWatch;
import kotlin.jvm.internal.Intrinsics;

public final class MarketItem extends OverlayItem {
    public final MarketWatch.Advice advice;
    public final long marketId;

    public MarketItem(long id, MarketWatch.Advice advice) {
        this.marketId = id;
        this.advice = advice;
    }

    public long getId() {
        return this.marketId;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MarketItem)) {
            return false;
        }
        MarketItem marketItem = (MarketItem) obj;
        if (this.marketId != marketItem.marketId || !Intrinsics.areEqual(this.advice, marketItem.advice)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Mixes the same two fields that equals compares, so equal items share a hash.
        return this.advice.hashCode() + (Long.hashCode(this.marketId) * 31);
    }

    public String toString() {
        return "Market(id=" + this.marketId + ", advice=" + this.advice + ")";
    }
}

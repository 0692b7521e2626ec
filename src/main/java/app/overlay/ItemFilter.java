package app.overlay;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Predicate that is true only for MarketItem entries. Both constants and the variant field give
 * the same result, and a non-OverlayItem argument throws ClassCastException.
 */
public final class ItemFilter extends Lambda implements Function1 {
    public static final ItemFilter IS_MARKET_ITEM = new ItemFilter(1, 0);
    public static final ItemFilter IS_MARKET_ITEM_ALT = new ItemFilter(1, 1);

    public final int variant;

    public ItemFilter(int index, int v) {
        super(index);
        this.variant = v;
    }

    @Override
    public final Object invoke(Object p0) {
        OverlayItem it = (OverlayItem) p0;
        Intrinsics.checkNotNullParameter(it, "it");
        boolean z = it instanceof MarketItem;
        return Boolean.valueOf(z);
    }
}

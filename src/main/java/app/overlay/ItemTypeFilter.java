package app.overlay;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Predicate that is true only for MarketItem entries. A non-OverlayItem argument throws
 * ClassCastException.
 */
public final class ItemTypeFilter extends Lambda implements Function1 {
    public static final ItemTypeFilter INSTANCE = new ItemTypeFilter(1);

    @Override
    public final Object invoke(Object p0) {
        OverlayItem it = (OverlayItem) p0;
        Intrinsics.checkNotNullParameter(it, "it");
        boolean z = it instanceof MarketItem;
        return Boolean.valueOf(z);
    }

    public ItemTypeFilter(int i) {
        super(i);
    }
}

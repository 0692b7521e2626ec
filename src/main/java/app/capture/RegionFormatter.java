/*
 * Three text renderings of a DriverWindowRegion packed into one Kotlin Function1, with kind
 * choosing the format; the instances hold no other state, so the three constants can be shared.
 * Every branch casts its argument and then null-checks it. A non-region argument therefore fails
 * with ClassCastException, and a null one fails the Kotlin check.
 */
package app.capture;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RegionFormatter extends Lambda implements Function1 {
    public static final RegionFormatter DESCRIBE = new RegionFormatter(1, 0);
    public static final RegionFormatter PLATFORM_NAME = new RegionFormatter(1, 1);
    public static final RegionFormatter SIZE_LABEL = new RegionFormatter(1, 2);
    public final int kind;

    public RegionFormatter(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            // Compact form: a region ("uber", 10, 20, 110, 220) becomes "uber:10,20-110,220".
            case 0: {
                DriverWindowRegion region = (DriverWindowRegion) obj;
                Intrinsics.checkNotNullParameter(region, "it");
                StringBuilder sb = new StringBuilder();
                sb.append(region.platform);
                sb.append(':');
                sb.append(region.left);
                sb.append(',');
                sb.append(region.top);
                sb.append('-');
                sb.append(region.right);
                sb.append(',');
                sb.append(region.bottom);
                return sb.toString();
            }
            case 1: {
                DriverWindowRegion region = (DriverWindowRegion) obj;
                Intrinsics.checkNotNullParameter(region, "it");
                return region.platform;
            }
            // Any kind other than 0 or 1 gives the platform plus width x height: ("uber", 10, 20,
            // 110, 220) becomes "uber(100x200)". With no order check, a right edge below the left
            // one gives a negative width.
            default: {
                DriverWindowRegion region = (DriverWindowRegion) obj;
                Intrinsics.checkNotNullParameter(region, "it");
                return region.platform + '(' + (region.right - region.left) + 'x' + (region.bottom - region.top) + ')';
            }
        }
    }
}

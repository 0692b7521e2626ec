/*
 * Supplies a zone icon drawable on demand, choosing the resource by the index fixed at
 * construction and loading it through ContextCompat on each invoke.
 */
package app.overlay;

import android.content.Context;

import com.example.smartdriver.R;

import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DrawableProvider extends Lambda<Drawable> implements Function0<Drawable> {
    public final int index;
    public final Context context;

    public DrawableProvider(final Context context, final int index) {
        super(0);
        this.index = index;
        this.context = context;
    }

    @Override
    public final Drawable invoke() {
        // Only 0 selects ic_zone_dropoff; negative and larger indexes fall to the default branch.
        switch (this.index) {
            case 0: {
                return ContextCompat.getDrawable(this.context, R.drawable.ic_zone_dropoff);
            }
            // Index 0 is the destination icon; every other index gets the pickup icon.
            default: {
                return ContextCompat.getDrawable(this.context, R.drawable.ic_zone_pickup);
            }
        }
    }
}

/*
 * Maps each BorderRating ordinal to a case number, GREEN to 1 and RED to 2, with other ordinals
 * left at 0. A constant absent at run time raises NoSuchFieldError, which is caught so the table
 * still loads.
 */
package app.overlay;

import com.example.smartdriver.utils.BorderRating;

public abstract class BorderRatingOrdinals {
    public static final int[] $SwitchMap$com$example$smartdriver$utils$BorderRating;

    static {
        final int[] ordinals = new int[BorderRating.values().length];
        try {
            ordinals[BorderRating.GREEN.ordinal()] = 1;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            ordinals[BorderRating.RED.ordinal()] = 2;
        } catch (final NoSuchFieldError ex2) {
        }
        $SwitchMap$com$example$smartdriver$utils$BorderRating = ordinals;
    }
}

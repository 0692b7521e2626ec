/*
 * Builds two ordinal lookup tables, one for BorderRating and one for IndividualRating. Each listed
 * constant maps to a case number starting at 1, and unlisted ordinals stay 0.
 */
package app.overlay;

import com.example.smartdriver.utils.BorderRating;
import com.example.smartdriver.utils.IndividualRating;

public abstract class RatingSwitchMaps {
    public static final int[] $SwitchMap$com$example$smartdriver$utils$BorderRating;
    public static final int[] $SwitchMap$com$example$smartdriver$utils$IndividualRating;

    static {
        // Each table is sized from values() at class load, and each assignment is guarded by a
        // NoSuchFieldError catch, so a constant absent at run time leaves its slot at 0 instead of
        // failing initialization.
        final int[] borderOrdinals = new int[BorderRating.values().length];
        try {
            borderOrdinals[BorderRating.GREEN.ordinal()] = 1;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            borderOrdinals[BorderRating.RED.ordinal()] = 2;
        } catch (final NoSuchFieldError ex2) {
        }
        try {
            borderOrdinals[BorderRating.YELLOW.ordinal()] = 3;
        } catch (final NoSuchFieldError ex3) {
        }
        $SwitchMap$com$example$smartdriver$utils$BorderRating = borderOrdinals;
        final int[] ratingOrdinals = new int[IndividualRating.values().length];
        try {
            ratingOrdinals[IndividualRating.GOOD.ordinal()] = 1;
        } catch (final NoSuchFieldError ex4) {
        }
        try {
            ratingOrdinals[IndividualRating.MEDIUM.ordinal()] = 2;
        } catch (final NoSuchFieldError ex5) {
        }
        try {
            ratingOrdinals[IndividualRating.POOR.ordinal()] = 3;
        } catch (final NoSuchFieldError ex6) {
        }
        $SwitchMap$com$example$smartdriver$utils$IndividualRating = ratingOrdinals;
    }
}

package app.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

/**
 * Opcions buides: totes les instàncies són iguals entre elles.
 */
public final class DefaultSignInOptions implements Api.ApiOptions.Optional {

    // Instància única (patró singleton).
    public static final DefaultSignInOptions DEFAULT_INSTANCE = new DefaultSignInOptions();

    @Override
    public final boolean equals(Object obj) {
        // The same reference is equal at once, other types are never equal, and between two
        // instances the result comes from Objects.equal.
        if (obj == this) {
            return true;
        } else if (!(obj instanceof DefaultSignInOptions)) {
            return false;
        } else {
            boolean result = Objects.equal(null, null)
                    && Objects.equal(null, null)
                    && Objects.equal(null, null)
                    && Objects.equal(null, null)
                    && Objects.equal(null, null);

            return result;
        }
    }

    /**
     * Every instance hashes the same fixed nine-value array, so any two instances always get the
     * same hash code.
     */
    @Override
    public final int hashCode() {
        Object[] hashCode = new Object[9];
        Boolean falseObj = Boolean.FALSE;
        hashCode[0] = falseObj;
        hashCode[1] = falseObj;
        hashCode[2] = null;
        hashCode[3] = falseObj;
        hashCode[4] = falseObj;
        hashCode[5] = null;
        hashCode[6] = null;
        hashCode[7] = null;
        hashCode[8] = null;
        return Arrays.hashCode(hashCode);
    }
}

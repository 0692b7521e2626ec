/*
 * Adapts a ReferralAction into a no-argument function that calls it with a fixed Boolean and
 * returns Unit. switchValue 0 passes false.
 */
package app.overlay;

import app.referral.ReferralAction;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class BooleanCallbackAction extends Lambda implements Function0 {
    public final int switchValue;
    public final ReferralAction action;

    public BooleanCallbackAction(ReferralAction referralAction, int n) {
        super(0);
        this.switchValue = n;
        this.action = referralAction;
    }

    @Override
    public final Object invoke() {
        switch (this.switchValue) {
            case 0: {
                Boolean value = Boolean.FALSE;
                this.action.invoke(value);
                return Unit.INSTANCE;
            }
            // Every value other than 0, including negative values, passes true.
            default: {
                Boolean value = Boolean.TRUE;
                this.action.invoke(value);
                return Unit.INSTANCE;
            }
        }
    }
}

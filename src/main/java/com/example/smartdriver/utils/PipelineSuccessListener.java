/*
 * One success listener class serves two callers, chosen by an integer kind. Kind 0 hands the
 * result to OfferPipeline's success dispatch. Any other value sends it to ZoneStore's delivery.
 * Both receive the stored callback along with the result.
 */
package com.example.smartdriver.utils;

import kotlin.jvm.functions.Function1;

import com.example.smartdriver.zones.ZoneStore;
import com.google.android.gms.tasks.OnSuccessListener;

public final class PipelineSuccessListener implements OnSuccessListener {
    public final int kind;
    public final Function1 target;

    public PipelineSuccessListener(Function1 callback, int kind) {
        this.target = callback;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object it) {
        switch (this.kind) {
            case 0:
                OfferPipeline.dispatchSuccess(this.target, it);
                return;
            default:
                ZoneStore.deliver(this.target, it);
                return;
        }
    }
}

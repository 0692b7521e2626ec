package com.example.smartdriver.utils;

import K3.l_2;

import com.example.smartdriver.zones.ZoneStore;
import com.google.android.gms.tasks.OnSuccessListener;

public final class PipelineSuccessListener implements OnSuccessListener {
    public final int kind;
    public final l_2 target;

    public PipelineSuccessListener(l_2 callback, int kind) {
        this.target = callback;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object it) {
        // kind 0 goes to OfferPipeline; every other value goes to ZoneStore.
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

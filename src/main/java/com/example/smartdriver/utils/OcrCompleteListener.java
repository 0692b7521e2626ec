package com.example.smartdriver.utils;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import j2.d0_2;
import j2.e0_2;

/**
 * payload holds an e0_2 or a Bitmap depending on the constructor; each callback casts to only one
 * of them.
 */
public final class OcrCompleteListener implements OnCompleteListener, d0_2 {

    public final Object payload;
    public final boolean signedIn;

    public OcrCompleteListener(e0_2 payload, boolean signedIn) {
        this.payload = payload;
        this.signedIn = signedIn;
    }

    public OcrCompleteListener(boolean signedIn, Bitmap payload) {
        this.signedIn = signedIn;
        this.payload = payload;
    }

    @Override
    public Object b(SharedPreferences arg) {
        // Valid only for instances built with the e0_2 constructor; otherwise the cast throws.
        e0_2 state = (e0_2) payload;
        // getClass() throws if the value is null.
        state.getClass();
        SharedPreferences.Editor editor = arg.edit();
        state.b.getClass();
        // apply() writes asynchronously and does not report failure.
        editor.putBoolean(g3.a_2.h() ? "firebase_app_distribution_signin_dev_mode" : "firebase_app_distribution_signin", signedIn).apply();
        return null;
    }

    @Override
    public void onComplete(Task task) {
        // Valid only for instances built with the Bitmap constructor.
        Bitmap bitmap = (Bitmap) payload;
        OcrTextRecognizer.onTaskComplete(signedIn, bitmap, task);
    }
}

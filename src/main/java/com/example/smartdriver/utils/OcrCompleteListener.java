package com.example.smartdriver.utils;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import devmode.DevModeDetector;
import distribution.SignInStorage;
import distribution.SignInStorageReader;

/**
 * payload holds a SignInStorage or a Bitmap depending on the constructor; each callback casts to only one
 * of them.
 */
public final class OcrCompleteListener implements OnCompleteListener, SignInStorageReader {

    public final Object payload;
    public final boolean signedIn;

    public OcrCompleteListener(SignInStorage payload, boolean signedIn) {
        this.payload = payload;
        this.signedIn = signedIn;
    }

    public OcrCompleteListener(boolean signedIn, Bitmap payload) {
        this.signedIn = signedIn;
        this.payload = payload;
    }

    @Override
    public Object read(SharedPreferences arg) {
        // Valid only for instances built with the SignInStorage constructor; otherwise the cast throws.
        SignInStorage state = (SignInStorage) payload;
        // getClass() throws if the value is null.
        state.getClass();
        SharedPreferences.Editor editor = arg.edit();
        state.context.getClass();
        // apply() writes asynchronously and does not report failure.
        editor.putBoolean(DevModeDetector.isEnabled() ? "firebase_app_distribution_signin_dev_mode" : "firebase_app_distribution_signin", signedIn).apply();
        return null;
    }

    @Override
    public void onComplete(Task task) {
        // Valid only for instances built with the Bitmap constructor.
        Bitmap bitmap = (Bitmap) payload;
        OcrTextRecognizer.onTaskComplete(signedIn, bitmap, task);
    }
}

package com.example.smartdriver;

import auth.AuthListener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.example.smartdriver.zones.ZoneStore;
import com.google.firebase.auth.FirebaseAuth;

import java.util.concurrent.atomic.AtomicInteger;

import app.shift.ShiftMetaUtils;

import app.capture.CounterDecrementOperator;

/**
 * {@link SmartDriverApp} mantém o contador de activities visíveis e regista
 * um ouvinte de autenticação.
 */
public final class SmartDriverApp extends Application implements Application.ActivityLifecycleCallbacks {

    /** Número de activities actualmente visíveis nesta aplicação. */
    public static final AtomicInteger resumedActivities = new AtomicInteger(0);

    @Override
    public void onCreate() {
        super.onCreate();
        // The theme is applied before lifecycle callbacks are registered.
        ShiftMetaUtils.applyNightMode(ShiftMetaUtils.getThemeMode(this));
        registerActivityLifecycleCallbacks(this);
        // Zone initialisation and auth setup are guarded separately, so a failure in one
        // is logged and does not prevent the other.
        try {
            ZoneStore.INSTANCE.init(this);
        } catch (Throwable t) {
            Log.e("SmartDriverApp", "Zone store initialisation failed", t);
        }
        try {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            AuthListener listener = new AuthListener();
            auth.addAuthStateListener(listener);
        } catch (Throwable t) {
            Log.e("SmartDriverApp", "Auth listener registration failed", t);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Incremented on resume and decremented on pause, so the count tracks activities that are
        // visible right now.
        resumedActivities.incrementAndGet();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivities.updateAndGet(new CounterDecrementOperator());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle saved) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle out) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}

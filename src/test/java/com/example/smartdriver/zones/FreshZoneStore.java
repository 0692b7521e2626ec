package com.example.smartdriver.zones;

import android.content.Context;

import org.robolectric.util.ReflectionHelpers;

/**
 * ZoneStore is a process-wide object that outlives Robolectric's per-test app: tests unload it
 * so that it binds again to this test's files, as the app's start does once per process.
 */
public final class FreshZoneStore {
    private FreshZoneStore() {}

    public static void unload() {
        ReflectionHelpers.setStaticField(ZoneStore.class, "loaded", false);
    }

    public static void bind(Context ctx) {
        unload();
        ZoneStore.INSTANCE.init(ctx);
    }
}

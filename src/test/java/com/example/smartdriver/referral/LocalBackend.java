package com.example.smartdriver.referral;

import app.referral.ReferralApi;
import backend.BackendServer;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Test support: the backend stand-in on a free loopback port, started once, with
 * smartdriver.backend pointing at it before ReferralApi reads it; and a wait for background
 * requests, whose answers come back on the main looper.
 */
public final class LocalBackend {
    private static BackendServer server;

    private LocalBackend() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = BackendServer.start(0);
        System.setProperty("smartdriver.backend", server.baseUrl());
        String url = ReferralApi.INSTANCE.getBaseUrl();
        if (!url.equals(server.baseUrl())) {
            // ReferralApi was read before (by another test): serve where it looks.
            server.stop();
            server = BackendServer.start(URI.create(url).getPort());
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}

package capture;

import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The screen-capture consent: whether a request is waiting for the user's answer, and the granted
 * result (code and data) that ScreenCaptureService is started with, until capture stops.
 */
public final class CaptureState {
    public static final CaptureState INSTANCE = new CaptureState();

    /** Set when the consent dialog is launched, cleared once by its result. */
    public static final AtomicBoolean consentPending = new AtomicBoolean(false);

    public int resultCode;
    public Intent resultData;

    private CaptureState() {
    }

    public final synchronized void store(Intent data, int code) {
        this.resultData = data;
        this.resultCode = code;
    }

    /** Forgets the granted result, so the next start asks for consent again. */
    public final synchronized void stop() {
        this.resultData = null;
        this.resultCode = 0;
        consentPending.set(false);
    }
}

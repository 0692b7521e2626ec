/*
 * No-argument function object that returns OcrTextRecognizer's shared instance rather than
 * building one, so every invoke hands out whatever getInstance returns; INSTANCE is the reusable
 * copy.
 */
package app.capture;

import com.example.smartdriver.utils.OcrTextRecognizer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OcrRecognizerFactory extends Lambda implements Function0 {
    public static final OcrRecognizerFactory INSTANCE = new OcrRecognizerFactory(0);

    public OcrRecognizerFactory(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke() {
        return OcrTextRecognizer.Companion.getInstance();
    }
}

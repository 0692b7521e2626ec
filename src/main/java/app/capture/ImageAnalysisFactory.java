/*
 * No-argument Kotlin function object whose every call builds a fresh ImageAnalysisUtils; the
 * stateless INSTANCE can be passed wherever a Function0 supplier is expected.
 */
package app.capture;

import com.example.smartdriver.utils.ImageAnalysisUtils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ImageAnalysisFactory extends Lambda implements Function0 {
    public static final ImageAnalysisFactory INSTANCE = new ImageAnalysisFactory(0);

    public ImageAnalysisFactory(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke() {
        return new ImageAnalysisUtils();
    }
}

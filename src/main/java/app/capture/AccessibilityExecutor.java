/*
 * Executor that runs each submitted task asynchronously by posting it to the accessibility
 * service's Handler, so tasks run on that handler's thread in posting order instead of on the
 * caller's thread.
 */
package app.capture;

import android.os.Handler;

import com.example.smartdriver.SmartDriverAccessibilityService;

import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

public final class AccessibilityExecutor implements Executor {
    public final SmartDriverAccessibilityService service;

    public AccessibilityExecutor(SmartDriverAccessibilityService service) {
        this.service = service;
    }

    @Override
    public final void execute(Runnable runnable) {
        SmartDriverAccessibilityService service = this.service;
        Intrinsics.checkNotNullParameter(service, "this$0");
        Handler handler = service.accessibilityHandler;
        // The handler is a late-initialized property of the service, so executing before it is set
        // throws instead of silently dropping the task.
        if (handler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accessibilityHandler");
            throw null;
        }
        handler.post(runnable);
    }
}

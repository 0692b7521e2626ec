/*
 * Kotlin zero-argument function reference whose receiver is an AccessibilityPermissionFragment;
 * invoking it opens the system app details page for this package and returns Unit.
 */
package app.exemption;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class OpenAppInfoAction extends FunctionReferenceImpl implements Function0 {
    public OpenAppInfoAction(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        // The cast assumes the receiver given at construction is that fragment, as the
        // accessibility step supplies; with no context, as when detached, nothing is started.
        AccessibilityPermissionFragment accessibilityPermissionFragment = (AccessibilityPermissionFragment) this.receiver;
        Context context = accessibilityPermissionFragment.getContext();
        if (context != null) {
            Intent addFlags = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(addFlags);
        }
        return Unit.INSTANCE;
    }
}

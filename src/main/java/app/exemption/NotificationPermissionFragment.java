package app.exemption;

import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

import shift.ActionClickListener;

/**
 * Step for the notification permission, a runtime permission from API 33 on. The button asks for
 * it (ActionClickListener kind 10), or opens the notification settings once Android no longer
 * shows the prompt; the answer comes back through onRequestPermissionsResult.
 */
public final class NotificationPermissionFragment extends PermissionStepFragment {
    @Override
    public final String getTitle() {
        return "Notifica\u00e7\u00f5es";
    }

    @Override
    public final String getDescription() {
        return "Permite \u00e0 app mostrar a notifica\u00e7\u00e3o do servi\u00e7o enquanto l\u00ea as ofertas. Sem ela, o Android pode esconder ou terminar o servi\u00e7o em segundo plano.";
    }

    @Override
    public final boolean isGranted() {
        Context context = getContext();
        // Below API 33 notifications need no runtime permission.
        return context != null && (Build.VERSION.SDK_INT < 33
                || ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == 0);
    }

    @Override
    public final void openSettings() {
        new ActionClickListener(this, 10).onClick(getView());
    }

    /** The status is read again from the system, so it shows the actual state. */
    public final void onNotificationPermission(boolean granted) {
        updateStatus(true);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1001 is the request code ActionClickListener kind 10 asks with.
        if (requestCode == 1001) {
            onNotificationPermission(grantResults.length > 0 && grantResults[0] == 0);
        }
    }
}

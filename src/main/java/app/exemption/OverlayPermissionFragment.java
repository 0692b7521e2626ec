/*
 * Overlay permission step for the shared step layout. It counts as granted while the fragment has
 * a context and the system reports overlay drawing as allowed. Its settings button opens the
 * overlay permission screen for this package rather than the general list.
 */
package app.exemption;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class OverlayPermissionFragment extends PermissionStepFragment {
    @Override
    public final String getTitle() {
        return "Permiss\u00e3o para sobrepor ecr\u00e3";
    }

    @Override
    public final String getDescription() {
        return "Serve apenas para DESENHAR o Radar (o sem\u00e1foro) e o bot\u00e3o flutuante por cima das apps de boleias. Com esta permiss\u00e3o o SmartDriver n\u00e3o l\u00ea nem toca no conte\u00fado de outras apps \u2014 s\u00f3 pinta por cima. Nada \u00e9 enviado para fora do telem\u00f3vel.";
    }

    @Override
    public final boolean isGranted() {
        Context context = getContext();
        return context != null && Settings.canDrawOverlays(context);
    }

    @Override
    public final void openSettings() {
        Context context = getContext();
        if (context != null) {
            // The package: URI scopes the screen to this app, and the new-task flag lets the start
            // work from a non-activity context.
            Intent addFlags = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(addFlags);
        }
    }
}

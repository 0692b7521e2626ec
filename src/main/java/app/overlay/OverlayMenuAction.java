/*
 * Runs one overlay menu entry, chosen by the index given at construction. Each branch first
 * removes the menu through the host's OverlayService. It then opens MainActivity, StatsActivity or
 * SettingsActivity, shows the panel, or stops everything, and returns Unit.INSTANCE.
 * OverlayMenuView creates these actions with indexes 0 through 4.
 */
package app.overlay;

import android.content.Intent;
import android.util.Log;

import com.example.smartdriver.MainActivity;
import com.example.smartdriver.SettingsActivity;
import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.stats.StatsActivity;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import overlaycontrol.OverlayController;

public final class OverlayMenuAction extends Lambda implements Function0 {
    public final int index;
    public final OverlayMenuView menu;

    public OverlayMenuAction(final OverlayMenuView menu, final int index) {
        super(0);
        this.index = index;
        this.menu = menu;
    }

    @Override
    public final Object invoke() {
        final Unit instance = Unit.INSTANCE;
        OverlayMenuView menu = this.menu;
        switch (this.index) {
            case 0: {
                final OverlayController hostService = menu.host;
                // host.service is cast to OverlayService, so a host holding any other service type
                // fails here with ClassCastException.
                final OverlayService context = (OverlayService) hostService.service;
                context.removeMenu();
                OverlayService.openActivity(context, MainActivity.class);
                return instance;
            }
            case 1: {
                final OverlayController hostService = menu.host;
                final OverlayService context = (OverlayService) hostService.service;
                context.removeMenu();

                try {
                    // This branch starts StatsActivity directly with a "tab" extra of 1. A failure
                    // to start is logged rather than propagated, and the method still returns
                    // normally.
                    final Intent addFlags = new Intent(context, StatsActivity.class).putExtra("tab", 1).addFlags(335544320);
                    Intrinsics.checkNotNullExpressionValue(addFlags, "addFlags(...)");
                    context.startActivity(addFlags);
                } catch (final Exception ex) {
                    Log.e("OverlayService", "Erro ao abrir as Estatísticas: " + ex.getMessage());
                }
                return instance;
            }
            case 2: {
                final OverlayController hostService = menu.host;
                final OverlayService context = (OverlayService) hostService.service;
                context.removeMenu();
                OverlayService.openActivity(context, SettingsActivity.class);
                return instance;
            }
            case 3: {
                final OverlayController hostService = menu.host;
                final OverlayService context = (OverlayService) hostService.service;
                context.removeMenu();
                context.showPanel();
                return instance;
            }
            // Index 4 and any other value not matched above stop all overlay work through stopAll.
            default: {
                final OverlayController hostService = menu.host;
                final OverlayService context = (OverlayService) hostService.service;
                context.removeMenu();
                context.stopAll();
                return instance;
            }
        }
    }
}

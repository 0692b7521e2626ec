package app.overlay;

import android.content.Context;

import com.example.smartdriver.R;

import callbacks.Callback0;
import z.ContextColors;
import kotlinjvm.Lambda;

/**
 * Supplies a drawable chosen by index each time it is invoked. Nothing is cached.
 */
public final class DrawableProvider extends Lambda implements Callback0 {
    public final int index;
    public final Context context;

    public DrawableProvider(final Context context, final int index) {
        super(0);
        this.index = index;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0: {
                return ContextColors.getDrawable(this.context, R.drawable.ic_overlay_settings);
            }
            // Every index other than 0 gets the panel settings icon.
            default: {
                return ContextColors.getDrawable(this.context, R.drawable.ic_panel_settings);
            }
        }
    }
}

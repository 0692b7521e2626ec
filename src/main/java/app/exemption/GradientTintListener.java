/*
 * Radio listener that stores the chosen gradient tint under the gradientTint preference and pushes
 * the same value to the overlay preview, so the saved choice and the preview stay matched.
 */
package app.exemption;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.example.smartdriver.R;
import com.example.smartdriver.overlay.OverlayView;

/** Guarda a cor do degradé e atualiza a pré-visualização na hora. */
public final class GradientTintListener implements RadioGroup.OnCheckedChangeListener {
    public final SharedPreferences prefs;
    public final OverlayView preview;

    public GradientTintListener(SharedPreferences prefs, OverlayView preview) {
        this.prefs = prefs;
        this.preview = preview;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Any id other than the white or black radio, including the verdict option, falls back to
        // verdict.
        String tint = "verdict";
        if (id == R.id.gradientTintWhiteRadio) {
            tint = "white";
        } else if (id == R.id.gradientTintBlackRadio) {
            tint = "black";
        }
        prefs.edit().putString("gradientTint", tint).apply();
        preview.setPreviewGradientTint(tint);
    }
}

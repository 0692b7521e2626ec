/*
 * Radio listener for the overlay look. It maps the checked id to a style name, saves that name
 * under overlayStyle and updates the preview. It shows the gradient tint label and options only
 * while the gradient style is chosen.
 */
package app.exemption;

import android.content.SharedPreferences;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.smartdriver.R;
import com.example.smartdriver.overlay.OverlayView;

/** Define o aspeto do botão/overlay quando a escolha muda. */
public final class OverlayStyleListener implements RadioGroup.OnCheckedChangeListener {
    public final TextView gradientLabel;
    public final RadioGroup gradientOptions;
    public final OverlayView preview;
    public final SharedPreferences prefs;

    public OverlayStyleListener(SharedPreferences prefs, OverlayView preview, TextView gradientLabel, RadioGroup gradientOptions) {
        this.prefs = prefs;
        this.preview = preview;
        this.gradientLabel = gradientLabel;
        this.gradientOptions = gradientOptions;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int id) {
        final OverlayView overlayView = this.preview;

        // Unknown ids, including the classic radio, default to classic.
        String style = "classic";
        if (id == R.id.styleSemaforoRadio) {
            style = "semaforo";
        } else if (id == R.id.styleGradientRadio) {
            style = "gradient";
        }
        this.prefs.edit().putString("overlayStyle", style).apply();
        overlayView.setPreviewStyle(style);
        final TextView textView = this.gradientLabel;
        RadioGroup radioGroup2 = this.gradientOptions;
        boolean includeGradient = style.equals("gradient");
        // 0 and 8 are View.VISIBLE and View.GONE; GONE also removes the hidden tint controls from
        // layout instead of leaving blank space.
        int visibility = includeGradient ? 0 : 8;
        textView.setVisibility(visibility);
        radioGroup2.setVisibility(visibility);
    }
}

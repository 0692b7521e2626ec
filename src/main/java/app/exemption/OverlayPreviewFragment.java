package app.exemption;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.smartdriver.R;
import com.example.smartdriver.SettingsActivity;
import com.example.smartdriver.overlay.OverlayView;
import com.example.smartdriver.utils.BorderRating;
import com.example.smartdriver.utils.EvaluationResult;
import com.example.smartdriver.utils.IndividualRating;
import com.example.smartdriver.utils.OfferData;
import com.example.smartdriver.utils.OfferEvaluator;

import app.capture.SettingsPrefs;

/**
 * Mostra una previsualització de l'overlay
 * i permet triar l'estil (classic / gradient / semafor) i, si es gradient,
 * el color del gradient (per vots / blanc / negre).
 *
 * La previsualització usa un OverlayView amb isPreview=true.
 *
 * En canviar qualsevol selecció s'apliquen *dues* coses alhora:
 *   - persisteix el valor a SharedPreferences
 *   - s'aplica a la previsualització perquè el canvi s'expliciti a l'acte
 */
public final class OverlayPreviewFragment extends Fragment {

    /**
     * Inflates the layout, builds a sample overlay preview and restores the saved style and tint
     * before attaching the listeners.
     */
    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                   @Nullable Bundle state) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View root = inflater.inflate(R.layout.fragment_overlay_preview, parent, false);
        Context ctx = requireContext();
        // The listeners below get this same preferences object, so restored and saved choices use
        // one file.
        SharedPreferences prefs = ctx.getSharedPreferences("smartdriver_work_prefs", Context.MODE_PRIVATE);

        // ── 1. Preview "vivo" de l'overlay ──────────
        final OverlayView preview = new OverlayView(ctx);
        preview.setPreview(true);
        IndividualRating kmRating = IndividualRating.MEDIUM;
        IndividualRating hourRating = IndividualRating.GOOD;
        int defaultIndex = SettingsActivity.DEFAULT_INDEX;
        // The sample verdict uses the user's current combine mode, so the preview border follows
        // that setting.
        BorderRating combined = OfferEvaluator.Companion.combineRatings(
                kmRating, hourRating, SettingsPrefs.getPriorityMetric(ctx));
        // Dades d'exemple perquè la previsualització mostri-ho tot.
        OfferData previewOffer = new OfferData(
                "10.50€",
                null,
                "2.1",
                "8.4",
                null,
                "5",
                "15",
                "UberX",
                null,
                null,
                "",         // previsualització sense marca d'error
                null,
                false,
                false
        );
        // Built from the same two ratings as combined, so the individual and combined verdicts
        // shown agree.
        preview.setOffer(new EvaluationResult(kmRating, hourRating, combined), previewOffer);
        // Escala reduïda per a la previsualització.
        preview.setPreviewScale(0.85f);

        FrameLayout container = root.findViewById(R.id.previewContainer);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        // Centred and wrap_content, so the scaled-down preview sits in the middle of the
        // container.
        container.addView(preview, lp);

        // ── 2. Estil: radio group ──────────────────────────────────────────
        RadioGroup styleRadioGroup = root.findViewById(R.id.overlayStyleRadioGroup);
        TextView gradientLabel = root.findViewById(R.id.gradientColorOptionsLabel);
        RadioGroup gradientOptions = root.findViewById(R.id.gradientColorRadioGroup);

        // Restaura l'estil guardat
        String savedStyle = prefs.getString("overlayStyle", "classic");
        // Guards the equals calls below against a null value.
        if (savedStyle == null) {
            savedStyle = "classic";
        }
        int styleRadioId =
                savedStyle.equals("semaforo") ? R.id.styleSemaforoRadio :
                        savedStyle.equals("gradient") ? R.id.styleGradientRadio :
                                R.id.styleClassicRadio;
        ((RadioButton) root.findViewById(styleRadioId)).setChecked(true);
        // An unrecognised stored style checks the classic radio but still reaches the preview as
        // stored.
        preview.setPreviewStyle(savedStyle);
        // Opcions de color només visibles amb el gradient
        boolean showGradientOptions = savedStyle.equals("gradient");
        gradientLabel.setVisibility(showGradientOptions ? View.VISIBLE : View.GONE);
        gradientOptions.setVisibility(showGradientOptions ? View.VISIBLE : View.GONE);

        // ── 3. Gradient tint: radio group ──────────────────────────────────
        String savedTint = prefs.getString("gradientTint", "verdict");
        if (savedTint == null) {
            savedTint = "verdict";
        }
        int tintRadioId =
                savedTint.equals("white") ? R.id.gradientTintWhiteRadio :
                        savedTint.equals("black") ? R.id.gradientTintBlackRadio :
                                R.id.gradientTintVerdictRadio;
        ((RadioButton) root.findViewById(tintRadioId)).setChecked(true);
        // The tint is restored and applied to the preview even when the style is not gradient.
        preview.setPreviewGradientTint(savedTint);

        // ── 4. Listeners → guarden I canvien la preview ────────────────────
        styleRadioGroup.setOnCheckedChangeListener(
                new OverlayStyleListener(prefs, preview, gradientLabel, gradientOptions));

        // Both listeners are attached only after the saved choices are checked, so restoring them
        // never triggers a save.
        gradientOptions.setOnCheckedChangeListener(
                new GradientTintListener(prefs, preview));

        return root;
    }
}

/*
 * Supplies a chip view's outline from its chip drawable, so elevation shadows and outline clipping
 * follow the drawable's shape.
 */
package chip;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

public final class ChipOutlineProvider extends ViewOutlineProvider {
	public final Chip chip;

	@Override
	public final void getOutline(View view, Outline outline) {
		ChipDrawable chipDrawable = (ChipDrawable) this.chip.getChipDrawable();
		if (chipDrawable != null) {
			chipDrawable.getOutline(outline);
		} else {
			// With no drawable, the outline gets alpha 0, so it casts no visible shadow.
			outline.setAlpha(0.0f);
		}
	}

	public ChipOutlineProvider(Chip chip) {
		this.chip = chip;
	}
}

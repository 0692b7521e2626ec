/*
 * Reacts to the end of a font load, choosing its action by kind: kind 0 refreshes a Chip, and any
 * other kind marks a TextWidthHelper's width dirty and notifies its listener.
 */
package chip;

import text.TextSizeListener;
import text.TextWidthHelper;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

public final class ChipFontCallback extends fonts.FontRetrievalCallback {
	public final int kind;
	public final Object target;

	@Override
	public final void onFontRetrieved(Typeface typeface, boolean z) {
		switch (kind) {
			case 0:
				Chip chip = (Chip) target;
				ChipContentDrawable chipDrawable = chip.g;
				// Setting the text again, then calling requestLayout and invalidate, makes the
				// chip re-measure and redraw with the new typeface; when drawText is set, the
				// drawable's own text is used.
				chip.setText(chipDrawable.drawText ? chipDrawable.text : chip.getText());
				chip.requestLayout();
				chip.invalidate();
				break;
			default:
				// Only a font that arrived asynchronously invalidates the measured text width
				if (!z) {
					TextWidthHelper helper = (TextWidthHelper) target;
					helper.widthDirty = true;
					// The reference may return null, in which case nobody is notified.
					TextSizeListener listener = (TextSizeListener) helper.listenerRef.get();
					if (listener != null) {
						listener.onTextSizeChanged();
						break;
					}
				}
				break;
		}
	}

	@Override
	public final void onFontRetrievalFailed(int i) {
		switch (kind) {
			case 0:
				// A failed load leaves the chip unchanged.
				break;
			default:
				// Failure always dirties the width, while success does so only when z is false.
				TextWidthHelper helper = (TextWidthHelper) target;
				helper.widthDirty = true;
				TextSizeListener listener = (TextSizeListener) helper.listenerRef.get();
				if (listener != null) {
					listener.onTextSizeChanged();
					return;
				}
				return;
		}
	}

	private void noOp(int i) {}

	public ChipFontCallback(Object obj, int i) {
		super();
		this.kind = i;
		this.target = obj;
	}
}

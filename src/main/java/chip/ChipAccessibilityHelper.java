/*
 * Exposes a chip to accessibility services as virtual views: id 0 always, plus id 1 when the close
 * icon is shown and chip.j is set. The VirtualViewHelper base first calls getVisibleVirtualViews
 * to learn which ids exist, then onPopulateNodeForVirtualView to fill each node.
 */
package chip;

import accessibility.NodeAction;
import accessibility.NodeInfoWrapper;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.example.smartdriver.R;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;

import touch.VirtualViewHelper;

public final class ChipAccessibilityHelper extends VirtualViewHelper {
	public final Chip chip;

	@Override // touch.VirtualViewHelper
	public final void getVisibleVirtualViews(ArrayList arrayList) {
		int i;
		// Id 0 is listed whatever the chip's state.
		arrayList.add(0);
		Rect rect = Chip.y;
		Chip chip = this.chip;
		// Id 1 is added only when chip.c() is true, chip.g exists with closeIconVisible set, and
		// chip.j is non-null; in every other case the list holds just 0.
		if (chip.c()) {
			ChipContentDrawable chipDrawable = chip.g;
			if (chipDrawable != null && chipDrawable.closeIconVisible) {
				i = 1;
			} else {
				i = 0;
			}
			// Virtual view 1 is the close icon
			if (i != 0 && chip.j != null) {
				arrayList.add(1);
				return;
			}
			return;
		}
		return;
	}

	@Override // touch.VirtualViewHelper
	public final void onPopulateNodeForVirtualView(int i, NodeInfoWrapper nodeInfoWrapper) {
		AccessibilityNodeInfo accessibilityNodeInfo = nodeInfoWrapper.info;
		if (i == 1) {
			Chip chip = this.chip;
			CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
			// Without an explicit close icon description, one is built from a string resource
			// formatted with the chip text (an empty string when the text is empty), then trimmed.
			if (closeIconContentDescription != null) {
				accessibilityNodeInfo.setContentDescription(closeIconContentDescription);
			} else {
				CharSequence text = chip.getText();
				accessibilityNodeInfo.setContentDescription(
						chip.getContext().getString(R.string.mtrl_chip_close_icon_content_description, TextUtils.isEmpty(text) ? "" : text).trim());
			}
			// Id 1 takes its bounds from Chip.a(chip), offers a click action and mirrors the
			// chip's enabled state.
			accessibilityNodeInfo.setBoundsInParent(Chip.a(chip));
			nodeInfoWrapper.addAction(NodeAction.CLICK);
			accessibilityNodeInfo.setEnabled(chip.isEnabled());
			return;
		}
		// Every other id, including 0, gets an empty description and Chip.y as bounds.
		accessibilityNodeInfo.setContentDescription("");
		accessibilityNodeInfo.setBoundsInParent(Chip.y);
	}

	/**
	 * The base helper is built on chip2, while every node's data is read from chip.
	 */
	public ChipAccessibilityHelper(Chip chip, Chip chip2) {
		super(chip2);
		this.chip = chip;
	}
}

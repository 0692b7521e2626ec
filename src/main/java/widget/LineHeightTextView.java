/*
 * A text view that, whenever a text appearance is applied, also applies a line height read from
 * that appearance if a theme boolean allows it. resolveDimensionPixelSize does the lookup and
 * follows theme attribute references.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import app.styleables.StyleableIds;

import com.google.android.material.resources.MaterialAttributes;

import settings.AppSettings;

import androidx.appcompat.widget.AppCompatTextView;

public final class LineHeightTextView extends AppCompatTextView {
    public LineHeightTextView(Context context, AttributeSet attributeSet, int attrResId) {
        super(context, attributeSet, attrResId);
    }

    /**
     * Tries the indices in order and stops at the first one that gives a size of 0 or more; -1
     * means none did. Example: with indices 1 and 2, an undefined index 1 reads as -1, so index 2
     * is tried.
     */
    public static int resolveDimensionPixelSize(Context context, TypedArray typedArray, int... indices) {
        int index;
        int length = indices.length;
        int result = -1;
        int i = 0;
        // Returns the first index that yields a size; theme attribute references are resolved first
        while (i < length && result < 0) {
            index = indices[i];
            TypedValue value = new TypedValue();
            // Type 2 is TypedValue.TYPE_ATTRIBUTE, a ?attr reference whose data is the attribute
            // id to look up in the current theme.
            if (!typedArray.getValue(index, value) || value.type != 2) {
                result = typedArray.getDimensionPixelSize(index, -1);
            } else {
                TypedArray resolved = context.getTheme().obtainStyledAttributes(new int[]{value.data});
                int size = resolved.getDimensionPixelSize(0, -1);
                // The temporary TypedArray is recycled right after its one read.
                resolved.recycle();
                result = size;
            }
            i++;
        }
        return result;
    }

    @Override
    public final void setTextAppearance(Context context, int textAppearanceResId) {
        super.setTextAppearance(context, textAppearanceResId);
        // Applies the line height only when the theme flag is set
        if (MaterialAttributes.resolveBoolean(context, 2130904109, true)) {
            TypedArray style = context.getTheme().obtainStyledAttributes(textAppearanceResId, StyleableIds.StyleAttrs);
            int resolveDimensionPixelSize = resolveDimensionPixelSize(getContext(), style, 1, 2);
            style.recycle();
            // A negative result means no size was found, so the existing line height is left
            // unchanged.
            if (resolveDimensionPixelSize >= 0) {
                setLineHeight(resolveDimensionPixelSize);
            }
        }
    }
}

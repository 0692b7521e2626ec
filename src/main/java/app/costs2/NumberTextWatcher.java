/*
 * TextWatcher that runs after every edit. It turns the field's text into a number with
 * CostsActivity.parseDecimal and passes it as a Double to the stored Function1. The before-change
 * and on-change hooks do nothing.
 */
package app.costs2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import android.text.Editable;
import android.text.TextWatcher;

import com.example.smartdriver.costs.CostsActivity;

public final class NumberTextWatcher implements TextWatcher {
    public final Lambda callback;
    public final CostsActivity this$0;

    public NumberTextWatcher(Function1 costsCallback, CostsActivity costsActivity) {
        this.callback = (Lambda) costsCallback;
        this.this$0 = costsActivity;
    }

    public final void afterTextChanged(Editable editable) {
        Lambda costsCallback = this.callback;
        // A null Editable is treated as empty text, so parseDecimal always receives a string.
        String obj = editable == null ? null : editable.toString();
        if (obj == null) {
            obj = "";
        }
        int i = CostsActivity.INITIAL_VALUE;
        this.this$0.getClass();
        ((Function1) costsCallback).invoke(Double.valueOf(CostsActivity.parseDecimal(obj)));
    }

    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}

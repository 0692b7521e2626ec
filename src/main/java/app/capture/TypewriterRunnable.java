/*
 * Self-reposting runnable that types a fixed phrase into a TextView one character per tick,
 * keeping its position in a shared IntRef, and invokes its DeferredUiAction once the phrase is
 * complete.
 */
package app.capture;

import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.IntRef;

public final class TypewriterRunnable implements Runnable {
    public final IntRef counter;
    public final TextView textView;
    public final long delayMillis;
    public final DeferredUiAction onFinish;

    public TypewriterRunnable(IntRef counter, TextView textView, long delayMillis, DeferredUiAction onFinish) {
        this.counter = counter;
        this.textView = textView;
        this.delayMillis = delayMillis;
        this.onFinish = onFinish;
    }

    // Reveals the text one character per tick, then runs onFinish.
    @Override
    public final void run() {
        IntRef counter = this.counter;
        int index = counter.element;
        // The phrase is 21 characters, so indexes 0 to 21 show every prefix up to the full text;
        // for example, index 5 shows Drive. Index 22 stops the reposting and calls onFinish
        // exactly once.
        if (index <= 21) {
            String s = "Drive Beyond Instinct".substring(0, index);
            Intrinsics.checkNotNullExpressionValue(s, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            TextView view = this.textView;
            view.setText(s);
            counter.element++;
            // Reposting this same instance keeps a single chain going with a delay of delayMillis
            // per character, so onFinish runs about 22 × delayMillis after the first tick.
            view.postDelayed(this, delayMillis);
        } else {
            onFinish.invoke();
        }
    }
}

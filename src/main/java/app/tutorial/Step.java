/*
 * Pairs one anchor view with the text shown for it as a tutorial step, with value equality over
 * both fields.
 */
package app.tutorial;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

public final class Step {
    public final View anchor;
    public final String text;

    public Step(View anchor, String text) {
        this.anchor = anchor;
        this.text = text;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Step)) {
            return false;
        }
        Step step = (Step) other;
        // Intrinsics.areEqual compares with equals and tolerates nulls, so two steps match only
        // when both anchor and text match.
        if (!Intrinsics.areEqual(this.anchor, step.anchor) || !Intrinsics.areEqual(this.text, step.text)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the same two fields that equals compares, as anchor hash times 31 plus text
        // hash, so equal steps hash alike; both fields must be non-null here.
        int hashCode = this.anchor.hashCode() * 31;
        return this.text.hashCode() + hashCode;
    }

    @Override
    public final String toString() {
        return "Step(anchor=" + this.anchor + ", text=" + this.text + ")";
    }
}

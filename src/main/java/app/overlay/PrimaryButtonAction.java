/*
 * Zero-argument callback behind the card's primary button; invoking it forwards to the card
 * listener's onPrimaryAction and returns Kotlin's Unit.
 */
package app.overlay;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PrimaryButtonAction extends Lambda implements Function0 {
    public final AdviceCardView2 card;

    public PrimaryButtonAction(AdviceCardView2 cardView) {
        super(0);
        card = cardView;
    }

    @Override
    public final Object invoke() {
        card.listener.onPrimaryAction();
        return Unit.INSTANCE;
    }
}

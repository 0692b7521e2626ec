/*
 * Card callbacks; three are fired by the card's own action classes.
 */
package app.overlay;

import com.example.smartdriver.history.MarketWatch;

public interface MarketWatchListener {
    void onAdviceAccepted(MarketWatch.Advice advice);
    void onDismiss();
    void onPrimaryAction();
    void onSecondaryAction();
}

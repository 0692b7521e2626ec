/*
 * IntUnaryOperator that lowers a count by one with a floor of zero: 3 gives 2, while 0 or -2 give
 * 0.
 */
package app.capture;

import com.example.smartdriver.SmartDriverApp;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntUnaryOperator;

public final class CounterDecrementOperator implements IntUnaryOperator {
    @Override
    public final int applyAsInt(int value) {
        AtomicInteger resumedActivities = SmartDriverApp.resumedActivities;
        return value > 0 ? value - 1 : 0;
    }
}

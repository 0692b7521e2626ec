/*
 * Contract for adding and removing consumers that receive configuration change callbacks.
 */
package providers;

import androidx.core.util.Consumer;

public interface ConfigurationListenerRegistry {
    void addOnConfigurationChangedListener(Consumer listener);

    void removeOnConfigurationChangedListener(Consumer listener);
}

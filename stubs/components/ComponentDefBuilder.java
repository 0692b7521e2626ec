/*
 * Gathers dependencies, refusing any on the provided type itself, and builds a ComponentDef,
 * throwing while no factory is set.
 */
package components;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Firebase common internals (not served): the component plumbing the dispatch classes call.
public final class ComponentDefBuilder {
    public final Class<?> provided;
    public final List<DependencySpec> dependencies = new ArrayList<>();
    public int type;
    public Factory factory;

    ComponentDefBuilder(Class<?> provided) {
        this.provided = provided;
    }

    public ComponentDefBuilder add(DependencySpec dependency) {
        if (dependency.type == provided) {
            throw new IllegalArgumentException("Components are not allowed to depend on interfaces they themselves provide.");
        }
        dependencies.add(dependency);
        return this;
    }

    public ComponentDef build() {
        if (factory == null) {
            throw new IllegalStateException("Missing required property: factory.");
        }
        return new ComponentDef(provided, dependencies, type, factory);
    }
}

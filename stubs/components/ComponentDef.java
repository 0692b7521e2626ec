package components;

import java.util.Collections;
import java.util.List;

// Stand-in for Firebase common internals (not served): the component plumbing the dispatch classes call.
// A component: the type it provides, what it needs, its kind (0 plain, 1 a set member) and its factory.
public final class ComponentDef {
    public final Class<?> provided;
    public final List<DependencySpec> dependencies;
    public final int type;
    public final Factory factory;

    ComponentDef(Class<?> provided, List<DependencySpec> dependencies, int type, Factory factory) {
        this.provided = provided;
        this.dependencies = Collections.unmodifiableList(dependencies);
        this.type = type;
        this.factory = factory;
    }

    public static ComponentDefBuilder builder(Class<?> provided) {
        return new ComponentDefBuilder(provided);
    }
}

// Stand-in for the maker's miuix.core.util.SyncCallback: a lazily created, shared instance that the first get() makes from its argument.
package miuix.core.util;

public abstract class SyncCallback<T> {
    private T instance;

    protected abstract T createInstance(Object arg);

    public final synchronized T get(Object arg) {
        if (instance == null) {
            instance = createInstance(arg);
        }
        return instance;
    }
}

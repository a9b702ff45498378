package im.actor.runtime.mvvm;

/**
 * A value that can be watched.
 */
public interface Value<T> {

    /**
     * The listener hears the current value at once, then every change.
     */
    void subscribe(ValueChangedListener<T> listener);

    void unsubscribe(ValueChangedListener<T> listener);
}

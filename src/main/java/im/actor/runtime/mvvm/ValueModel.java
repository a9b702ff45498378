package im.actor.runtime.mvvm;

import java.util.ArrayList;

/**
 * Holds a value and tells the subscribed listeners when it changes.
 */
public class ValueModel<T> implements Value<T> {

    private T value;
    private final ArrayList<ValueChangedListener<T>> listeners = new ArrayList<>();

    public ValueModel(T value) {
        this.value = value;
    }

    /**
     * A value equal to the held one changes nothing and tells no one.
     */
    public void change(T value) {
        if (value.equals(this.value)) {
            return;
        }
        this.value = value;
        for (ValueChangedListener<T> listener : new ArrayList<>(listeners)) {
            listener.onChanged(value, this);
        }
    }

    @Override
    public void subscribe(ValueChangedListener<T> listener) {
        listeners.add(listener);
        listener.onChanged(value, this);
    }

    @Override
    public void unsubscribe(ValueChangedListener<T> listener) {
        listeners.remove(listener);
    }
}

/*
 * Callback receiving the new value and the model that changed.
 */
package im.actor.runtime.mvvm;

public interface ValueChangedListener<T> {

    void onChanged(T val, Value<T> valueModel);
}

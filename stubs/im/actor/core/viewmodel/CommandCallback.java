/*
 * Stand-in for the messaging core's CommandCallback, which can't be had here.
 */
package im.actor.core.viewmodel;

public interface CommandCallback<T> {

    void onResult(T res);

    void onError(Exception e);
}

/*
 * Stand-in for the messaging core's Command, which can't be had here: work that runs when started
 * and answers its callback.
 */
package im.actor.core.viewmodel;

public interface Command<T> {

    void start(CommandCallback<T> callback);
}

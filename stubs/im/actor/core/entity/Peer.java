/*
 * Stand-in for the messaging core's Peer, which can't be had here: it keeps the unique id that
 * the chat gives the gallery.
 */
package im.actor.core.entity;

public class Peer {

    private final long uniqueId;

    private Peer(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public static Peer fromUniqueId(long uniqueId) {
        return new Peer(uniqueId);
    }

    public long getUniqueId() {
        return uniqueId;
    }
}

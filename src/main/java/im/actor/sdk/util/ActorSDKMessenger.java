package im.actor.sdk.util;

import im.actor.core.Messenger;

/**
 * The program's one messenger, through which the gallery sends to a chat peer.
 */
public class ActorSDKMessenger {

    private static final Messenger MESSENGER = new Messenger();

    public static Messenger messenger() {
        return MESSENGER;
    }
}

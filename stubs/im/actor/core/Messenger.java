/*
 * Stand-in for the messaging core and its server, which can't be had here. sendUri reads the file
 * behind the uri and delivers it to the peer as a log line (tag "Messenger"): file name, byte
 * count and peer id.
 */
package im.actor.core;

import android.net.Uri;
import android.util.Log;

import im.actor.core.entity.Peer;
import im.actor.core.viewmodel.Command;
import im.actor.core.viewmodel.CommandCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Messenger {

    public Command<Boolean> sendUri(final Peer peer, final Uri uri) {
        return new Command<Boolean>() {
            @Override
            public void start(CommandCallback<Boolean> callback) {
                File file = new File(uri.getPath());
                long size = 0;
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        size += n;
                    }
                } catch (IOException e) {
                    callback.onError(e);
                    return;
                }
                Log.i("Messenger", "sent " + file.getName() + " (" + size + " bytes) to peer " + peer.getUniqueId());
                callback.onResult(true);
            }
        };
    }
}

/*
 * STAND-IN for the Unity side: what the stand-in native library libmsgsndn (msgsndn.c beside this
 * package) hands on for each realtime message the SDK passes to it with setPlatform(2).
 */
package unityside;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UnityMessages {

    /** One message as the native library handed it on. */
    public static final class Message {
        public final byte[] data;
        public final boolean reliable;
        public final String sender;

        Message(byte[] data, boolean reliable, String sender) {
            this.data = data;
            this.reliable = reliable;
            this.sender = sender;
        }
    }

    public static final List<Message> RECEIVED = Collections.synchronizedList(new ArrayList<Message>());

    private UnityMessages() {
    }

    /** Called by the native library. */
    public static void received(byte[] data, boolean reliable, String sender) {
        RECEIVED.add(new Message(data, reliable, sender));
    }
}

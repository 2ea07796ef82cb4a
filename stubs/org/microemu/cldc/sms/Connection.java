// Stand-in for the phone's SMS service, reached as the phone reaches its own: MicroEmulator's
// Connector looks the "sms" scheme up as this class and hands back the MessageConnection that open
// returns. The service is billing and is not rebuilt: it answers unpaid, so send refuses with an
// IOException. Only a test's own call may set accept; nothing in the game, its start or its
// settings sets it.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    public static boolean accept = false;

    /**
     * The name is ignored and this object itself is returned, so no address is parsed.
     */
    public javax.microedition.io.Connection open(String name) {
        return this;
    }

    /**
     * The type is ignored and a text message always comes back, even where WMA would give a
     * BinaryMessage.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (!accept) {
            throw new IOException("SMS not sent: the service answers unpaid");
        }
    }

    public void close() {
    }

    static class Text implements TextMessage {
        String address;
        String text;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}

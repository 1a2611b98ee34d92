/*
 * Casts each packet to Message and passes its body to the callback that XmppService holds
 * statically, which must be set before packets arrive.
 */
package com.quarizo.push.xmpp;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

// Hands each message's body to XmppService.callback.
class PushPacketListener implements PacketListener {
    @Override
    public void processPacket(Packet packet) {
        XmppService.callback.onMessage(((Message) packet).getBody());
    }
}

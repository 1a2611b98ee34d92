/*
 * Passes only Message packets with a non-null body; any other packet, or a message without a body,
 * is rejected.
 */
package com.quarizo.push.xmpp;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

// Accepts messages that carry a body.
class PushPacketFilter implements PacketFilter {
    @Override
    public boolean accept(Packet packet) {
        return packet instanceof Message && ((Message) packet).getBody() != null;
    }
}

package com.quarizo.push.xmpp;

/**
 * Receives the body of each push message that XmppService hears.
 */
public interface PushCallback {
    /**
     * QuarizoApplication implements this by posting each message as a notification.
     */
    void onMessage(String message);
}

/*
 * Runs the push service against a live XMPP server. When a phone number is stored in the app
 * preferences, the service's handler logs in as that number, and every message sent to that
 * account becomes a notification. noConnectionYet clears the service's static connection before
 * each test and moves to a fresh number, since accounts stay on the server. A second test stores a
 * wrong password and then the right one, checking that a failed login is tried again on the next
 * start.
 */
package com.quarizo.push.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.quarizo.view.app.QuarizoApplication;

import java.lang.reflect.Field;
import java.util.List;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Needs prosody running with stubs/prosody.cfg.lua (.ci/run starts it).
@RunWith(RobolectricTestRunner.class)
public class XmppServiceTest {

    // prosody keeps its accounts between runs: each run takes numbers of its own
    private static long phone = 13800000000L + System.currentTimeMillis() % 100000000L;
    private XmppService service;
    private Field field;

    @Before
    public void noConnectionYet() throws Exception {
        // create() runs onCreate, and the tests then call onHandleIntent directly with a null
        // intent.
        service = Robolectric.buildIntentService(XmppService.class).create().get();
        field = XmppService.class.getDeclaredField("connection");
        field.setAccessible(true);
        // The connection is static, so without this reset a connection left by another test would
        // carry over.
        field.set(null, null);
        // Each test gets its own account; the first test of a run uses the number after the start
        // value.
        phone++;
    }

    private static XMPPConnection connect() throws Exception {
        // 5222 is the standard XMPP client port; connect() opens a session without logging in.
        XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration("push-server.example", 5222));
        connection.connect();
        return connection;
    }

    @Test
    public void logsInWithStoredPhoneAndNotifiesEachMessage() throws Exception {
        service.onHandleIntent(null);
        assertNull("no PHONE stored, no connection", field.get(null));

        QuarizoApplication.getPreferences().edit().putLong("PHONE", phone).commit();
        service.onHandleIntent(null);
        XMPPConnection connection = (XMPPConnection) field.get(null);
        assertTrue(connection.isAuthenticated());
        // The full user id carries a resource after the bare address, hence startsWith.
        assertTrue(connection.getUser().startsWith(phone + "@push-server.example"));
        XMPPConnection other = connect();
        try {
            // Logging in with the number as the password must fail, so the service's account is
            // not protected by the number alone.
            other.login(phone + "", phone + "");
            fail("the phone number is no password");
        } catch (XMPPException refused) {
        }
        other.disconnect();

        XMPPConnection sender = connect();
        try {
            // The sender account stays on the server between runs, so creating it again may throw;
            // the test logs in either way.
            new AccountManager(sender).createAccount("sender", "sender");
        } catch (Exception alreadyThere) {
        }
        sender.login("sender", "sender");
        Message message = new Message(phone + "@push-server.example");
        message.setBody("您预约的车位已保留");
        sender.sendPacket(message);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Delivery is asynchronous, so the test polls up to 100 times 100 ms, 10 s in all.
        for (int i = 0; i < 100 && shown.isEmpty(); i++) {
            Thread.sleep(100);
            shown = shadowOf(manager).getAllNotifications();
        }
        // Both connections are closed before the asserts, so a failed check does not leave them
        // open.
        sender.disconnect();
        connection.disconnect();
        assertEquals("您预约的车位已保留", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("停车场查找", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aFailedLoginIsTriedAgainAtTheNextStart() throws Exception {
        XMPPConnection owner = connect();
        // The account is made first with the password "kept", so the stored "other" fails.
        new AccountManager(owner).createAccount(phone + "", "kept");
        owner.disconnect();
        QuarizoApplication.getPreferences().edit().putLong("PHONE", phone).putString("PASSWORD", "other").commit();
        service.onHandleIntent(null);
        // The failed attempt still leaves a connection in the static field, only unauthenticated.
        assertFalse("wrong password", ((XMPPConnection) field.get(null)).isAuthenticated());

        QuarizoApplication.getPreferences().edit().putString("PASSWORD", "kept").commit();
        // The same service, with the field still holding the failed connection, must log in again
        // with the new password.
        service.onHandleIntent(null);
        assertTrue(((XMPPConnection) field.get(null)).isAuthenticated());
        ((XMPPConnection) field.get(null)).disconnect();
    }
}

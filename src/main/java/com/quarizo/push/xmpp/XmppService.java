/*
 * Keeps one shared XMPP connection for push messages, opened and logged in on the intent service's
 * background thread. Each intent does nothing while the static connection is connected. Otherwise
 * it reads the saved phone number, loads or makes a saved random password, tries to register that
 * account, then logs in and adds the push packet listener. State sits in static fields, so it
 * outlives each service instance.
 */
package com.quarizo.push.xmpp;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.quarizo.view.app.QuarizoApplication;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import java.math.BigInteger;
import java.security.SecureRandom;

public class XmppService extends IntentService {

    /**
     * Set from the application object on each attempt, so the application class must implement
     * PushCallback or the cast fails.
     */
    static PushCallback callback;
    private static XMPPConnection connection = null;
    private static boolean loggedIn = false;

    static {
        try {
            SmackConfiguration.setKeepAliveInterval(10000);
            // Loading the class runs ReconnectionManager's static setup, so it is ready before any
            // connection is made.
            Class.forName(ReconnectionManager.class.getName());
        }catch (ClassNotFoundException e){
            Log.i("quarizo","Class not initialized!");
        }
    }
    public XmppService() {
        this("QUARIZO_PUSH_SERVICE");
    }


    private XmppService(String name) {
        super(name);
    }

    private static XMPPConnection openConnection(){
        // A connected connection is reused; otherwise a new one replaces it, and if connect
        // throws, that unconnected object is still stored and returned.
        if(connection == null || !connection.isConnected()){
            try {
                //连接配置
                ConnectionConfiguration config = new ConnectionConfiguration("push-server.example", 5222);
                config.setReconnectionAllowed(true);
                config.setSendPresence(true);
                config.setCompressionEnabled(true);
                connection = new XMPPConnection(config);
                connection.connect();
            } catch (XMPPException e) {
                e.printStackTrace();
            }
        }
        return connection;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(connection == null || !connection.isConnected()){
            callback = (PushCallback) getApplication();
            long phoneNum = QuarizoApplication.getPreferences().getLong("PHONE",0);
            // A stored 0 means no number is saved yet, so nothing is tried.
            if(phoneNum > 0){
                String phone = phoneNum + "";
                // the password is random, made once and kept, so that the number alone logs no one in
                String password = QuarizoApplication.getPreferences().getString("PASSWORD", null);
                if(password == null){
                    // 130 random bits written in base 32 give at most 26 characters, committed at
                    // once so later runs reuse them.
                    password = new BigInteger(130, new SecureRandom()).toString(32);
                    QuarizoApplication.getPreferences().edit().putString("PASSWORD", password).commit();
                }
                try {
                    //开始创建帐号
                    AccountManager am = new AccountManager(openConnection());
                    // Registration is tried every time; a failure, such as an existing account, is
                    // ignored and login still goes on.
                    if(am.supportsAccountCreation()){
                        am.createAccount(phone, password);
                    }
                }catch (Exception e){

                }
                try{
                    //开始登陆
                    loggedIn = false;
                    connection = openConnection();
                    connection.login(phone,password);
                    //添加监听器.
                    connection.addPacketListener(new PushPacketListener(),new PushPacketFilter());
                    loggedIn = true;
                }catch (Exception e){
                    Log.e("quarizo","Push login failed",e);
                    // closed, so that the next start connects and logs in again
                    connection.disconnect();
                }
            }
        }
    }
}

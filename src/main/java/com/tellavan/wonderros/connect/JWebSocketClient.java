/*
 * Opens a WebSocket connection to the given URI through the Java-WebSocket library and writes each
 * connection event to the Android log under the tag JWebSocketClient. Every callback here only
 * logs: nothing is parsed, stored or reconnected, and onError logs the exception with its stack
 * trace at error level.
 */
package com.tellavan.wonderros.connect;

import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * WebSocket client for the robot's rosbridge port. Screens subclass it to read the answers in
 * onMessage.
 */
public class JWebSocketClient extends WebSocketClient {

    public JWebSocketClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.i("JWebSocketClient", "onOpen " + getURI());
    }

    @Override
    public void onMessage(String message) {
        Log.i("JWebSocketClient", "onMessage " + message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.i("JWebSocketClient", "onClose " + code + " " + reason);
    }

    @Override
    public void onError(Exception ex) {
        Log.e("JWebSocketClient", "onError", ex);
    }
}

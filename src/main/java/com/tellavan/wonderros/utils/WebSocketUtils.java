/*
 * Closes a websocket client and then blocks the calling thread for 200 ms, printing rather than
 * propagating any exception from close or the sleep; a null client does nothing.
 */
package com.tellavan.wonderros.utils;

import com.tellavan.wonderros.connect.JWebSocketClient;

public class WebSocketUtils {
    public static int sleepMs =200;

    /**
     * shutdown websocket
     * @param jWebSocketClient client to close, ignored if null
     */
    public static void disconnectAllSocket(JWebSocketClient jWebSocketClient) {
        if (jWebSocketClient != null) {
            try {
                jWebSocketClient.close();
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

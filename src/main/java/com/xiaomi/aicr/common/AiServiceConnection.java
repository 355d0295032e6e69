/*
 * Callback contract through which a client learns of connection, disconnection and error codes.
 */
package com.xiaomi.aicr.common;

public interface AiServiceConnection {
   void onError(int errorCode);

   void onServiceConnected(int status);

   void onServiceDisconnected();
}

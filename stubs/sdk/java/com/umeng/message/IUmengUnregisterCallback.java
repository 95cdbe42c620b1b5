/*
 * Stand-in for the Umeng push SDK (a push service, not to be had here): told when push is off.
 */
package com.umeng.message;

public interface IUmengUnregisterCallback {
    void onUnregistered(String registrationId);
}

/*
 * Stand-in for the Umeng push SDK (a push service, not to be had here): told when push is on.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}

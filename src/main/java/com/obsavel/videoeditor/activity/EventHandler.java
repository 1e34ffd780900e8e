/*
 * Callback taking two strings, named what and msg, per event.
 */
package com.obsavel.videoeditor.activity;

public interface EventHandler {
    public void handleEvent(String what, String msg);
}

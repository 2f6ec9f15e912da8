/*
 * Holds one string message that is fixed when the object is constructed.
 */
package com.sollevex.vr.app.tagbinvr.helper;

public class MessageEvent {

    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}

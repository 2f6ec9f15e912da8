/*
 * Stand-in for the VR video SDK's VrVideoEventListener; no registry serves that SDK. The app's
 * listener overrides the callbacks it needs, and each one here does nothing.
 */
package com.google.vr.sdk.widgets.video;

public class VrVideoEventListener {

    public void onLoadSuccess() {
    }

    public void onLoadError(String errorMessage) {
    }

    public void onClick() {
    }

    public void onNewFrame() {
    }

    public void onDisplayModeChanged(int newDisplayMode) {
    }

    public void onCompletion() {
    }
}

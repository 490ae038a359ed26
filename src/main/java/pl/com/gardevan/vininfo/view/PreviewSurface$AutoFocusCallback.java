package pl.com.gardevan.vininfo.view;

import android.hardware.Camera;

class PreviewSurface$AutoFocusCallback implements Camera.AutoFocusCallback {
    private PreviewSurface surface;

    public PreviewSurface$AutoFocusCallback(PreviewSurface previewSurface) {
        this.surface = previewSurface;
        // Resets isFocusing, so a focus started under an earlier callback no longer blocks
        // autoFocus.
        previewSurface.isFocusing = false;
    }

    public void onAutoFocus(boolean success, Camera camera) {
        // focused decides in PreviewCallback whether frames are decoded.
        this.surface.focused = success;
        this.surface.isFocusing = false;
    }
}

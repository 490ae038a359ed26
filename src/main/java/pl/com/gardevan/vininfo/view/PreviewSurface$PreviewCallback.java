/*
 * Camera preview callback that lets at most one frame be decoded at a time, and only after a
 * successful focus. Each non-null frame it does not decode has its buffer returned to the camera
 * at once, so the camera keeps getting frames.
 */
package pl.com.gardevan.vininfo.view;

import android.hardware.Camera;

import pl.com.gardevan.vininfo.decode.DecoderTask;

class PreviewSurface$PreviewCallback implements Camera.PreviewCallback {
    final PreviewSurface surface;
    protected boolean decoding;
    protected DecoderTask decoderTask;

    PreviewSurface$PreviewCallback(PreviewSurface previewSurface) {
        this.surface = previewSurface;
        this.decoding = false;
    }

    public void onPreviewFrame(byte[] bytes, Camera camera) {
        if (this.decoding) {
            camera.addCallbackBuffer(bytes);
        } else if (this.surface.isFocusing) {
            camera.addCallbackBuffer(bytes);
        } else if (bytes != null) {
            if (this.surface.focused) {
                this.decoding = true;
                // The frame array is passed both as image data and as the buffer to return, so it
                // stays out of the camera's queue until the task's finishing step.
                this.decoderTask = new PreviewSurface$PreviewCallback$1(this,
                        this.surface.previewWidth, this.surface.previewHeight, bytes,
                        this.surface.worker, camera, bytes);
                this.decoderTask.execute();
            } else {
                // Not focused yet: the frame is dropped and a focus run is started, whose callback
                // sets focused.
                camera.addCallbackBuffer(bytes);
                this.surface.autoFocus();
            }
        }
    }
}

/*
 * Decoder task for one preview frame. It logs reader errors and forwards a decoded string to the
 * preview surface. In its finishing step it hands the frame buffer back to the camera, restarts
 * autofocus and allows the next decode.
 */
package pl.com.gardevan.vininfo.view;

import android.hardware.Camera;
import android.util.Log;

import pl.com.gardevan.image.impaze.ReaderException;
import pl.com.gardevan.image.impaze.callback.DecodingCallbackWorker;
import pl.com.gardevan.vininfo.decode.DecoderTask;

class PreviewSurface$PreviewCallback$1 extends DecoderTask {
    private PreviewSurface$PreviewCallback callback;
    private Camera camera;
    private byte[] buffer;

    PreviewSurface$PreviewCallback$1(PreviewSurface$PreviewCallback callback,
            int width, int height, byte[] data, DecodingCallbackWorker worker,
            Camera camera, byte[] buffer) {
        super(width, height, data, worker);
        this.callback = callback;
        this.camera = camera;
        this.buffer = buffer;
    }

    @Override
    protected final void onException(Exception e) {
        // A ReaderException is only logged; other exceptions go to the inherited handling.
        if (e instanceof ReaderException) {
            Log.e("DecodeTask", "error " + e);
        } else {
            super.onException(e);
        }
    }

    @Override
    protected final void onSuccess(Object t) {
        // The result must be a String; any other type throws ClassCastException here.
        onResult((String) t);
    }

    @Override
    protected final void onResult(String result) {
        super.onResult(result);
        this.callback.surface.onResult(result);
    }

    @Override
    protected final void onFinally() {
        this.callback.decoderTask = null;
        // The buffer has been held since decoding began; returning it lets the camera fill it with
        // frames again.
        this.camera.addCallbackBuffer(this.buffer);
        this.callback.surface.autoFocus();
        // Clearing this lets onPreviewFrame start another decode.
        this.callback.decoding = false;
    }
}

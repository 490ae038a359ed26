/*
 * Callbacks the detector calls while it works; MainActivity only logs them, and DetectorTest
 * records the stages.
 */
package pl.com.gardevan.image.impaze.callback;

/**
 * Receives the stages and the progress of decoding one image.
 */
public interface DecodingCallbackWorker {

    void reportStage(String stage);

    void reportProgress(int progress);
}

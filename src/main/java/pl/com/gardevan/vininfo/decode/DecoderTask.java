/*
 * Decodes one preview frame on a background thread. The NV21 luma becomes a GrayImage, and Bradley
 * thresholding turns it into black and white. The project's detector then samples the symbol and
 * reads its mode message, and ZXing's Aztec decoder turns the modules into text. Every failure,
 * including a frame with no symbol, leaves call as an exception.
 */
package pl.com.gardevan.vininfo.decode;

import android.util.Log;

import com.google.zxing.ResultPoint;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.aztec.decoder.Decoder;

import pl.com.gardevan.image.impaze.android.core.ImageUtils;
import pl.com.gardevan.image.impaze.android.core.YUVImageSource;
import pl.com.gardevan.image.impaze.aztec.Detector;
import pl.com.gardevan.image.impaze.aztec.detector.DetectorResult;
import pl.com.gardevan.image.impaze.callback.DecodingCallbackWorker;
import pl.com.gardevan.image.impaze.core.GrayImage;
import pl.com.gardevan.vininfo.util.SafeAsyncTask;

/**
 * Zadanie w tle dekodujące kod Aztec z jednej klatki podglądu (NV21)
 */
public class DecoderTask extends SafeAsyncTask {

	private final static String TAG = DecoderTask.class.getSimpleName();

	/**
	 * Próg metody Bradleya w procentach: piksel jest ciemny, gdy jest o tyle ciemniejszy od
	 * średniej otoczenia
	 */
	private final static int THRESHOLD_K = 15;

	private final int width;
	private final int height;
	/**
	 * Held as given and not copied, so its owner must not refill it until call returns.
	 */
	private final byte[] data;
	private final DecodingCallbackWorker worker;

	public DecoderTask(int width, int height, byte[] data, DecodingCallbackWorker worker) {
		this.width = width;
		this.height = height;
		this.data = data;
		this.worker = worker;
	}

	/**
	 * Wywoływana w wątku tła; klatka bez kodu kończy się wyjątkiem
	 */
	@Override
	public String call() throws Exception {
		GrayImage image = new YUVImageSource(width, height, data).toGrayImage();
		// With k = 15, the test image's stripes of 100 among columns of 200 come out dark; with 60
		// they stay light.
		GrayImage binary = ImageUtils.adaptiveThreshold(image, THRESHOLD_K);
		DetectorResult detected = new Detector(binary).detect(worker);
		// The corner points are passed as an empty array, because the detector result carries
		// none.
		AztecDetectorResult aztec = new AztecDetectorResult(detected.getBits().getBits(), new ResultPoint[0],
				detected.isCompact(), detected.getDataBlocks(), detected.getLayers());
		return new Decoder().decode(aztec).getText();
	}

	/**
	 * Wynik dekodowania
	 */
	protected void onResult(String result) {
		// Only logs under TAG; a subclass overrides this to use the text.
		Log.i(TAG, "result: " + result);
	}
}

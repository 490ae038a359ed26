package pl.com.gardevan.vininfo.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

import pl.com.gardevan.image.impaze.android.utils.CameraUtils;
import pl.com.gardevan.image.impaze.callback.DecodingCallbackWorker;

/**
 * Powierzchnia obrazu kamery
 */
public class PreviewSurface extends SurfaceView implements SurfaceHolder.Callback {
	
	private final static String TAG = PreviewSurface.class.getSimpleName();

	private Camera.Parameters parameters;

	private Camera camera = null;
	private PreviewSurface$PreviewCallback previewCallback;
	private final SurfaceHolder holder;
	public boolean isFocusing;
	private PreviewSurface$AutoFocusCallback autoFocusCallback;
	public boolean focused;
	DecodingCallbackWorker worker;
	int previewWidth;
	int previewHeight;

	/**
	 * Konstruktor
	 * 
	 * @param context
	 *            kontekst aplikacji
	 */
	public PreviewSurface(Context context, DecodingCallbackWorker worker) {
		super(context);
		holder = getHolder();
		holder.addCallback(this);
		// Older Android versions need this surface type for camera preview. Later versions set it
		// automatically.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.worker = worker;
	}

	/**
	 * Otwarcie kamery i podpięcie podglądu do powierzchni
	 * 
	 * @param holder
	 *            uchwyt powierzchni
	 */
	private void openCamera(SurfaceHolder holder) {

		try {
			// Any failure here leaves camera null, which surfaceChanged checks for.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			Camera.Parameters p = camera.getParameters();
			p.setPreviewFormat(ImageFormat.NV21);
		} catch(Exception e) {
			releaseCamera();
		}
	}

	/**
	 * Zamknięcie kamery
	 */
	public final void releaseCamera() {
		if (null != camera) {
			
			
			// Autofocus and preview callbacks are stopped before release, so none reaches a
			// released camera. The surface callbacks stay, so a recreated surface opens it again.
			camera.cancelAutoFocus();
			isFocusing = false;
			camera.stopPreview();
			camera.setPreviewCallbackWithBuffer(null);
			camera.release();
			// Cleared so that repeated calls do nothing and surfaceChanged opens the camera again.
			camera = null;
		}
	}

	public void onResult(String result) {

	}

	/**
	 * Wyzwolenie autofocusa
	 * Metoda wywoływana bezpośrednio, z callbacka podglądu lub po zakończeniu dekodowania
	 */
	public final void autoFocus() {
		Log.v(TAG, "autoFocus()");
		try {
			// isFocusing blocks a second autofocus while one is still running. AutoFocusCallback
			// clears it.
			if (null != camera && !isFocusing) {
				isFocusing = true;
				Log.v(TAG, "camera.AutoFocus()");
				camera.autoFocus(autoFocusCallback);
			}
		} catch (Exception e) {
			Log.e(TAG, "autofocus", e);
		}
	}

	/**
	 * Callback wywoływany przy zmianie rozmiaru i formatu powierzchni (wywoływany przy zmianie orientacji), 
	 * konfigurujemy kamerę i ustawiamy bufory
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		//keep aspect ratio
		Size cameraSize = null;

		// The camera may be missing if opening failed or it was released. This retries once and
		// quietly gives up.
		if (camera == null) {
			openCamera(holder);

			if (camera == null) {
				return;
			}
		}
		parameters = camera.getParameters();

		// API 8 and older support only a single preview frame rate. Later versions use fps ranges.
		if (Build.VERSION.SDK_INT <= 8) {
			List<Integer> supportedPreviewFrameRates = parameters.getSupportedPreviewFrameRates();
			int fps = CameraUtils.clampFps(supportedPreviewFrameRates);
			parameters.setPreviewFrameRate(fps);
		} else {
			List<int[]> supportedPreviewFpsRanges = parameters.getSupportedPreviewFpsRange();
			int[] fpsRange = CameraUtils.getFpsRange(supportedPreviewFpsRanges);
			parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
		}

		try {
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			// Parameters are read again so the rejected range is dropped. The fallback rate is
			// applied by the final setParameters below.
			parameters = camera.getParameters();
			// fps range rejected, fall back to a single frame rate
			List<Integer> supportedPreviewFrameRates = parameters
					.getSupportedPreviewFrameRates();
			int fps = CameraUtils.clampFps(supportedPreviewFrameRates);
			parameters.setPreviewFrameRate(fps);
		}

		List<Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();

		// For example, a 1280x720 surface becomes width 720 and height 1280, giving ar = 1.78.
		if (width >= height) {
			//width becomes the shorter side, height the longer one
			int temp = width;
			width = height;
			height = temp;
		}
		//aspect ratio of surface (longer side / shorter side)
		float ar = (float) height / width;
		
		if (supportedPreviewSizes != null) {
			float savedDiffWidth = Float.MAX_VALUE;

			for (Size scs : supportedPreviewSizes) {
				// Computed as width/height, so it matches ar only for sizes whose width is the
				// longer side.
				float aspectRatio = (float) scs.width / (float) scs.height;
				// Keeps sizes within 0.05 of ar, and among those the one whose height is nearest
				// the surface's shorter side. For example, 1280x720 (1.78) matches a 720x1280
				// surface, while 800x480 (1.67) is rejected.
				if (!(Math.abs(aspectRatio - ar) > 0.05f)
						&& Math.abs(scs.height - width) < savedDiffWidth) {
					cameraSize = scs;
					savedDiffWidth = Math.abs(scs.height - width);
				}
			}

			//no accurate size (aspect ratio) found , use closest match
			if (cameraSize == null) {
				// The fallback ignores aspect ratio and picks the height nearest the shorter side.
				savedDiffWidth = Float.MAX_VALUE;

				for (Size scs : supportedPreviewSizes)
				if (Math.abs(scs.height - width) < savedDiffWidth) {
					cameraSize = scs;
					savedDiffWidth = Math.abs(scs.height - width);
				}
			}
		}

		parameters.setPreviewSize(cameraSize.width, cameraSize.height);
		previewWidth = cameraSize.width;
		previewHeight = cameraSize.height;
		Log.e(TAG, "Size: " + cameraSize.width + " " + cameraSize.height);
		// Creating this resets isFocusing to false.
		autoFocusCallback = new PreviewSurface$AutoFocusCallback(this);

		List<String> focusModes = parameters.getSupportedFocusModes();

		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}

		previewCallback = new PreviewSurface$PreviewCallback(this);
		camera.setPreviewCallbackWithBuffer(previewCallback);

		// NV21 uses 12 bits per pixel. For example, 1280x720 needs 1,382,400 bytes.
		int previewBufferSize = previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;

		// In buffered mode, frames arrive only while a queued buffer is free, so each buffer must
		// be handed back with addCallbackBuffer.
		for (int i = 0; i < 4; i++) {
			camera.addCallbackBuffer(new byte[previewBufferSize]);
		}

		// Applies preview size, focus mode and frame rate in one call before the preview starts.
		camera.setParameters(parameters);
		camera.startPreview();
		// Frames are not decoded until this focus reports success.
		autoFocus();
	}

	/**
	 * Metoda wywoływana przy tworzeniu powierzchni podglądu
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera(holder);
	}

	/**
	 * Metoda wywoływana przy niszczeniu powierzchni podglądu
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

}

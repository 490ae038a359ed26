/*
 * Drives the real activity under Robolectric with an image in place of a camera. start builds the
 * activity and fires the surface callbacks, and toNV21 turns the image into a preview frame.
 * deliverFrame plays the camera's focus and preview callbacks, then pumps the main looper until
 * the app queues the buffer again. run repeats this up to TRIES times, stops once the camera is
 * released, and prints what the app did: its logged stages, the result page, the progress bar and
 * the analytics hits. MainActivityTest reuses these helpers.
 */
package pl.com.gardevan.vininfo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import pl.com.gardevan.vininfo.view.PreviewSurface;

/**
 * Starts MainActivity on an image file, playing only the host's part: the surface, the camera's
 * focus and preview frames, and the WebView engine's page callbacks. Run by name:
 * mvn test -Dtest=MainActivityLauncher -Dimage=FILE [-Dpage=error]
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLauncher {

	/** Frames delivered before giving up */
	static final int TRIES = 3;

	/** Creates MainActivity, and its preview surface as Android does for a 640x480 surface */
	static MainActivity start() {
		// setup() takes the activity through create, start and resume, so onCreate has already
		// added the preview surface.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		createSurface(activity);
		return activity;
	}

	/** As Android: tells the preview surface's callbacks that a 640x480 surface was created */
	static void createSurface(MainActivity activity) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(previewSurface(activity)).getFakeSurfaceHolder();
		// Iterates over a copy, since a callback may register or remove callbacks while it is
		// being called.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGBX_8888, 640, 480);
	}

	static PreviewSurface previewSurface(MainActivity activity) {
		return (PreviewSurface) ((FrameLayout) activity.findViewById(R.id.preview)).getChildAt(0);
	}

	static Camera camera(MainActivity activity) {
		// Reads PreviewSurface's private field named camera by reflection, so renaming that field
		// breaks this lookup.
		return ReflectionHelpers.getField(previewSurface(activity), "camera");
	}

	/**
	 * As the camera: reports a requested focus as done, copies the frame into a queued buffer,
	 * delivers it and waits until the app hands the buffer back. Returns the buffer.
	 */
	static byte[] deliverFrame(Camera camera, byte[] frame) {
		ShadowCamera shadowCamera = shadowOf(camera);
		// Any pending autofocus request is answered as successful before the frame arrives.
		if (shadowCamera.hasRequestedAutoFocus()) {
			shadowCamera.invokeAutoFocusCallback(true, camera);
		}
		// The count taken before delivery lets idleUntil see when the app queues a buffer again.
		int queued = shadowCamera.getAddedCallbackBuffers().size();
		byte[] buffer = shadowCamera.getAddedCallbackBuffers().get(0);
		// The frame must not be longer than the buffer, or arraycopy throws.
		System.arraycopy(frame, 0, buffer, 0, frame.length);
		shadowCamera.invokePreviewCallback(buffer);
		// Decoding runs off the main thread and posts back, so the looper is pumped until the
		// buffer count grows.
		idleUntil(() -> shadowCamera.getAddedCallbackBuffers().size() > queued);
		return buffer;
	}

	/** Runs the main looper, where the decoding posts its callbacks, until the condition holds */
	static void idleUntil(BooleanSupplier condition) {
		// A condition that already holds returns at once; otherwise the wait fails after 60
		// seconds.
		long deadline = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			// idle runs everything posted to the main looper, and yield gives the background
			// decoder time between rounds.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
	}

	/** The image's luma centred in a white NV21 frame, cropped where the image is larger */
	static byte[] toNV21(BufferedImage image, int width, int height) {
		// NV21 is a full luma plane followed by half as many chroma bytes: 640x480 needs 460800
		// bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 255);
		// Chroma 128 is neutral, so the frame has no colour, and the luma starts white.
		java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
		// left and top go negative when the image is larger than the frame, and the max/min loop
		// bounds then crop it.
		int left = (width - image.getWidth()) / 2;
		int top = (height - image.getHeight()) / 2;
		for (int y = Math.max(0, top); y < Math.min(height, top + image.getHeight()); y++) {
			for (int x = Math.max(0, left); x < Math.min(width, left + image.getWidth()); x++) {
				int rgb = image.getRGB(x - left, y - top);
				// Integer BT.601 weights: pure red gives 299 * 255 / 1000 = 76, and the alpha
				// channel is masked off.
				int luma = (299 * ((rgb >> 16) & 0xFF) + 587 * ((rgb >> 8) & 0xFF) + 114 * (rgb & 0xFF)) / 1000;
				frame[y * width + x] = (byte) luma;
			}
		}
		return frame;
	}

	private static void printLog(String tag) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			System.out.println("  " + item.msg);
		}
	}

	@Test
	public void run() throws Exception {
		String path = System.getProperty("image");
		if (path == null) {
			throw new IllegalArgumentException("give the image: -Dimage=FILE");
		}
		BufferedImage image = ImageIO.read(new File(path));
		// ImageIO.read returns null when no installed reader accepts the file.
		if (image == null) {
			throw new IllegalArgumentException("not a PNG or JPEG image: " + path);
		}
		MainActivity activity = start();
		Camera camera = camera(activity);
		// The frame is built at the preview size that the app configured.
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = toNV21(image, size.width, size.height);
		System.out.println("preview " + size.width + "x" + size.height + ", image " + path);
		// Stops early once the camera is released, which showResult does when a result arrives.
		for (int i = 0; i < TRIES && !shadowOf(camera).isReleased(); i++) {
			deliverFrame(camera, frame);
		}

		System.out.println("reported:");
		printLog("MainActivity");
		System.out.println("camera released: " + shadowOf(camera).isReleased());
		WebView webView = activity.findViewById(R.id.webview);
		// Null means showResult never loaded a page, so no code was read.
		String url = shadowOf(webView).getLastLoadedUrl();
		System.out.println("result page: " + url);
		if (url == null) {
			System.out.println("no code read after " + TRIES + " frames");
			return;
		}
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// -Dpage=error plays a failed load: the error first, then the finish of whatever page the
		// client loaded in its place.
		if ("error".equals(System.getProperty("page"))) {
			System.out.println("page: load error");
			client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host not found", url);
			// The URL is read again because the error handler loads the offline page.
			client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		} else {
			System.out.println("page: finished");
			client.onPageFinished(webView, url);
		}
		View progressBar = activity.findViewById(R.id.progress);
		System.out.println("progress bar: " + (progressBar.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		System.out.println("page loaded: " + shadowOf(webView).getLastLoadedUrl());
		System.out.println("analytics hits:");
		// The analytics hits appear in the log under the tag Tracker.
		printLog("Tracker");
	}
}

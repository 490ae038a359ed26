/*
 * Runs the whole app under Robolectric, with MainActivityLauncher standing in for the surface, the
 * camera and the WebView engine. A decoded frame must open the result page and release the camera,
 * and a blank frame must keep scanning. A recreated surface must reopen the camera. The WebView
 * client must hide the progress bar, or fall back to an offline page on errors. The aiming view
 * must draw nested squares.
 */
package pl.com.gardevan.vininfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.zxing.aztec.encoder.Encoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.gardevan.image.impaze.aztec.AztecImages;
import pl.com.gardevan.image.impaze.core.GrayImage;
import pl.com.gardevan.vininfo.util.LoadWebViewClient;

/**
 * The app as MainActivity joins it; the test plays only the host, through MainActivityLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Holds spaces and an ampersand, so the URL encoding is exercised.
	 */
	private static final String TEXT = "Aztec 123 & more";

	/** A 640x480 NV21 frame holding the image */
	private static byte[] frame(GrayImage image) {
		// copyOf keeps the luma plane and pads it with zeros, which are then overwritten with
		// neutral chroma; the image must be exactly 640x480.
		byte[] frame = Arrays.copyOf(image.getPixels(), 640 * 480 * 3 / 2);
		Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
		return frame;
	}

	/** A frame holding a compact symbol of TEXT */
	private static byte[] symbolFrame() {
		// A compact two-layer symbol at 6 pixels a module, not rotated.
		return frame(AztecImages.draw(
				Encoder.encode(TEXT.getBytes(StandardCharsets.ISO_8859_1), 23, -2).getMatrix(), 640, 480, 6, 0));
	}

	@Test
	public void scanOpensResultPage() {
		MainActivity activity = MainActivityLauncher.start();
		Camera camera = MainActivityLauncher.camera(activity);

		// One frame is enough for a symbol drawn this sharply.
		MainActivityLauncher.deliverFrame(camera, symbolFrame());

		WebView webView = activity.findViewById(R.id.webview);
		// Spaces are encoded as %20 and the ampersand as %26.
		assertEquals("http://localhost:8080/aztec?code=Aztec%20123%20%26%20more", shadowOf(webView).getLastLoadedUrl());
		assertTrue(shadowOf(camera).isReleased());
		// No autofocus is pending, so scanning has stopped.
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
		assertEquals(View.GONE, activity.findViewById(R.id.preview).getVisibility());
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void frameWithoutCodeKeepsPreview() {
		MainActivity activity = MainActivityLauncher.start();
		Camera camera = MainActivityLauncher.camera(activity);
		// Uniform gray 200 holds no symbol.
		GrayImage blank = new GrayImage(640, 480);
		Arrays.fill(blank.getPixels(), (byte) 200);

		byte[] buffer = MainActivityLauncher.deliverFrame(camera, frame(blank));

		ShadowCamera shadowCamera = shadowOf(camera);
		List<byte[]> queued = shadowCamera.getAddedCallbackBuffers();
		// The app gives back the same buffer for the next frame and asks for focus again.
		assertSame(buffer, queued.get(queued.size() - 1));
		assertTrue(shadowCamera.hasRequestedAutoFocus());
		assertFalse(shadowCamera.isReleased());
		assertTrue(shadowCamera.isPreviewing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.preview).getVisibility());
		assertNull(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void recreatedSurfaceOpensCameraAgain() {
		MainActivity activity = MainActivityLauncher.start();
		Camera camera = MainActivityLauncher.camera(activity);
		ShadowSurfaceView.FakeSurfaceHolder holder =
				shadowOf(MainActivityLauncher.previewSurface(activity)).getFakeSurfaceHolder();

		// Iterates over a copy, as createSurface does, since callbacks may change the list.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceDestroyed(holder);
		}
		assertTrue(shadowOf(camera).isReleased());
		MainActivityLauncher.createSurface(activity);

		// The camera field is read again, because a new camera replaces the released one.
		Camera reopened = MainActivityLauncher.camera(activity);
		assertNotNull(reopened);
		assertTrue(shadowOf(reopened).isPreviewing());
	}

	@Test
	public void resultPageHidesProgressOrGoesOffline() {
		MainActivity activity = MainActivityLauncher.start();
		MainActivityLauncher.deliverFrame(MainActivityLauncher.camera(activity), symbolFrame());
		WebView webView = activity.findViewById(R.id.webview);
		View progressBar = activity.findViewById(R.id.progress);
		String url = shadowOf(webView).getLastLoadedUrl();
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// A normal finish only hides the progress bar and sends no hit.
		client.onPageFinished(webView, url);
		assertEquals(View.GONE, progressBar.getVisibility());
		assertTrue(ShadowLog.getLogsForTag("Tracker").isEmpty());

		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host not found", url);
		// A load error swaps in the bundled offline page and sends exactly one error hit to the
		// tracker.
		assertEquals("file:///android_asset/mobile-aztec-offline.html", shadowOf(webView).getLastLoadedUrl());
		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
		assertEquals(1, hits.size());
		assertEquals("UA-00000000-1 {category=Error, action=LoadingWebView}", hits.get(0).msg);
	}

	@Test
	public void pageAfterOfflinePageShowsContent() {
		MainActivity activity = MainActivityLauncher.start();
		WebView webView = activity.findViewById(R.id.webview);
		RelativeLayout content = new RelativeLayout(activity);
		String url = "http://localhost:8080/aztec?code=1", offline = "file:///android_asset/mobile-aztec-offline.html";
		LoadWebViewClient client = new LoadWebViewClient(new ProgressBar(activity), content,
				GoogleAnalytics.getInstance(activity).newTracker("UA-00000000-1"));

		// The client keeps state between pages: after an error, the offline page leaves the
		// content view hidden, and only a later page that loads without error shows it again.
		client.onPageStarted(webView, url, null);
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host not found", url);
		client.onPageStarted(webView, offline, null);
		client.onPageFinished(webView, offline);
		assertEquals(View.GONE, content.getVisibility());

		client.onPageStarted(webView, url, null);
		client.onPageFinished(webView, url);
		assertEquals(View.VISIBLE, content.getVisibility());
	}

	@Test
	public void aimingSquaresAreDrawn() {
		MainActivity activity = MainActivityLauncher.start();
		View pointer = ((FrameLayout) activity.findViewById(R.id.preview)).getChildAt(1);
		List<Rect> drawn = new ArrayList<>();
		// Records each drawRect(Rect, Paint) call, copying the rect in case the view reuses it.
		Canvas canvas = new Canvas() {
			@Override
			public void drawRect(Rect r, Paint paint) {
				drawn.add(new Rect(r));
			}
		};

		pointer.draw(canvas);

		int height = activity.getResources().getDisplayMetrics().heightPixels;
		assertEquals(4, drawn.size());
		// The outer square spans 10% to 90% of the display height: for a height of 800, the top is
		// 80 and the bottom is 720.
		assertEquals((int) (height * 0.1f), drawn.get(0).top);
		assertEquals((int) (height * 0.9f), drawn.get(0).bottom);
		for (int i = 1; i < 4; i++) {
			assertTrue("square " + i + " inside the one before", drawn.get(i - 1).contains(drawn.get(i)));
			// All four squares share the outer square's horizontal centre to within 1 pixel.
			assertEquals(drawn.get(0).centerX(), drawn.get(i).centerX(), 1);
		}
	}
}

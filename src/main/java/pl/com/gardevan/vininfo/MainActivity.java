/*
 * Hosts the scan screen. onCreate stacks the camera preview surface and the aiming overlay in one
 * frame layout. A decoded text arriving through showResult then swaps that preview for a web page
 * about the code. Decoding stages and progress reach the activity through DecodingCallbackWorker
 * and are only logged.
 */
package pl.com.gardevan.vininfo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import pl.com.gardevan.image.impaze.callback.DecodingCallbackWorker;
import pl.com.gardevan.vininfo.util.LoadWebViewClient;
import pl.com.gardevan.vininfo.view.PreviewSurface;
import pl.com.gardevan.vininfo.view.SquarePointerView;

/**
 * Ekran skanowania: podgląd kamery z celownikiem, a po odczytaniu kodu strona wyniku
 */
public class MainActivity extends Activity implements DecodingCallbackWorker {

	private final static String TAG = MainActivity.class.getSimpleName();

	private PreviewSurface previewSurface;
	private FrameLayout preview;
	private WebView webView;
	private ProgressBar progressBar;
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
		preview = (FrameLayout) findViewById(R.id.preview);
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		// Child order matters: the surface is child 0 and the aiming view, added last, is child 1.
		// The pointer therefore draws over the preview, and the tests find both views by these
		// positions.
		previewSurface = new MainActivity$1(this);
		preview.addView(previewSurface);
		preview.addView(new SquarePointerView(this));
	}

	/**
	 * Po odczytaniu kodu zamykamy kamerę i ładujemy stronę wyniku z tekstem kodu
	 */
	void showResult(String result) {
		if (null == result) {
			return;
		}
		// The camera is released before the page loads; the tests expect it released and with no
		// autofocus pending once a result is shown.
		previewSurface.releaseCamera();
		preview.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		webView.setVisibility(View.VISIBLE);
		// The client is set before loading, so the first page's finish and error callbacks reach
		// it; it hides the progress bar and reports load errors to the tracker.
		webView.setWebViewClient(new LoadWebViewClient(progressBar, null, tracker));
		// Uri.encode percent-encodes the text, so "Aztec 123 & more" becomes
		// Aztec%20123%20%26%20more.
		webView.loadUrl(getString(R.string.result_url) + Uri.encode(result));
	}

	@Override
	public void reportStage(String stage) {
		// TAG is the simple class name, which is the tag MainActivityLauncher prints.
		Log.i(TAG, "stage: " + stage);
	}

	@Override
	public void reportProgress(int progress) {
		Log.i(TAG, "progress: " + progress);
	}
}

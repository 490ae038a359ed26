package pl.com.gardevan.vininfo.util;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Klient WebView do obsługi zachowań po załadowaniu dokumentu
 */
public class LoadWebViewClient extends WebViewClient {
	private final static String OFFLINE_URL = "file:///android_asset/mobile-aztec-offline.html";
	private ProgressBar progressBar;
	private RelativeLayout contentLayout;
	private boolean hasError;
	private Tracker tracker;

	/**
	 * Konstruktor
	 * 
	 * @param progressBar progress bar do zakrycia
	 * @param contentLayout warstwa z treścią strony do zakrycia
	 */
	public LoadWebViewClient(ProgressBar progressBar, RelativeLayout contentLayout, Tracker tracker) {
		super();
		this.progressBar = progressBar;
		this.contentLayout = contentLayout;
		this.hasError = false;
		this.tracker = tracker;
	}

	/**
	 * Metoda wywoływana po załadowaniu dokumentu; zmieniamy widoki,
	 * ukrywając pasek postępu i pokazując layout z zawartością, jeśli nie wystąpił błąd
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// contentLayout may be null. progressBar is not checked, so it must be non-null.
		if (null != contentLayout) {
			contentLayout.setVisibility(hasError ? LinearLayout.GONE : LinearLayout.VISIBLE);
		}
		progressBar.setVisibility(LinearLayout.GONE);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Any page but the offline one starts without the earlier error, so it shows its content.
		if (!OFFLINE_URL.equals(url)) {
			hasError = false;
		}
	}

	/**
	 * Przy błędzie ładowania wysyłamy zdarzenie do analityki i ładujemy stronę offline
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		super.onReceivedError(view, errorCode, description, failingUrl);

		// An analytics event is sent for every load error, including several errors during one
		// page.
		tracker.send(new HitBuilders.EventBuilder("Error", "LoadingWebView")
										.build());
		// Set before loading the offline page, so the onPageFinished call for that page keeps
		// contentLayout hidden.
		hasError = true;
		// Stops the failing load before it is replaced by the bundled offline page.
		view.stopLoading();
		view.loadUrl(OFFLINE_URL);
	}
}

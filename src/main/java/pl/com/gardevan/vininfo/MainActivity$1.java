/*
 * PreviewSurface subclass whose onResult hands decoded text to MainActivity.showResult, which
 * ignores null; the activity is passed for both constructor arguments.
 */
package pl.com.gardevan.vininfo;

import pl.com.gardevan.vininfo.view.PreviewSurface;

/**
 * Powierzchnia podglądu, która przekazuje odczytany tekst do ekranu
 */
class MainActivity$1 extends PreviewSurface {
	private final MainActivity activity;

	MainActivity$1(MainActivity activity) {
		super(activity, activity);
		this.activity = activity;
	}

	@Override
	public void onResult(String result) {
		this.activity.showResult(result);
	}
}

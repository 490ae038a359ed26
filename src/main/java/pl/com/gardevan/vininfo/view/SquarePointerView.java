/*
 * Draws an aiming target of four concentric square outlines, centered vertically and just right of
 * horizontal center. The outlines are sized from the screen dimensions read once at construction.
 */
package pl.com.gardevan.vininfo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Klasa tworzy strzałkę celującą
 */
public class SquarePointerView extends View {

	private List<Rect> rects = new ArrayList<Rect>();
	private int screenWidth;
	private int screenHeight;

	/**
	 * Kontruktor widoku
	 * 
	 * @param context
	 */
	public SquarePointerView(Context context) {
		super(context);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Each square's side is a fraction of screen height (0.8, 0.16, 0.1, 0.04), and its center
		// is shifted right by 1% of screen width. On a 1920 by 1080 screen the largest square
		// spans x 547 to 1411 and y 108 to 972, 864 pixels a side.
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	/**
	 * Metoda tworząca nowy rysunek
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// Clearing the list on each draw keeps it at these four squares instead of growing with
		// every redraw.
		rects.clear();
		//strzałka -> prostokąt
		rects.add(new Rect((int) ((screenWidth / 2) - screenHeight * 0.8f / 2f + screenWidth * 0.01), 
				(int) (screenHeight * 0.1f), 
				(int) ((screenWidth / 2) + screenHeight * 0.8f / 2f + screenWidth * 0.01), 
				(int) (screenHeight * 0.9f)));
		// 2
		rects.add(new Rect((int) ((screenWidth / 2) - screenHeight * 0.16f / 2f + screenWidth * 0.01), 
				(int) (screenHeight * 0.42f), 
				(int) ((screenWidth / 2) + screenHeight * 0.16f / 2f + screenWidth * 0.01), 
				(int) (screenHeight * 0.58f)));
		// 3
		rects.add(new Rect((int) ((screenWidth / 2) - screenHeight * 0.1f / 2f + screenWidth * 0.01), 
				(int) ( screenHeight * 0.45f), 
				(int) ((screenWidth / 2) + screenHeight * 0.1f / 2f + screenWidth * 0.01), 
				(int) (screenHeight * 0.55f)));
		// 4
		rects.add(new Rect((int) ((screenWidth / 2) - screenHeight * 0.04f / 2f + screenWidth * 0.01), 
				(int) (screenHeight * 0.48f), 
				(int) ((screenWidth / 2) + screenHeight * 0.04f / 2f + screenWidth * 0.01), 
				(int) (screenHeight * 0.52f)));

		
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		// The stroke is 1% of screen height, truncated to whole pixels: 10 for a 1080-pixel
		// height.
		p.setStrokeWidth(((int) (screenHeight * 0.01)));
		p.setColor(Color.parseColor("#FC2A1C"));
		// This is set after the color so it replaces the color's alpha; 120 out of 255 leaves the
		// squares partly see-through.
		p.setAlpha(120);
		for (Rect r : rects)
			canvas.drawRect(r, p);
	}
}

/*
 * Draws a progress bar from three-part bitmaps instead of the stock look. The constructors call
 * initRes, which loads a left cap, a middle and a right cap for both the track and the fill. The
 * first onDraw scales the caps by the ratio of the view height to the track's left cap height. It
 * then composes the track once into a cached bitmap. Every draw copies that track and then draws
 * the fill: left cap, a middle stretched to the current progress fraction, and the right cap
 * placed at the end of the middle.
 */
package com.sollera.ios.sxd.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.sollera.ios.sxd.R;

public class PIProgressBar extends ProgressBar {
	private int width;
	private int height;
	private Bitmap bitmap_progress;
	private Bitmap bitmap_progress_background;
	private Bitmap bitmap_progress_l;//左边
	private Bitmap bitmap_progress_c;	
	private Bitmap bitmap_progress_c_res;//中间，未缩放
	private Bitmap bitmap_progress_r;//右边

	/**
	 * margin is the left offset where the fill starts; margin_old is the same offset before
	 * scaling.
	 */
	private int margin = 0;
	private int margin_old = 0;
	private boolean hasInit = false;
	private float scale;
	private int bar_back_width;
	private int bar_width;
	private Bitmap progress_back;
	private Bitmap progress_back_l;
	private Bitmap progress_back_c;
	private Bitmap progress_back_r;

	public PIProgressBar(Context context) {
		super(context);
		initRes(context);
	}

	/**
	 * Sets the width and height fields, the range to 0..100 and the progress to 0 before loading
	 * bitmaps.
	 */
	public PIProgressBar(Context context, int style, int w, int h) {
		super(context, null, style);
		this.width = w;
		this.height = h;
		this.setMax(100);
		this.setProgress(0);
		initRes(context);
	}

	public PIProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRes(context);
	}

	public PIProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initRes(context);
	}

	private void initRes(Context context) {	
		// The two try blocks are separate, so a failed track load still lets the fill bitmaps
		// load; a failure is only printed and leaves those fields null.
		try {	
			
			progress_back = ((BitmapDrawable) context.getResources().getDrawable(
					R.drawable.progress_back)).getBitmap();
			
			
			progress_back_l = ((BitmapDrawable) context.getResources().getDrawable(
					R.drawable.progress_back_l)).getBitmap();			
			
			progress_back_r = ((BitmapDrawable) context.getResources().getDrawable(
					R.drawable.progress_back_r)).getBitmap();	
			
			// The fill is inset from the track's left edge by the cap width less 10 pixels; for
			// example, a 30 px cap gives 20.
			margin_old = progress_back_l.getWidth() - 10;
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			
			// Both fields start as the same loaded bitmap; bitmap_progress_c is later replaced by
			// stretched copies, while _res stays as the source.
			bitmap_progress_c = bitmap_progress_c_res = ((BitmapDrawable) context.getResources().getDrawable(
					R.drawable.progress_c)).getBitmap();
			
			bitmap_progress_l = ((BitmapDrawable) context.getResources().getDrawable(
					R.drawable.progress_l)).getBitmap();
			
			bitmap_progress_r = ((BitmapDrawable) context.getResources().getDrawable(
					R.drawable.progress_r)).getBitmap();
			
		} catch (Exception e) {
			e.printStackTrace();
		}	

	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {

		Paint paint = new Paint();
		if (!hasInit) {
			// For example, a 60 px tall view over a 30 px tall cap gives scale 2, which turns a
			// margin_old of 20 into a margin of 40.
			scale = this.getHeight() / (float) progress_back_l.getHeight();
			margin = (int) (scale * margin_old);
		}
		// Scaling replaces the cap fields with their scaled copies, so this block must run only
		// once, while the cached track is still null; a second pass would scale the already scaled
		// caps again.
		if (bitmap_progress_background == null) {
			progress_back_l = Bitmap.createScaledBitmap(progress_back_l,
					(int) (progress_back_l.getWidth() * scale),
					(int) (progress_back_l.getHeight() * scale), true);
			progress_back_r = Bitmap.createScaledBitmap(progress_back_r,
					(int) (progress_back_r.getWidth() * scale),
					(int) (progress_back_r.getHeight() * scale), true);

			// This is the room between the caps; for example, a 400 px view with two 40 px caps
			// leaves 320.
			bar_back_width = this.getWidth() - progress_back_l.getWidth()
					- progress_back_r.getWidth();

			progress_back_c = Bitmap.createScaledBitmap(progress_back,
					bar_back_width, (int) (progress_back.getHeight() * scale),
					true);
			bitmap_progress_background = Bitmap.createBitmap(this.getWidth(),
					this.getHeight(), Config.ARGB_8888);
			Canvas canvasp = new Canvas(bitmap_progress_background);
			canvasp.drawBitmap(progress_back_l, 0, 0, paint);
			// The right cap is placed from the laid-out width; only the four-argument constructor
			// sets the width field.
			canvasp.drawBitmap(progress_back_r, this.getWidth() - progress_back_r.getWidth(), 0, paint);
			
			canvasp.drawBitmap(progress_back_c, 
					progress_back_l.getWidth(), 0, paint);
		}
		canvas.drawBitmap(bitmap_progress_background, 0, 0, paint);
		
		if (bitmap_progress == null) {
			bitmap_progress = Bitmap.createBitmap(this.getWidth(),
					bitmap_progress_background.getHeight(), Config.ARGB_8888);
			
		}

		// The fill caps take the full view height and get their width scaled by the same factor.
		// hasInit keeps this to the first draw, because it replaces the bitmaps it reads from.
		if (!hasInit) {
			bitmap_progress_l = Bitmap.createScaledBitmap(bitmap_progress_l,
					(int) (bitmap_progress_l.getWidth() * scale), this
							.getHeight(), true);
			bitmap_progress_r = Bitmap.createScaledBitmap(bitmap_progress_r,
					(int) (bitmap_progress_r.getWidth() * scale), this
							.getHeight(), true);
		}
		

		canvas.drawBitmap(bitmap_progress_l, margin, 0, paint);

		float rate = (float) this.getProgress() / (float) this.getMax();
		// The width between the track caps is reduced by scale before taking the fraction. For
		// example, progress 50 of 100, with 320 px of room and scale 2, gives 0.5 × 318 = 159 px.
		int lenth = (int) ((rate * (bar_back_width + (-1 * scale))));
		if (lenth > 0) {
			// The middle is scaled from the loaded resource each time.
			bitmap_progress_c = Bitmap.createScaledBitmap(bitmap_progress_c_res,
					lenth, this.getHeight(), true);
			canvas.drawBitmap(bitmap_progress_c, bitmap_progress_l.getWidth()
					+ margin, 0, paint);

		} else {
			// createScaledBitmap rejects a zero width, so empty progress still draws a 1 px
			// middle.
			bitmap_progress_c = Bitmap.createScaledBitmap(bitmap_progress_c_res,
					1, this.getHeight(), true);
			canvas.drawBitmap(bitmap_progress_c, bitmap_progress_l.getWidth()
					+ margin, 0, paint);
		}
		// The right cap follows the stretched middle, so the fill's end moves with progress.
		canvas.drawBitmap(bitmap_progress_r, bitmap_progress_l.getWidth()
				+ bitmap_progress_c.getWidth()
				+ margin, 0, paint);

		if (!hasInit) {
			
			// Set last, so every first-draw block above has run before later draws reuse the
			// scaled bitmaps.
			hasInit = true;
		}
	}
}

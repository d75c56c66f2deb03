/*
 * Shows a dialog whose window background is a blurred, shrunken snapshot of the Activity that
 * opens it. The Activity constructor captures that Activity's decor view, shrinks and blurs it in
 * blur(), and sets the result as the dialog window's background. Both bitmaps are kept in
 * mBitmapList so that recycleBitmaps() can free them later. The other two constructors only pass
 * through to Dialog and create no bitmaps, so recycleBitmaps() does nothing for them.
 */
package com.ralroren.babamaipatient.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralroren.ralroren.util.FastBlur;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以模糊立即当前Activity对话框
 */
public class BlurDialog extends Dialog {
	/**
	 * Holds every bitmap blur() creates, both the full-size capture and the blurred overlay.
	 * recycleBitmaps() is the only place they are freed.
	 */
	private List<Bitmap> mBitmapList = new ArrayList<Bitmap>();

	public BlurDialog(Activity context) {
		super(context, R.style.dialogTransparent);
		Window dwindow = getWindow();
		dwindow.setWindowAnimations(R.style.inputdialogstyle);
		// The blurred snapshot is captured once, here, so the background shows the Activity as it
		// looked when the dialog was built, not when it is shown.
		dwindow.setBackgroundDrawable(new BitmapDrawable(context
				.getResources(), blur(context)));
		// Resizes the dialog window when the soft keyboard opens, instead of letting the keyboard
		// cover it.
		dwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public BlurDialog(Context context, int theme) {
		super(context, theme);
	}

	protected BlurDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Captures the Activity window at full size, draws it into a bitmap one eighth as wide and one
	 * eighth as tall, and blurs that small copy. Working on the small copy keeps the blur cheap.
	 */
	private Bitmap blur(Activity context) {
		Bitmap overlay = null;
		if (overlay == null) {
			View view = context.getWindow().getDecorView();
			Bitmap mBitmap = Utils.convertViewToBitmap(view);
			// Example: a 1080x1920 window gives a 135x240 overlay, and the blur radius of 15 is
			// applied at that reduced size.
			float scaleFactor = 8;
			float radius = 15;
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			overlay = Bitmap.createBitmap((int) (width / scaleFactor),
					(int) (height / scaleFactor), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(overlay);
			// The canvas is scaled by 1/8, so drawing the full-size capture at (0,0) exactly fills
			// the small overlay.
			canvas.scale(1 / scaleFactor, 1 / scaleFactor);
			Paint paint = new Paint();
			// Bitmap filtering smooths the downscale instead of sampling single pixels.
			paint.setFlags(Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(mBitmap, 0, 0, paint);
			try {
				overlay = FastBlur.doBlur(overlay, (int) radius, true);
			} catch (Exception e) {
				e.printStackTrace();
				// If the blur throws, an empty bitmap of the same reduced size is used instead, so
				// the dialog still gets a background.
				overlay = Bitmap.createBitmap((int) (width / scaleFactor),
						(int) (height / scaleFactor), Bitmap.Config.ARGB_8888);
			}
			// Both the source capture and the overlay are tracked, because neither is released
			// anywhere else.
			mBitmapList.add(mBitmap);
			mBitmapList.add(overlay);
		}
		return overlay;
	}
	/**
	 * 回收位图
	 */
	public void recycleBitmaps(){
		// Call this only once the dialog no longer draws its background, since the window
		// background still refers to the overlay. The isRecycled check makes repeated calls
		// harmless, because the list is never cleared.
		for (Bitmap bitmap : mBitmapList) {
			if (bitmap!=null && !bitmap.isRecycled()) {
				ULog.e("BlurDialog--recycleBitmaps","回收bitmap+"+bitmap);
				bitmap.recycle();
			}
		}
	}
}

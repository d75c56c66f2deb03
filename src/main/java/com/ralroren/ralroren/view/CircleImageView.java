/*
 * Draws the drawable as a centre-cropped disc inscribed in the view. When a border width is set,
 * it also draws a stroked ring in the border colour around the disc. The static shaderPaint helper
 * turns any drawable into a bitmap-shader paint scaled to cover a given rectangle, and
 * BubbleImageView and RoundImageView use it too.
 */
package com.ralroren.ralroren.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralroren.ralroren.R;

/**
 * 圆形头像，带边框（border_width、border_color）
 */
public class CircleImageView extends ImageView {
    /**
     * Border width in px. The default is 0, and then no ring is drawn.
     */
    private int borderWidth;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The radius is half the shorter side, so a 100x80 view gives a radius of 40.
        float radius = Math.min(cx, cy);
        Paint paint = shaderPaint(getDrawable(), new RectF(0, 0, getWidth(), getHeight()));
        if (paint != null) {
            // The image disc shrinks by the full border width so the ring sits outside it. With
            // radius 40 and border 4, the image radius is 36.
            canvas.drawCircle(cx, cy, radius - borderWidth, paint);
        }
        if (borderWidth > 0) {
            // A stroke is centred on its circle, so radius 38 with width 4 covers 36 to 40. That
            // makes the ring flush with both the image edge and the view bounds.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }

    /** 以 drawable 居中裁剪填满 bounds 的画笔；无图时为 null */
    static Paint shaderPaint(Drawable drawable, RectF bounds) {
        // Returns null for a missing drawable or empty bounds, and every caller then skips drawing
        // the image.
        if (drawable == null || bounds.width() <= 0 || bounds.height() <= 0) {
            return null;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // A non-bitmap drawable is rendered into a new ARGB bitmap at its intrinsic size.
            // Where that size is not positive, as with a plain colour, the bounds size is used
            // instead. The drawable's own bounds are overwritten as a side effect.
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (int) bounds.width();
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) bounds.height();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(c);
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Scaling by the larger ratio makes the bitmap cover both dimensions. For example, a
        // 200x100 bitmap into 80x80 bounds gets scale max(0.4, 0.8) = 0.8, which makes it 160x80.
        // It is then shifted by (80 - 160) / 2 = -40 in x, so the middle of the image shows.
        float scale = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2,
                bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2);
        shader.setLocalMatrix(m);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        return paint;
    }
}

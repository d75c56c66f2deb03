/*
 * Draws the drawable as a centre-cropped disc with up to two concentric rings outside it, inner
 * then outer, each thickness px wide. A ring whose colour is 0, which is also the default, is not
 * drawn and gives its space to the image. One stroke paint is recoloured for each ring.
 */
package com.ralroren.ralroren.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralroren.ralroren.R;

/**
 * 圆形头像，带内外两层边框（border_thickness、border_inside_color、border_outside_color，颜色未设置的那层不画）
 */
public class RoundImageView extends ImageView {
    private int thickness;
    private int insideColor;
    private int outsideColor;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview, defStyle, 0);
        thickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
        // Colour 0 is fully transparent and serves as "not set" for each ring.
        insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
        outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
        a.recycle();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(thickness);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // Counts the drawn rings, from 0 to 2. With radius 50, thickness 3 and both colours set,
        // the image radius is 44.
        int rings = (insideColor != 0 ? 1 : 0) + (outsideColor != 0 ? 1 : 0);
        float imageRadius = radius - rings * thickness;
        // The shader is fitted to the image disc's bounding square, not the whole view, so the
        // crop matches the visible circle.
        Paint paint = CircleImageView.shaderPaint(getDrawable(),
                new RectF(cx - imageRadius, cy - imageRadius, cx + imageRadius, cy + imageRadius));
        if (paint != null) {
            canvas.drawCircle(cx, cy, imageRadius, paint);
        }
        // The first ring is centred half a thickness outside the image edge: 45.5, covering
        // 44..47. The outer ring moves out by one thickness to 48.5, covering 47..50, which is the
        // view edge.
        float r = imageRadius + thickness / 2f;
        if (insideColor != 0) {
            ringPaint.setColor(insideColor);
            canvas.drawCircle(cx, cy, r, ringPaint);
            r += thickness;
        }
        if (outsideColor != 0) {
            ringPaint.setColor(outsideColor);
            canvas.drawCircle(cx, cy, r, ringPaint);
        }
    }
}

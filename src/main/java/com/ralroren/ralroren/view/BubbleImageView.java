/*
 * Draws the view's drawable clipped to a single path made of a rounded rectangle plus a triangular
 * arrow on the left or right side. The image is scaled to cover the whole view and centre-cropped.
 * Sizes are read once from XML attributes, with density-scaled defaults. onDraw rebuilds the path
 * on every frame and gets its shader paint from CircleImageView.shaderPaint.
 */
package com.ralroren.ralroren.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralroren.ralroren.R;

/**
 * 聊天气泡中的图片：圆角矩形加一个指向左边或右边的箭头
 */
public class BubbleImageView extends ImageView {
    /**
     * arrowLocation 0 puts the arrow on the left. Any other integer puts it on the right.
     */
    private static final int LOCATION_LEFT = 0;

    private int arrowTop;
    private int arrowWidth;
    private int arrowHeight;
    private int arrowOffset;
    private int angle;
    private int arrowLocation;

    public BubbleImageView(Context context) {
        this(context, null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The defaults are in dp, converted to px. At density 2.0 they give arrowTop 30px,
        // arrowWidth 16px, arrowHeight 20px and a corner radius of 16px.
        float d = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleImageView, defStyle, 0);
        arrowTop = a.getDimensionPixelSize(R.styleable.BubbleImageView_bubble_arrowTop, (int) (15 * d));
        arrowWidth = a.getDimensionPixelSize(R.styleable.BubbleImageView_bubble_arrowWidth, (int) (8 * d));
        arrowHeight = a.getDimensionPixelSize(R.styleable.BubbleImageView_bubble_arrowHeight, (int) (10 * d));
        arrowOffset = a.getDimensionPixelSize(R.styleable.BubbleImageView_bubble_arrowOffset, 0);
        // This dimension is used as both the x and y corner radius of the body.
        angle = a.getDimensionPixelSize(R.styleable.BubbleImageView_bubble_angle, (int) (8 * d));
        arrowLocation = a.getInt(R.styleable.BubbleImageView_bubble_arrowLocation, LOCATION_LEFT);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        boolean left = arrowLocation == LOCATION_LEFT;
        // The body leaves a strip arrowWidth wide on the arrow's side, and the triangle fills that
        // strip.
        RectF body = left ? new RectF(arrowWidth, 0, w, h) : new RectF(0, 0, w - arrowWidth, h);
        // The shader spans the whole view, including the arrow strip, so the image runs on
        // unbroken from body to arrow. A null paint means there is no drawable or the view has no
        // size, and then nothing is drawn.
        Paint paint = CircleImageView.shaderPaint(getDrawable(), new RectF(0, 0, w, h));
        if (paint == null) {
            return;
        }
        Path path = new Path();
        path.addRoundRect(body, angle, angle, Path.Direction.CW);
        // With arrowTop 30, arrowOffset 0 and arrowHeight 20, the triangle's base runs from y 30
        // to y 50 on the body edge. Its tip is at y 40, on the view's outer edge (x 0 on the left,
        // x w on the right).
        float top = arrowTop + arrowOffset;
        float edge = left ? body.left : body.right;
        float tip = left ? 0 : w;
        path.moveTo(edge, top);
        path.lineTo(tip, top + arrowHeight / 2f);
        path.lineTo(edge, top + arrowHeight);
        path.close();
        canvas.drawPath(path, paint);
    }
}

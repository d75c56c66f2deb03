/*
 * Plays a thumbs-up animation on an ImageView by chaining four ObjectAnimators through their
 * update listeners. The listeners use the animated values to set position, scale and rotation
 * directly. oa (0 to 40 over 300 ms) lifts and enlarges the view. Once it passes 5, it starts oa2,
 * which tilts the view, and oa2 starts oa3 at 30 to tilt it back. When oa reaches 40, it starts
 * oa1, which lowers and shrinks the view back to its starting point. Every call creates new
 * animators and listeners.
 */
package com.ralroren.ralroren.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class AnimUtils {
    public static void thumbUp(ImageView thumb) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(thumb, "bbm", 0, 40);
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(thumb, "bbm", 0, 40);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(thumb, "bbm", 0, 30);
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(thumb, "bbm", 0, 30);
        // Note that the constructor takes oa2 before oa1.
        oa.addUpdateListener(new MyAnimatorUpdateListener(thumb, oa2, oa1));
        oa.setDuration(300);
        oa.setInterpolator(new DecelerateInterpolator());
        oa1.addUpdateListener(new MyAnimatorUpdateListener1(thumb));
        oa1.setDuration(200);
        oa1.setInterpolator(new AccelerateInterpolator());
        oa2.addUpdateListener(new MyAnimatorUpdateListener2(thumb, oa3));
        oa2.setDuration(150L);
        oa3.addUpdateListener(new MyAnimatorUpdateListener3(thumb));
        oa3.setDuration(150L);
        oa.start();
    }

    static class MyAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        ImageView imageView;
        private boolean flag1 = true;
        private boolean flag2 = true;
        private ObjectAnimator oa1;
        private ObjectAnimator oa2;
        private float x, y;

        MyAnimatorUpdateListener(ImageView imageView, ObjectAnimator oa2,
                                 ObjectAnimator oa1) {
            this.imageView = imageView;
            this.oa1 = oa1;
            this.oa2 = oa2;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float cVal = (Float) animation.getAnimatedValue();
            // The start position is captured on the first frame, and each offset is applied to it
            // rather than added up across frames.
            if (flag1) {
                x = imageView.getX();
                y = imageView.getY();
                flag1 = false;
            }
            // The flag makes the tilt start only once per run, on the first frame above 5.
            if (cVal > 5 && flag2) {
                flag2 = false;
                oa2.start();
            }
            // At cVal 40 the view sits 20 px right of and 40 px above its start, scaled to 1.5.
            imageView.setX((float) (x + cVal / 2));
            imageView.setY(y - cVal);
            imageView.setScaleX((cVal / 80) + 1);
            imageView.setScaleY((cVal / 80) + 1);
            // The final frame delivers exactly the end value 40, which resets the flags and starts
            // the descent.
            if (cVal == 40) {
                flag1 = true;
                flag2 = true;
                oa1.start();
            }
        }
    }

    static class MyAnimatorUpdateListener1 implements ValueAnimator.AnimatorUpdateListener {
        ImageView imageView;
        private boolean first = true;
        private float x, y;

        MyAnimatorUpdateListener1(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float cVal = (Float) animation.getAnimatedValue();
            if (first) {
                x = imageView.getX();
                y = imageView.getY();
                first = false;
            }
            // The descent starts from where oa left the view. At cVal 40 it reaches x - 20 and y +
            // 40, which is the original spot, at scale 1.0.
            imageView.setX(x - (cVal / 2));
            imageView.setY(y + cVal);
            imageView.setScaleX(1.5f - (cVal / 80));
            imageView.setScaleY(1.5f - (cVal / 80));
            if (cVal == 40) {
                first = true;
            }
        }
    }

    static class MyAnimatorUpdateListener2 implements ValueAnimator.AnimatorUpdateListener {
        private ImageView imageView;
        private ObjectAnimator oa3;

        MyAnimatorUpdateListener2(ImageView imageView, ObjectAnimator oa3) {
            this.imageView = imageView;
            this.oa3 = oa3;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float cVal = (Float) animation.getAnimatedValue();
            // The view rotates counter-clockwise up to -30 degrees, and the return tilt starts on
            // the frame that reaches 30.
            imageView.setRotation(-cVal);
            if (cVal == 30) {
                oa3.start();
            }
        }
    }

    static class MyAnimatorUpdateListener3 implements ValueAnimator.AnimatorUpdateListener {
        ImageView imageView;

        MyAnimatorUpdateListener3(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float cVal = (Float) animation.getAnimatedValue();
            // The rotation goes from -30 at cVal 0 back to 0 at cVal 30, leaving the view upright.
            imageView.setRotation(-(30 - cVal));
        }
    }
}

/*
 * Wraps ViewPager touch dispatch so that IllegalArgumentException and
 * ArrayIndexOutOfBoundsException thrown inside the superclass are logged through ULog instead of
 * propagating.
 */
package com.ralroren.ralroren.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ralroren.ralroren.util.ULog;

public class ViewPagerIgnorePointerIndexOutRange extends ViewPager {
    public ViewPagerIgnorePointerIndexOutRange(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    public ViewPagerIgnorePointerIndexOutRange(Context context) {
        super(context);
    }

    /**
     * On either caught exception the event is reported as unhandled by returning false; any other
     * exception type still propagates to the caller.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        }
        catch(IllegalArgumentException e) {
            ULog.e("ViewPagerIgnorePointerIndexOutRange","~~~~~~~~~~~~~~~~~~~~~~IllegalArgumentException~~~~~~~~~~~~~~~~~");
        }
        catch (ArrayIndexOutOfBoundsException e) {
            ULog.e("ViewPagerIgnorePointerIndexOutRange","~~~~~~~~~~~~~~~~~~~~~~ArrayIndexOutOfBoundsException~~~~~~~~~~~~~~~~~");
        }
        return false;
    }
}

/*
 * A view group that swallows touches: onInterceptTouchEvent returns true so children never receive
 * events, and the empty onLayout leaves any children unpositioned.
 */
package br.com.renlano.homelockapp.classes;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class CustomViewGroup extends ViewGroup {
    public CustomViewGroup(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercept every touch event
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Do nothing
    }
}

/*
 * Covers the screen edges with overlay windows that absorb touches, one CustomViewGroup strip per
 * edge, all held by one lazily created instance. blockAll adds a top strip as tall as the status
 * bar, plus left, right and bottom strips. Each blockX adds its strip only while its WindowManager
 * field is null, and each removeX takes the strip away and clears both fields so it can be added
 * again. All four block methods reuse one LayoutParams object and overwrite gravity, width and
 * height before their own addView. removeAll runs the four removals on the UI thread of the stored
 * Activity.
 */
package br.com.renlano.homelockapp.classes;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import br.com.renlano.homelockapp.utils.KtCompatibilityVersion;

public class SecurityViewerBar {

    /**
     * The single instance, created by the first getInstance call and kept from then on.
     */
    private static SecurityViewerBar instance;
    /**
     * Each WindowManager field also marks whether its edge has a strip: block methods add only
     * while it is null, and remove methods clear it together with the view.
     */
    private WindowManager vwManageTop;
    private WindowManager vwManageLeft;
    private WindowManager vwManageRight;
    private WindowManager vwManageBottom;
    private final WindowManager.LayoutParams localLayoutParams;
    /**
     * Views added for each edge; a remove method acts only when both the view and its
     * WindowManager are set.
     */
    private CustomViewGroup viewHackBlockTop;
    private CustomViewGroup viewHackBlockLeft;
    private CustomViewGroup viewHackBlockRight;
    private CustomViewGroup viewHackBlockBottom;

    /**
     * The context from the first getInstance call, which later calls with another context do not
     * replace. It creates the strip views, and removeAll needs it to be an Activity.
     */
    private Context context;

    @SuppressWarnings("deprecation")
    private SecurityViewerBar(Context context) {
        this.context = context;

        // Shared by all four block methods. Only type, flags and format are fixed here, and each
        // edge sets the rest.
        localLayoutParams = new WindowManager.LayoutParams();

        // From Android O the TYPE_APPLICATION_OVERLAY type is used; the other branch uses
        // TYPE_SYSTEM_ERROR.
        if (KtCompatibilityVersion.INSTANCE.isBiggerOrEqual(Build.VERSION_CODES.O)) {
            localLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        // The strips take no key focus, and touches outside a strip go to the windows behind it.
        // Positions are measured against the whole screen, so a TOP strip can sit over the status
        // bar.
        localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        // A transparent pixel format lets the strips show what is under them while still catching
        // the touches that land on them.
        localLayoutParams.format = PixelFormat.TRANSPARENT;
    }

    /**
     * synchronized so that two threads cannot both see a null instance and build two.
     */
    public static synchronized SecurityViewerBar getInstance(Context context) {

        if (instance == null) {
            instance = new SecurityViewerBar(context);
        }

        return instance;
    }

    public void blockAll() {
        // When this check against Build.VERSION_CODES.O is true, no strip is added and blockAll
        // returns with nothing changed.
        if(KtCompatibilityVersion.INSTANCE.isBigger(Build.VERSION_CODES.O)){
            return;
        }

        // The top strip takes a height in pixels, while the other three take dp. For example, left
        // 0 dp gives a width of 0 px, and right 5 dp at density 2 gives 10 px.
        blockTop(getMarginTop());
        blockLeft(0);
        blockRight(5);
        blockBottom(0);
    }

    private int getMarginTop() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension; the height then stays 0
        // and blockTop adds a strip of zero height.
        int resourceIdStatusBar = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceIdStatusBar > 0) {
            result = context.getResources().getDimensionPixelSize(resourceIdStatusBar);
        }
        Log.i("HOME_LOCK_APP", "ALTURA DA BARRA DE STATUS: " + result);
        return result;
    }

    /**
     * Adds the view only while vwManageTop is null, so repeat calls never resize an existing
     * strip. Any exception is logged, not rethrown, and leaves vwManageTop null, so a later call
     * tries again and removeTop has nothing to remove.
     */
    public void blockTop(int alturaEmPixels) {

        try {
            if (this.vwManageTop == null) {
                this.vwManageTop = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                this.localLayoutParams.gravity = Gravity.TOP;
                this.localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                this.localLayoutParams.height = alturaEmPixels;

                this.viewHackBlockTop = new CustomViewGroup(context);
                // Returning true consumes every touch on the strip, so the gesture never reaches
                // what lies beneath.
                this.viewHackBlockTop.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                // addView reads the shared params with the TOP gravity, full width and given
                // height set just above; a later block call overwrites them before its own
                // addView.
                this.vwManageTop.addView(this.viewHackBlockTop, this.localLayoutParams);
            }

        } catch (Exception e) {
            Log.e("HOME_LOCK_APP", e.getMessage(), e);
            this.vwManageTop = null;
        }
    }

    public void blockLeft(int larguraDp) {
        try {
            if (this.vwManageLeft == null) {
                this.vwManageLeft = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                this.localLayoutParams.gravity = Gravity.LEFT;
                // dp are converted with density and the result is truncated. For example, 5
                // dp at 2.625 gives 13.125, which becomes 13 px.
                this.localLayoutParams.width = (int) (larguraDp * context.getResources().getDisplayMetrics().density);
                this.localLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

                this.viewHackBlockLeft = new CustomViewGroup(context);
                this.viewHackBlockLeft.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                this.vwManageLeft.addView(this.viewHackBlockLeft, this.localLayoutParams);
            }

        } catch (Exception e) {
            Log.e("HOME_LOCK_APP", e.getMessage(), e);
            this.vwManageLeft = null;
        }
    }

    public void blockRight(int larguraDp) {
        try {
            if (this.vwManageRight == null) {
                this.vwManageRight = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                // Same steps as blockLeft but with RIGHT gravity; for example, 5 dp at density 3
                // gives 15 px.
                this.localLayoutParams.gravity = Gravity.RIGHT;
                this.localLayoutParams.width = (int) (larguraDp * context.getResources().getDisplayMetrics().density);
                this.localLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

                this.viewHackBlockRight = new CustomViewGroup(context);
                this.viewHackBlockRight.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                this.vwManageRight.addView(this.viewHackBlockRight, this.localLayoutParams);
            }

        } catch (Exception e) {
            Log.e("HOME_LOCK_APP", e.getMessage(), e);
            this.vwManageRight = null;
        }
    }

    public void blockBottom(int alturaDp) {
        try {
            if (this.vwManageBottom == null) {
                this.vwManageBottom = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                this.localLayoutParams.gravity = Gravity.BOTTOM;
                this.localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                // The dp height is converted with density and truncated; for example, 10 dp at 1.5
                // gives 15 px.
                this.localLayoutParams.height = (int) (alturaDp * context.getResources().getDisplayMetrics().density);

                this.viewHackBlockBottom = new CustomViewGroup(context);
                this.viewHackBlockBottom.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                this.vwManageBottom.addView(this.viewHackBlockBottom, this.localLayoutParams);
            }

        } catch (Exception e) {
            Log.e("HOME_LOCK_APP", e.getMessage(), e);
            this.vwManageBottom = null;
        }
    }

    public void removeTop() {
        if (vwManageTop != null && viewHackBlockTop != null) {
            // removeViewImmediate takes the view out at once. Clearing both fields afterwards lets
            // a later blockTop add a new strip.
            vwManageTop.removeViewImmediate(viewHackBlockTop);
            viewHackBlockTop = null;
            vwManageTop = null;
        }
    }

    public void removeLeft() {
        if (vwManageLeft != null && viewHackBlockLeft != null) {
            vwManageLeft.removeViewImmediate(viewHackBlockLeft);
            viewHackBlockLeft = null;
            vwManageLeft = null;
        }
    }

    public void removeRight() {
        if (vwManageRight != null && viewHackBlockRight != null) {
            vwManageRight.removeViewImmediate(viewHackBlockRight);
            viewHackBlockRight = null;
            vwManageRight = null;
        }
    }

    public void removeBottom() {
        if (vwManageBottom != null && viewHackBlockBottom != null) {
            vwManageBottom.removeViewImmediate(viewHackBlockBottom);
            viewHackBlockBottom = null;
            vwManageBottom = null;
        }
    }

    public void removeAll() {

        try {

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each remove method skips an edge whose fields are null, so edges that were
                    // never blocked are passed over.
                    removeTop();
                    removeLeft();
                    removeRight();
                    removeBottom();
                }
            });
        } catch (ClassCastException e) {
            Log.e("HOME_LOCK_APP", e.getMessage(), e);
        }
    }
}

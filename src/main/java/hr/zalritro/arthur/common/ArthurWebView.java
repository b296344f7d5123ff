/*
 * Shows a web view on the activity tracked for one display, inside a full-screen RelativeLayout
 * that ActivityTracker adds. Each public method except status() first calls init(), which builds
 * the view and layout again when none exists or the tracked context has changed, and then acts on
 * the current view. A global layout listener shrinks the layout when the visible frame loses more
 * than a quarter of the root height, such as when a keyboard opens.
 */
package hr.zalritro.arthur.common;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class ArthurWebView {

    ArthurWebViewCore mWebView;
    Animation mFadeIn = new AlphaAnimation(0.0f, 1.0f);
    Animation mFadeOut = new AlphaAnimation(1.0f, 0.0f);
    private final long mDisplayId;
    private int usableHeightPrevious;
    /**
     * A weak reference, so this object does not keep the activity alive; a collected activity
     * reads as null in init() and forces a rebuild.
     */
    private WeakReference<Context> mApp;
    private RelativeLayout mLayout;

    public ArthurWebView(final long displayId) {
        mDisplayId = displayId;
        mApp = new WeakReference<>(ActivityTracker.getContext(mDisplayId));
        init();
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mLayout.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }


    private void init() {

        Context ctx = ActivityTracker.getContext(mDisplayId);

        if (mWebView == null || mApp.get() != ctx) {
            mFadeIn.setDuration(500);
            mFadeOut.setDuration(500);
            mApp = new WeakReference<>(ctx);

            mWebView = new ArthurWebViewCore(ctx, mDisplayId);
            mWebView.setVisibility(View.GONE);
            mWebView.setFocusableInTouchMode(true);


            mLayout = new RelativeLayout(mApp.get());
            // The web view starts at zero size; show() later gives it its bounds.
            mLayout.addView(mWebView, new RelativeLayout.LayoutParams(0, 0));
            mLayout.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);

            ActivityTracker.addView(mDisplayId, mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

    }

    /**
     * Runs on every global layout but acts only when the visible height has changed. For example,
     * with a root of 2000 and a visible height of 1200, the difference of 800 is more than 500, so
     * the layout gets 1200; with a visible height of 1950, the difference is 50, so it gets the
     * full 2000.
     */
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();

        ViewGroup.LayoutParams frameLayoutParams = mLayout.getLayoutParams();

        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mLayout.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mLayout.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    public void hide() {
        init();

        if (mWebView != null) {
            mFadeOut.setAnimationListener(new HideAnimationListener(this));
            mWebView.startAnimation(mFadeOut);
        }
    }

    public void load(String url, long displayId) {
        init();

        if (mWebView == null) return;

        mWebView.setDisplayId(displayId);
        // Clears any base left over from a loadHtml call.
        mWebView.setBaseUrl(null);

        mWebView.loadUrl(url);
    }

    public void loadHtml(String html, String base, long displayId) {
        init();

        if (mWebView == null) return;

        mWebView.setDisplayId(displayId);
        mWebView.setBaseUrl(base);

        mWebView.loadDataWithBaseURL(base, html, "text/html", null, null);
    }

    public void setCookie(final String url, final String cookie) {
        CookieManager.getInstance().setCookie(url, cookie);
    }

    public void show(int x1, int y1, int x2, int y2) {
        init();

        if (mWebView != null) {
            // Zero forces the next layout pass to recompute the height.
            usableHeightPrevious = 0;
            // The x values are ordered, so show(300, 10, 100, 400) gives bounds of 100, 10, 300,
            // 400.
            mWebView.setBounds(Math.min(x1, x2), y1, Math.max(x1, x2), y2);
            mWebView.startAnimation(mFadeIn);
            mWebView.requestFocus();
        }

    }

    public int status() {
        // Skips init(), so it reads whichever core view exists at the time.
        return mWebView.status;
    }
}

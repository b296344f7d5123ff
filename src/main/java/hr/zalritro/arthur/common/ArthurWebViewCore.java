/*
 * A WebView whose own client records the load state of the current page in status and logs load
 * errors with the display id. setBounds turns left, top, right and bottom into RelativeLayout size
 * and margins. Within this class, the client's callbacks are the only writers of status.
 */
package hr.zalritro.arthur.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/**
 * The web view that ArthurWebView places in its layout. status follows the page load: 0 until
 * the page finishes, then 1, or -1 when the page failed to load.
 */
@SuppressLint("ViewConstructor")
public class ArthurWebViewCore extends WebView {
    /**
     * Volatile so a thread polling for the load result sees the client's latest write.
     */
    volatile int status = 0;
    private long mDisplayId;
    private String mBaseUrl;

    public ArthurWebViewCore(Context context, long displayId) {
        super(context);
        mDisplayId = displayId;

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new load starts from 0 again, so the outcome of an earlier page, including
                // -1, is not carried over.
                status = 0;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A failed page finishes too; its error stays.
                if (status == 0) status = 1;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AppLog.error(ArthurWebViewCore.this, "Display " + mDisplayId + ": " + failingUrl + " " + description);
                status = -1;
            }
        });
    }

    public void setDisplayId(long displayId) {
        mDisplayId = displayId;
    }

    /**
     * The base URL of the HTML shown last, or null for a page loaded by its own URL.
     */
    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    /**
     * Lays the view out at these bounds in its RelativeLayout and makes it visible.
     */
    public void setBounds(int left, int top, int right, int bottom) {
        // Example: setBounds(10, 20, 110, 220) gives a 100 by 200 view placed 10 from the left and
        // 20 from the top.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(right - left, bottom - top);
        params.leftMargin = left;
        params.topMargin = top;
        setLayoutParams(params);
        // Undoes the GONE that HideAnimationListener sets after a fade-out.
        setVisibility(VISIBLE);
    }
}

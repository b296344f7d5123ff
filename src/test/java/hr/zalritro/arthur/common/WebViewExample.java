/*
 * Runs the example end to end: it resumes an activity and builds an ArthurWebView on that
 * activity's display id. It then has the shadow engine report success for every page, loads and
 * shows a small HTML page, and prints the view's visibility and status. Nothing is asserted, so
 * the test fails only if something throws.
 */
package hr.zalritro.arthur.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: the app started from its manifest, a plain activity, and a small HTML page shown
 * in an ArthurWebView on that activity's display.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewExample {
    @Test
    public void showsHtmlPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long display = activity.getWindowManager().getDefaultDisplay().getDisplayId();

        ArthurWebView webView = new ArthurWebView(display);
        // The host's part: the device's web engine finishes each page it is given.
        shadowOf(webView.mWebView).performSuccessfulPageLoadClientCallbacks();

        // The callbacks were armed before this call, so this first load already reports success.
        webView.loadHtml("<h1>Hello from ArthurWebView</h1>", "file:///android_asset/", display);
        webView.show(20, 40, 620, 440);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("ArthurWebView on display " + display + ": "
                + (webView.mWebView.getVisibility() == View.VISIBLE ? "visible" : "hidden")
                + ", status " + webView.status());
    }
}

/*
 * Tests ArthurWebView against Robolectric's shadow WebView. A view built for display 0 puts a
 * hidden ArthurWebViewCore into a layout added to the current activity's content view, and the
 * tests reach it through the mWebView and mFadeIn fields. Page status is checked by driving the
 * installed WebViewClient by hand. show and hide are checked through layout params, visibility and
 * animation while the main looper is advanced. The other tests cover rebuilding on a newer
 * activity and the height rule while the keyboard shows.
 */
package hr.zalritro.arthur.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ArthurWebViewTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume, and the web view built
        // afterwards is expected to attach to it for display 0.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The layout is the core's parent, and its own parent is expected to be the activity's content
     * view.
     */
    private static ViewGroup layoutOf(ArthurWebView webView) {
        return (ViewGroup) webView.mWebView.getParent();
    }

    private static ViewGroup contentOf(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void loadsShowsAndHidesAPage() {
        ArthurWebView webView = new ArthurWebView(0);
        assertSame(contentOf(activity), layoutOf(webView).getParent());
        assertEquals(View.GONE, webView.mWebView.getVisibility());

        ShadowWebView engine = shadowOf(webView.mWebView);
        webView.loadHtml("<p>hi</p>", "file:///base/", 0);
        assertEquals("<p>hi</p>", engine.getLastLoadDataWithBaseURL().data);
        assertEquals("file:///base/", engine.getLastLoadDataWithBaseURL().baseUrl);
        webView.load("https://example.org/", 0);
        assertEquals("https://example.org/", engine.getLastLoadedUrl());

        // status follows the client's callbacks: 0 while a page loads, 1 when it finishes cleanly,
        // and -1 when an error arrived before that page finished.
        WebViewClient client = engine.getWebViewClient();
        client.onPageStarted(webView.mWebView, "https://example.org/", null);
        assertEquals(0, webView.status());
        client.onPageFinished(webView.mWebView, "https://example.org/");
        assertEquals(1, webView.status());
        client.onPageStarted(webView.mWebView, "https://example.org/x", null);
        client.onReceivedError(webView.mWebView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "https://example.org/x");
        client.onPageFinished(webView.mWebView, "https://example.org/x");
        assertEquals(-1, webView.status());

        // The expected margins equal the third and second arguments, and the expected height of
        // 190 is the fourth argument less the second (200 - 10).
        webView.show(300, 10, 100, 200);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.mWebView.getLayoutParams();
        assertEquals(View.VISIBLE, webView.mWebView.getVisibility());
        assertEquals(100, params.leftMargin);
        assertEquals(10, params.topMargin);
        assertEquals(200, params.width);
        assertEquals(190, params.height);
        // show is expected to start the mFadeIn animation on the core.
        assertSame(webView.mFadeIn, webView.mWebView.getAnimation());

        // The hidden state is checked only after another second of main-looper time, so hide need
        // not set GONE at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        webView.hide();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, webView.mWebView.getVisibility());

        // setCookie is expected to write to the shared CookieManager, so the value can be read
        // back for the same address.
        webView.setCookie("https://example.org/", "a=1");
        assertTrue(CookieManager.getInstance().getCookie("https://example.org/").contains("a=1"));
    }

    @Test
    public void rebuildsOnTheDisplaysNewActivity() {
        // The newer activity is built after the view, and load is expected to replace mWebView and
        // attach the layout to the newer activity's content view.
        ArthurWebView webView = new ArthurWebView(0);
        ArthurWebViewCore first = webView.mWebView;

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        webView.load("https://example.org/", 0);

        assertNotSame(first, webView.mWebView);
        assertSame(contentOf(next), layoutOf(webView).getParent());
    }

    @Test
    public void shrinksToTheVisibleHeightWhileTheKeyboardShows() {
        // After show and an idle, the layout is expected to span the full height of the root view.
        ArthurWebView webView = new ArthurWebView(0);
        webView.show(0, 0, 100, 100);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup layout = layoutOf(webView);
        int fullHeight = layout.getRootView().getHeight();
        assertEquals(fullHeight, layout.getLayoutParams().height);

        // The keyboard takes 40% of the window.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(fullHeight * 3 / 5);
        // The global layout is dispatched by hand, and the layout is then expected to take the
        // display's new height of 60%.
        layout.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(fullHeight * 3 / 5, layout.getLayoutParams().height);

        // A small change, such as a suggestion bar, is not the keyboard.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(fullHeight * 9 / 10);
        // A 10% drop keeps the full height, while the 40% drop above did not.
        layout.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(fullHeight, layout.getLayoutParams().height);
    }
}

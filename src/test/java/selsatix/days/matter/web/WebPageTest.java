/*
 * Tests the in-app web page screen, from the channel call that opens it down to its web view's
 * clients. Each test opens a page over the webview channel and builds a WebViewActivity from the
 * started intent. It then calls the page's BaseWebView and its clients directly, and reads loads,
 * back and reload calls from Robolectric's shadow of the wrapped system WebView.
 */
package selsatix.days.matter.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebViewProvider;
import android.widget.TextView;

import com.selsatix.daycount.R;
import com.tencent.smtt.export.external.interfaces.JsResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import selsatix.days.matter.MainActivity;
import selsatix.days.matter.web.dsbridge.BaseWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private static final String URL = "https://pages.invalid/detail";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the page as the Dart side does, and starts the screen that it asked for. */
    private WebViewActivity open(Map<String, String> arguments) {
        // The channel must reply 0 and start a WebViewActivity, which is built from that intent so
        // the arguments arrive as its extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, main.getFlutterView().invokeMethod("flutter_method_channel_native_webview", "openWebView", arguments));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
    }

    private static BaseWebView web(Activity activity) {
        return activity.findViewById(R.id.web);
    }

    /**
     * Assumes getView returns a system android.webkit.WebView, whose shadow records loads and
     * navigation; any other view fails the cast.
     */
    private static ShadowWebView system(Activity activity) {
        return shadowOf((android.webkit.WebView) web(activity).getView());
    }

    @Test
    public void openWebViewShowsThePageWithItsTitle() {
        WebViewActivity activity = open(Map.of("url", URL, "title", "详情"));
        assertEquals("详情", ((TextView) activity.findViewById(R.id.titleTv)).getText().toString());
        // Without postData the page is loaded by URL.
        assertEquals(URL, system(activity).getLastLoadedUrl());
    }

    @Test
    public void postDataIsSentByPost() {
        WebViewActivity activity = open(Map.of("url", URL, "postData", "a=1", "title", ""));
        // With postData nothing is loaded by URL, so the shadow has no last loaded URL.
        assertNull(system(activity).getLastLoadedUrl());
        List<Object[]> posts = new ArrayList<>();
        // WebView hands postUrl to its private provider, so a recording proxy put in place of
        // mProvider captures the URL and body the activity posts.
        ReflectionHelpers.setField(web(activity).getView(), "mProvider", Proxy.newProxyInstance(
                WebViewProvider.class.getClassLoader(), new Class<?>[]{WebViewProvider.class}, (proxy, method, args) -> {
                    if (method.getName().equals("postUrl")) {
                        posts.add(args);
                    }
                    Class<?> type = method.getReturnType();
                    // Other provider calls get a harmless value: for a primitive type, the default
                    // held by a fresh one-element array, such as 0 for int or false for boolean;
                    // otherwise null.
                    return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                }));
        // Loads again now that the proxy records the post.
        activity.loadContent();
        assertEquals(URL, posts.get(0)[0]);
        assertArrayEquals("a=1".getBytes(), (byte[]) posts.get(0)[1]);
    }

    @Test
    public void backGoesBackInHistoryThenCloses() {
        WebViewActivity activity = open(Map.of("url", URL));
        // With history, the back button steps back once and the screen stays open.
        system(activity).setCanGoBack(true);
        activity.findViewById(R.id.backView).performClick();
        assertEquals(1, system(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        system(activity).setCanGoBack(false);
        // Without history, the hardware back key closes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedLoadShowsTheErrorViewWhichReloads() {
        WebViewActivity activity = open(Map.of("url", URL));
        BaseWebView web = web(activity);
        // The failure is reported straight to the client; the error layout then sits inside the
        // web view, and clicking it reloads once.
        web.getWebViewClient().onReceivedError(web, -2, "unreachable", URL);
        assertNotNull(web.findViewById(R.id.common_web_error_layout));
        web.findViewById(R.id.common_web_error_layout).performClick();
        assertEquals(1, system(activity).getReloadInvocations());
    }

    @Test
    public void linksOpenTheDialerOrAnotherAppAndWebLinksStay() {
        WebViewActivity activity = open(Map.of("url", URL));
        BaseWebView web = web(activity);
        // A tel: link is taken over and sent to the dialer; a link in another non-web scheme goes
        // out as an ACTION_VIEW intent for it.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business"));
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("weixin://dl/business", other.getDataString());

        // http and https links return false, so the web view loads them itself and nothing starts.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, "https://pages.invalid/next"));
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, "http://pages.invalid/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theFileChooserIsAlwaysAnsweredWithThePickedPictureOrNull() {
        WebViewActivity activity = open(Map.of("url", URL));
        BaseWebView web = web(activity);
        // answers::add stands in for the page's callback and records every value sent back, null
        // included.
        List<Uri[]> answers = new ArrayList<>();
        Uri picture = Uri.parse("content://media/external/images/1");

        assertTrue(web.getWebChromeClient().onShowFileChooser(web, answers::add, null));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));

        web.getWebChromeClient().onShowFileChooser(web, answers::add, null);
        // Both a cancelled pick and an OK result carrying no data answer null instead of leaving
        // the page waiting.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        web.getWebChromeClient().onShowFileChooser(web, answers::add, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());

        // Three answers for three choosers show that each call is answered exactly once.
        assertEquals(3, answers.size());
        assertArrayEquals(new Uri[]{picture}, answers.get(0));
        assertNull(answers.get(1));
        assertNull(answers.get(2));
    }

    @Test
    public void aScriptAlertShowsAsAToast() {
        WebViewActivity activity = open(Map.of("url", URL));
        BaseWebView web = web(activity);
        boolean[] confirmed = new boolean[1];
        // onJsAlert returns true, shows the message as a toast and confirms the result so the
        // page's script is not left waiting.
        assertTrue(web.getWebChromeClient().onJsAlert(web, URL, "已保存", new JsResult() {
            @Override
            public void cancel() {
            }

            @Override
            public void confirm() {
                confirmed[0] = true;
            }
        }));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertTrue(confirmed[0]);
    }
}

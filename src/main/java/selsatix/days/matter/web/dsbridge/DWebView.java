package selsatix.days.matter.web.dsbridge;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The web view that exposes the app's script objects to the page.
 */
public class DWebView extends WebView {
    private static final String DEFAULT_NAMESPACE = "_dsbridge";

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Exposes object to the page's script under namespace, or under a default name when it is
     * null.
     */
    public void addJavascriptObject(Object object, String namespace) {
        addJavascriptInterface(object, namespace == null ? DEFAULT_NAMESPACE : namespace);
    }
}

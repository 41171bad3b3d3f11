package selsatix.days.matter.web.dsbridge;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public interface WebViewActivityListener {
    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback,
                              WebChromeClient.FileChooserParams fileChooserParams);

    default void onReceivedTitle(String title) {
    }

    default void onPageFinished() {
    }
}

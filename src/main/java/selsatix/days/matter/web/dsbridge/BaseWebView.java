/*
 * Sets up a bridged web view with JavaScript on, a marked user agent, a thin progress bar along
 * the top and an error page that reloads when tapped. The chrome client drives the progress bar
 * and turns alerts into toasts. It passes titles and file-chooser requests to an optional activity
 * listener. The view client keeps load state in shared fields: hasLoadError is cleared when a page
 * starts, set on an error and read when the page finishes, and needClearHistory is used up on the
 * next history update. The view client also opens dial or external-app intents for URLs that are
 * not web URLs.
 */
package selsatix.days.matter.web.dsbridge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.selsatix.daycount.R;

import selsatix.days.matter.web.NoDoubleClickListener;

public class BaseWebView extends DWebView {

  private ProgressBar progressBar;
  private Context context;
  private boolean hasLoadError = false;
  private WebSettings settings;
  /**
   * Nothing in this class changes it. If it were false, URLs that are not tel or http(s) would be
   * swallowed, because handleUrlScheme still returns true without starting anything.
   */
  private boolean openExternalApp = true;
  private View errorView;
  private boolean needClearHistory = false;
  private WebViewActivityListener activityListener;

  public BaseWebView(Context context) {
    this(context, null);
  }

  public BaseWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initWebView();
  }

  private void initErrorView() {
    errorView = LayoutInflater.from(context)
        .inflate(R.layout.common_web_error_layout, null);
    errorView.setOnClickListener(new NoDoubleClickListener(new NoDoubleClickListener.OnNoDoubleClickListener() {
      @Override
      public void onNoDoubleClick(View v) {
        reload();
      }
    }));
  }

  private void initProgressBar() {
    progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
    // AbsoluteLayout params with x=0 and y=0, full width and 8 px height pin the bar across the
    // top edge of the content.
    progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8, 0, 0));
    Drawable drawable = context.getResources().getDrawable(R.drawable.common_progress_bar_states);
    progressBar.setProgressDrawable(drawable);
    // Matches the 0–100 range that onProgressChanged reports.
    progressBar.setMax(100);
    addView(progressBar);
  }

  private void showErrorView() {
    if (errorView != null) {
      // This guard stops the view being added twice when several errors arrive in one load. It
      // works only if the root of the inflated layout carries this id.
      if (findViewById(R.id.common_web_error_layout) == null) {
        // addView throws if the child already has a parent, so the view is first detached from any
        // earlier one.
        if (errorView.getParent() != null) {
          ViewGroup parent = (ViewGroup) errorView.getParent();
          parent.removeView(errorView);
        }
        addView(errorView);
        errorView.setBackgroundColor(Color.WHITE);
        // The view was inflated without a root, so it has layout params only after addView. That
        // is why it is sized here, in place, after adding it.
        ViewGroup.LayoutParams params = errorView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
      }
    }
  }

  public void initWebView() {
    settings = getSettings();
    String ua = settings.getUserAgentString();
    // Gives a user agent such as "<default>;_android{"version":"1"}_android".
    settings.setUserAgentString(ua + ";_android" + "{\"version\":\"" + 1 + "\"}" + "_android");
    // Keeps page text at 100% whatever the system font scale is.
    settings.setTextZoom(100);
    settings.setJavaScriptEnabled(true);
    DWebView.setWebContentsDebuggingEnabled(false);

    setWebViewClient(new WebClient());
    setWebChromeClient(new ChromeClient());

    // Registers an object that has no members, with a null namespace.
    addJavascriptObject(new JavascriptBridge(), null);

    initProgressBar();
    initErrorView();
  }

  public class JavascriptBridge {

  }

  public class ChromeClient extends WebChromeClient {

    @Override
    public boolean onShowFileChooser(WebView webView,
        ValueCallback<Uri[]> valueCallback,
        FileChooserParams fileChooserParams) {
      // With no listener, false reports the request as unhandled, and valueCallback is never
      // called here.
      if (activityListener != null) {
        return activityListener.onShowFileChooser(webView, valueCallback, fileChooserParams);
      }
      return false;
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
      return super.onJsPrompt(webView, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
      return super.onJsConfirm(webView, url, message, result);
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
      super.onProgressChanged(webView, newProgress);
      // At 95 or above the bar hides before onPageFinished. For example, 40 shows 40%, while 96
      // hides it. Any value below 95 shows the bar again, so a new load brings it back.
      if (newProgress >= 95) {
        progressBar.setProgress(newProgress);
        progressBar.setVisibility(View.GONE);
      } else {
        if (progressBar.getVisibility() == View.GONE)
          progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(newProgress);
      }
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
      // The page's alert is confirmed at once with no dialog. Returning true tells the engine it
      // was handled.
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
      result.confirm();
      return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      if (activityListener != null) {
        activityListener.onReceivedTitle(title);
      }
    }
  }

  private class WebClient extends WebViewClient {

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
      // Cleared in onPageStarted and read in onPageFinished. The error view therefore stays after a failed load
      // ends and is removed only after a load without errors.
      hasLoadError = true;
      showErrorView();
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
      super.doUpdateVisitedHistory(webView, url, isReload);
      // The flag is reset first, so each call to setNeedClearHistory(true) clears history only
      // once, on the first update after it.
      if (needClearHistory) {
        needClearHistory = false;
        clearHistory();
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      hasLoadError = false;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
      super.onPageFinished(webView, url);
      // Hidden here as well, for loads that end without reaching 95.
      if (progressBar.getVisibility() != View.GONE) {
        progressBar.setVisibility(View.GONE);
      }
      if (activityListener != null) {
        activityListener.onPageFinished();
      }
      if (!hasLoadError && errorView != null) {
        removeView(errorView);
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
      // Returning true stops the web view from loading the URL itself. Returning false lets it
      // load.
      return handleUrlScheme(webView, url);
    }

    public Boolean handleUrlScheme(WebView webView, String url) {
      Uri uri = Uri.parse(url);
      // For example, "tel:123" opens the dialer with the number filled in and does not place the
      // call. This branch is outside the try, so an exception from startActivity is not caught
      // here.
      if (url.startsWith("tel:")) {
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        context.startActivity(intent);
        return true;
      } else {
        try {
          // Web URLs stay in the view. Any other scheme, such as "mailto:x", is handed to an
          // ACTION_VIEW intent.
          if (url.startsWith("http:") || url.startsWith("https:")) {
            return false;
          } else if (openExternalApp) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
          }
          return true;
        } catch (Exception e) {
          // Any exception from starting the activity, such as no app for the scheme, falls back to
          // the superclass's shouldOverrideUrlLoading.
          e.printStackTrace();
          return super.shouldOverrideUrlLoading(webView, url);
        }
      }
    }
  }

  /** 清除历史记录，在 doUpdateVisitedHistory 中执行
   */
  public void setNeedClearHistory(boolean clearHistory) {
    this.needClearHistory = clearHistory;
  }

  /**
   * The listener may be null, and every use of it checks for null first. It receives titles,
   * file-chooser requests and page-finished events.
   */
  public void setWebviewActivityListener(WebViewActivityListener listener) {
    this.activityListener = listener;
  }
}

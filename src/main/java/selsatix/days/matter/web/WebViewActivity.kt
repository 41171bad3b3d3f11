/*
 * Shows a web page in a WebView under a title bar, opened through start with a URL, optional POST
 * body and title passed as intent extras. onCreate styles the status bar, inflates the layout,
 * binds the views and then loads the content, so views exist before loadContent uses them. When
 * the page asks for a file, its callback is stored, the system image picker is launched, and
 * onActivityResult answers the stored callback once and clears it. The back key and the back view
 * both step back through web history and close the screen only when there is none.
 */
package selsatix.days.matter.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.selsatix.daycount.R
import selsatix.days.matter.utils.ImmersionUtils
import selsatix.days.matter.web.dsbridge.BaseWebView
import selsatix.days.matter.web.dsbridge.WebViewActivityListener

class WebViewActivity : AppCompatActivity(), NoDoubleClickListener.OnNoDoubleClickListener {
    companion object {
        /**
         * The extra keys written here must match the ones loadContent reads; a null or empty url
         * opens the screen with nothing loaded.
         */
        fun start(context: Context, url: String?, postData: String?, pageTitle: String?) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("URL", url)
            intent.putExtra("POST_DATA", postData)
            intent.putExtra("TITLE", pageTitle)
            context.startActivity(intent)
        }
    }

    private var immersionBar: ImmersionBar? = null
    private lateinit var web: BaseWebView
    private lateinit var backView: ImageView
    private lateinit var titleTv: TextView
    /**
     * Tags the picker launch so onActivityResult can tell its result apart from others.
     */
    private val requestCode = 1
    private var filePathCallback: ValueCallback<Uri>? = null
    /**
     * Holds the page's pending chooser callback from onShowFileChooser until the picker returns.
     */
    private var filePathCallbacks: ValueCallback<Array<Uri>>? = null

    /**
     * Dark status bar icons are requested, and where ImmersionUtils reports them unsupported the
     * bar alpha is lowered to 0.5.
     */
    private fun initImmersionBar(): ImmersionBar? {
        immersionBar!!.statusBarDarkFont(true)
        if (!ImmersionUtils.isDarkFontSupported()) {
            immersionBar!!.statusBarAlpha(0.5f)
        }
        return immersionBar
    }

    private fun beforeSetContentView() {
        immersionBar = ImmersionBar.with(this)
        if (immersionBar != null) {
            // Runs before setContentView because onCreate calls this method first.
            initImmersionBar()?.init()
        }
    }

    fun getLayoutId(): Int = R.layout.common_web_layout

    private fun bindViews() {
        web = findViewById(R.id.web)
        backView = findViewById(R.id.backView)
        titleTv = findViewById(R.id.titleTv)
    }

    fun loadContent() {
        val url = intent?.getStringExtra("URL")
        val postData = intent?.getStringExtra("POST_DATA")
        val title = intent?.getStringExtra("TITLE")
        if (!url.isNullOrEmpty()) {
            // A non-empty postData is sent as a POST body encoded with toByteArray's UTF-8
            // default; otherwise a plain GET load is done.
            if (!postData.isNullOrEmpty()) {
                web.postUrl(url, postData.toByteArray())
            } else {
                web.loadUrl(url)
            }
        }
        web.setWebviewActivityListener(object : WebViewActivityListener {
            override fun onShowFileChooser(
                webView: WebView?,
                valueCallback: com.tencent.smtt.sdk.ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                filePathCallbacks = valueCallback
                startImagePicker()
                // Returning true tells the web view that this code will answer valueCallback
                // itself.
                return true
            }
        })
        backView.setOnClickListener(NoDoubleClickListener(this))
        // A null title leaves the layout's own text in titleTv.
        title?.apply {
            titleTv.text = title
        }
    }

    private fun startImagePicker() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results for any other request code are ignored here.
        if (requestCode == this.requestCode) {
            // 如果没有设置回调，直接返回
            if (filePathCallback == null && filePathCallbacks == null) return

            // 如果没有选择结果，传递 null
            if (resultCode != Activity.RESULT_OK) {
                // On cancel or failure each pending callback receives null and is cleared, so none
                // is answered twice.
                filePathCallback?.let {
                    it.onReceiveValue(null)
                    filePathCallback = null
                }
                filePathCallbacks?.let {
                    it.onReceiveValue(null)
                    filePathCallbacks = null
                }
            }

            // 正常情况下从intent中来读取
            if (resultCode == Activity.RESULT_OK) {
                // The picked content Uri, or null when the picker returned no intent or no data.
                val result = data?.data
                filePathCallback?.let { callback ->
                    callback.onReceiveValue(result)
                    filePathCallback = null
                }
                filePathCallbacks?.let { callback ->
                    // A successful result with no data still answers the page, with null.
                    callback.onReceiveValue(result?.let { arrayOf(it) })
                    filePathCallbacks = null
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        beforeSetContentView()
        setContentView(getLayoutId())
        bindViews()
        loadContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Child views are removed before the WebView is destroyed.
        web.removeAllViews()
        web.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is always consumed, so the default finish only happens through
        // goBackOrFinish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun goBackOrFinish() {
        if (web.canGoBack()) {
            web.goBack()
        } else {
            finish()
        }
    }

    override fun onNoDoubleClick(view: View?) {
        // Only clicks from backView are acted on; other view ids fall through with no effect.
        when (view?.id) {
            R.id.backView -> {
                goBackOrFinish()
            }
        }
    }
}

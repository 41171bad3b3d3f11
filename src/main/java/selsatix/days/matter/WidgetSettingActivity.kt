/*
 * Lets the user pick a theme and an opacity for one home-screen widget, named by the widget id in
 * the launching intent. onCreate sets the layout, then loadIntentExtras reads the id, the widget
 * kind and the stored values, and calls bindViews to wire the views and draw the starting state.
 * Theme and seekbar changes only update fields and the preview. Nothing is saved until the save
 * icon is tapped, which also refreshes widgets and closes the screen.
 */
package selsatix.days.matter

import android.app.Dialog
import android.appwidget.AppWidgetManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.selsatix.daycount.R
import selsatix.days.matter.desktop.WidgetUtils
import selsatix.days.matter.settings.PreferenceKeys.WidgetKeys.widgetProgressKey
import selsatix.days.matter.settings.PreferenceKeys.WidgetKeys.widgetThemeTypeKey
import selsatix.days.matter.settings.ThemeType
import selsatix.days.matter.settings.WidgetMode
import selsatix.days.matter.theme.ThemeDialog
import selsatix.days.matter.utils.PreferenceReader

class WidgetSettingActivity : AppCompatActivity(), ThemeDialog.ThemeChangeListener {

    private var widgetId: Int? = null

    // 主题
    private var themeName: String = ThemeType.dark.name

    /**
     * Opacity percent; 100 is used when nothing is stored and gives a fully opaque preview.
     */
    private var progress = 100

    /**
     * Stays Single when the WidgetType extra is missing or matches neither name.
     */
    private var widgetType: WidgetMode = WidgetMode.Single

    private lateinit var themeItemLayout: RelativeLayout

    // 进度条
    private lateinit var seekBar: SeekBar
    private lateinit var progressTv: TextView

    // 预览窗口
    private lateinit var previewIv: ImageView

    private lateinit var themeNameTv: TextView

    private lateinit var saveIv: ImageView

    private fun setThemeNameText(themeName: String) {

        // Only dark and white have labels; any other name returns early and leaves the label as it
        // was.
        val name = when (themeName) {
            ThemeType.dark.name -> {
                "黑夜"
            }
            ThemeType.white.name -> {
                "白色"
            }
            else -> {
                return
            }
        }

        themeNameTv.text = name
    }

    private fun loadIntentExtras() {
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        val type = intent.getStringExtra("WidgetType")
        if (!type.isNullOrEmpty()) {
            if (type == WidgetMode.Single.name) {
                widgetType = WidgetMode.Single
            } else if (type == WidgetMode.List.name) {
                widgetType = WidgetMode.List
            }
        }
        // Finishing here returns before bindViews, so the lateinit views are never touched when
        // there is no widget id.
        if (widgetId == -1) {
            finish()
            return
        }

        // Keys are the widget id as text followed by the key, e.g. widget 42 reads "42" plus
        // widgetThemeTypeKey, so each widget keeps its own settings; the casts expect stored
        // values of the same type as the defaults.
        themeName = PreferenceReader.getValue(this, widgetId.toString() + widgetThemeTypeKey, ThemeType.dark.name) as String
        progress = PreferenceReader.getValue(this, widgetId.toString() + widgetProgressKey, 100) as Int

        bindViews()
    }

    private fun bindViews() {

        seekBar = findViewById(R.id.seekbar)
        previewIv = findViewById(R.id.preview_iv)
        themeItemLayout = findViewById(R.id.theme_item_rl)
        progressTv = findViewById(R.id.progress_tv)
        saveIv = findViewById(R.id.save_iv)
        themeNameTv = findViewById(R.id.theme_name_tv)

        themeItemLayout.setOnClickListener {
            showThemeDialog()
        }

        // The stored value is applied before the listener is attached, so this does not trigger
        // onProgressChanged; refreshProgress is called at the end instead.
        seekBar.progress = progress
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, newProgress: Int, fromUser: Boolean) {
                progress = newProgress
                refreshProgress()
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
            }
        })

        // The only place settings are written; leaving any other way discards the changes.
        saveIv.setOnClickListener {
            PreferenceReader.put(this, widgetId.toString() + widgetThemeTypeKey, themeName)
            PreferenceReader.put(this, widgetId.toString() + widgetProgressKey, progress)

            WidgetUtils.refreshWidgets(this)

            finish()
        }

        setThemeNameText(themeName)
        updatePreviewImage()
        refreshProgress()
    }

    private fun refreshProgress() {
        progressTv.text = progress.toString() + "%"
        // Percent to alpha, e.g. 40 gives 0.4f.
        previewIv.alpha = 1.0f * progress / 100f
    }

    private fun updatePreviewImage() {

        // A theme matching neither dark nor white leaves resId at 0 and the current image
        // unchanged.
        var resId = 0
        if (themeName == ThemeType.dark.name) {
            resId = if (widgetType == WidgetMode.Single) {
                R.mipmap.icon_single_widget_preview
            } else {
                R.mipmap.icon_list_widget_preview
            }
        } else if (themeName == ThemeType.white.name) {
            resId = if (widgetType == WidgetMode.List) {
                R.mipmap.icon_list_widget_white_preview
            } else {
                R.mipmap.icon_single_widget_white_preview
            }
        }
        if (resId != 0) {
            previewIv.setImageResource(resId)
        }
    }

    private fun showThemeDialog() {

        var dialog: Dialog? = null
        // Any other stored name shows no dialog; the activity is the listener, so a choice returns
        // through onThemeChanged.
        if (themeName == ThemeType.dark.name) {
            dialog = ThemeDialog(this, ThemeType.dark, this)

        } else if (themeName == ThemeType.white.name) {
            dialog = ThemeDialog(this, ThemeType.white, this)
        }
        dialog?.show()

    }

    override fun onThemeChanged(theme: ThemeType) {
        themeName = theme.name
        setThemeNameText(themeName)
        updatePreviewImage()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before loadIntentExtras, since bindViews looks the views up in
        // it.
        setContentView(R.layout.activity_widget_setting_layout)
        loadIntentExtras()
    }
}

/*
 * Dialog offering dark and white theme radio buttons. It checks the button that matches the theme
 * passed in and reports each new choice to a listener. onCreate sizes the window to 93% of the
 * screen width before the superclass runs. setupViews then removes the title, clears the window
 * background, inflates the layout, preselects a button and attaches the change listener. The
 * current choice lives in selectedTheme, which starts as the constructor's value and is replaced
 * on each check change.
 */
package selsatix.days.matter.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDialog;

import com.selsatix.daycount.R;

import selsatix.days.matter.settings.ThemeType;
import selsatix.days.matter.utils.DateFormatter;

public final class ThemeDialog extends AppCompatDialog {
    private RadioButton whiteRadio, darkRadio;
    private ThemeType selectedTheme;
    private RadioGroup themeGroup;

    private ThemeChangeListener listener;

    public ThemeDialog(Context context, ThemeType type,
                       ThemeChangeListener listener) {
        // Always uses the AppCompat light dialog style, whichever ThemeType is selected.
        super(context, R.style.Theme_AppCompat_Light_Dialog);
        selectedTheme = type;
        this.listener = listener;
    }

    private void setupViews(Context context) {
        // A window feature has to be requested before setContentView, or the platform throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        if (this.getWindow() != null) {
            // A transparent window background, so only the layout's own background shows.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Tapping outside or pressing back closes the dialog without calling the listener.
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        this.setContentView(R.layout.widget_theme_dialog);
        this.whiteRadio = findViewById(R.id.white_rb);
        this.darkRadio = findViewById(R.id.dark_rb);
        // Preselection happens before the change listener is attached, so it does not report to
        // the listener.
        if (selectedTheme != null) {
            switch (selectedTheme) {
                case white:
                    if (whiteRadio != null) {
                        whiteRadio.setChecked(true);
                    }
                    break;
                case dark:
                    if (darkRadio != null) {
                        darkRadio.setChecked(true);
                    }
                    break;
            }
        }
        themeGroup = findViewById(R.id.mRadioGroup);
        if (themeGroup != null) {
            themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(RadioGroup group, int checkedId) {
                    // An id matching neither button leaves selectedTheme unchanged, and the
                    // listener still receives that previous value.
                    switch (checkedId) {
                        case R.id.dark_rb:
                            selectedTheme = ThemeType.dark;
                            break;
                        case R.id.white_rb:
                            selectedTheme = ThemeType.white;
                    }
                    if (selectedTheme != null && listener != null) {
                        listener.onThemeChanged(selectedTheme);
                    }
                }
            });
        }
    }

    public interface ThemeChangeListener {
        void onThemeChanged(ThemeType type);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // A window is required. This check throws only when assertions are enabled.
        assert getWindow() != null : "Assertion failed";
        Window window = this.getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        // Example: a screen width of 1080 px reported by DateFormatter.getScreenWidth gives
        // 1004.4, which is truncated to 1004 px.
        param.width = (int) (DateFormatter.getScreenWidth(this.getContext()) * 0.93D);
        window.setAttributes(param);
        super.onCreate(bundle);
        // Views are set up after super.onCreate, using the already sized window.
        setupViews(this.getContext());
    }
}

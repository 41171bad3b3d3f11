package selsatix.days.matter.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDialog;

import com.selsatix.daycount.R;

import kotlin._Assertions;

import selsatix.days.matter.settings.ThemeType;
import selsatix.days.matter.utils.DateFormatter;

/**
 * The dialog is sized in onCreate to 93% of the screen width, and its radio buttons report theme
 * changes to a listener.
 */
public final class ThemeDialog extends AppCompatDialog {
    private RadioButton whiteRadio, darkRadio;
    private ThemeType selectedTheme;
    private RadioGroup themeGroup;

    private ThemeChangeListener listener;

    public ThemeDialog(Context context, ThemeType type,
                       ThemeChangeListener listener) {
        super(context, R.style.Theme_AppCompat_Light_Dialog);
        selectedTheme = type;
        this.listener = listener;
    }

    private void setupViews(Context context) {
        // no title bar
        supportRequestWindowFeature(1);
        if (this.getWindow() != null) {
            // Colour 0 is fully transparent, so only the layout's own background shows.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        this.setContentView(R.layout.widget_theme_dialog);
        this.whiteRadio = (RadioButton) findViewById(R.id.white_rb);
        this.darkRadio = (RadioButton) findViewById(R.id.dark_rb);
        // The buttons are checked before the group listener is attached, so the initial selection
        // never calls onThemeChanged.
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
        themeGroup = (RadioGroup) findViewById(R.id.mRadioGroup);
        if (themeGroup != null) {
            themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(RadioGroup group, int checkedId) {
                    // An unknown id keeps the previous theme, and the listener is still called
                    // with it.
                    switch (checkedId) {
                        case R.id.dark_rb:
                            setSelectedTheme(ThemeDialog.this, ThemeType.dark);
                            break;
                        case R.id.white_rb:
                            setSelectedTheme(ThemeDialog.this, ThemeType.white);
                    }
                    ThemeType type = getSelectedTheme(ThemeDialog.this);
                    if (type != null) {
                        ThemeChangeListener changeListener = getListener(ThemeDialog.this);
                        if (changeListener != null) {
                            changeListener.onThemeChanged(type);
                        }
                    }
                }
            });
        }
    }

    public interface ThemeChangeListener {
        void onThemeChanged(ThemeType type);
    }

    public static final void setSelectedTheme(ThemeDialog themeDialog, ThemeType selectedTheme) {
        themeDialog.selectedTheme = selectedTheme;
    }

    public static final ThemeType getSelectedTheme(ThemeDialog themeDialog) {
        return themeDialog.selectedTheme;
    }

    public static final ThemeChangeListener getListener(ThemeDialog themeDialog) {
        return themeDialog.listener;
    }


    @Override
    protected void onCreate(Bundle bundle) {
        boolean hasWindow = getWindow() != null;
        // A window is required. This check throws only when Kotlin assertions are enabled.
        if (_Assertions.ENABLED && !hasWindow) {
            throw new AssertionError("Assertion failed");
        }
        Window window = this.getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        // The width is set before super.onCreate. For example, a 1080 px wide screen gives (int)
        // 1004.4 = 1004 px.
        double width = (double) DateFormatter.getScreenWidth(this.getContext()) * 0.93D;
        param.width = (int) width;
        window = this.getWindow();
        window.setAttributes(param);
        super.onCreate(bundle);
        Context context = this.getContext();
        setupViews(context);
    }
}

package selsatix.days.matter.utils;

import com.gyf.immersionbar.ImmersionBar;

public final class ImmersionUtils {
    private ImmersionUtils() {
    }

    public static boolean isDarkFontSupported() {
        return ImmersionBar.isSupportStatusBarDarkFont();
    }
}

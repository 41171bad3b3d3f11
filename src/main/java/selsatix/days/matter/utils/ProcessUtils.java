package selsatix.days.matter.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class ProcessUtils {
    private ProcessUtils() {
    }

    /**
     * The main process is the one named after the package.
     */
    public static boolean isMainProcess(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return context.getPackageName().equals(process.processName);
                }
            }
        }
        return false;
    }
}

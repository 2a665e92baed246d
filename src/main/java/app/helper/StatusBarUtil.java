package app.helper;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Makes the status bar transparent with the screen drawn behind it; dark status-bar icons when
 * the flag is true (light pages), light icons otherwise. The other names are the same call.
 */
public abstract class StatusBarUtil {

    public static void setLightStatusBar(Window window, boolean darkIcons) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setStatusBarStyle(Window window, boolean darkIcons) {
        setLightStatusBar(window, darkIcons);
    }

    public static void setStatusBar(Window window, boolean darkIcons) {
        setLightStatusBar(window, darkIcons);
    }

    public static void setStatusBarMode(Window window, boolean darkIcons) {
        setLightStatusBar(window, darkIcons);
    }

    public static void setLightMode(Window window, boolean darkIcons) {
        setLightStatusBar(window, darkIcons);
    }

    public static void setStatusBarDark(Window window, boolean darkIcons) {
        setLightStatusBar(window, darkIcons);
    }

    public static void setStatusBarLight(Window window, boolean darkIcons) {
        setLightStatusBar(window, darkIcons);
    }

    public static void setImmersive(Window window, boolean darkIcons) {
        setLightStatusBar(window, darkIcons);
    }

    public static void setFitsSystemWindows(Window window, boolean darkIcons) {
        setLightStatusBar(window, darkIcons);
    }
}

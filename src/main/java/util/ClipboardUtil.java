/*
 * Small Android helpers: the installed app's version from PackageManager, mainland mobile-number
 * checks, hiding the soft keyboard and copying plain text. isValidPhone, copyToClipboard and copy
 * are aliases.
 */
package util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** App version, clipboard, keyboard and phone-number helpers. */
public class ClipboardUtil {

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // An unknown package or a missing version name gives an empty string rather than null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** An 11-digit mainland mobile number (1, then 3-9, then 9 digits). */
    public static boolean isPhoneNumber(String phone) {
        // matches needs the whole string to fit the pattern. 13800000000 passes, 12345678901 fails
        // on its second digit, and +8613800000000 fails on the prefix.
        return !TextUtils.isEmpty(phone) && phone.matches("1[3-9]\\d{9}");
    }

    public static boolean isValidPhone(String phone) {
        return isPhoneNumber(phone);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies a window token for the keyboard
        // call.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // Null text is copied as an empty clip.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    public static void copyToClipboard(Context context, String text) {
        copyText(context, text);
    }

    public static void copy(Context context, String text) {
        copyText(context, text);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // getVersionName and getVersionCode turn this null into their defaults.
            return null;
        }
    }
}

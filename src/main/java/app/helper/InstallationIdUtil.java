package app.helper;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.UUID;

/**
 * Class handling id's that are unique to the current installation.
 */
public abstract class InstallationIdUtil {
    private static final String INSTALLATION_ID_KEY = "installationId_v1";

    /**
     * Returns the id of this installation, creating and storing a random UUID
     * the first time it is requested.
     *
     * @return The id of this installation.
     */
    public static String getInstallationId(final Context context) {
        // Stored in the default MMKV instance, and an empty stored value counts as missing.
        // context is not used.
        MMKV sp = MMKV.defaultMMKV();
        String obj = sp.getString(INSTALLATION_ID_KEY, "");
        if (TextUtils.isEmpty(obj)) {
            obj = UUID.randomUUID().toString();
            sp.putString(INSTALLATION_ID_KEY, obj);
        }
        return obj;
    }

}

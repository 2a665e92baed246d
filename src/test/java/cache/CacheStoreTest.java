/*
 * Checks which stored values each of CacheStore's five clear methods drops and which it keeps.
 * Each case seeds the same six values into an emptied default SharedPreferences, runs one clear,
 * then compares a comma-joined snapshot in which a dash marks a value that is gone. Consent and
 * search history are expected to survive every clear.
 */
package cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

/** What logout and account deletion drop from the stored values, and what they keep. */
@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {

    @Test
    public void clearsDropWhatTheirNamesSayAndKeepTheRest() {
        assertEquals("-,-,-,-,consent,吃", after(CacheStore::clear));
        // The two login clears remove only the token. The two account clears below keep the token
        // and remove phone, name and type.
        assertEquals("-,138,小明,1,consent,吃", after(CacheStore::clearLoginStatus));
        assertEquals("-,138,小明,1,consent,吃", after(CacheStore::clearLoginData));
        assertEquals("tok,-,-,-,consent,吃", after(CacheStore::clearUserInfo));
        assertEquals("tok,-,-,-,consent,吃", after(CacheStore::clearAccountData));
    }

    /** token, phone, user name, user type, consent, search history after the clear. */
    private static String after(Consumer<SharedPreferences> clear) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Wiping first keeps values from an earlier call or test out of the snapshot.
        sp.edit().clear().commit();
        CacheStore.saveToken(sp, "tok");
        CacheStore.savePhone(sp, "138");
        CacheStore.saveUserName(sp, "小明");
        CacheStore.setUserType(sp, 1);
        CacheStore.setPrivacyAgreed(sp, true);
        CacheStore.saveSearchHistory(sp, "吃");
        clear.accept(sp);
        assertTrue(sp.contains(CacheStore.PRIVACY_AGREED));
        // The token shows a dash when getToken returns empty. Phone and name use a dash as the
        // read default, and user type shows a dash when its key is absent.
        return String.join(",", CacheStore.getToken(sp).isEmpty() ? "-" : CacheStore.getToken(sp),
                sp.getString(CacheStore.PHONE, "-"), sp.getString(CacheStore.USER_NAME, "-"),
                sp.contains(CacheStore.USER_TYPE) ? String.valueOf(sp.getInt(CacheStore.USER_TYPE, 0)) : "-",
                CacheStore.isPrivacyAgreed(sp) ? "consent" : "none", CacheStore.getSearchHistory(sp));
    }
}

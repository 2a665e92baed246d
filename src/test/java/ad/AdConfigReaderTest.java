/*
 * Checks AdConfigReader.read, as a visitor, against a config cached in preferences and against the
 * test server's live one. Each read passes CacheStore's cached copy as the fallback, and an
 * explicit TaskConfigBean argument wins over it.
 */
package ad;

import static org.junit.Assert.assertEquals;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.base.AppRepository;
import com.google.gson.JsonObject;
import com.library.net.bean.TaskConfigBean;

import org.junit.Test;

import cache.CacheStore;

/** The ad config is read from the copy fetched this run, else from the copy cached by an earlier run. */
public class AdConfigReaderTest extends AppTestBase {

    @Test
    public void readsTheLiveConfigElseTheCachedCopyElseOff() {
        visitor();
        // There is only a cached copy before any fetch, so pageSize comes from it.
        prefs().edit().putString(CacheStore.TASK_CONFIG, "{\"drama\":{\"pageSize\":\"5\"},\"reward\":{\"interval\":\"3\"}}").commit();
        assertEquals("5", read("drama", "pageSize"));

        AppRepository.getInstance().getTaskConfig(null, true);
        waitUntil(() -> AppRepository.getInstance().taskConfig != null);
        // The fetch replaces the values and also rewrites the cached copy, as the relaunch below
        // shows.
        assertEquals("20", read("drama", "pageSize"));
        assertEquals("30", read("reward", "interval"));

        AppRepository.InstanceHolder.instance = new AppRepository(); // the next launch, before any fetch
        assertEquals("20", read("drama", "pageSize"));
        assertEquals("1000", read("drama", "unlockAmount"));
        // An absent key and text that is not JSON both give -1.
        assertEquals("-1", read("drama", "missing"));
        assertEquals("-1", AdConfigReader.read(null, "drama", "pageSize", "not json"));

        TaskConfigBean given = new TaskConfigBean();
        JsonObject drama = new JsonObject();
        drama.addProperty("pageSize", "7");
        given.put("drama", drama);
        // The given bean says 7 and the cached copy says 20, and the given bean wins.
        assertEquals("7", AdConfigReader.read(given, "drama", "pageSize", CacheStore.getAdSwitchConfig(prefs())));
    }

    private String read(String section, String key) {
        return AdConfigReader.read(null, section, key, CacheStore.getAdSwitchConfig(prefs()));
    }
}

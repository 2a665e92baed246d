// Stand-in for the short-drama SDK entry point (com.bytedance.sdk.djx, not served here): start
// always counts as done; the factory builds the widgets and the service answers with the SDK's
// dramas, on the main thread. The SDK's dramas are the catalogue's SDK dramas (source "1" in the
// backend stand-in's seed, backend/catalog.json) under the ids the catalogue holds for them
// (thirdPlayId), with their names and episode counts; an id it does not hold is a placeholder.
package com.bytedance.sdk.djx;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DJXSdk {
    static final Map<Long, DJXDrama> LIBRARY = new LinkedHashMap<>();
    private static final Factory FACTORY = new Factory();
    private static final IDJXService SERVICE = (ids, callback) -> {
        List<DJXDrama> dramas = new ArrayList<>();
        for (Long id : ids) {
            dramas.add(drama(id));
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(dramas, new HashMap<>()));
    };

    static {
        try (InputStream in = DJXSdk.class.getResourceAsStream("/backend/catalog.json")) {
            JSONArray items = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if ("1".equals(item.optString("source"))) {
                    DJXDrama drama = new DJXDrama(item.getLong("thirdPlayId"));
                    drama.title = item.getString("name");
                    drama.total = item.getInt("episodes");
                    LIBRARY.put(drama.id, drama);
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private DJXSdk() {
    }

    static DJXDrama drama(long id) {
        DJXDrama drama = LIBRARY.get(id);
        return drama != null ? drama : new DJXDrama(id);
    }

    public static boolean isStartSuccess() {
        return true;
    }

    public static Factory factory() {
        return FACTORY;
    }

    public static IDJXService service() {
        return SERVICE;
    }

    public static final class Factory {
        private Factory() {
        }

        public IDJXWidget createDramaDetail(DJXWidgetDramaDetailParams params) {
            return DJXWidgetFragment.detail(params);
        }

        public IDJXWidget createDraw(DJXWidgetDrawParams params) {
            return DJXWidgetFragment.draw(params);
        }
    }
}

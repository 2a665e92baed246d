// Stand-in for the short-drama SDK entry point (com.bytedance.sdk.djx, not served here): start
// always counts as done; the factory builds placeholder widgets and the service answers with
// placeholder dramas, on the main thread.
package com.bytedance.sdk.djx;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DJXSdk {
    private static final Factory FACTORY = new Factory();
    private static final IDJXService SERVICE = (ids, callback) -> {
        List<DJXDrama> dramas = new ArrayList<>();
        for (Long id : ids) {
            dramas.add(new DJXDrama(id));
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(dramas, new HashMap<>()));
    };

    private DJXSdk() {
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

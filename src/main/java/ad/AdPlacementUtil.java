package ad;

import com.belrenix.ztdh.app.base.AppRepository;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.library.net.bean.PicParamsBean;
import com.library.net.bean.TaskIdsBack;

/**
 * Self-hosted picture-ad placements from the backend's picture ads (TaskIdsBack of ad/getPhotoAds),
 * laid out as {"<placement>": PicParamsBean}: the live copy first (the first argument when it is
 * those placements, else the one AppRepository fetched this run), else the cached JSON the caller
 * passes. Placements: "banner" (page banners) and "splash" (the splash image).
 */
public class AdPlacementUtil {
    public static final String BANNER_PLACEMENT_KEY = "banner";
    public static final String BANNER_TYPE = BANNER_PLACEMENT_KEY;
    public static final String BANNER_PLACEMENT = BANNER_PLACEMENT_KEY;
    public static final String placementKey = BANNER_PLACEMENT_KEY;
    public static final String KEY = BANNER_PLACEMENT_KEY;
    public static final String PLACEMENT_KEY = "splash";

    /** The placement, or null when neither copy has one with an ad. */
    public static PicParamsBean getPicParams(Object source, String key, String cachedJson) {
        TaskIdsBack live = source instanceof TaskIdsBack ? (TaskIdsBack) source : AppRepository.getInstance().photoAdsTaskIds;
        PicParamsBean params = toParams(AdConfigReader.find(AdConfigReader.toJson(live), key, null));
        return params != null ? params : toParams(AdConfigReader.find(AdConfigReader.parse(cachedJson), key, null));
    }

    public static PicParamsBean getPicAd(Object source, String key, String cachedJson) {
        return getPicParams(source, key, cachedJson);
    }

    public static PicParamsBean findPlacement(Object source, String key, String cachedJson) {
        return getPicParams(source, key, cachedJson);
    }

    public static PicParamsBean getPlacement(Object source, String key, String cachedJson) {
        return getPicParams(source, key, cachedJson);
    }

    public static PicParamsBean getSplashParams(Object source, String key, String cachedJson) {
        return getPicParams(source, key, cachedJson);
    }

    private static PicParamsBean toParams(JsonElement json) {
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        try {
            PicParamsBean params = new Gson().fromJson(json, PicParamsBean.class);
            return params.ad == null ? null : params;
        } catch (JsonParseException e) {
            return null;
        }
    }
}

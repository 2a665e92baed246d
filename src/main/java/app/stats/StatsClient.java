/*
 * Sends stats and init requests through HttpTransport, with a query string built from the cached
 * common params plus a device id and a timestamp. Each response goes through applyResponse, which
 * merges any returned session config into LocalStorage and saves the inner id;
 * endpoints.handleRetry is then called if the response asks for a retry. setEndpoints and
 * setParamsProvider must be called before the first request, because buildUrl, request and
 * getCommonParams dereference them.
 */
package app.stats;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StatsClient {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built client;
     * once an instance exists, the storage passed to later calls is ignored.
     */
    public static volatile StatsClient instance;

    public final LocalStorage storage;
    public final HttpTransport http;
    public final UrlEncoder encoder = new UrlEncoder();

    public EndpointProvider endpoints;
    public BaseParamsProvider paramsProvider;
    /**
     * Filled on the first getCommonParams call and never rebuilt, so a params provider set after
     * that has no effect.
     */
    public Map cachedParams;

    //单例模式
    public static StatsClient getInstance(LocalStorage storage) {
        if (instance == null) {
            synchronized (StatsClient.class) {
                if (instance == null) {
                    instance = new StatsClient(storage, new HttpTransport());
                }
            }
        }
        return instance;
    }

    public StatsClient(LocalStorage storage, HttpTransport http) {
        this.storage = storage;
        this.http = http;
    }

    public void setEndpoints(EndpointProvider provider) {
        this.endpoints = provider;
    }

    public void setParamsProvider(BaseParamsProvider provider) {
        this.paramsProvider = provider;
    }

    //发送数据包
    public ApiResponse sendEvents(String url) {
        // The url argument is sent as the request body with content headers; it is not used as the
        // address.
        String uri = buildUrl(endpoints.getStatsHost(), "/stats/events");
        return request(uri, url, true);
    }

    //初始化请求
    public ApiResponse init(Map params) {
        String uri = buildUrl(endpoints.getInitHost(), "/init");
        // init sends its params as a body without content headers; the base params still go in the
        // query string.
        return post(uri, encodeParams(params));
    }


    //不附加content头的请求
    public final ApiResponse post(String url, String body) {
        return request(url, body, false);
    }

    //发起网络请求
    public final ApiResponse request(String url, String body, boolean useContentType) {
        ApiResponse response = buildRequest(url, body, useContentType);

        // always apply session config
        applyResponse(response);

        // retry logic
        if (response.shouldRetry()) {
            // retry logic handler
            endpoints.handleRetry();
        }
        return response;
    }

    //根据网络请求的响应更新本地配置
    public final void applyResponse(ApiResponse response) {
        // Only a JsonApiResponse carries config; any other response leaves storage untouched.
        if (response instanceof JsonApiResponse) {
            JsonApiResponse jsonResp = (JsonApiResponse) response;
            String jsonStr = jsonResp.getConfigJson();
            if (!TextUtils.isEmpty(jsonStr)) {
                SessionConfig latestConfig = SessionConfig.fromJson(jsonStr);
                SessionConfig currentConfig = storage.getSessionConfig();
                if (!currentConfig.equals(latestConfig)) {
                    currentConfig.merge(latestConfig);//更新SessionConfig
                    storage.getConfigStore().save(currentConfig);//吧配置设置进去
                }
                // The inner id is read from the stored config after any merge, so an already
                // stored id is saved again on every JSON response that carries config.
                if (!TextUtils.isEmpty(currentConfig.getInnerId())) {
                    String newInnerId = currentConfig.getInnerId();
                    String appKey = SdkSettings.getInstance().getAppKey();
                    //将id保存到本地
                    DeviceIdProvider deviceIdProvider = storage.getDeviceIdProvider();
                    deviceIdProvider.saveId(appKey, newInnerId);
                }
            }
        }
    }

    //封装网络请求
    public final ApiResponse buildRequest(String url, String body, boolean useContentType) {
        Map params = buildBaseParams();//获取所有参数
        String encodedParams = encodeParams(params);//将参数封装到URI中

        Map headers = new HashMap();//准备header

        // An empty or null body sends a null payload; content headers are added only for a
        // non-empty body when useContentType is set.
        if (TextUtils.isEmpty(body)) {
            return http.send(url, encodedParams, null, headers);
        } else {
            byte[] buf = body.getBytes(Charsets.UTF_8);
            if (useContentType) {
                headers.put("content-type", "text/plain;charset=utf-8");
                headers.put("content-length", String.valueOf(buf.length));
            }
            return http.send(url, encodedParams, buf, headers);
        }
    }

    public final String buildUrl(String host, String path) {
        String appKey = SdkSettings.getInstance().getAppKey();
        String prefix = "https://" + host + "/api/v2_5/android/" + appKey;
        // A path without a leading '/' gets one inserted, so "events" and "/events" build the same
        // URL.
        if (!path.startsWith("/")) {
            return prefix + "/" + path;
        }
        return prefix + path;
    }

    //构建通用Param
    public final Map buildBaseParams() {
        // Copying the cached map keeps the per-request iI and ts out of cachedParams.
        Map p = new HashMap(getCommonParams());

        SessionConfig sessionIdManager = storage.getSessionConfig();
        DeviceIdProvider deviceIdProvider = storage.getDeviceIdProvider();
        String appKey = SdkSettings.getInstance().getAppKey();
        // The session config's inner id takes precedence; the device id provider is asked only
        // when that id is empty.
        String did = TextUtils.isEmpty(sessionIdManager.getInnerId()) ? deviceIdProvider.getId(appKey) : sessionIdManager.getInnerId();
        p.put("iI", did);

        long curTs = System.currentTimeMillis();
        p.put("ts", String.valueOf(curTs));

        return p;
    }

    /**
     * Synchronized so that concurrent first calls build the provider map only once.
     */
    public final synchronized Map getCommonParams() {
        if (this.cachedParams == null) {
            this.cachedParams = this.paramsProvider.buildParams();
        }
        return this.cachedParams;
    }

    /**
     * Produces key=value pairs joined by '&'. Entries are skipped if the key or value is null or
     * if the encoded key or value is empty. A List value repeats the key once per item, and values
     * of any other type are dropped. Pair order follows the map's iteration order.
     */
    public final String encodeParams(Map params) {
        if (params == null) {
            return "";
        }
        StringBuilder res = new StringBuilder();
        Iterator iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry e = (Map.Entry) iter.next();
            String k = (String) e.getKey();
            Object v = e.getValue();
            if (k != null && v != null) {
                // Encode all keys
                String paramKey = encoder.encodeKey(k);
                if (TextUtils.isEmpty(paramKey)) {
                    continue;
                }
                if (v instanceof String) {
                    // values could be a simple string
                    String paramValue = encoder.encodeValue((String) v);
                    if (TextUtils.isEmpty(paramValue)) {
                        continue;
                    }
                    res.append(paramKey).append("=").append(paramValue).append("&");
                } else if (v instanceof List) {
                    // or a list
                    for (String valItem : (List<String>) v) {
                        String paramValue = encoder.encodeValue(valItem);
                        if (TextUtils.isEmpty(paramValue)) {
                            continue;
                        }
                        res.append(paramKey).append("=").append(paramValue).append("&");
                    }
                }
            }
        }
        if (res.length() > 0) {
            // remove the trailing &
            res.setLength(res.length() - 1);
        }
        return res.toString();
    }


}

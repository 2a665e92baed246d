// Stand-in for the app's backend: the seeded catalogue (catalog.json), search, ranks, feeds,
// detail/playback, and per-user collects, likes and watch history of the in-memory test server.
package backend;

import static backend.BackendServer.blank;
import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.page;

import backend.Accounts.User;
import backend.BackendServer.ApiError;
import backend.BackendServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Catalog {
    /** One title of the catalogue, as seeded in catalog.json. */
    static final class Item {
        int id, episodes, hotNum, playNum, collectNum, praiseNum, shareNum, searchNum, sort, thirdPlayId;
        String typeId, source = "0", type, name, cover, desc, classify = "", area = "", year = "", filings = "",
                director = "", star = "", score = "0", publishTime = "", providerBookId, providerTypeId;
        boolean vipRequired;
        List<Map<String, Object>> labels = new ArrayList<>();
        Map<String, Object> fee;          // {freeEpisode, unlockOne, unlockAll} for paid episodes
        List<Map<String, Object>> players; // long-video sources {id, moviePlayerName}

        boolean vip() {
            return vipRequired || "4".equals(typeId) || "4".equals(providerTypeId)
                    || labels.stream().anyMatch(l -> "VIP".equals(l.get("flag")));
        }

        String kind() { // V video, N novel, C comic
            return typeId != null && typeId.startsWith("N") ? "N" : typeId != null && typeId.startsWith("C") ? "C" : "V";
        }

        boolean provider() {
            return "2".equals(source) || "3".equals(source);
        }
    }

    /** A user's watch position in one title. */
    static final class Hist {
        int index, playerId;
        String label;
        long time;
    }

    final BackendServer s;
    final JsonObject data;
    final List<Item> items;
    final Map<Integer, Item> byId = new HashMap<>();
    final Map<String, List<Integer>> snapshots = new HashMap<>();
    final List<Map<String, Object>> searchRecords = new ArrayList<>();

    Catalog(BackendServer s) {
        this.s = s;
        try (InputStream in = Catalog.class.getResourceAsStream("catalog.json")) {
            if (in == null) throw new IllegalStateException("backend/catalog.json is not on the class path");
            data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("{root}", s.root)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        items = BackendServer.GSON.fromJson(data.get("items"), new TypeToken<List<Item>>() { }.getType());
        for (Item it : items) byId.put(it.id, it);

        // ---- home, columns, banners, types
        s.on("v1/app/recommend/recommendList", false, r -> each(data.getAsJsonArray("recommend"), e -> {
            JsonObject c = e.getAsJsonObject();
            List<Object> subs = new ArrayList<>();
            for (Item it : column(c.get("id").getAsInt())) {
                if (subs.size() == 6) break;
                subs.add(obj("recommendSubId", subs.size() + 1, "id", String.valueOf(it.id), "name", it.name,
                        "cover", it.cover, "totalEpisode", it.episodes, "sort", subs.size() + 1, "typeId", it.typeId, "source", it.source));
            }
            return obj("id", c.get("id").getAsInt(), "title", Req.str(c, "title"), "desc", Req.str(c, "desc"),
                    "cover", Req.str(c, "cover"), "sort", c.get("sort").getAsInt(), "recommendSubList", subs);
        }));
        s.on("v1/app/recommend/recommendSubList", false, r -> page(backs(column(r.num("condition", 0)), r.user), r));
        s.on("v1/app/index/bannerPage", false, r -> data.get("banners"));
        s.on("v1/app/screen/screenType", false, r -> data.get("types"));
        s.on("v1/app/index/lastTimeRecord", false, r -> {
            User u = r.user;
            if (u == null) return null;
            return u.history.entrySet().stream().max(Comparator.comparingLong(e -> e.getValue().time)).map(e -> {
                Item it = byId.get(e.getKey());
                return obj("movieId", it.id, "typeId", it.typeId, "cover", it.cover, "name", it.name,
                        "watchEpisode", String.valueOf(e.getValue().index + 1), "totalEpisode", it.episodes);
            }).orElse(null);
        });
        s.on("v1/app/index/hotRankList", false, r -> {
            String typeId = Req.str(r.cond(), "typeId");
            return page(items.stream().filter(it -> blank(typeId) || typeId.equals(it.typeId))
                    .sorted(Comparator.comparingInt((Item it) -> it.hotNum + it.playNum).reversed())
                    .map(it -> obj("movieId", it.id, "typeId", it.typeId, "source", it.source, "name", it.name, "cover", it.cover,
                            "desc", it.desc, "area", it.area, "year", it.year, "type", it.type))
                    .collect(Collectors.toList()), r);
        });

        // ---- filter, search, ranks
        s.on("v1/app/screen/screenMovie", false, r -> {
            JsonObject c = r.cond();
            String typeId = Req.str(c, "typeId"), region = Req.str(c, "region"), year = Req.str(c, "year");
            boolean vip = c.has("includeVip") && c.get("includeVip").getAsBoolean();
            Stream<Item> st = items.stream().filter(it -> blank(typeId) || typeId.equals(it.typeId))
                    .filter(it -> vip || !it.vip() || !typeId.startsWith("S"))
                    .filter(it -> all(region) || region.equals(it.area))
                    .filter(it -> all(year) || year.equals(it.year))
                    .filter(it -> typeMatch(it, Req.str(c, "providerTypeId"), Req.str(c, "classify")));
            String order = Req.str(c, "sreecnTypeEnum");
            Comparator<Item> cmp = "POPULARITY".equals(order) ? Comparator.comparingInt(it -> it.playNum)
                    : "COLLECT".equals(order) ? Comparator.comparingInt(it -> it.collectNum)
                    : "HOT".equals(order) ? Comparator.comparingInt(it -> it.searchNum)
                    : Comparator.comparing(it -> it.publishTime);
            return page(backs(st.sorted(cmp.reversed()).collect(Collectors.toList()), r.user), r);
        });
        s.on("v1/app/search/hotSearch", false, r -> each(data.getAsJsonArray("hotSearch"), w -> obj("value", w.getAsString())));
        s.on("v1/app/search/tipSearch", false, r -> {
            String v = r.str("value") == null ? "" : r.str("value").trim();
            if (v.isEmpty()) return new ArrayList<>();
            return Stream.concat(items.stream().map(it -> it.name), each(data.getAsJsonArray("hotSearch"), JsonElement::getAsString).stream())
                    .filter(n -> n.contains(v)).distinct().limit(10).map(n -> obj("value", n)).collect(Collectors.toList());
        });
        s.on("v1/app/search/searchMovie", false, r -> {
            String typeId = Req.str(r.cond(), "typeId"), v = Req.str(r.cond(), "value");
            return page(backs(items.stream().filter(it -> !it.provider() && (blank(typeId) || typeId.equals(it.typeId)) && matches(it, v))
                    .collect(Collectors.toList()), r.user), r);
        });
        s.on("v1/app/search/provider/vod/search", false, r -> {
            String v = Req.str(r.cond(), "value"), f = Req.str(r.cond(), "categoryFilter");
            // The search tabs drop the "S" types, so this one covers all short dramas, the provider titles among them.
            return page(backs(items.stream().filter(it -> it.typeId != null && it.typeId.startsWith("S") && matches(it, v)
                    && (blank(f) || "vip".equals(f) == it.vip())).collect(Collectors.toList()), r.user), r);
        });
        s.on("v1/app/search/addSearchRecord", false, r -> {
            Item it = item(r.num("movieId", 0));
            it.searchNum++;
            searchRecords.add(obj("userId", r.user == null ? 0 : r.user.id, "movieId", it.id,
                    "movieName", r.str("movieName"), "typeId", r.str("typeId"), "time", s.now()));
            return true;
        });
        rank("hotSearchRank", it -> it.searchNum);
        rank("realHotRank", it -> it.hotNum + it.playNum);
        rank("wordMouthRank", it -> (int) (Double.parseDouble(it.score) * 10));
        rank("newDramaRank", it -> blank(it.publishTime) ? 0 : Integer.parseInt(it.publishTime.replace("-", "")));
        rank("dramaListRank", it -> -it.sort);

        // ---- provider feed and the "hongguo" feed
        s.on("v1/app/flow/provider/vod/list", false, r -> {
            String token = r.str("snapshotToken");
            List<Integer> ids = blank(token) ? null : snapshots.get(token);
            if (ids == null) {
                JsonObject c = r.cond();
                String f = r.str("categoryFilter"), p = Req.str(c, "providerTypeId");
                boolean vip = "vip".equals(f) || "4".equals(p);
                boolean includeVip = !c.has("includeVip") || c.get("includeVip").getAsBoolean();
                ids = items.stream().filter(Item::provider)
                        .filter(it -> vip ? it.vip() : "free".equals(f) ? !it.vip() : includeVip || !it.vip())
                        .filter(it -> vip || typeMatch(it, p, Req.str(c, "classify")))
                        .sorted(Comparator.comparingInt((Item it) -> it.hotNum).reversed())
                        .map(it -> it.id).collect(Collectors.toList());
                token = "snap" + (snapshots.size() + 1);
                snapshots.put(token, ids);
            }
            Map<String, Object> page = page(backs(ids.stream().map(byId::get).collect(Collectors.toList()), r.user), r);
            page.put("snapshotToken", token);
            return page;
        });
        s.on("v1/app/flow/provider/vod/detail", false, r -> back(provider(r.str("bookId")), r.user));
        s.on("v1/app/flow/hongguo/episodes", false, r -> {
            Item it = provider(r.str("bookId"));
            List<Object> eps = new ArrayList<>();
            for (int i = 0; i < it.episodes; i++) {
                eps.add(obj("title", "第" + (i + 1) + "集", "cover", it.cover, "videoId", it.providerBookId + "-" + (i + 1)));
            }
            return obj("total", it.episodes, "bookId", it.providerBookId, "records", eps);
        });
        s.on("v1/app/flow/hongguo/play", false, r -> {
            Item it = provider(r.str("bookId"));
            Hist h = r.user == null ? null : r.user.history.get(it.id);
            return redfruit(it, h == null ? 0 : h.index);
        });
        s.on("v1/app/flow/hongguo/parse", false, r -> {
            String v = r.str("videoId") == null ? "" : r.str("videoId");
            int dash = v.lastIndexOf('-');
            Item it = provider(dash < 0 ? v : v.substring(0, dash));
            try {
                int n = Integer.parseInt(v.substring(dash + 1));
                if (n < 1 || n > it.episodes) throw fail("剧集不存在");
                return redfruit(it, n - 1);
            } catch (NumberFormatException e) {
                throw fail("剧集不存在");
            }
        });

        // ---- detail and playback
        s.on("v1/app/play/movieDetails", false, this::detail);
        s.on("v1/app/play/movieDesc", false, r -> {
            Item it = item(r.num("id", 0));
            return obj("name", it.name, "introduce", it.desc, "classify", it.classify, "cover", it.cover, "filings", it.filings,
                    "area", it.area, "director", it.director, "score", it.score, "star", it.star,
                    "watch", String.valueOf(it.playNum), "year", it.year);
        });
        s.on("v1/app/play/guessLike", false, r -> {
            String typeId = r.str("typeId");
            return items.stream().filter(it -> !it.provider() && (blank(typeId) || typeId.equals(it.typeId)))
                    .sorted(Comparator.comparingInt((Item it) -> it.hotNum).reversed()).limit(6)
                    .map(it -> obj("movieId", String.valueOf(it.id), "typeId", it.typeId, "name", it.name, "cover", it.cover))
                    .collect(Collectors.toList());
        });
        s.on("v1/app/play/analysisMovieUrl", false, r -> {
            // Long-video sources hand out "vod:<playerId>:<movieId>:<episode>" codes; this resolves
            // one into the file the server serves.
            String[] p = String.valueOf(r.str("playerUrl")).split(":");
            Item it = p.length == 4 && p[0].equals("vod") && p[2].matches("\\d+") ? byId.get(Integer.parseInt(p[2])) : null;
            if (it == null || it.players == null || !p[1].equals(String.valueOf(r.num("playerId", -1)))
                    || it.players.stream().noneMatch(x -> p[1].equals(String.valueOf(((Number) x.get("id")).intValue())))
                    || !p[3].matches("\\d+") || Integer.parseInt(p[3]) < 1 || Integer.parseInt(p[3]) > it.episodes) {
                throw fail("播放地址解析失败");
            }
            return s.root + "com/media/" + it.id + "/" + p[3] + ".mp4";
        });

        // ---- likes, collects, history
        s.on("v1/app/play/totalPraise", false, r -> praiseInfo(item(r.num("movieId", 0)), r.num("episodeIndex", 0), r.user));
        s.on("v1/app/play/providerVod/totalPraise", false, r -> praiseInfo(provider(r.str("providerBookId")), 0, r.user));
        s.on("v1/app/play/praiseMovie", false, r -> praise(r.user(), item(r.num("id", 0)), r.num("episodeIndex", 0), r.num("action", 1)));
        s.on("v1/app/play/providerVod/praiseMovie", false, r -> praise(r.user(), provider(r.str("providerBookId")), 0, r.num("action", 1)));
        s.on("v1/app/play/collectMovie", false, r -> collect(r.user(), item(r.num("id", 0)), r.num("action", 1)));
        s.on("v1/app/play/providerVod/collectMovie", false, r -> collect(r.user(), provider(r.str("providerBookId")), r.num("action", 1)));
        s.on("v1/app/play/historyMovie", false, r -> {
            Item it = item(r.num("id", 0));
            int index = Math.max(0, Math.min(it.episodes - 1, labelIndex(r.str("episode"))));
            Hist h = watched(r.user(), it, index, "第" + (index + 1) + "集");
            if (r.num("playerId", 0) != 0) h.playerId = r.num("playerId", 0);
            int secs = Math.max(0, Math.min(r.num("watchDuration", 0), 6 * 3600));
            r.user.add("watch:" + it.kind() + ":" + s.today(), secs);
            r.user.add("watchItem:" + it.id + ":" + s.today(), secs);
            return null;
        });
        s.on("v1/app/play/providerVod/historyMovie", false, r -> {
            Item it = provider(r.str("providerBookId"));
            int index = Math.max(0, Math.min(it.episodes - 1, r.num("episodeIndex", 0)));
            watched(r.user(), it, index, blank(r.str("historyEpisode")) ? "第" + (index + 1) + "集" : r.str("historyEpisode"));
            return true;
        });
        s.on("v1/app/collect/page", false, r -> page(mine(r.user().collects, r.user), r));
        s.on("v1/app/history/page", false, r -> {
            User u = r.user();
            Map<Integer, Long> times = u.history.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().time));
            return page(mine(times, u), r);
        });
        s.on("v1/app/thumbsUp/page", false, r -> {
            Map<Integer, Long> times = new HashMap<>();
            r.user().praises.forEach((k, t) -> times.merge(Integer.parseInt(k.split(":")[0]), t, Math::max));
            return page(mine(times, r.user), r);
        });
        s.on("v1/app/collect/del", false, r -> {
            for (int id : ids(r)) if (r.user().collects.remove(id) != null) byId.get(id).collectNum--;
            return true;
        });
        s.on("v1/app/history/del", false, r -> {
            for (int id : ids(r)) r.user().history.remove(id);
            return true;
        });
        s.on("v1/app/thumbsUp/del", false, r -> {
            for (int id : ids(r)) {
                r.user().praises.keySet().removeIf(k -> {
                    boolean hit = k.startsWith(id + ":");
                    if (hit) byId.get(id).praiseNum--;
                    return hit;
                });
            }
            return true;
        });
    }

    // ---------------------------------------------------------------- lookups

    Item item(int id) {
        Item it = byId.get(id);
        if (it == null) throw fail("影片不存在");
        return it;
    }

    Item provider(String bookId) {
        return items.stream().filter(it -> it.providerBookId != null && it.providerBookId.equals(bookId)).findFirst()
                .orElseThrow(() -> fail("影片不存在"));
    }

    List<Item> column(int id) {
        for (JsonElement c : data.getAsJsonArray("recommend")) {
            if (c.getAsJsonObject().get("id").getAsInt() == id) {
                return each(c.getAsJsonObject().getAsJsonArray("items"), e -> byId.get(e.getAsInt()));
            }
        }
        throw fail("栏目不存在");
    }

    static <T> List<T> each(JsonArray a, Function<JsonElement, T> f) {
        List<T> out = new ArrayList<>();
        for (JsonElement e : a) out.add(f.apply(e));
        return out;
    }

    private static boolean all(String v) {
        return blank(v) || "全部".equals(v);
    }

    private static boolean matches(Item it, String v) {
        return blank(v) || it.name.contains(v.trim()) || it.desc.contains(v.trim()) || it.classify.contains(v.trim());
    }

    /**
     * Type filter of the feeds, ranks and the filter screen. providerTypeId may be a type code or
     * the id of a "类型" entry of the screen types (resolved to that entry's code); classify is a
     * type, region or year name. "全部" and blanks filter nothing.
     */
    boolean typeMatch(Item it, String providerTypeId, String classify) {
        if (!blank(providerTypeId)) {
            String code = providerTypeId.trim();
            for (JsonElement top : data.getAsJsonArray("types")) {
                for (JsonElement group : top.getAsJsonObject().getAsJsonArray("children")) {
                    if (code.equals(Req.str(group.getAsJsonObject(), "id"))) return true; // the whole group
                    for (JsonElement c : group.getAsJsonObject().getAsJsonArray("children")) {
                        if (code.equals(Req.str(c.getAsJsonObject(), "id"))) code = Req.str(c.getAsJsonObject(), "providerTypeId");
                    }
                }
            }
            code = code.startsWith("S") ? code.substring(1) : code;
            if (!code.isEmpty()) return code.equals(it.providerTypeId);
        }
        return all(classify) || it.classify.contains(classify) || classify.equals(it.area) || classify.equals(it.year);
    }

    private void rank(String name, Function<Item, Integer> metric) {
        s.on("v1/app/rank/" + name, false, r -> {
            JsonObject c = r.cond();
            boolean vip = c.has("includeVip") && c.get("includeVip").getAsBoolean();
            List<Item> list = items.stream().filter(it -> it.kind().equals("V") && (it.typeId == null || it.typeId.startsWith("S") || it.provider()))
                    .filter(it -> vip || !it.vip())
                    .filter(it -> typeMatch(it, Req.str(c, "providerTypeId"), Req.str(c, "classify")))
                    .sorted(Comparator.comparing(metric).reversed()).collect(Collectors.toList());
            List<Map<String, Object>> backs = backs(list, r.user);
            for (int i = 0; i < backs.size(); i++) {
                backs.get(i).put("rank", i + 1);
                backs.get(i).put("rankNum", Math.abs(metric.apply(list.get(i))));
            }
            return page(backs, r);
        });
    }

    private static int[] ids(Req r) {
        if (r.json == null || !r.json.isJsonArray()) throw fail("请选择要删除的内容");
        return BackendServer.GSON.fromJson(r.json, int[].class);
    }

    // ---------------------------------------------------------------- output shapes

    String url(Item it, int index, int playerId) {
        String n = String.valueOf(index + 1);
        if (it.kind().equals("N")) return s.root + "com/book/" + it.id + "/" + n + ".txt";
        if (it.kind().equals("C")) return s.root + "com/comic/" + it.id + "/" + n + ".epub";
        if (it.players != null && !it.players.isEmpty()) return "vod:" + playerId + ":" + it.id + ":" + n;
        return s.root + "com/media/" + it.id + "/" + n + ".mp4";
    }

    /** VideoBack of a title (list rows). */
    Map<String, Object> back(Item it, User u) {
        Map<String, Object> m = obj("id", it.id, "movieId", String.valueOf(it.id), "name", it.name, "cover", it.cover,
                "desc", it.desc, "classify", it.classify, "area", it.area, "year", it.year, "type", it.type,
                "typeId", it.typeId, "source", it.source, "providerBookId", it.providerBookId,
                "providerTypeId", it.providerTypeId, "totalEpisode", it.episodes, "filings", it.filings,
                "publishTime", it.publishTime, "hotNum", it.hotNum, "playNum", it.playNum, "playTotalNum", it.playNum,
                "collectNum", it.collectNum, "hotSreachNum", it.searchNum, "sort", it.sort, "vipRequired", it.vip(),
                "labelList", it.labels, "shortFee", fee(it));
        if ("3".equals(it.source)) {
            List<Object> eps = new ArrayList<>();
            for (int i = 0; i < it.episodes; i++) eps.add(obj("title", "第" + (i + 1) + "集", "url", url(it, i, 0)));
            m.put("providerEpisodes", eps);
        }
        if ("3".equals(it.source) || "0".equals(it.source) && it.kind().equals("V") && it.players == null) m.put("url", url(it, 0, 0));
        Hist h = u == null ? null : u.history.get(it.id);
        if (h != null) {
            m.put("historyEpisode", h.label);
            m.put("episodeIndex", h.index);
        }
        return m;
    }

    List<Map<String, Object>> backs(List<Item> list, User u) {
        return list.stream().map(it -> back(it, u)).collect(Collectors.toList());
    }

    private static Map<String, Object> fee(Item it) {
        if (it.fee == null) return null;
        Map<String, Object> m = new HashMap<>(it.fee);
        m.put("shortId", String.valueOf(it.id));
        return m;
    }

    private List<Map<String, Object>> mine(Map<Integer, Long> times, User u) {
        return backs(times.entrySet().stream().sorted(Map.Entry.<Integer, Long>comparingByValue().reversed())
                .map(e -> byId.get(e.getKey())).collect(Collectors.toList()), u);
    }

    private Map<String, Object> redfruit(Item it, int index) {
        return obj("total", it.episodes, "bookId", it.providerBookId, "videoId", it.providerBookId + "-" + (index + 1),
                "title", "第" + (index + 1) + "集", "url", url(it, index, 0));
    }

    /** Paid episodes are locked past the free ones unless the user is VIP or bought them. */
    boolean locked(Item it, User u, int index) {
        if (it.fee == null || index < ((Number) it.fee.get("freeEpisode")).intValue()) return false;
        return u == null || (u.vipUntil <= s.now() && !u.unlocked.contains(it.id + ":*") && !u.unlocked.contains(it.id + ":" + index));
    }

    private Object detail(Req r) {
        Item it = item(r.num("id", 0));
        User u = r.user;
        Hist h = u == null ? null : u.history.get(it.id);
        boolean explicit = !blank(r.str("episodeId")) || !blank(r.str("episodeIndex"));
        int cur = !blank(r.str("episodeId")) ? r.num("episodeId", 0) - it.id * 1000 - 1
                : !blank(r.str("episodeIndex")) ? r.num("episodeIndex", 0) : h == null ? 0 : h.index;
        if (cur < 0 || cur >= it.episodes) throw fail("剧集不存在");
        int player = 0;
        if (it.players != null && !it.players.isEmpty()) {
            List<Integer> ids = it.players.stream().map(p -> ((Number) p.get("id")).intValue()).collect(Collectors.toList());
            player = ids.contains(r.num("playerId", -1)) ? r.num("playerId", -1) : h != null && ids.contains(h.playerId) ? h.playerId : ids.get(0);
        }
        if (explicit && locked(it, u, cur)) throw new ApiError(1017, "该集未解锁，请购买后观看");
        List<Map<String, Object>> eps = new ArrayList<>();
        for (int i = 0; i < it.episodes; i++) {
            boolean lock = locked(it, u, i);
            eps.add(obj("id", it.id * 1000 + i + 1, "episode", String.valueOf(i + 1), "lock", lock, "url", lock ? "" : url(it, i, player)));
        }
        List<Object> players = it.players == null ? new ArrayList<>() : it.players.stream()
                .map(p -> obj("id", ((Number) p.get("id")).intValue(), "moviePlayerName", p.get("moviePlayerName"), "episodeTotal", it.episodes, "typeId", it.typeId))
                .collect(Collectors.toList());
        return obj("id", it.id, "source", "0".equals(it.source) ? 0 : Integer.parseInt(it.source), "thirdPlayId", it.thirdPlayId,
                "name", it.name, "cover", it.cover, "desc", it.desc, "classify", it.classify, "area", it.area, "year", it.year,
                "filings", it.filings, "typeId", it.typeId, "vipRequired", it.vip(), "labelRVO", it.labels, "shortFee", fee(it),
                "totalEpisode", it.episodes, "episodeIndex", cur, "url", eps.get(cur).get("url"), "currentEpisode", eps.get(cur),
                "previousEpisode", cur > 0 ? eps.get(cur - 1) : null, "nextEpisode", cur + 1 < eps.size() ? eps.get(cur + 1) : null,
                "episodeList", eps, "playerId", player, "moviePlayerList", players);
    }

    private static int labelIndex(String episode) {
        String digits = episode == null ? "" : episode.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits.length() > 6 ? digits.substring(0, 6) : digits) - 1;
    }

    private Hist watched(User u, Item it, int index, String label) {
        Hist h = u.history.computeIfAbsent(it.id, k -> new Hist());
        if (h.time == 0) it.playNum++;
        h.index = index;
        h.label = label;
        h.time = s.now();
        return h;
    }

    private Object praiseInfo(Item it, int episode, User u) {
        boolean collected = u != null && u.collects.containsKey(it.id);
        return obj("isPraise", u != null && u.praises.containsKey(it.id + ":" + episode), "isCollect", collected,
                "total", it.praiseNum, "collectNum", it.collectNum, "shareNum", it.shareNum);
    }

    private Object praise(User u, Item it, int episode, int action) {
        String key = it.id + ":" + episode;
        if (action == 1 && !u.praises.containsKey(key)) {
            u.praises.put(key, s.now());
            it.praiseNum++;
            if (u.claims.add("praised:" + s.today() + ":" + it.id)) u.add("praise:" + s.today(), 1);
        } else if (action != 1 && u.praises.remove(key) != null) {
            it.praiseNum--;
        }
        return true;
    }

    private Object collect(User u, Item it, int action) {
        if (action == 1 && !u.collects.containsKey(it.id)) {
            u.collects.put(it.id, s.now());
            it.collectNum++;
            if (u.claims.add("collected:" + it.id)) u.add("collect:" + s.today(), 1);
        } else if (action != 1 && u.collects.remove(it.id) != null) {
            it.collectNum--;
        }
        return true;
    }

    /** Drops a deleted account's likes and collects from the titles' totals. */
    void forget(User u) {
        u.collects.keySet().forEach(id -> byId.get(id).collectNum--);
        u.praises.keySet().forEach(k -> byId.get(Integer.parseInt(k.split(":")[0])).praiseNum--);
        u.collects.clear();
        u.praises.clear();
    }
}

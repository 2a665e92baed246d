// Stand-in for the app's backend: welfare tasks and coins, VIP plans and orders, episode purchases,
// withdrawals, Alipay binding, invites and ad reports of the in-memory test server.
package backend;

import static backend.BackendServer.blank;
import static backend.BackendServer.fail;
import static backend.BackendServer.fen;
import static backend.BackendServer.obj;
import static backend.BackendServer.page;
import static backend.BackendServer.yuan;

import backend.Accounts.User;
import backend.BackendServer.Req;
import backend.Catalog.Item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

final class Money {
    static final int[] SIGN = {10, 20, 30, 40, 50, 60, 70}, WEEK = {20, 20, 30, 30, 40, 40, 80};
    static final int SIGN_BONUS = 100, WEEK_MINUTES = 30, AD_INTERVAL = 30, BOX_FIRST = 60, BOX_GAP = 600, BOX_DAILY = 10;
    static final int[][] WATCH = {{5, 50}, {10, 80}, {20, 100}, {30, 150}, {60, 200}}; // {minutes, coins}
    static final int[][] ADS = {{1, 50}, {2, 100}, {3, 150}, {4, 200}};                 // {ads watched, coins}: each ad the next tier
    static final int[][] MEALS = {{6, 9, 50}, {11, 14, 80}, {17, 20, 80}, {21, 24, 50}};  // {from, to, coins}
    static final int[] BOX = {30, 50, 80};
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Map<String, String> NAMES = Map.ofEntries(Map.entry("SIGN", "签到"), Map.entry("SIGN_BONUS", "连续签到"),
            Map.entry("EAT", "按时吃饭"), Map.entry("WATCH_V", "看短剧"), Map.entry("WATCH_N", "看小说"), Map.entry("WATCH_C", "看漫画"),
            Map.entry("AD", "看视频"), Map.entry("WEEK", "每周福利"), Map.entry("HOT", "热门短剧"), Map.entry("THUMBS_UP_EPISODE", "点赞剧集"),
            Map.entry("COLLECT_EPISODE", "收藏新剧"), Map.entry("SHARE_EPISODE", "分享新剧"), Map.entry("PERSONAL", "完善资料")); // award keys

    static final class Order {
        String no, kind, payType, title;
        int userId, planId, itemId, index;
        boolean all, paid;
        long amountFen, created;
    }

    final BackendServer s;
    final List<Order> orders = new ArrayList<>();
    final List<Map<String, Object>> withdrawals = new ArrayList<>(); // {userId, at, amountFen, status, remark}
    final Map<String, Integer> adReports = new HashMap<>();
    final List<Map<String, Object>> funds = new ArrayList<>(); // every change {userId, type 1 coins/2 cash fen, amount, name, at; invite rewards: level, from}

    Money(BackendServer s) {
        this.s = s;
        // ---- welfare
        s.on("v1/app/welfare/list", false, r -> {
            User u = r.user();
            List<Object> list = new ArrayList<>();
            list.add(bean("NEW_USER", u.claims.contains("NEW_USER"), obj("rewardCash", "1.00")));
            if (ChronoUnit.DAYS.between(created(u), s.today()) < 7) {
                list.add(bean("NEW_USER_SEVEN", u.claims.contains("SEVEN:" + s.today()), obj("rewardCash", "0.30", "taskNum", 2001)));
            }
            list.add(sign(u));
            list.add(week(u));
            list.add(ads(u));
            list.add(watch(u, "WATCH_SHORT_COIN", "V"));
            list.add(meals(u));
            list.add(daily(u, "THUMBS_UP_EPISODE", "praise", 3, 50));
            list.add(daily(u, "COLLECT_EPISODE", "collect", 2, 50));
            list.add(daily(u, "SHARE_EPISODE", "share", 2, 80));
            list.add(bean("PERSONAL_DATA", u.claims.contains("PERSONAL"), obj("rewardCoin", 100)));
            list.add(watch(u, "LISTEN", "N"));
            list.add(watch(u, "WATCH_COMIC", "C"));
            list.add(hot(u));
            return list;
        });
        s.on("v1/app/welfare/watchShortCoin", false, r -> watch(r.user(), "WATCH_SHORT_COIN", "V"));
        s.on("v1/app/welfare/watchNovelCoin", false, r -> watch(r.user(), "LISTEN", "N"));
        s.on("v1/app/welfare/watchComicCoin", false, r -> watch(r.user(), "WATCH_COMIC", "C"));
        s.on("v1/app/welfare/hotShort", false, r -> hot(r.user()));
        s.on("v1/app/welfare/sign", false, r -> {
            User u = r.account();
            int day = signDay(u);
            if (!award(u, "SIGN:" + s.today(), SIGN[day])) throw fail("今日已签到");
            signBonus(u);
            return String.valueOf(SIGN[day]);
        });
        s.on("v1/app/welfare/repairSign", false, r -> {
            User u = r.account();
            int n = r.num("configId", 0), today = signDay(u) + 1;
            if (n < 1 || n >= today) throw fail("只能补签本周期内错过的日子");
            if (!award(u, "SIGN:" + s.today().minusDays(today - n), SIGN[n - 1])) throw fail("该日已签到");
            signBonus(u);
            return null;
        });
        s.on("v1/app/welfare/newUser", false, r -> {
            User u = r.account();
            if (!u.claims.add("NEW_USER")) throw fail("新人礼已领取");
            fund(u, 2, 100, "新人福利", 0, null);
            return null;
        });
        s.on("v1/app/welfare/newUserSeven", false, r -> {
            User u = r.account();
            if (ChronoUnit.DAYS.between(created(u), s.today()) >= 7) throw fail("新用户福利已结束");
            if (!u.claims.add("SEVEN:" + s.today())) throw fail("今日已领取");
            fund(u, 2, 30, "新人签到", 0, null);
            return null;
        });
        s.on("v1/app/welfare/signEat", false, r -> {
            User u = r.account();
            int hour = LocalDateTime.now(s.clock).getHour();
            for (int i = 0; i < MEALS.length; i++) {
                if (hour >= MEALS[i][0] && hour < MEALS[i][1]) {
                    if (!award(u, "EAT:" + s.today() + ":" + (i + 1), MEALS[i][2])) throw fail("本餐已领取");
                    return true;
                }
            }
            throw fail("当前不在领餐时间");
        });
        s.on("v1/app/welfare/repairSignEat", false, r -> {
            User u = r.account();
            int n = r.num("configId", 0);
            if (n < 1 || n > MEALS.length || LocalDateTime.now(s.clock).getHour() < MEALS[n - 1][1]) throw fail("该餐还不能补领");
            if (!award(u, "EAT:" + s.today() + ":" + n, MEALS[n - 1][2])) throw fail("本餐已领取");
            return true;
        });
        s.on("v1/app/welfare/treasureDuration", false, r -> {
            User u = r.user();
            if (u.count("box:" + s.today()) >= BOX_DAILY) return -1L;
            if (u.boxAt == 0) u.boxAt = s.now() + BOX_FIRST * 1000L;
            return Math.max(0, (u.boxAt - s.now() + 999) / 1000);
        });
        s.on("v1/app/welfare/treasureOpen", false, r -> {
            User u = r.account();
            int opened = u.count("box:" + s.today());
            if (opened >= BOX_DAILY) throw fail("今日宝箱已领完");
            if (u.boxAt == 0 || s.now() < u.boxAt) throw fail("宝箱还未到开启时间");
            int coins = BOX[opened % BOX.length];
            fund(u, 1, coins, "宝箱", 0, null);
            u.add("box:" + s.today(), 1);
            u.boxAt = s.now() + BOX_GAP * 1000L;
            return coins;
        });
        s.on("v1/app/welfare/watchAd", false, r -> {
            User u = r.account();
            if (s.now() - u.lastAdAt < AD_INTERVAL * 1000L) throw fail("广告观看太频繁");
            if (u.count("ad:" + s.today()) >= ADS[ADS.length - 1][0]) throw fail("今日看视频任务已完成");
            u.lastAdAt = s.now();
            u.add("ad:" + s.today(), 1);
            int before = u.coins;
            settle(u);
            return u.coins - before;
        });
        s.on("v1/app/welfare/addShare", false, r -> {
            User u = r.user();
            u.add("share:" + s.today(), 1);
            String id = r.str("movieId");
            if (id != null && id.matches("\\d+") && s.catalog.byId.containsKey(Integer.parseInt(id))) {
                s.catalog.byId.get(Integer.parseInt(id)).shareNum++;
            }
            return null;
        });

        // ---- ads
        s.on("v1/app/ad/getByConfigId", true, r -> s.catalog.data.get("adConfig"));
        s.on("v1/app/ad/getByConfigGomore", true, r -> s.catalog.data.get("adIds"));
        s.on("v1/app/ad/getPhotoAds", true, r -> s.catalog.data.get("photoAds"));
        s.on("v1/app/ad/addPhotoAds", false, r -> {
            int id = r.num("adTypeSubAdListConfigId", -1);
            if (s.catalog.data.getAsJsonObject("photoAds").entrySet().stream()
                    .noneMatch(e -> e.getValue().getAsJsonObject().getAsJsonObject("ad").get("id").getAsInt() == id)) throw fail("广告不存在");
            adReports.merge(("1".equals(r.str("type")) ? "click:" : "show:") + id, 1, Integer::sum);
            return null;
        });
        s.on("v1/app/ad/collectUserAd", false, r -> {
            User u = r.user();
            String key = "adStart:" + r.str("adConfigId") + ":" + r.str("adId");
            if (r.num("userAction", -1) == 1) {
                u.counters.put(key, 1);
                return "started";
            }
            if (u.counters.remove(key) == null) throw fail("没有进行中的广告");
            u.add("rewardAd:" + s.today(), 1);
            return "rewarded";
        });

        // ---- VIP, orders, episode purchase
        s.on("v1/app/vip/page", false, r -> page(Catalog.each(s.catalog.data.getAsJsonArray("vipPlans"), e -> e), r));
        s.on("v1/app/vip/payList", false, r -> s.catalog.data.get(r.bool("baiheChannels") ? "payTypesChannels" : "payTypes"));
        s.on("v1/app/vip/activateVip", false, r -> {
            User u = r.account();
            JsonObject plan = plan(r.num("vipId", 0));
            Order o = order(u, "VIP", r.str("payTypeEnum"), r.str("baiheChannel"), fen(plan.get("price").getAsString()));
            o.planId = plan.get("id").getAsInt();
            o.title = plan.get("name").getAsString();
            return payload(o);
        });
        s.on("v1/app/play/buyEpisode", false, r -> {
            User u = r.account();
            Item it = s.catalog.item(r.num("shortId", 0));
            if (it.fee == null) throw fail("该剧无需购买");
            boolean all = r.bool("allUnlock");
            int index = r.num("episodeIndex", -1);
            if (!all && (index < 0 || index >= it.episodes)) throw fail("请选择剧集");
            if (!all && !s.catalog.locked(it, u, index)) throw fail("该集已解锁");
            long amount = fen(String.valueOf(it.fee.get(all ? "unlockAll" : "unlockOne")));
            String type = r.str("payTypeEnum");
            if ("BALANCE".equals(type)) { // pay from the cash balance
                if (u.cashFen < amount) throw fail("余额不足");
                fund(u, 2, -amount, "购买剧集", 0, null);
            }
            Order o = order(u, "EPISODE", "BALANCE".equals(type) ? "ALI" : type, null, amount);
            o.itemId = it.id;
            o.index = all ? -1 : index;
            o.all = all;
            o.title = it.name;
            if ("BALANCE".equals(type)) {
                o.payType = "BALANCE";
                pay(o.no);
                return "支付成功";
            }
            return payload(o);
        });
        s.on("v1/app/vip/rechargeList", false, r -> page(paid(r.user(), "VIP").stream().map(o -> obj(
                "payName", payName(o.payType), "vipName", o.title, "time", time(o.created), "amount", yuan(o.amountFen)))
                .collect(Collectors.toList()), r));
        s.on("v1/app/vip/lockOrderPage", false, r -> page(paid(r.user(), "EPISODE").stream().map(o -> obj(
                "payMethod", o.payType, "shortName", o.title, "createTime", time(o.created), "isAllUnlock", o.all,
                "shortSubIndex", o.index, "payAmount", yuan(o.amountFen))).collect(Collectors.toList()), r));

        // ---- withdrawal and Alipay binding
        s.on("v1/app/platform/getWithdrawalConfig", false, r -> obj("sucRealWithdrawalNum", withdrawals.size(),
                "sucWithdrawalNum", 12800 + withdrawals.size(), "adTimeInterval", AD_INTERVAL));
        s.on("v1/app/withdrawal/page", false, r -> page(tiers(r.user()), r));
        s.on("v1/app/withdrawal/addWithdrawal", false, r -> {
            User u = r.account();
            int id = r.num("withdrawalConfigId", 0);
            JsonObject tier = tiers(u).stream().filter(t -> t.get("id").getAsInt() == id).findFirst()
                    .orElseThrow(() -> fail("提现档位不可用"));
            long amount = fen(tier.get("withdrawalAmount").getAsString());
            if (!u.aliBound) throw fail("请先绑定支付宝");
            if (u.cashFen < amount) throw fail("余额不足");
            fund(u, 2, -amount, "提现", 0, null);
            if (tier.get("isNew").getAsInt() == 1) u.claims.add("tier:" + id);
            withdrawals.add(obj("userId", u.id, "at", s.now(), "amountFen", amount, "status", 0, "remark", "审核中"));
            return true;
        });
        s.on("v1/app/withdrawal/withdrawalList", false, r -> {
            User u = r.user();
            long since = s.now() - 30L * 86400000;
            return page(withdrawals.stream().filter(w -> (int) w.get("userId") == u.id && (long) w.get("at") >= since)
                    .sorted(Comparator.comparingLong(w -> -(long) w.get("at")))
                    .map(w -> obj("time", time((long) w.get("at")), "amount", yuan((long) w.get("amountFen")),
                            "status", w.get("status"), "remark", w.get("remark"))).collect(Collectors.toList()), r);
        });
        s.on("v1/app/withdrawal/bindUser", false, r -> {
            User u = r.account();
            u.aliAuthCode = r.need("authCode", "支付宝授权码");
            u.aliBound = true;
            return true;
        });

        // ---- invites
        s.on("v1/app/fundDetails/inviteList", false, r -> {
            User u = r.user();
            return page(team(u).stream().sorted(Comparator.comparingLong((User x) -> x.createdAt).reversed())
                    .map(x -> obj("level", x.parentId == u.id ? 1 : 2, "time", time(x.createdAt),
                            "nickName", x.nickName, "cover", x.avatar)).collect(Collectors.toList()), r);
        });
        s.on("v1/app/fundDetails/statisticTotal", false, r -> {
            User u = r.user();
            List<User> team = team(u);
            long direct = team.stream().filter(x -> x.parentId == u.id).count();
            return obj("total", yuan(inviteCash(u, null)), "todayTotal", yuan(inviteCash(u, s.today())), "performance", "" + direct,
                    "performanceTotal", "" + team.size(), "totalCoin", "" + (direct * 1000 + (team.size() - direct) * 200),
                    "totalIncome", yuan(direct * 100));
        });
        s.on("v1/app/fundDetails/fundPage", false, r -> funds(r, false));
        s.on("v1/app/fundDetails/fundInvitatePage", false, r -> funds(r, true));
        s.on("v1/app/fundDetails/fundInvitateTotal", false, r -> {
            User u = r.user();
            List<User> team = team(u);
            long direct = team.stream().filter(x -> x.parentId == u.id).count();
            return obj("coinTotal", direct * 1000 + (team.size() - direct) * 200, "cashTotal", yuan(direct * 100));
        });
    }

    /**
     * The user's fund details of condition.type (1 coins, 2 cash), in the invitee rows the lists read: an invite
     * reward names the invitee, any other change its source and amount (e.g. "签到 +10金币", "提现 -1.00元").
     */
    private Map<String, Object> funds(Req r, boolean invitesOnly) {
        User u = r.user();
        int type = r.cond().has("type") ? r.cond().get("type").getAsInt() : 1;
        return page(funds.stream().filter(f -> (int) f.get("userId") == u.id && (int) f.get("type") == type
                        && (!invitesOnly || f.get("from") != null))
                .sorted(Comparator.comparingLong(f -> -(long) f.get("at"))).map(f -> {
                    User from = (User) f.get("from");
                    long n = (long) f.get("amount");
                    return obj("level", f.get("level"), "time", time((long) f.get("at")), "nickName", from != null ? from.nickName
                            : f.get("name") + (n > 0 ? " +" : " ") + (type == 1 ? n + "金币" : yuan(n) + "元"), "cover", from != null ? from.avatar : "");
                }).collect(Collectors.toList()), r);
    }

    /** Changes the user's coins (type 1) or cash in fen (type 2) and lists the change; from: the invitee of an invite reward. */
    private void fund(User to, int type, long amount, String name, int level, User from) {
        if (type == 1) to.coins += amount; else to.cashFen += amount;
        funds.add(obj("userId", to.id, "type", type, "amount", amount, "name", name, "level", level, "from", from, "at", s.now()));
    }

    /** A new account joined with an invite code: 1000 coins and 1.00 to the inviter, 200 coins one level up. */
    void invited(User inviter, User invitee) {
        invitee.parentId = inviter.id;
        fund(inviter, 1, 1000, "邀请好友", 1, invitee);
        fund(inviter, 2, 100, "邀请好友", 1, invitee);
        User up = s.accounts.users.get(inviter.parentId);
        if (up != null && !up.deleted) {
            fund(up, 1, 200, "邀请好友", 2, invitee);
        }
    }

    /** 累计收益 (day null) and 今日收益 of the team: the cash (fen) the user's invites brought in. */
    private long inviteCash(User u, LocalDate day) {
        return funds.stream().filter(f -> (int) f.get("userId") == u.id && (int) f.get("type") == 2 && f.get("from") != null
                && (day == null || Instant.ofEpochMilli((long) f.get("at")).atZone(s.clock.getZone()).toLocalDate().equals(day)))
                .mapToLong(f -> (long) f.get("amount")).sum();
    }

    private List<User> team(User u) {
        return s.accounts.users.values().stream().filter(x -> !x.deleted && (x.parentId == u.id
                || x.parentId != 0 && s.accounts.users.get(x.parentId).parentId == u.id)).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- welfare ledger

    private LocalDate created(User u) {
        return Instant.ofEpochMilli(u.createdAt).atZone(s.clock.getZone()).toLocalDate();
    }

    private boolean award(User u, String key, int coins) {
        if (!u.claims.add(key)) return false;
        fund(u, 1, coins, NAMES.get(key.split(":")[0]), 0, null);
        return true;
    }

    /** 0-based day of the user's current 7-day sign-in cycle (cycles start on the account's first day). */
    private int signDay(User u) {
        return (int) (ChronoUnit.DAYS.between(created(u), s.today()) % 7);
    }

    private void signBonus(User u) {
        LocalDate start = s.today().minusDays(signDay(u));
        for (int i = 0; i < 7; i++) if (!u.claims.contains("SIGN:" + start.plusDays(i))) return;
        award(u, "SIGN_BONUS:" + start, SIGN_BONUS);
    }

    private int minutes(User u, String kind) {
        return u.count("watch:" + kind + ":" + s.today()) / 60;
    }

    private List<Integer> hotIds() {
        return s.catalog.items.stream().filter(it -> it.typeId != null && it.typeId.startsWith("S") && "0".equals(it.source))
                .sorted(Comparator.comparingInt((Item it) -> it.hotNum).reversed()).limit(3).map(it -> it.id).collect(Collectors.toList());
    }

    private int hotMinutes(User u) {
        return hotIds().stream().mapToInt(id -> u.count("watchItem:" + id + ":" + s.today())).sum() / 60;
    }

    /** Pays the rewards the user has reached by watching, liking, collecting, sharing, ads, profile. */
    void settle(User u) {
        if (u.userType == 0 || u.deleted) return;
        String d = s.today().toString();
        for (String kind : new String[]{"V", "N", "C"}) {
            int m = minutes(u, kind), done = 0;
            for (int i = 0; i < WATCH.length; i++) if (m >= WATCH[i][0]) { award(u, "WATCH_" + kind + ":" + d + ":" + i, WATCH[i][1]); done++; }
            if (done == WATCH.length) award(u, "WATCH_" + kind + ":" + d + ":extra", 100);
        }
        int ads = u.count("ad:" + d), adsDone = 0;
        for (int i = 0; i < ADS.length; i++) if (ads >= ADS[i][0]) { award(u, "AD:" + d + ":" + i, ADS[i][1]); adsDone++; }
        if (adsDone == ADS.length) award(u, "AD:" + d + ":extra", 200);
        if (minutes(u, "V") >= WEEK_MINUTES) award(u, "WEEK:" + d, WEEK[s.today().getDayOfWeek().getValue() - 1]);
        if (hotMinutes(u) >= 10) award(u, "HOT:" + d, 300);
        if (u.count("praise:" + d) >= 3) award(u, "THUMBS_UP_EPISODE:" + d, 50);
        if (u.count("collect:" + d) >= 2) award(u, "COLLECT_EPISODE:" + d, 50);
        if (u.count("share:" + d) >= 2) award(u, "SHARE_EPISODE:" + d, 80);
        if (!blank(u.nickName) && !blank(u.avatar) && !blank(u.sex) && !blank(u.birthday)) award(u, "PERSONAL", 100);
    }

    private static Map<String, Object> bean(String flag, boolean done, Map<String, Object> more) {
        Map<String, Object> m = obj("flag", flag, "isDone", done, "taskList", new ArrayList<>(), "shortList", new ArrayList<>(),
                "rewardCoin", 0, "rewardCash", "0", "taskNum", 0, "extraProgress", 0, "extraReached", 0, "extraNum", 0);
        m.putAll(more);
        return m;
    }

    private static Map<String, Object> task(int number, int reward, boolean done, int taskNum) {
        return obj("number", number, "configId", number, "rewardNum", reward, "isDone", done, "isReceive", false,
                "taskNum", taskNum, "start", 0);
    }

    private Object sign(User u) {
        int day = signDay(u);
        LocalDate start = s.today().minusDays(day);
        List<Object> tasks = new ArrayList<>();
        for (int i = 0; i < 7; i++) tasks.add(task(i + 1, SIGN[i], u.claims.contains("SIGN:" + start.plusDays(i)), 0));
        return bean("SIGN", u.claims.contains("SIGN:" + s.today()), obj("taskList", tasks, "extraProgress", day + 1,
                "extraNum", SIGN_BONUS, "taskNum", 2002));
    }

    private Object week(User u) {
        LocalDate monday = s.today().minusDays(s.today().getDayOfWeek().getValue() - 1);
        List<Object> tasks = new ArrayList<>();
        for (int i = 0; i < 7; i++) tasks.add(task(i + 1, WEEK[i], u.claims.contains("WEEK:" + monday.plusDays(i)), WEEK_MINUTES));
        int today = s.today().getDayOfWeek().getValue();
        return bean("EVERY_WEEK_WELFARE", u.claims.contains("WEEK:" + s.today()), obj("taskList", tasks,
                "extraProgress", today, "taskNum", WEEK_MINUTES));
    }

    private Object ads(User u) {
        int n = u.count("ad:" + s.today());
        List<Object> tasks = new ArrayList<>();
        for (int i = 0; i < ADS.length; i++) tasks.add(task(i + 1, ADS[i][1], n >= ADS[i][0], ADS[i][0]));
        return bean("WATCH_AD_COIN", n >= ADS[ADS.length - 1][0], obj("taskList", tasks, "extraProgress", n,
                "extraReached", ADS[ADS.length - 1][0], "extraNum", 200, "taskNum", 2003));
    }

    Map<String, Object> watch(User u, String flag, String kind) {
        int m = minutes(u, kind);
        List<Object> tasks = new ArrayList<>();
        for (int i = 0; i < WATCH.length; i++) tasks.add(task(i + 1, WATCH[i][1], m >= WATCH[i][0], WATCH[i][0]));
        return bean(flag, m >= WATCH[WATCH.length - 1][0], obj("taskList", tasks, "extraProgress", m,
                "extraReached", WATCH[WATCH.length - 1][0], "extraNum", 100));
    }

    private Object meals(User u) {
        int hour = LocalDateTime.now(s.clock).getHour(), current = MEALS.length - 1;
        for (int i = MEALS.length - 1; i >= 0; i--) if (hour < MEALS[i][1]) current = i;
        List<Object> tasks = new ArrayList<>();
        for (int i = 0; i < MEALS.length; i++) {
            boolean done = u.claims.contains("EAT:" + s.today() + ":" + (i + 1));
            Map<String, Object> t = task(i + 1, MEALS[i][2], done, MEALS[i][1]);
            t.put("start", MEALS[i][0]);
            t.put("isReceive", !done && hour >= MEALS[i][0] && hour < MEALS[i][1]);
            tasks.add(t);
        }
        return bean("WATCH_EAT_COIN", false, obj("taskList", tasks, "extraProgress", MEALS[current][1], "taskNum", 2004));
    }

    private Object daily(User u, String flag, String counter, int goal, int coins) {
        return bean(flag, u.claims.contains(flag + ":" + s.today()), obj("extraProgress", Math.min(goal, u.count(counter + ":" + s.today())),
                "extraReached", goal, "rewardCoin", coins));
    }

    Map<String, Object> hot(User u) {
        List<Object> shorts = hotIds().stream().map(id -> {
            Item it = s.catalog.byId.get(id);
            return obj("id", it.id, "name", it.name, "cover", it.cover);
        }).collect(Collectors.toList());
        return bean("HOT_SHORT", u.claims.contains("HOT:" + s.today()), obj("shortList", shorts,
                "extraProgress", Math.min(10, hotMinutes(u)), "extraReached", 10, "extraNum", 300));
    }

    // ---------------------------------------------------------------- orders and withdrawals

    private JsonObject plan(int id) {
        for (JsonElement e : s.catalog.data.getAsJsonArray("vipPlans")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw fail("会员套餐不存在");
    }

    private Order order(User u, String kind, String payType, String channel, long amount) {
        if (payType == null || !payType.matches("ALI|WECHAT|BAIHE")) throw fail("不支持的支付方式");
        Order o = new Order();
        o.no = "BK" + System.currentTimeMillis() % 100000000 + orders.size();
        o.kind = kind;
        o.userId = u.id;
        o.payType = "BAIHE".equals(payType) && !blank(channel) ? "BAIHE_" + channel : payType;
        o.amountFen = amount;
        o.created = s.now();
        orders.add(o);
        return o;
    }

    /** What the client hands to the payment SDK: Alipay order string, WeChat pay JSON, or a BAIHE page URL. */
    private String payload(Order o) {
        String nonce = UUID.randomUUID().toString().replace("-", "");
        if (o.payType.startsWith("BAIHE")) return s.root + "com/pay/" + o.no;
        if ("WECHAT".equals(o.payType)) {
            // The WeChat parameters here use fixed ids, and the sign is the first 32 hex digits of
            // a SHA-256 digest of the map's text, uppercased. WeChat Pay instead computes the sign
            // over the sorted parameters with the merchant's API key, so the real SDK would not
            // accept this payload.
            Map<String, Object> m = obj("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", "wx" + o.no,
                    "package", "Sign=WXPay", "noncestr", nonce, "timestamp", String.valueOf(o.created / 1000));
            m.put("sign", digest(m.toString()).substring(0, 32).toUpperCase());
            return BackendServer.GSON.toJson(m);
        }
        String biz = BackendServer.GSON.toJson(obj("out_trade_no", o.no, "total_amount", yuan(o.amountFen),
                "subject", o.title, "product_code", "QUICK_MSECURITY_PAY"));
        String q = "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + URLEncoder.encode(time(o.created), StandardCharsets.UTF_8) + "&version=1.0";
        // The query says sign_type=RSA2, but the sign appended is a plain SHA-256 hex digest of
        // the query, not the RSA signature with SHA-256 that Alipay expects for RSA2. The app_id
        // is also fixed.
        return q + "&sign=" + digest(q);
    }

    private static String digest(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Marks an order paid and grants what it bought; null orderNo = the latest unpaid order. */
    String pay(String orderNo) {
        Order o = null;
        for (Order x : orders) if (!x.paid && (blank(orderNo) || x.no.equals(orderNo.trim()))) o = x;
        if (o == null) return null;
        o.paid = true;
        User u = s.accounts.users.get(o.userId);
        if ("VIP".equals(o.kind)) {
            int days = plan(o.planId).get("days").getAsInt();
            u.vipUntil = Math.max(u.vipUntil, s.now()) + days * 86400000L;
        } else {
            u.unlocked.add(o.itemId + ":" + (o.all ? "*" : String.valueOf(o.index)));
        }
        s.log("order " + o.no + " paid (" + o.kind + " " + yuan(o.amountFen) + ")");
        return o.no;
    }

    Order findOrder(String no) {
        return orders.stream().filter(o -> o.no.equals(no)).findFirst().orElse(null);
    }

    private List<Order> paid(User u, String kind) {
        return orders.stream().filter(o -> o.paid && o.userId == u.id && o.kind.equals(kind))
                .sorted(Comparator.comparingLong((Order o) -> o.created).reversed()).collect(Collectors.toList());
    }

    private static String payName(String type) {
        return "ALI".equals(type) ? "支付宝" : "WECHAT".equals(type) ? "微信" : "BALANCE".equals(type) ? "余额" : "百合支付";
    }

    private List<JsonObject> tiers(User u) {
        return Catalog.each(s.catalog.data.getAsJsonArray("withdrawTiers"), JsonElement::getAsJsonObject).stream()
                .filter(t -> t.get("isNew").getAsInt() != 1 || !u.claims.contains("tier:" + t.get("id").getAsInt()))
                .collect(Collectors.toList());
    }

    String time(long millis) {
        return TIME.format(Instant.ofEpochMilli(millis).atZone(s.clock.getZone()));
    }
}

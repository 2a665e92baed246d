// Stand-in for the app's backend: identity (visitors, SMS/password/WeChat/one-key logins, phone
// binding, sessions, profile, upload) of the in-memory test server.
package backend;

import static backend.BackendServer.blank;
import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.yuan;

import backend.BackendServer.ApiError;
import backend.BackendServer.Req;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Accounts {
    static final long TOKEN_TTL = 30L * 24 * 3600 * 1000;
    static final long SMS_TTL = 5 * 60 * 1000, SMS_GAP = 60 * 1000;

    /** An account or a visitor, with everything the server keeps per user. */
    static final class User {
        int id, userType, coins, parentId;
        long cashFen, vipUntil, createdAt, boxAt, lastAdAt;
        boolean aliBound, deleted;
        String phone = "", userName, password, command, wxOpenId, deviceId = "", nickName, avatar = "",
                sex = "", birthday = "", recommend, aliAuthCode;
        final Map<Integer, Long> collects = new LinkedHashMap<>();
        final Map<String, Long> praises = new LinkedHashMap<>(); // "contentId:episodeIndex" -> time
        final Map<Integer, Catalog.Hist> history = new LinkedHashMap<>();
        final Set<String> unlocked = new HashSet<>();              // "contentId:index" or "contentId:*"
        final Set<String> claims = new HashSet<>();                // welfare rewards already paid
        final Map<String, Integer> counters = new HashMap<>();     // daily progress counters

        int count(String key) {
            return counters.getOrDefault(key, 0);
        }

        void add(String key, int n) {
            counters.merge(key, n, Integer::sum);
        }
    }

    static final class Session {
        final int userId;
        final long expires;

        Session(int userId, long expires) {
            this.userId = userId;
            this.expires = expires;
        }
    }

    final BackendServer s;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Integer> visitorByDevice = new HashMap<>();
    final Map<String, Integer> wxPendingByDevice = new HashMap<>();
    final Map<String, long[]> sms = new HashMap<>(); // phone -> {code, expires, sentAt}
    final SecureRandom random = new SecureRandom();
    int nextId = 10001;

    Accounts(BackendServer s) {
        this.s = s;
        s.on("v1/app/user/visitorInfo", true, this::visitor);
        s.on("v1/app/user/migrateVisitorDeviceId", false, r -> {
            User u = r.user();
            String device = r.header("deviceId");
            if (u.userType != 0 || blank(device)) return false;
            visitorByDevice.values().remove(u.id);
            visitorByDevice.put(device, u.id);
            u.deviceId = device;
            return true;
        });
        s.on("auth/code", true, this::sendCode);
        s.on("auth/phoneLogin", true, r -> {
            String phone = phone(r);
            useCode(phone, r.str("code"));
            User u = byPhone(phone);
            if (u == null) {
                u = create(1, r);
                u.phone = phone;
                u.nickName = "用户" + phone.substring(7);
                r.extra.put("newUser", true);
            }
            return login(u);
        });
        s.on("auth/getWithFusionAuthToken", true, r -> obj("Model", "fusion-" + UUID.randomUUID(),
                "durationSeconds", r.num("durationSeconds", 30000)));
        s.on("auth/verifyWithFusionAuthToken", true, r -> {
            // The carrier SDK's verify token stands for a phone number checked by SMS; this
            // stand-in's is "sms:<number>:<code>", the code as auth/code texted it.
            String[] token = r.need("verifyToken", "verifyToken").split(":");
            if (token.length != 3) throw fail("一键登录校验失败");
            useCode(token[1], token[2]);
            User u = byPhone(token[1]);
            if (u == null) {
                u = create(1, r);
                u.phone = token[1];
                u.nickName = "用户" + u.phone.substring(7);
                r.extra.put("newUser", true);
            }
            return login(u);
        });
        s.on("auth/wxlogin", true, r -> {
            // The authorization code stands for the WeChat user (its openid in this stand-in).
            String openId = "wx-" + r.need("code", "code");
            User u = users.values().stream().filter(x -> !x.deleted && openId.equals(x.wxOpenId)).findFirst().orElse(null);
            if (u == null) {
                u = create(2, r);
                u.wxOpenId = openId;
                u.nickName = "微信用户" + u.id;
                r.extra.put("newUser", true);
            }
            if (!blank(r.header("deviceId"))) wxPendingByDevice.put(r.header("deviceId"), u.id);
            return login(u);
        });
        s.on("auth/bingPhone", false, r -> {
            User caller = r.user();
            String phone = phone(r);
            Integer pending = wxPendingByDevice.get(r.header("deviceId"));
            User target = caller.userType != 0 ? caller : pending == null ? null : users.get(pending);
            if (target == null || target.deleted) throw fail("请先完成微信登录");
            useCode(phone, r.str("code"));
            User owner = byPhone(phone);
            if (owner != null && owner != target) throw new ApiError(500, "该手机号已绑定其他账号");
            target.phone = phone;
            wxPendingByDevice.values().remove(target.id);
            return true;
        });
        s.on("login", true, r -> {
            String name = r.need("userName", "账号"), pwd = r.need("password", "密码");
            User u = users.values().stream().filter(x -> !x.deleted && name.equals(x.userName)).findFirst().orElse(null);
            if (u == null || !pwd.equals(u.password)) throw fail("账号或密码错误");
            return login(u);
        });
        s.on("v1/app/user/register", true, r -> {
            String name = r.need("userName", "账号"), pwd = r.need("password", "密码"), cmd = r.need("command", "口令");
            if (name.length() < 6 || pwd.length() < 6) throw fail("账号和密码至少6位");
            if (cmd.length() != 6) throw fail("口令须为6位");
            if (users.values().stream().anyMatch(x -> !x.deleted && name.equals(x.userName))) throw fail("账号已存在");
            User u = create(1, r);
            u.userName = name;
            u.password = pwd;
            u.command = cmd;
            u.nickName = name;
            return "注册成功";
        });
        s.on("v1/app/user/resetPassword", true, r -> {
            String name = r.need("userName", "账号"), pwd = r.need("password", "密码"), cmd = r.need("command", "口令");
            User u = users.values().stream().filter(x -> !x.deleted && name.equals(x.userName)).findFirst().orElse(null);
            if (u == null || !cmd.equals(u.command)) throw fail("账号或口令错误");
            if (pwd.length() < 6) throw fail("密码至少6位");
            u.password = pwd;
            sessions.values().removeIf(x -> x.userId == u.id);
            return "密码已重置";
        });
        s.on("auth/logOut", false, r -> {
            r.user();
            sessions.remove(r.header("token"));
            return null;
        });
        s.on("logOutUser", false, r -> {
            User u = r.account();
            u.deleted = true;
            u.phone = "";
            u.wxOpenId = null;
            u.userName = null;
            sessions.values().removeIf(x -> x.userId == u.id);
            s.catalog.forget(u);
            return null;
        });
        s.on("v1/app/user/userInfo", false, r -> info(r.user()));
        s.on("v1/app/user/updateInfo", false, r -> {
            User u = r.user();
            if (r.str("nickName") != null) {
                if (blank(r.str("nickName")) || r.str("nickName").trim().length() > 20) throw fail("昵称须为1-20个字");
                u.nickName = r.str("nickName").trim();
            }
            if (r.str("avatar") != null) u.avatar = r.str("avatar").trim();
            if (r.str("sex") != null) {
                if (!r.str("sex").matches("[01]")) throw fail("性别无效");
                u.sex = r.str("sex");
            }
            if (r.str("birthday") != null) u.birthday = r.str("birthday").trim();
            return null;
        });
        s.on("file/upload", false, r -> {
            r.user();
            byte[] bytes = r.files.get("file");
            if (bytes == null || bytes.length == 0) throw fail("请选择文件");
            String name = s.uploads.size() + 1 + "-" + r.fileNames.get("file").replaceAll("[^A-Za-z0-9._-]", "_");
            s.uploads.put(name, bytes);
            String url = s.root + "com/upload/" + name;
            r.extra.put("msg", url); // the client reads the uploaded file's URL from msg
            return url;
        });
    }

    /** The caller of a request: null without a token, 401 for an unknown or expired one. */
    User resolve(Req r) {
        String token = r.header("token");
        if (blank(token)) return null;
        Session ses = sessions.get(token);
        User u = ses == null ? null : users.get(ses.userId);
        if (ses != null && ses.expires <= s.now()) sessions.remove(token);
        if (u == null || u.deleted || ses.expires <= s.now()) throw new ApiError(401, "登录已过期，请重新登录");
        return u;
    }

    private Object visitor(Req r) {
        String device = r.header("deviceId");
        Integer known = blank(device) ? null : visitorByDevice.get(device);
        User u = known == null ? null : users.get(known);
        if (u == null) {
            u = create(0, r);
            u.nickName = "游客" + u.id;
            if (!blank(device)) visitorByDevice.put(device, u.id);
        }
        return obj("token", login(u), "id", u.id);
    }

    private Object sendCode(Req r) {
        String phone = phone(r);
        long[] last = sms.get(phone);
        if (last != null && s.now() - last[2] < SMS_GAP) throw fail("验证码已发送，请" + (SMS_GAP - (s.now() - last[2])) / 1000 + "秒后再试");
        long code = 100000 + random.nextInt(900000);
        sms.put(phone, new long[]{code, s.now() + SMS_TTL, s.now()});
        s.log("SMS code for " + phone + ": " + code);
        return null;
    }

    String pendingCode(String phone) {
        long[] c = sms.get(phone);
        return c == null || c[1] <= s.now() ? null : String.valueOf(c[0]);
    }

    private void useCode(String phone, String code) {
        long[] c = sms.get(phone);
        if (c == null || c[1] <= s.now() || blank(code) || !String.valueOf(c[0]).equals(code.trim())) throw fail("验证码错误或已过期");
        sms.remove(phone);
    }

    private static String phone(Req r) {
        String phone = r.need("phone", "手机号");
        if (!phone.matches("1\\d{10}")) throw fail("手机号格式不正确");
        return phone;
    }

    User byPhone(String phone) {
        return users.values().stream().filter(x -> !x.deleted && phone.equals(x.phone)).findFirst().orElse(null);
    }

    User byRecommend(String code) {
        return blank(code) ? null : users.values().stream().filter(x -> code.trim().equalsIgnoreCase(x.recommend)).findFirst().orElse(null);
    }

    /** A new user; accounts made with a "recommend" header join the inviter's team. */
    private User create(int type, Req r) {
        User u = new User();
        u.id = nextId++;
        u.userType = type;
        u.createdAt = s.now();
        u.deviceId = r.header("deviceId");
        do {
            u.recommend = Long.toString(100000000L + random.nextInt(900000000), 36).toUpperCase();
        } while (byRecommend(u.recommend) != null);
        users.put(u.id, u);
        User inviter = type == 0 ? null : byRecommend(r.header("recommend"));
        if (inviter != null && !inviter.deleted) s.money.invited(inviter, u);
        return u;
    }

    private String login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(u.id, s.now() + TOKEN_TTL));
        return token;
    }

    Map<String, Object> info(User u) {
        long left = u.vipUntil - s.now();
        User parent = users.get(u.parentId);
        return obj("id", u.id, "userType", u.userType, "userName", u.userName, "nickName", u.nickName,
                "avatar", u.avatar, "phonenumber", u.phone, "sex", u.sex, "birthday", u.birthday,
                "isVip", left > 0 ? 1 : 0, "vipExpire", left > 0 ? (int) ((left + 86399999) / 86400000) : 0,
                "balance", yuan(u.cashFen), "goldBalance", u.coins, "isBindAli", u.aliBound,
                "recommend", u.recommend, "parentRecommend", parent == null ? null : parent.recommend,
                "isSign", u.claims.contains("SIGN:" + s.today()),
                "createTime", s.money.time(u.createdAt));
    }
}

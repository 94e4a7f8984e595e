// Backend stand-in paths of part 1: app info, login and registration, account bindings, users and relations, uploads, chat tokens.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Store.Account;

final class Accounts {

    private Accounts() {
    }

    static final int PAGE = 20;

    static void register(Main m) {
        Store s = m.store;

        // ---- /api/jiaochang ----
        m.on("GET", "/api/jiaochang/app", r -> {
            JSONArray apps = new JSONArray();
            for (JSONObject a : Json.list(s.app.optJSONArray("appList"))) {
                apps.put(Json.put(Json.put(Json.copy(a), "logo", s.url("/file/applications/" + a.optString("logo"))),
                        "downloadUrl", s.url(a.optString("downloadUrl"))));
            }
            return Json.obj("imageUrl", s.url("/file/imageOriginal/"), "downloadUrl", s.url("/file/download/"),
                    "examine", "0", "appList", apps);
        });
        m.on("GET", "/api/jiaochang/version", r -> {
            JSONObject v = s.app.optJSONObject("version");
            String mine = r.header("app-version");
            int needUpdate = older(mine, v.optString("minVersion")) ? 2 : older(mine, v.optString("newVersion")) ? 1 : 0;
            return Json.obj("needUpdate", needUpdate, "newVersion", v.optString("newVersion"),
                    "info", v.optString("info"), "downloadUrl", s.url("/static/download.html"));
        });
        m.on("GET", "/api/jiaochang/about", r -> Json.obj("termsOfService", s.url("/static/terms.html"),
                "privacyPolicy", s.url("/static/privacy.html"), "business", s.url("/static/business.html")));
        m.on("POST", "/api/jiaochang/report", r -> {
            s.reports.add(Json.obj("userId", r.me().id, "itemId", r.str("itemId"), "reason", r.num("reason"),
                    "reportType", r.num("reportType"), "reasonText", r.opt("reasonText", ""),
                    "pictureList", r.opt("pictureList", ""), "createTime", Store.now()));
            return new JSONObject();
        });
        m.on("POST", "/api/jiaochang/feedback", r -> {
            s.feedbacks.add(Json.obj("userId", r.user == null ? 0 : r.user.id, "content", r.str("content"),
                    "email", r.opt("email", ""), "telphone", r.opt("telphone", ""), "createTime", Store.now()));
            return new JSONObject();
        });
        m.on("POST", "/api/jiaochang/silence", r -> {
            r.me().silence = r.str("value");
            return new JSONObject();
        });

        // ---- /api/login, /api/registry ----
        m.on("GET", "/api/login/telphone/captcha", r -> {
            s.issueCaptcha("login", phone(r));
            return new JSONObject();
        });
        m.on("POST", "/api/login/telphone", r -> {
            String phone = phone(r);
            s.checkCaptcha("login", phone, r.opt("captcha", null));
            Account a = s.byPhone(phone);
            boolean newbie = a == null;
            if (newbie) {
                a = s.create();
                a.telphone = phone;
            }
            return Json.put(s.login(r, a), "newbie", newbie ? 1 : 0);
        });
        m.on("POST", "/api/login/oauth", r -> {
            String provider = provider(r);
            String uid = r.str("oauthUid");
            Account a = s.byOauth(provider, uid);
            boolean newbie = a == null;
            if (newbie) {
                a = s.create();
                a.nickname = r.opt("nickname", "");
                a.oauth.put(provider, new String[]{uid, a.nickname});
            }
            return Json.put(s.login(r, a), "newbie", newbie ? 1 : 0);
        });
        m.on("POST", "/api/login/email", r -> {
            Account a = s.byEmail(email(r));
            if (a == null || !a.password.equals(r.opt("password", ""))) {
                throw new ApiError(2011, "账号或密码错误");
            }
            if (a.emailVerified == 0) {
                throw new ApiError(2030, "邮箱账号未验证");
            }
            return s.login(r, a);
        });
        m.on("GET", "/api/login/email/captcha", r -> {
            String email = email(r);
            Account a = s.byEmail(email);
            if (a == null) {
                throw new ApiError(2010, "账号不存在");
            }
            if (a.emailVerified == 0) {
                throw new ApiError(2030, "邮箱账号未验证");
            }
            s.issueCaptcha("reset", email);
            return new JSONObject();
        });
        m.on("PUT", "/api/login/email", r -> {
            String email = email(r);
            Account a = s.byEmail(email);
            if (a == null) {
                throw new ApiError(2010, "账号不存在");
            }
            s.checkCaptcha("reset", email, r.opt("captcha", null));
            a.password = password(r, "password");
            return new JSONObject();
        });
        m.on("DELETE", "/api/login/logout", r -> {
            s.endSession(r.token);
            return new JSONObject();
        });
        m.on("POST", "/api/registry/email", r -> {
            String email = email(r);
            if (s.byEmail(email) != null) {
                return Json.obj("newbie", 0);
            }
            String password = password(r, "password");
            Account a = s.create();
            a.email = email;
            a.password = password;
            sendVerifyMail(s, a);
            return Json.put(s.login(r, a), "newbie", 1);
        });

        // ---- /api/account ----
        m.on("GET", "/api/account/information", r -> {
            Account a = r.me();
            JSONArray oauth = new JSONArray();
            for (Map.Entry<String, String[]> e : a.oauth.entrySet()) {
                // the app reads the provider as a code: 0 QQ, 1 WeChat, 2 Weibo
                String code = String.valueOf(java.util.Arrays.asList("qq", "weixin", "sina").indexOf(e.getKey()));
                oauth.put(Json.obj("oauthprovider", code, "nickname", e.getValue()[1]));
            }
            return Json.obj("email", a.email, "emailVerified", a.emailVerified, "telphone", a.telphone, "oauth", oauth);
        });
        m.on("PUT", "/api/account/telphone/captcha", r -> {
            Account a = r.me();
            String phone = phone(r);
            Account other = s.byPhone(phone);
            if (other != null && other != a) {
                throw new ApiError(2015, "该手机号已绑定其他账号");
            }
            s.issueCaptcha("bind", phone);
            return new JSONObject();
        });
        m.on("DELETE", "/api/account/telphone/captcha", r -> {
            Account a = r.me();
            if (a.telphone.isEmpty()) {
                throw new ApiError(4000, "尚未绑定手机");
            }
            s.issueCaptcha("unbind", a.telphone);
            return new JSONObject();
        });
        m.on("PUT", "/api/account/telphone", r -> {
            Account a = r.me();
            String phone = phone(r);
            s.checkCaptcha("bind", phone, r.opt("captcha", null));
            Account other = s.byPhone(phone);
            if (other != null && other != a) {
                throw new ApiError(2015, "该手机号已绑定其他账号");
            }
            a.telphone = phone;
            return new JSONObject();
        });
        m.on("DELETE", "/api/account/telphone", r -> {
            Account a = r.me();
            s.checkCaptcha("unbind", a.telphone, r.opt("captcha", null));
            a.telphone = "";
            return new JSONObject();
        });
        m.on("POST", "/api/account/mail", r -> {
            Account a = r.me();
            String email = email(r);
            Account other = s.byEmail(email);
            if (other != null && other != a) {
                throw new ApiError(2014, "该邮箱已被绑定");
            }
            a.password = password(r, "password");
            a.email = email;
            a.emailVerified = 0;
            sendVerifyMail(s, a);
            return new JSONObject();
        });
        m.on("PUT", "/api/account/mail", r -> {
            Account a = s.byEmail(email(r));
            if (a == null) {
                throw new ApiError(2010, "账号不存在");
            }
            if (a.emailVerified == 1) {
                throw new ApiError(2033, "邮箱已验证");
            }
            sendVerifyMail(s, a);
            return new JSONObject();
        });
        m.on("DELETE", "/api/account/mail", r -> {
            Account a = r.me();
            if (a.email.isEmpty()) {
                throw new ApiError(4000, "尚未绑定邮箱");
            }
            if (a.emailVerified == 1) {
                throw new ApiError(2033, "邮箱已验证");
            }
            a.email = "";
            return new JSONObject();
        });
        m.on("PUT", "/api/account/password", r -> {
            Account a = r.me();
            if (!a.password.isEmpty() && !a.password.equals(r.opt("oldPassword", ""))) {
                throw new ApiError(2012, "原密码错误");
            }
            a.password = password(r, "newPassword");
            return new JSONObject();
        });
        m.on("GET", "/api/account/setting", r -> Json.copy(r.me().setting));
        m.on("PUT", "/api/account/setting", r -> {
            Account a = r.me();
            JSONObject next = Json.copy(a.setting);
            for (java.util.Iterator<String> it = a.setting.keys(); it.hasNext(); ) {
                String k = it.next();
                int v = r.num(k);
                if (v != 0 && v != 1) {
                    throw new ApiError(4000, "请求失败,请重试");
                }
                Json.put(next, k, v);
            }
            for (java.util.Iterator<String> it = next.keys(); it.hasNext(); ) {
                String k = it.next();
                Json.put(a.setting, k, next.opt(k));
            }
            return new JSONObject();
        });
        m.on("POST", "/api/account/oauth", r -> {
            Account a = r.me();
            String provider = provider(r);
            String uid = r.str("oauthUid");
            Account other = s.byOauth(provider, uid);
            if (other != null && other != a) {
                throw new ApiError(2031, "该账号已绑定其他星坛通行证");
            }
            a.oauth.put(provider, new String[]{uid, r.opt("nickname", "")});
            return new JSONObject();
        });
        m.on("DELETE", "/api/account/oauth", r -> {
            if (r.me().oauth.remove(provider(r)) == null) {
                throw new ApiError(4000, "尚未绑定该账号");
            }
            return new JSONObject();
        });
        m.on("GET", "/api/account/annotationName", r -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<Integer, String> e : r.me().annotations.entrySet()) {
                list.put(Json.obj("userId", e.getKey(), "annotationName", e.getValue()));
            }
            return Json.obj("annotationNameList", list);
        });
        m.on("PUT", "/api/account/annotationName", r -> {
            Account a = r.me();
            Account other = s.user(r.str("userId"));
            String name = r.opt("annotationName", "").trim();
            if (name.isEmpty()) {
                a.annotations.remove(other.id);
            } else {
                a.annotations.put(other.id, name);
            }
            return new JSONObject();
        });

        // ---- /api/user ----
        m.on("GET", "/api/user/me", r -> {
            Account a = s.user(r.str("userId"));
            return Json.obj("followType", Store.relation(r.me(), a), "user", s.user(a));
        });
        m.on("PUT", "/api/user/me", r -> {
            Account a = r.me();
            String nickname = r.str("nickname");
            int gender = r.num("gender", a.gender);
            if (gender != 1 && gender != 2) {
                throw new ApiError(4000, "请求失败,请重试");
            }
            a.nickname = nickname;
            a.gender = gender;
            a.avatarId = r.opt("avatarId", a.avatarId);
            a.city = r.opt("city", a.city);
            a.province = r.opt("province", a.province);
            a.latitude = Double.parseDouble(r.opt("latitude", "0"));
            a.longitude = Double.parseDouble(r.opt("longitude", "0"));
            a.isInitialized = 1;
            return Json.obj("user", s.user(a));
        });
        m.on("GET", "/api/user/follow", r -> relationList(s, r, false));
        m.on("GET", "/api/user/fans", r -> relationList(s, r, true));
        m.on("POST", "/api/user/follow", r -> {
            Account a = r.me();
            for (Account o : users(s, r)) {
                if (o.blacks.containsKey(a.id)) {
                    throw new ApiError(2022, "对方已将你加入黑名单，无法关注");
                }
                if (o.id == a.id) {
                    throw new ApiError(2022, "不能关注自己");
                }
            }
            for (Account o : users(s, r)) {
                a.blacks.remove(o.id);
                a.follows.putIfAbsent(o.id, Store.now());
            }
            return Json.obj("follow", a.follows.size());
        });
        m.on("DELETE", "/api/user/follow", r -> {
            Account a = r.me();
            for (Account o : users(s, r)) {
                a.follows.remove(o.id);
            }
            return Json.obj("follow", a.follows.size());
        });
        m.on("GET", "/api/user/follow/search", r -> search(s, r, false));
        m.on("GET", "/api/user/fans/search", r -> search(s, r, true));
        m.on("GET", "/api/user/blacklist", r -> {
            Account a = r.me();
            List<JSONObject> items = new ArrayList<>();
            for (Map.Entry<Integer, Long> e : a.blacks.entrySet()) {
                items.add(Json.obj("createTime", e.getValue(), "user", s.user(s.byId(e.getKey()))));
            }
            return Json.obj("blacklist", page(items, r.offset()));
        });
        m.on("POST", "/api/user/blacklist", r -> {
            Account a = r.me();
            List<Account> list = users(s, r);
            for (Account o : list) {
                if (o.id == a.id || o.identity == 1) {
                    throw new ApiError(2022, "不能将该用户加入黑名单");
                }
            }
            if (a.blacks.size() + list.size() > 100) {
                throw new ApiError(2021, "黑名单最多添加100人哦");
            }
            for (Account o : list) {
                a.blacks.putIfAbsent(o.id, Store.now());
                a.follows.remove(o.id);
                o.follows.remove(a.id);
            }
            return new JSONObject();
        });
        m.on("DELETE", "/api/user/blacklist", r -> {
            Account a = r.me();
            if ("[0]".equals(r.str("userId"))) { // the list's 全部移除: every blocked user
                a.blacks.clear();
                return new JSONObject();
            }
            for (Account o : users(s, r)) {
                a.blacks.remove(o.id);
            }
            return new JSONObject();
        });
        m.on("GET", "/api/user/home/feed", r -> userFeeds(s, r, false));
        m.on("GET", "/api/user/photo", r -> userFeeds(s, r, true));
        m.on("POST", "/api/user/push", r -> {
            r.me().pushId = r.str("vendor") + ":" + r.str("pushId");
            return new JSONObject();
        });

        // ---- chat tokens, video rooms ----
        m.on("GET", "/api/im/token", r -> Json.obj("speakerId", speaker(r.me()), "imToken", Main.md5("im" + r.token)));
        m.on("GET", "/api/netease/token", r -> Json.obj("speakerId", speaker(r.me()), "nimToken", Main.md5("nim" + r.token)));
        m.on("POST", "/api/videochat/room", r -> {
            String key = r.str("groupId") + ":" + r.num("ordinal");
            s.rooms.put(key, Json.obj("chatId", r.str("chatId"), "userId", r.me().id, "startTime", Store.now()));
            return new JSONObject();
        });
        m.on("DELETE", "/api/videochat/room", r -> {
            r.me();
            JSONObject room = s.rooms.remove(r.str("groupId") + ":" + r.num("ordinal"));
            if (room == null || !room.optString("chatId").equals(r.str("chatId"))) {
                throw new ApiError(4000, "直播间不存在");
            }
            return new JSONObject();
        });

        // ---- uploads: apply, the file goes to /upload/form, complete ----
        m.on("POST", "/api/upload/transaction", r -> {
            Account a = r.me();
            JSONArray forms = new JSONArray();
            for (String kind : new String[]{"imageFile", "audioFile"}) {
                String list = r.opt(kind, "");
                for (JSONObject f : Json.list(list.isEmpty() ? null : Json.parseArray(list))) {
                    String name = f == null ? "" : f.optString("fileName");
                    if (!name.matches("[A-Za-z0-9_.\\-]+")) {
                        throw new ApiError(4000, "请求失败,请重试");
                    }
                    String id = Main.md5(name + a.id + System.nanoTime());
                    s.transactions.put(id, Json.obj("fileName", name, "userId", a.id, "received", false));
                    forms.put(Json.obj("transactionId", id, "fileName", name, "method", "post",
                            "uploadUrl", s.url("/upload/form"), "fileKey", "file",
                            "mimeType", kind.equals("imageFile") ? "image/jpeg" : "audio/x-m4a",
                            "parameters", Json.obj("transactionId", id, "fileName", name).toString()));
                }
            }
            if (forms.length() == 0) {
                throw new ApiError(4000, "请求失败,请重试");
            }
            return Json.obj("formFiles", forms, "blockFiles", new JSONArray());
        });
        m.on("DELETE", "/api/upload/transaction", r -> {
            Account a = r.me();
            JSONArray names = new JSONArray();
            for (JSONObject f : Json.list(Json.parseArray(r.str("uploadResponse")))) {
                JSONObject t = f == null ? null : s.transactions.get(f.optString("transactionId"));
                if (t == null || t.optInt("userId") != a.id || !t.optBoolean("received")) {
                    throw new ApiError(2050, "上传失败");
                }
                names.put(t.optString("fileName"));
            }
            return Json.obj("success", 1, "fileList", names);
        });
    }

    /** WeChat access tokens this stand-in gave: token -> {openid, unionid}. */
    private static final Map<String, String[]> wechatTokens = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The sign-in hosts' answers that the app's own code asks for after the QQ and WeChat SDKs
     * grant access (graph.qq.com /oauth2.0/me, api.weixin.qq.com /sns/oauth2/access_token and
     * /sns/userinfo), as those hosts send them; ids made per request. Null for any other path.
     */
    static String signIn(Req r) {
        String token = r.opt("access_token", "");
        switch (r.path) {
            case "/oauth2.0/me":
                // Any non-empty access_token passes, and client_id is a fixed string; graph.qq.com
                // itself checks that the token is valid and returns the app's own id.
                return "callback( " + (token.isEmpty() ? Json.obj("error", 100016, "error_description", "access token check failed")
                        : Json.obj("client_id", "YOUR_QQ_APP_ID", "openid", Main.md5("qq-openid" + token).toUpperCase(),
                        "unionid", "UID_" + Main.md5("qq-unionid" + token).toUpperCase())) + " );\n";
            case "/sns/oauth2/access_token": {
                // Only the presence of a code is checked: appid, secret and grant_type are
                // ignored, and any non-empty code works every time. The WeChat service rejects a
                // wrong appid or secret and accepts each code only once.
                if (r.opt("code", "").isEmpty()) {
                    return Json.obj("errcode", 40029, "errmsg", "invalid code").toString();
                }
                String id = Main.md5(r.opt("code", "") + System.nanoTime());
                String newToken = Main.md5("wx-token" + id);
                // Tokens kept here never expire, despite the expires_in of 7200 seconds reported
                // below, and the refresh_token is not stored at all. WeChat does let access tokens
                // lapse.
                wechatTokens.put(newToken, new String[]{"o" + id.substring(0, 27), "u" + id.substring(5)});
                return Json.obj("access_token", newToken, "expires_in", 7200, "refresh_token", Main.md5("wx-refresh" + id),
                        "openid", wechatTokens.get(newToken)[0], "scope", "snsapi_userinfo").toString();
            }
            case "/sns/userinfo": {
                String[] user = wechatTokens.get(token);
                if (user == null || !user[0].equals(r.opt("openid", ""))) {
                    return Json.obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest").toString();
                }
                // Profile fields are fixed rather than taken from a real WeChat profile: sex 1,
                // empty province, city and avatar, and a nickname built from the openid's last
                // four characters.
                return Json.obj("openid", user[0], "nickname", "微信用户" + user[0].substring(user[0].length() - 4), "sex", 1,
                        "province", "", "city", "", "country", "CN", "headimgurl", "", "privilege", new JSONArray(),
                        "unionid", user[1]).toString();
            }
            default:
                return null;
        }
    }

    static String speaker(Account a) {
        return "jc" + a.id;
    }

    private static void sendVerifyMail(Store s, Account a) {
        String code = s.issueCaptcha("verify", a.email);
        System.out.println("[mail] " + a.email + " verify: " + s.url("/dev/mail/verify?email=" + a.email + "&code=" + code));
    }

    /** "1.10.0" is newer than "1.9.2"; an empty version counts as current. */
    static boolean older(String mine, String than) {
        if (mine.isEmpty() || than.isEmpty()) {
            return false;
        }
        String[] a = mine.split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0, y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String phone(Req r) throws ApiError {
        String p = r.opt("telphone", "").trim();
        if (!p.matches("1\\d{10}")) {
            throw new ApiError(4000, "手机号码格式不正确");
        }
        return p;
    }

    static String email(Req r) throws ApiError {
        String e = r.opt("email", "").trim();
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(4000, "邮箱格式不正确");
        }
        return e;
    }

    static String password(Req r, String key) throws ApiError {
        String p = r.opt(key, "");
        if (p.length() < 6 || p.length() > 16) {
            throw new ApiError(4000, "密码为6-16位");
        }
        return p;
    }

    static String provider(Req r) throws ApiError {
        String p = r.opt("provider", "");
        if (!p.equals("qq") && !p.equals("sina") && !p.equals("weixin")) {
            throw new ApiError(4000, "请求失败,请重试");
        }
        return p;
    }

    /** The users named by a userId parameter holding a JSON array of ids. */
    static List<Account> users(Store s, Req r) throws ApiError {
        List<Account> list = new ArrayList<>();
        JSONArray ids = Json.parseArray(r.str("userId"));
        for (int i = 0; i < ids.length(); i++) {
            list.add(s.user(ids.optString(i)));
        }
        if (list.isEmpty()) {
            throw new ApiError(4000, "请求失败,请重试");
        }
        return list;
    }

    /** Items newest first, those before offsetTime (0 = from the newest), one page. */
    static JSONArray page(List<JSONObject> items, long offsetTime) {
        items.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("createTime")).reversed());
        JSONArray a = new JSONArray();
        for (JSONObject o : items) {
            if ((offsetTime <= 0 || o.optLong("createTime") < offsetTime) && a.length() < PAGE) {
                a.put(o);
            }
        }
        return a;
    }

    /** FollowInfo items: {createTime, followType, lastFeedTime, user}. */
    private static JSONObject followItem(Store s, Account viewer, Account o, long time) {
        long lastFeed = 0;
        for (JSONObject f : s.feeds) {
            if (f.optInt("userId") == o.id) {
                lastFeed = Math.max(lastFeed, f.optLong("createTime"));
            }
        }
        return Json.obj("createTime", time, "followType", Store.relation(viewer, o), "lastFeedTime", lastFeed, "user", s.user(o));
    }

    private static List<JSONObject> relations(Store s, Account viewer, Account of, boolean fans) {
        List<JSONObject> items = new ArrayList<>();
        if (fans) {
            for (Account o : s.accounts.values()) {
                Long t = o.follows.get(of.id);
                if (t != null) {
                    items.add(followItem(s, viewer, o, t));
                }
            }
        } else {
            for (Map.Entry<Integer, Long> e : of.follows.entrySet()) {
                items.add(followItem(s, viewer, s.byId(e.getKey()), e.getValue()));
            }
        }
        return items;
    }

    private static JSONObject relationList(Store s, Req r, boolean fans) throws ApiError {
        Account viewer = r.me();
        Account of = r.opt("userId", "").isEmpty() ? viewer : s.user(r.str("userId"));
        List<JSONObject> items = relations(s, viewer, of, fans);
        if (fans && of == viewer) {
            s.fansSeen.put(viewer.id, Store.now());
        }
        return Json.obj(fans ? "fans" : "follow", items.size(), fans ? "fansList" : "followList", page(items, r.offset()));
    }

    private static JSONObject search(Store s, Req r, boolean fans) throws ApiError {
        Account me = r.me();
        String key = r.str("nickname");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : relations(s, me, me, fans)) {
            if (o.optJSONObject("user").optString("nickname").contains(key)) {
                found.add(o);
            }
        }
        return Json.obj(fans ? "fansList" : "followList", Json.arr(found));
    }

    /** A user's own feeds (TrendInfo items), or only those with pictures for the photo wall. */
    private static JSONObject userFeeds(Store s, Req r, boolean photos) throws ApiError {
        Account viewer = r.me();
        Account of = s.user(r.str("userId"));
        if (of.blacks.containsKey(viewer.id)) {
            return Json.obj("feedList", new JSONArray());
        }
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject f : s.feeds) {
            if (f.optInt("userId") == of.id && (!photos || f.optJSONArray("pictureList").length() > 0)) {
                items.add(s.trend(f, viewer));
            }
        }
        return Json.obj("feedList", page(items, r.offset()));
    }
}

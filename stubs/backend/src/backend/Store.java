// Backend stand-in's in-memory state: accounts, sessions, captchas, uploads, seed data and the user answer shape.
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class Store {

    /** One account; the fields are what the app's UserInfo, AccountInfo and settings read. */
    static class Account {
        int id;
        String nickname = "";
        String avatarId = "";
        String city = "";
        String province = "";
        String identityInfo = "";
        int identity;
        int gender = 2;
        int isInitialized;
        double latitude;
        double longitude;
        String telphone = "";
        String email = "";
        String password = "";
        int emailVerified;
        /** provider -> {oauthUid, nickname} */
        final Map<String, String[]> oauth = new LinkedHashMap<>();
        /** followed user id -> time followed */
        final LinkedHashMap<Integer, Long> follows = new LinkedHashMap<>();
        final LinkedHashMap<Integer, Long> blacks = new LinkedHashMap<>();
        final Map<Integer, String> annotations = new LinkedHashMap<>();
        final JSONObject setting = Json.obj("commentNotify", 1, "praiseNotify", 1, "replyNotify", 1, "fansNotify", 1,
                "answerNotify", 1, "questionNotify", 1, "questionCloseNotify", 1);
        String pushId = "";
        String silence = "";
        long createTime = now();
    }

    final File data;
    final File uploads;
    /** http://127.0.0.1:PORT, set once the server listens. */
    String base = "";
    final JSONObject app;
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private int nextId = 10001;
    private final Map<String, Integer> sessions = new HashMap<>();
    /** "purpose:address" -> code */
    private final Map<String, String> captchas = new HashMap<>();
    /** address -> last code sent there (the dev path shows it) */
    final Map<String, String> lastCode = new HashMap<>();
    /** transactionId -> {fileName, userId, received} */
    final Map<String, JSONObject> transactions = new HashMap<>();
    final Set<String> seedMedia = new HashSet<>();
    final List<JSONObject> reports = new ArrayList<>();
    final List<JSONObject> feedbacks = new ArrayList<>();
    /** Feeds of the circle: {feedId, userId, message, pictureList, sound, createTime, ...} */
    final List<JSONObject> feeds = new ArrayList<>();
    /** Comments on feeds: {commentId, feedId, userId, content, createTime, ...} */
    final List<JSONObject> comments = new ArrayList<>();
    final Map<String, JSONObject> rooms = new HashMap<>();
    /** userId -> when the user last looked at their fans (new fans are counted from then) */
    final Map<Integer, Long> fansSeen = new HashMap<>();
    /** pages built at run time (shares), served under /static/ like data/static */
    final Map<String, String> pages = new HashMap<>();
    /** userId -> the latest overall evaluation a teacher gave: {questionId, diagnoseInfo} */
    final Map<Integer, JSONObject> diagnoses = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Store(File data) throws IOException {
        this.data = data;
        uploads = Files.createTempDirectory("backend-files").toFile();
        uploads.deleteOnExit();
        app = seed("app.json");
        for (JSONObject u : Json.list(seed("users.json").optJSONArray("users"))) {
            Account a = new Account();
            a.id = u.optInt("userId");
            a.nickname = u.optString("nickname");
            a.avatarId = u.optString("avatarId");
            a.city = u.optString("city");
            a.province = u.optString("province");
            a.identity = u.optInt("identity");
            a.identityInfo = u.optString("identityInfo");
            a.gender = u.optInt("gender", 2);
            a.telphone = u.optString("telphone");
            a.email = u.optString("email");
            a.password = u.optString("password");
            a.emailVerified = a.email.isEmpty() ? 0 : 1;
            a.isInitialized = 1;
            accounts.put(a.id, a);
            nextId = Math.max(nextId, a.id + 1);
        }
    }

    /** A seed data file; the names of media it mentions are served as placeholders. */
    JSONObject seed(String name) throws IOException {
        JSONObject o = Json.read(new File(data, name));
        collectMedia(o);
        return o;
    }

    private void collectMedia(Object o) {
        if (o instanceof JSONObject) {
            for (java.util.Iterator<String> it = ((JSONObject) o).keys(); it.hasNext(); ) {
                collectMedia(((JSONObject) o).opt(it.next()));
            }
        } else if (o instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) o).length(); i++) {
                collectMedia(((JSONArray) o).opt(i));
            }
        } else if (o instanceof String && ((String) o).startsWith("{")) {
            try { // a JSON text the app parses again (checkInfo)
                collectMedia(new JSONObject((String) o));
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException(e);
            }
        } else if (o instanceof String && Media.kind((String) o) != null) {
            String s = (String) o;
            seedMedia.add(s.substring(s.lastIndexOf('/') + 1));
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String url(String path) {
        return base + path;
    }

    /** Where the app's image names (avatarId, pictures) resolve: AppConfig.getImageUrl prefixes this. */
    String imageUrl(String name) {
        return name == null || name.isEmpty() ? "" : url("/file/imageOriginal/" + name);
    }

    // ---------------- accounts and sessions ----------------

    Account create() {
        Account a = new Account();
        a.id = nextId++;
        accounts.put(a.id, a);
        return a;
    }

    Account byToken(String token) {
        Integer id = token == null ? null : sessions.get(token);
        return id == null ? null : accounts.get(id);
    }

    Account byId(int id) {
        return accounts.get(id);
    }

    /** The user named by a userId parameter: 2010 when there is no such user. */
    Account user(String userId) throws ApiError {
        Account a = null;
        try {
            a = accounts.get(Integer.parseInt(userId.trim()));
        } catch (NumberFormatException | NullPointerException ignored) {
        }
        if (a == null) {
            throw new ApiError(2010, "用户不存在");
        }
        return a;
    }

    Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone.equals(a.telphone)) {
                return a;
            }
        }
        return null;
    }

    Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (email.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    Account byOauth(String provider, String uid) {
        for (Account a : accounts.values()) {
            String[] o = a.oauth.get(provider);
            if (o != null && o[0].equals(uid)) {
                return a;
            }
        }
        return null;
    }

    String newSession(Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) {
            t.append(String.format("%02x", x));
        }
        sessions.put(t.toString(), a.id);
        return t.toString();
    }

    void endSession(String token) {
        sessions.remove(token);
    }

    /** The login answer the app's LoginData reads: authorizeToken and user. */
    JSONObject login(Req r, Account a) {
        r.newToken = newSession(a);
        return Json.obj("authorizeToken", r.newToken, "user", user(a));
    }

    /** A user as UserInfo (and SimpleUserInfo) parse it. */
    JSONObject user(Account a) {
        int fans = 0;
        for (Account o : accounts.values()) {
            if (o.follows.containsKey(a.id)) {
                fans++;
            }
        }
        int feed = 0;
        for (JSONObject f : feeds) {
            if (f.optInt("userId") == a.id) {
                feed++;
            }
        }
        return Json.obj("userId", a.id, "nickname", a.nickname, "avatarId", a.avatarId, "city", a.city,
                "identity", a.identity, "identityInfo", a.identityInfo, "gender", a.gender,
                "isInitialized", a.isInitialized, "emailVerified", a.emailVerified,
                "fans", fans, "feed", feed, "follow", a.follows.size(),
                "location", Json.obj("province", a.province, "city", a.city, "latitude", a.latitude, "longitude", a.longitude));
    }

    /** followType as SimpleUserInfo reads it: 0 stranger, 1 following, 2 follower, 3 friend, 4 blacked, 5 blacked me. */
    static int relation(Account viewer, Account target) {
        if (viewer == null || target == null || viewer.id == target.id) {
            return 0;
        }
        if (viewer.blacks.containsKey(target.id)) {
            return 4;
        }
        if (target.blacks.containsKey(viewer.id)) {
            return 5;
        }
        boolean following = viewer.follows.containsKey(target.id);
        boolean follower = target.follows.containsKey(viewer.id);
        return following && follower ? 3 : following ? 1 : follower ? 2 : 0;
    }

    /** A stored feed as the app's TrendInfo reads it, counted and marked for the viewer. */
    JSONObject trend(JSONObject f, Account viewer) {
        JSONObject t = Json.copy(f);
        JSONArray praised = f.optJSONArray("praisedBy");
        boolean mine = false;
        for (int i = 0; praised != null && i < praised.length(); i++) {
            mine |= viewer != null && praised.optInt(i) == viewer.id;
        }
        int count = 0;
        for (JSONObject c : comments) {
            if (c.optString("feedId").equals(f.optString("feedId"))) {
                count++;
            }
        }
        t.remove("praisedBy");
        Json.put(t, "praise", praised == null ? 0 : praised.length());
        Json.put(t, "isPraised", mine ? 1 : 0);
        return Json.put(t, "comment", count);
    }

    // ---------------- captchas ----------------

    /** Issues a 4-digit code for purpose at address; it shows in the log and on GET /dev/captcha. */
    String issueCaptcha(String purpose, String address) {
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(purpose + ":" + address, code);
        lastCode.put(address, code);
        System.out.println("[captcha] " + purpose + " " + address + " " + code);
        return code;
    }

    /** A wrong or missing code gives 4103 (校验码错误); a right one is used up (and no longer the last sent). */
    void checkCaptcha(String purpose, String address, String code) throws ApiError {
        String key = purpose + ":" + address;
        if (code == null || !code.trim().equals(captchas.get(key))) {
            throw new ApiError(4103, "校验码错误");
        }
        captchas.remove(key);
        lastCode.remove(address, code.trim());
    }

    // ---------------- uploads and served files ----------------

    /** The app's Form upload: multipart with transactionId, fileName and the file part. */
    JSONObject receiveUpload(Req r) throws IOException {
        JSONObject t = transactions.get(r.opt("transactionId", ""));
        String part = r.files.isEmpty() ? null : r.files.values().iterator().next();
        if (t == null || part == null) {
            return Json.obj("code", 4000);
        }
        synchronized (this) {
            Files.copy(new File(part).toPath(), new File(uploads, t.optString("fileName")).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            Json.put(t, "received", true);
        }
        System.out.println("[upload] " + t.optString("fileName"));
        return Json.obj("code", 0, "fileName", t.optString("fileName"));
    }

    File uploaded(String name) {
        File f = new File(uploads, name);
        return name.matches("[A-Za-z0-9_.\\-]+") && f.isFile() ? f : null;
    }

    /** Static pages under data/static (introduction, terms ...), or null. */
    synchronized String page(String uri) throws IOException {
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        if (pages.containsKey(name)) {
            return pages.get(name);
        }
        File f = new File(new File(data, "static"), name);
        return name.matches("[A-Za-z0-9_.\\-]+") && f.isFile()
                ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }
}

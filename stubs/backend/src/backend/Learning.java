// Backend stand-in paths of part 2: voice checks, courses and training logs, plans, lessons, market lessons, payments, beats.
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Store.Account;

class Learning {

    static final String[] CHECK_KEYS = {"", "stabilityCheck", "gamutCheck", "intonationCheck", "breathCheck"};
    static final long DAY = 86400;

    final Main m;
    final Store s;
    final JSONObject checks;
    final Map<Integer, JSONObject> trains = new LinkedHashMap<>();
    final Map<Integer, JSONObject> lessons = new LinkedHashMap<>();
    final Map<Integer, JSONObject> plans = new LinkedHashMap<>();
    final List<String> tags = new ArrayList<>();

    /** userId -> joined training courses / collected lessons */
    final Map<Integer, Set<Integer>> myTrains = new HashMap<>();
    final Map<Integer, Set<Integer>> myLessons = new HashMap<>();
    /** "userId:payType:itemId" -> time paid */
    final Map<String, Long> paid = new HashMap<>();
    /** transactionId -> {itemId, payType, userId, cost, status 0 unpaid / 1 paid / -1 cancelled} */
    final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** {checkLogId, userId, checkId, saved, createTime, score, ...} */
    final List<JSONObject> checkLogs = new ArrayList<>();
    /** {testId, userId, trainId, star, awardMsg, trainingTime, testList, createTime, ...} */
    final List<JSONObject> trainLogs = new ArrayList<>();
    final List<JSONObject> courseResults = new ArrayList<>();
    /** userId -> {plans: [planId], start: day, done: {instanceId: score}, giveUp} */
    final Map<Integer, JSONObject> userPlans = new HashMap<>();
    final List<JSONObject> ratings = new ArrayList<>();
    private int nextId = 1;

    Learning(Main m) throws IOException {
        this.m = m;
        s = m.store;
        checks = s.seed("checks.json");
        JSONObject t = s.seed("trains.json");
        for (JSONObject o : Json.list(t.optJSONArray("trains"))) {
            trains.put(o.optInt("trainId"), o);
        }
        for (int i = 0; i < t.optJSONArray("tags").length(); i++) {
            tags.add(t.optJSONArray("tags").optString(i));
        }
        for (JSONObject o : Json.list(s.seed("lessons.json").optJSONArray("lessons"))) {
            lessons.put(o.optInt("lessonId"), o);
        }
        for (JSONObject o : Json.list(s.seed("plans.json").optJSONArray("plans"))) {
            plans.put(o.optInt("planId"), o);
        }
        checksPaths();
        trainPaths();
        planPaths();
        lessonPaths();
        payPaths();
        m.on("GET", "/api/upload/beats", r -> {
            String name = r.opt("name", "");
            JSONArray list = new JSONArray();
            for (JSONObject b : Json.list(checks.optJSONArray("beats"))) {
                if (b.optString("name").contains(name) || b.optString("singerName").contains(name)) {
                    // the app downloads the lyric file that "lyric" names: the seed's lines, timed as the app's
                    // parser reads them ("[start,length]{colour}" and each word "<start,length>word", ";" at the end)
                    String file = "lyric_" + Main.md5(b.optString("name")) + ".lrc";
                    StringBuilder lrc = new StringBuilder();
                    String[] lines = b.optString("lyric").split("\n");
                    for (int i = 0; i < lines.length; i++) {
                        lrc.append("[").append(i * 3000).append(",3000]{red}");
                        for (int k = 0; k < lines[i].length(); k++) {
                            lrc.append("<").append(k * 300).append(",300>").append(lines[i].charAt(k));
                        }
                        lrc.append(";\n");
                    }
                    s.pages.put(file, lrc.toString());
                    list.put(Json.put(Json.copy(b), "lyric", s.url("/static/" + file)));
                }
            }
            return Json.obj("beatsList", list);
        });
    }

    String newId(String prefix) {
        return prefix + (nextId++) + "_" + Store.now();
    }

    static Set<Integer> of(Map<Integer, Set<Integer>> map, Account a) {
        return map.computeIfAbsent(a.id, k -> new HashSet<>());
    }

    static JSONObject parse(String json) throws ApiError {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            throw new ApiError(4000, "请求失败,请重试");
        }
    }

    static JSONArray ints(Req r, String key) throws ApiError {
        return r.opt(key, "").isEmpty() ? new JSONArray() : Json.parseArray(r.opt(key, ""));
    }

    // ---------------- voice checks ----------------

    private void checksPaths() {
        m.on("GET", "/api/check/info", r -> {
            JSONObject c = checks.optJSONObject("checks").optJSONObject(String.valueOf(r.num("checkId")));
            if (c == null) {
                throw new ApiError(2028, "内容不存在");
            }
            return Json.copy(c);
        });
        m.on("PUT", "/api/check/result", r -> {
            Account a = r.me();
            int checkId = checkId(r);
            String kind = CHECK_KEYS[checkId];
            JSONObject log = checkLog(a, checkId, parse(r.str(kind)), r.opt("checkLogId", ""), "1".equals(r.opt("save", "0")));
            return Json.obj(kind, answer(a, log));
        });
        m.on("GET", "/api/check/result", r -> {
            Account of = of(r);
            int checkId = checkId(r);
            List<JSONObject> list = new ArrayList<>();
            JSONObject best = null;
            for (JSONObject l : checkLogs) {
                if (l.optInt("userId") == of.id && l.optInt("checkId") == checkId && l.optBoolean("saved")) {
                    list.add(0, answer(of, l));
                    best = best == null || measure(l) > measure(best) ? l : best;
                }
            }
            // as the record screens read it: the best first, then the earliest and every record
            // (the gamut's: the latest, then the ones before it), newest first
            if (best != null) {
                list.add(0, checkId == 2 ? list.remove(0) : list.get(list.size() - 1));
                list.add(0, answer(of, best));
            }
            return Json.obj(CHECK_KEYS[checkId], Json.arr(list));
        });
        m.on("GET", "/api/check/scores", r -> {
            Account a = r.me();
            JSONObject o = new JSONObject();
            for (int id = 1; id <= 4; id++) {
                JSONObject l = latest(a, id);
                Json.put(o, CHECK_KEYS[id], l == null ? new JSONObject() : answer(a, l)); // each key, as the result screens read it
            }
            return o;
        });
        // the user's saved breath checks, newest first, and the latest gamut check
        m.on("GET", "/api/check/record", r -> {
            Account of = of(r);
            List<JSONObject> breath = new ArrayList<>();
            for (JSONObject l : checkLogs) {
                if (l.optInt("userId") == of.id && l.optInt("checkId") == 4 && l.optBoolean("saved")) {
                    breath.add(0, answer(of, l));
                }
            }
            JSONObject gamut = latest(of, 2);
            return Json.obj("breathCheck", Json.arr(breath), "gamutCheck", gamut == null ? new JSONObject() : answer(of, gamut));
        });
        m.on("GET", "/api/diagnose/info", r -> {
            JSONObject d = s.diagnoses.get(r.me().id);
            return d != null ? Json.copy(d) : Json.obj("questionId", "", "diagnoseInfo", new JSONArray());
        });
        // the earlier check paths: breath gives {breathCheck: ...}, gamut the record at the top
        m.on("PUT", "/api/courses/check/breath", r -> {
            Account a = r.me();
            if (r.has("gamutCheck")) {
                JSONObject g = answer(a, checkLog(a, 2, parse(r.str("gamutCheck")), "", true));
                return Json.obj("createTime", g.optLong("createTime"), "gamutCheck", g,
                        "recommendation", g.optJSONArray("recommendation"), "downloadUrl", g.optString("downloadUrl"));
            }
            // a resubmission names its result by createTime (with the uploaded sound and points)
            JSONObject b = parse(r.str("breathCheck"));
            String id = "";
            for (JSONObject l : checkLogs) {
                if (l.optInt("userId") == a.id && l.optInt("checkId") == 4 && l.optLong("createTime") == b.optLong("createTime")) {
                    id = l.optString("checkLogId");
                }
            }
            b.remove("createTime");
            return Json.obj("breathCheck", answer(a, checkLog(a, 4, b, id, true)));
        });
        m.on("GET", "/api/courses/check/recommendation", r ->
                Json.obj("recommendation", songs(r.num("low"), r.num("high"), r.num("count", 3))));
    }

    private static int checkId(Req r) throws ApiError {
        int id = r.num("checkId");
        if (id < 1 || id > 4) {
            throw new ApiError(4000, "请求失败,请重试");
        }
        return id;
    }

    /** Stores a check result: a new pending log, or the pending log checkLogId saved with its files. */
    private JSONObject checkLog(Account a, int checkId, JSONObject data, String checkLogId, boolean save) throws ApiError {
        JSONObject log = null;
        for (JSONObject l : checkLogs) {
            if (l.optString("checkLogId").equals(checkLogId) && l.optInt("userId") == a.id) {
                log = l;
            }
        }
        if (log == null) {
            if (!checkLogId.isEmpty()) {
                throw new ApiError(4000, "检测记录不存在");
            }
            JSONObject best = best(a, checkId);
            log = Json.obj("checkLogId", newId("c"), "userId", a.id, "checkId", checkId, "createTime", Store.now(),
                    "bestBefore", best == null ? -1 : best.optInt("score"));
            checkLogs.add(log);
        }
        for (java.util.Iterator<String> it = data.keys(); it.hasNext(); ) {
            String k = it.next();
            Json.put(log, k, data.opt(k));
        }
        Json.put(log, "score", score(checkId, log));
        Json.put(log, "saved", save || log.optBoolean("saved"));
        return log;
    }

    /** The score a check earns, 0-100, from what the app measured. */
    private int score(int checkId, JSONObject d) {
        switch (checkId) {
            case 1:
                return Math.max(0, Math.min(100, d.optInt("score")));
            case 2:
                return Math.max(0, Math.min(100, (d.optInt("high") - d.optInt("low")) * 4));
            case 3:
                JSONArray info = d.optJSONArray("dataInfo");
                if (info == null) {
                    try {
                        info = new JSONArray(d.optString("dataInfo", "[]"));
                    } catch (Exception e) {
                        info = new JSONArray();
                    }
                }
                int pass = 0;
                for (int i = 0; i < info.length(); i++) {
                    pass += info.optJSONObject(i) != null && info.optJSONObject(i).optInt("status") == 1 ? 1 : 0;
                }
                return info.length() == 0 ? Math.max(0, Math.min(100, d.optInt("score"))) : Math.round(pass * 100f / info.length()); // rounded as the app rounds it
            default:
                return (part(d.optInt("myPower"), 30) + part(d.optInt("myStability"), 70) + part(d.optInt("myTime"), 10)) / 3;
        }
    }

    private static int part(int mine, int std) {
        return Math.min(100, mine * 100 / std);
    }

    private JSONObject best(Account a, int checkId) {
        JSONObject best = null;
        for (JSONObject l : checkLogs) {
            if (l.optInt("userId") == a.id && l.optInt("checkId") == checkId && l.optBoolean("saved")
                    && (best == null || l.optInt("score") > best.optInt("score"))) {
                best = l;
            }
        }
        return best;
    }

    private JSONObject latest(Account a, int checkId) {
        JSONObject last = null;
        for (JSONObject l : checkLogs) {
            if (l.optInt("userId") == a.id && l.optInt("checkId") == checkId && l.optBoolean("saved")) {
                last = l;
            }
        }
        return last;
    }

    /** The user that userId names; 0 is the signed-in user (the app's own screens send it so). */
    private Account of(Req r) throws ApiError {
        Account me = r.me();
        return "0".equals(r.str("userId")) ? me : s.user(r.str("userId"));
    }

    /** What makes a check's best: the gamut's range, the others' score. */
    private static int measure(JSONObject log) {
        return log.optInt("checkId") == 2 ? log.optInt("high") - log.optInt("low") : log.optInt("score");
    }

    /** A check log as the result and record screens read it. */
    private JSONObject answer(Account a, JSONObject log) {
        JSONObject o = Json.copy(log);
        o.remove("bestBefore");
        o.remove("saved");
        int score = log.optInt("score");
        int ahead = 0, all = 0;
        for (JSONObject l : checkLogs) {
            if (l.optInt("checkId") == log.optInt("checkId") && l.optBoolean("saved") && l != log) {
                all++;
                ahead += l.optInt("score") < score ? 1 : 0;
            }
        }
        Json.put(o, "newRecord", score > log.optInt("bestBefore", -1) ? 1 : 0);
        Json.put(o, "scoreScale", (all == 0 ? 0 : ahead * 100 / all) + "");
        Json.put(o, "havePlan", userPlans.containsKey(a.id) ? 1 : 0);
        JSONArray texts = new JSONArray();
        for (JSONObject d : Json.list(checks.optJSONArray("descriptions"))) {
            if (score >= d.optInt("min")) {
                texts = d.optJSONArray("text");
            }
        }
        Json.put(o, "descriptions", texts);
        if (log.optInt("checkId") == 2) {
            Json.put(o, "recommendation", songs(log.optInt("low"), log.optInt("high"), 3));
            Json.put(o, "downloadUrl", s.url("/file/download/"));
            Json.put(o, "lowInit", log.optInt("low"));
            Json.put(o, "highInit", log.optInt("high"));
        }
        if (log.optInt("checkId") == 4) {
            Json.put(o, "powerScore", part(log.optInt("myPower"), 30));
            Json.put(o, "stabilityScore", part(log.optInt("myStability"), 70));
            Json.put(o, "timeScore", part(log.optInt("myTime"), 10));
            JSONArray power = new JSONArray(), stability = new JSONArray(), time = new JSONArray();
            for (JSONObject l : checkLogs) {
                if (l.optInt("userId") == a.id && l.optInt("checkId") == 4 && l.optBoolean("saved")) {
                    power.put(part(l.optInt("myPower"), 30));
                    stability.put(part(l.optInt("myStability"), 70));
                    time.put(part(l.optInt("myTime"), 10));
                }
            }
            Json.put(o, "powerScoreList", power);
            Json.put(o, "stabilityScoreList", stability);
            Json.put(o, "timeScoreList", time);
        }
        return o;
    }

    /** Songs whose range fits inside low..high (MIDI notes), at most count. */
    private JSONArray songs(int low, int high, int count) {
        JSONArray a = new JSONArray();
        for (JSONObject song : Json.list(checks.optJSONArray("songs"))) {
            if (song.optInt("low") >= low && song.optInt("high") <= high && a.length() < count) {
                a.put(Json.put(Json.copy(song), "match", 1));
            }
        }
        return a;
    }

    // ---------------- training courses and their logs ----------------

    private void trainPaths() {
        m.on("GET", "/api/train/list", r -> {
            Account a = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : trains.values()) {
                list.add(trainItem(a, t));
            }
            return Json.obj("trainList", slice(list, r.num("offset", 0)));
        });
        m.on("GET", "/api/train/search/tag", r -> Json.obj("tags", Json.arr(tags)));
        m.on("PUT", "/api/train/search/tag", r -> {
            Account a = r.me();
            JSONArray level = ints(r, "level"), type = ints(r, "trainType"), tag = ints(r, "tags");
            JSONArray list = new JSONArray();
            for (JSONObject t : trains.values()) {
                if (in(level, t.optInt("level")) && in(type, t.optInt("trainType")) && hasTag(t, tag)) {
                    list.put(trainItem(a, t));
                }
            }
            return Json.obj("trainList", list);
        });
        m.on("GET", "/api/train/search/key", r -> {
            Account a = r.me();
            String key = r.str("key");
            JSONArray list = new JSONArray();
            for (JSONObject t : trains.values()) {
                if (t.optString("name").contains(key) || t.optJSONArray("tag").toString().contains("\"" + key + "\"")) {
                    list.put(trainItem(a, t));
                }
            }
            return Json.obj("trainList", list);
        });
        m.on("GET", "/api/train/info", r -> {
            Account a = r.me();
            JSONObject t = train(r.num("trainId"));
            JSONObject o = Json.copy(t);
            o.remove("standard");
            Json.put(o, "trainInfo", t.optJSONObject("trainInfo").toString());
            Json.put(o, "correlationLesson", lessonList(a, t.optJSONArray("correlationLesson")));
            JSONObject item = trainItem(a, t);
            Json.put(o, "study", item.optInt("study"));
            Json.put(o, "isJoin", item.optInt("isJoin"));
            return Json.put(o, "star", item.optInt("star"));
        });
        m.on("PUT", "/api/train/me", r -> {
            Account a = r.me();
            JSONArray ids = Json.parseArray(r.str("trainIds"));
            for (int i = 0; i < ids.length(); i++) {
                train(ids.optInt(i));
            }
            for (int i = 0; i < ids.length(); i++) {
                of(myTrains, a).add(ids.optInt(i));
            }
            return new JSONObject();
        });
        m.on("DELETE", "/api/train/me", r -> {
            Account a = r.me();
            JSONArray ids = Json.parseArray(r.str("trainIds"));
            for (int i = 0; i < ids.length(); i++) {
                of(myTrains, a).remove(ids.optInt(i));
            }
            return new JSONObject();
        });
        m.on("POST", "/api/train/me/log", r -> {
            Account a = r.me();
            JSONObject t = train(r.num("trainId"));
            int star = r.num("star");
            JSONObject log = Json.obj("testId", newId("t"), "userId", a.id, "trainId", t.optInt("trainId"), "star", star,
                    "awardMsg", r.opt("awardMsg", ""), "trainingTime", r.num("trainingTime", 0), "createTime", Store.now(),
                    "testList", parse(r.str("trainLog")).optJSONArray("testList"));
            trainLogs.add(log);
            of(myTrains, a).add(t.optInt("trainId"));
            String instanceId = r.opt("instanceId", "");
            if (!r.opt("groupId", "").isEmpty()) {
                m.workshops.homeworkDone(a, r.str("groupId"), r.num("ordinal", 0), instanceId,
                        Json.obj("score", star, "testId", log.optString("testId")));
            } else if (!instanceId.isEmpty()) {
                planDone(a, instanceId, star);
            }
            return Json.obj("testId", log.optString("testId"));
        });
        m.on("GET", "/api/train/me/log", r -> {
            Account of = of(r);
            Set<Long> days = new HashSet<>();
            Set<Integer> done = new HashSet<>();
            int minutes = 0;
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject l : trainLogs) {
                if (l.optInt("userId") == of.id) {
                    days.add(l.optLong("createTime") / DAY);
                    done.add(l.optInt("trainId"));
                    minutes += l.optInt("trainingTime");
                    list.add(Json.obj("testId", l.optString("testId"), "name", trains.get(l.optInt("trainId")).optString("name"),
                            "star", l.optInt("star"), "createTime", l.optLong("createTime")));
                }
            }
            return Json.obj("studyDay", days.size(), "studyDone", done.size(), "studyTime", minutes,
                    "testList", Accounts.page(list, r.offset()));
        });
        m.on("PUT", "/api/train/me/log", r -> {
            Account a = r.me();
            JSONObject l = trainLog(r.str("testId"));
            JSONObject t = trains.get(l.optInt("trainId"));
            JSONObject test = Json.obj("standard", t.opt("standard"), "testList", l.optJSONArray("testList"));
            return Json.obj("awardMsg", l.optString("awardMsg"), "star", l.optInt("star"), "name", t.optString("name"),
                    "trainId", t.optInt("trainId"), "trainType", t.optInt("trainType"), "level", t.optInt("level"),
                    "correlationLesson", lessonList(a, t.optJSONArray("correlationLesson")),
                    t.optInt("trainType") == 0 ? "breathTest" : "intonationTest", test);
        });
        m.on("GET", "/api/train/me/history", r -> Json.obj("historyResults", history(r.me(), r.num("trainId"))));
        m.on("GET", "/api/courses/me/history", r -> Json.obj("historyResults", history(r.me(), r.num("coursesId"))));
        m.on("POST", "/api/courses/me", r -> {
            Account a = r.me();
            courseResults.add(Json.obj("userId", a.id, "coursesId", train(r.num("coursesId")).optInt("trainId"),
                    "createTime", r.str("createTime"), "trainingTime", r.num("trainingTime", 0)));
            return new JSONObject();
        });
        m.on("PUT", "/api/courses/me/record", r -> {
            Account a = r.me();
            JSONObject l = trainLog(r.str("testId"));
            if (l.optInt("userId") != a.id) {
                throw new ApiError(4000, "请求失败,请重试");
            }
            int step = r.num("stepIndex");
            for (JSONObject test : Json.list(l.optJSONArray("testList"))) {
                if (test.optInt("stepIndex") == step) {
                    for (String k : new String[]{"dataFile", "picture", "sound"}) {
                        if (r.has(k)) {
                            Json.put(test, k, r.opt(k, ""));
                        }
                    }
                }
            }
            return new JSONObject();
        });
    }

    JSONObject train(int id) throws ApiError {
        JSONObject t = trains.get(id);
        if (t == null) {
            throw new ApiError(2028, "内容不存在");
        }
        return t;
    }

    private JSONObject trainLog(String testId) throws ApiError {
        for (JSONObject l : trainLogs) {
            if (l.optString("testId").equals(testId)) {
                return l;
            }
        }
        throw new ApiError(2028, "内容不存在");
    }

    /** TrainInfo: the catalogue entry with who studied it and the caller's join and best star. */
    private JSONObject trainItem(Account a, JSONObject t) {
        Set<Integer> learners = new HashSet<>();
        int star = 0;
        for (JSONObject l : trainLogs) {
            if (l.optInt("trainId") == t.optInt("trainId")) {
                learners.add(l.optInt("userId"));
                star = l.optInt("userId") == a.id ? Math.max(star, l.optInt("star")) : star;
            }
        }
        return Json.obj("trainId", t.optInt("trainId"), "trainType", t.optInt("trainType"), "name", t.optString("name"),
                "tag", t.optJSONArray("tag"), "level", t.optInt("level"), "study", learners.size(),
                "isJoin", of(myTrains, a).contains(t.optInt("trainId")) ? 1 : 0, "star", star);
    }

    private JSONArray history(Account a, int trainId) {
        JSONObject t = trains.get(trainId);
        JSONArray list = new JSONArray();
        for (JSONObject l : trainLogs) {
            if (t != null && l.optInt("userId") == a.id && l.optInt("trainId") == trainId) {
                int pass = 0, all = 0;
                for (JSONObject test : Json.list(l.optJSONArray("testList"))) {
                    all++;
                    pass += passed(t, test) ? 1 : 0;
                }
                list.put(Json.obj("passCount", pass, "noPassCount", all - pass, "createTime", l.optLong("createTime")));
            }
        }
        return list;
    }

    private static boolean passed(JSONObject t, JSONObject test) {
        JSONObject std = t.optJSONObject("standard");
        if (std != null) {
            return test.optInt("testPower") >= std.optInt("stdPower") && test.optInt("testStability") >= std.optInt("stdStability")
                    && test.optInt("testTime") >= std.optInt("stdTime");
        }
        return test.optDouble("score", 0) >= t.optInt("standard");
    }

    private static boolean in(JSONArray wanted, int v) {
        for (int i = 0; i < wanted.length(); i++) {
            if (wanted.optInt(i) == v) {
                return true;
            }
        }
        return wanted.length() == 0;
    }

    private static boolean hasTag(JSONObject t, JSONArray wanted) {
        for (int i = 0; i < wanted.length(); i++) {
            if (t.optJSONArray("tag").toString().contains("\"" + wanted.optString(i) + "\"")) {
                return true;
            }
        }
        return wanted.length() == 0;
    }

    /** One page of a list by item offset. */
    static JSONArray slice(List<JSONObject> list, int offset) {
        JSONArray a = new JSONArray();
        for (int i = Math.max(0, offset); i < list.size() && a.length() < Accounts.PAGE; i++) {
            a.put(list.get(i));
        }
        return a;
    }

    // ---------------- plans ----------------

    private void planPaths() {
        m.on("GET", "/api/plan/list", r -> {
            JSONObject up = userPlans.get(r.me().id);
            JSONArray list = new JSONArray();
            for (JSONObject p : plans.values()) {
                list.put(Json.obj("planId", p.optInt("planId"), "name", p.optString("name"),
                        "isChecked", up != null && up.optJSONArray("plans").toString().matches(".*\\b" + p.optInt("planId") + "\\b.*") ? 1 : 0));
            }
            return Json.obj("data", list);
        });
        m.on("GET", "/api/plan/details", r -> planDetail(r.opt("userId", "").isEmpty() ? r.me() : s.user(r.str("userId"))));
        m.on("POST", "/api/plan/add", r -> {
            Account a = r.me();
            JSONObject p = plans.get(r.num("planId"));
            if (p == null) {
                throw new ApiError(2028, "内容不存在");
            }
            JSONObject up = userPlans.computeIfAbsent(a.id, k -> Json.obj("plans", new JSONArray(), "start", today(),
                    "done", new JSONObject(), "giveUp", 0));
            if (!up.optJSONArray("plans").toString().matches(".*\\b" + p.optInt("planId") + "\\b.*")) {
                up.optJSONArray("plans").put(p.optInt("planId"));
            }
            if (r.has("workshopId")) {
                m.workshops.group(a, "g" + r.num("workshopId") + "_" + a.id).optJSONArray("addedInstance").put(r.str("instanceId"));
            }
            return planDetail(a);
        });
        m.on("PUT", "/api/plan/renew", r -> {
            Account a = r.me();
            JSONObject up = userPlans.get(a.id);
            if (up == null) {
                throw new ApiError(4000, "还没有学习计划");
            }
            Json.put(up, "giveUp", up.optInt("giveUp") + 1);
            Json.put(up, "start", today());
            Json.put(up, "done", new JSONObject());
            return planDetail(a);
        });
    }

    static long today() {
        long now = Store.now() + 8 * 3600;
        return now - now % DAY - 8 * 3600;
    }

    /** PlanDetail: status -1 without a plan; seven days from the start with their items and scores. */
    JSONObject planDetail(Account a) {
        JSONObject up = userPlans.get(a.id);
        if (up == null) {
            return Json.obj("status", -1, "details", new JSONArray(), "displayedUsers", new JSONArray());
        }
        JSONArray details = new JSONArray();
        int practiced = 0, total = 0;
        boolean failed = false;
        for (int day = 0; day < 7; day++) {
            long date = up.optLong("start") + day * DAY;
            JSONArray joined = new JSONArray();
            int finished = 0;
            for (int i = 0; i < up.optJSONArray("plans").length(); i++) {
                JSONArray items = plans.get(up.optJSONArray("plans").optInt(i)).optJSONArray("days").optJSONArray(day);
                for (JSONObject item : Json.list(items)) {
                    String instanceId = "p" + a.id + "_" + up.optJSONArray("plans").optInt(i) + "_" + date + "_" + joined.length();
                    boolean lesson = item.optInt("type") == 2;
                    // PlanDetail: a practice not done is -1, a lesson not watched 0 and watched 1
                    int score = up.optJSONObject("done").optInt(instanceId, lesson ? 0 : -1);
                    JSONObject what = lesson ? lessons.get(item.optInt("id")) : trains.get(item.optInt("id"));
                    joined.put(Json.obj("id", item.optInt("id"), "type", item.optInt("type"), "name", what.optString("name"),
                            "instanceId", instanceId, "score", score, "level", what.optInt("level")));
                    finished += score >= (lesson ? 1 : 0) ? 1 : 0;
                }
            }
            practiced += finished;
            total += joined.length();
            failed |= date + DAY <= Store.now() && finished < joined.length();
            details.put(Json.obj("date", date, "index", day + 1, "finished", finished == joined.length() ? 1 : 0,
                    "finishedCount", finished, "joined", joined.toString()));
        }
        JSONArray users = new JSONArray();
        for (Map.Entry<Integer, JSONObject> e : userPlans.entrySet()) {
            if (e.getKey() != a.id && users.length() < 5) {
                Account o = s.byId(e.getKey());
                users.put(Json.obj("avaterId", o.avatarId, "userId", o.id, "practiceCount", e.getValue().optJSONObject("done").length()));
            }
        }
        // PlanDetail: 0 under way, 1 every day done, 2 the week over with days not done
        int status = practiced == total ? 1 : up.optLong("start") + 7 * DAY <= Store.now() ? 2 : 0;
        return Json.obj("status", status, "practiceCount", practiced, "giveUpCount", up.optInt("giveUp"),
                "ownedPlanCount", up.optJSONArray("plans").length(), "failtureNotify", failed ? 1 : 0,
                "details", details, "displayedUsers", users);
    }

    /** A plan item done: a practice keeps its best star, a lesson counts 1. */
    void planDone(Account a, String instanceId, int score) {
        JSONObject up = userPlans.get(a.id);
        if (up != null && instanceId.startsWith("p" + a.id + "_")) {
            Json.put(up.optJSONObject("done"), instanceId, Math.max(score, up.optJSONObject("done").optInt(instanceId, -1)));
        }
    }

    // ---------------- lessons ----------------

    private void lessonPaths() {
        m.on("GET", "/api/lesson/list", r -> {
            r.me();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject l : lessons.values()) {
                list.add(lessonItem(l));
            }
            return Json.obj("data", slice(list, r.num("offset", 0)));
        });
        m.on("GET", "/api/lesson/search", r -> {
            r.me();
            String key = r.str("keyword");
            JSONArray list = new JSONArray();
            for (JSONObject l : lessons.values()) {
                if (l.optString("name").contains(key) || l.optString("description").contains(key)) {
                    list.put(lessonItem(l));
                }
            }
            return Json.obj("data", list);
        });
        m.on("GET", "/api/lesson/info", r -> {
            Account a = r.me();
            JSONObject o = lessonDetail(a, lesson(r.num("lessonId")));
            watched(a, r, o);
            return o;
        });
        m.on("POST", "/api/lesson/watch", r -> {
            Account a = r.me();
            watched(a, r, lessonDetail(a, lesson(r.num("lessonId"))));
            return new JSONObject();
        });
        m.on("PUT", "/api/lesson/me", r -> collect(r, true));
        m.on("DELETE", "/api/lesson/me", r -> collect(r, false));
        m.on("GET", "/api/lesson/me", r -> {
            Account a = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject l : lessons.values()) {
                if (of(myLessons, a).contains(l.optInt("lessonId")) || status(a, l) > 1) {
                    list.add(mallItem(a, l));
                }
            }
            return Json.obj("lessonList", slice(list, r.num("offset", 0)));
        });
        m.on("GET", "/api/market/list", r -> {
            Account a = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject l : lessons.values()) {
                list.add(mallItem(a, l));
            }
            return Json.obj("lessonList", slice(list, r.num("offset", 0)));
        });
        m.on("GET", "/api/lesson/rating", r -> {
            JSONObject l = lesson(r.num("lessonId"));
            r.me();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject x : ratings) {
                if (x.optInt("lessonId") == l.optInt("lessonId")) {
                    list.add(Json.put(Json.copy(x), "createTime", x.optLong("ratingTime")));
                }
            }
            return Json.obj("ratingList", Accounts.page(list, r.offset()));
        });
        m.on("POST", "/api/lesson/rating", r -> {
            Account a = r.me();
            JSONObject l = lesson(r.num("lessonId"));
            int star = r.num("star");
            if (star < 1 || star > 5) {
                throw new ApiError(4000, "请选择评分");
            }
            if (status(a, l) == 0) {
                throw new ApiError(4000, "购买课程后才能评价");
            }
            JSONObject rating = Json.obj("lessonId", l.optInt("lessonId"), "userId", a.id, "nickname", a.nickname,
                    "avatarId", a.avatarId, "star", star, "ratingTime", Store.now(), "content", r.opt("content", ""));
            ratings.add(rating);
            return Json.obj("rating", rating);
        });
    }

    JSONObject lesson(int id) throws ApiError {
        JSONObject l = lessons.get(id);
        if (l == null) {
            throw new ApiError(2028, "内容不存在");
        }
        return l;
    }

    /** lessonStatus: 0 locked, 1 free, else the time it was bought. */
    long status(Account a, JSONObject l) {
        Long t = paid.get(a.id + ":4:" + l.optInt("lessonId"));
        return t != null ? t : l.optInt("cost") == 0 ? 1 : 0;
    }

    private JSONObject collect(Req r, boolean add) throws ApiError {
        Account a = r.me();
        JSONArray ids = Json.parseArray(r.str("lessonIds"));
        for (int i = 0; i < ids.length(); i++) {
            lesson(ids.optInt(i));
        }
        for (int i = 0; i < ids.length(); i++) {
            if (add) {
                of(myLessons, a).add(ids.optInt(i));
            } else {
                of(myLessons, a).remove(ids.optInt(i));
            }
        }
        return new JSONObject();
    }

    /** Opening a lesson from a plan day or a class's homework marks that item done. */
    private void watched(Account a, Req r, JSONObject detail) throws ApiError {
        if (detail.optLong("lessonStatus") == 0) {
            return;
        }
        String instanceId = r.opt("instanceId", "");
        if (!r.opt("groupId", "").isEmpty()) {
            m.workshops.homeworkDone(a, r.str("groupId"), r.num("ordinal", 0), instanceId, Json.obj("score", 1));
        } else if (!instanceId.isEmpty()) {
            planDone(a, instanceId, 1);
        }
    }

    private static JSONObject lessonItem(JSONObject l) {
        return Json.obj("lessonId", l.optInt("lessonId"), "name", l.optString("name"), "level", l.optInt("level"),
                "picture", l.optString("picture"));
    }

    private JSONObject mallItem(Account a, JSONObject l) {
        return Json.put(Json.put(Json.put(lessonItem(l), "price", l.optInt("price")), "cost", l.optInt("cost")),
                "lessonStatus", status(a, l));
    }

    /** LessonSimpleInfo items for ids (a course's are read as LessonDetailInfo: its JSON text fields too). */
    JSONArray lessonList(Account a, JSONArray ids) {
        JSONArray list = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject l = lessons.get(ids.optInt(i));
            if (l != null) {
                JSONObject o = Json.put(lessonItem(l), "lessonStatus", status(a, l));
                Json.put(o, "exampleAudioAttrs", l.optJSONObject("exampleAudioAttrs").toString());
                Json.put(o, "ability1", l.optJSONArray("ability1").toString());
                list.put(Json.put(o, "ability2", l.optJSONArray("ability2").toString()));
            }
        }
        return list;
    }

    /** LessonDetailInfo for the caller: locked lessons keep their media back; star is the caller's own rating, -1 until rated. */
    JSONObject lessonDetail(Account a, JSONObject l) {
        JSONObject o = Json.copy(l);
        long status = status(a, l);
        Set<Integer> learners = new HashSet<>();
        JSONArray rewardUsers = new JSONArray();
        int star = -1;
        for (JSONObject x : ratings) {
            if (x.optInt("lessonId") == l.optInt("lessonId") && x.optInt("userId") == a.id) {
                star = x.optInt("star");
            }
        }
        for (Map.Entry<String, Long> e : paid.entrySet()) {
            String[] k = e.getKey().split(":");
            if (k[2].equals(String.valueOf(l.optInt("lessonId")))) {
                if (k[1].equals("4")) {
                    learners.add(Integer.parseInt(k[0]));
                } else if (k[1].equals("2")) {
                    rewardUsers.put(s.user(s.byId(Integer.parseInt(k[0]))));
                }
            }
        }
        Json.put(o, "content", status == 0 ? "[]" : l.optJSONArray("content").toString());
        Json.put(o, "exampleAudioAttrs", l.optJSONObject("exampleAudioAttrs").toString());
        Json.put(o, "ability1", l.optJSONArray("ability1").toString());
        Json.put(o, "ability2", l.optJSONArray("ability2").toString());
        Json.put(o, "lessonStatus", status);
        Json.put(o, "study", learners.size());
        Json.put(o, "isJoin", of(myLessons, a).contains(l.optInt("lessonId")) ? 1 : 0);
        Json.put(o, "rewardCount", rewardUsers.length());
        Json.put(o, "rewardUsers", rewardUsers);
        Json.put(o, "star", star);
        return Json.put(o, "correlationLesson", lessonList(a, l.optJSONArray("correlationLesson")));
    }

    // ---------------- payments (billing: unpaid unless a dev call marks the order paid) ----------------

    private void payPaths() {
        m.on("POST", "/api/pay/payment", r -> {
            Account a = r.me();
            String itemId = r.str("itemId");
            int payType = r.num("payType");
            int cost = r.num("cost");
            int price = price(a, payType, itemId);
            if (price >= 0 ? cost != price : cost <= 0) {
                throw new ApiError(2046, "价格已变动，请重新确认");
            }
            String vendor = r.opt("vendor", "");
            JSONObject order = Json.obj("transactionId", newId("o"), "itemId", itemId, "payType", payType, "userId", a.id,
                    "cost", cost, "vendor", vendor, "status", 0, "createTime", Store.now());
            orders.put(order.optString("transactionId"), order);
            if (cost == 0) {
                markPaid(order);
            } else if (payType == 1) {
                m.social.paying(itemId, true);
            }
            // The payment parameters hold fixed app and partner ids, the local transactionId as
            // prepayid, and a sign that is only an MD5 digest of that id. WeChat Pay works
            // otherwise: the server gets prepayid from WeChat's order call and signs the fields
            // with the merchant key. So the app's payment cannot complete here, and the order
            // stays unpaid until markPaid runs.
            JSONObject answer = Json.obj("transactionId", order.optString("transactionId"), "cost", cost,
                    "paymentParameter", Json.obj("appid", "stand-in", "partnerid", "stand-in", "prepayid", order.optString("transactionId"),
                            "package", "Sign=WXPay", "noncestr", Main.md5(order.optString("transactionId")), "timestamp", Store.now(),
                            "sign", Main.md5("sign" + order.optString("transactionId"))).toString());
            if (payType == 1) {
                Json.put(answer, "questionInfo", m.social.questionInfo(a, itemId));
            }
            return answer;
        });
        m.on("PUT", "/api/pay/payment", r -> {
            Account a = r.me();
            JSONObject order = orders.get(r.str("transactionId"));
            if (order == null || order.optInt("userId") != a.id) {
                throw new ApiError(4000, "订单不存在");
            }
            if (order.optInt("status") == 0 && r.num("paymentStatus") != 0) {
                Json.put(order, "status", -1);
                if (order.optInt("payType") == 1) {
                    m.social.paying(order.optString("itemId"), false);
                }
            }
            JSONObject answer = Json.obj("paymentStatus", order.optInt("status"));
            if (order.optInt("payType") == 1) {
                Json.put(answer, "itemInfo", m.social.questionInfo(a, order.optString("itemId")));
            }
            return answer;
        });
    }

    /** The price the server asks (fen), or -1 where the caller chooses the amount (tips). */
    private int price(Account a, int payType, String itemId) throws ApiError {
        int id;
        try {
            id = Integer.parseInt(itemId);
        } catch (NumberFormatException e) {
            id = 0;
        }
        switch (payType) {
            case 4:
                return lesson(id).optInt("cost");
            case 5:
                return m.workshops.workshop(id).optInt("cost");
            case 1:
            case 3:
                return m.social.price(a, payType, itemId);
            case 2:
                lesson(id);
                return -1;
            case 6:
                return -1;
            default:
                throw new ApiError(4000, "请求失败,请重试");
        }
    }

    boolean isPaid(Account a, int payType, String itemId) {
        return paid.containsKey(a.id + ":" + payType + ":" + itemId);
    }

    /** The order paid: its item is unlocked for its buyer (and a paid question opens). */
    void markPaid(JSONObject order) {
        Json.put(order, "status", 1);
        paid.put(order.optInt("userId") + ":" + order.optInt("payType") + ":" + order.optString("itemId"), Store.now());
        if (order.optInt("payType") == 1 || order.optInt("payType") == 3) {
            m.social.paid(s.byId(order.optInt("userId")), order.optInt("payType"), order.optString("itemId"));
        }
        System.out.println("[pay] paid " + order);
    }
}

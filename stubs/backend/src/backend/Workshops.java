// Backend stand-in paths of part 2: training classes (workshops) — market, enrolment, groups, schedule, homework, remarks, both teacher and student side.
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Store.Account;

class Workshops {

    final Main m;
    final Store s;
    final Map<Integer, JSONObject> workshops = new LinkedHashMap<>();
    /**
     * groupId -> one student's enrolment in one workshop: {groupId, workshopId, teacherId, studentId,
     * startDate, telphone, located, remarked, classes: [{ordinal, status, classStartTime, classEndTime,
     * remindMsg, homework: [...], homeworkRemark}], sent: [...], addedInstance: [...]}
     */
    final Map<String, JSONObject> groups = new LinkedHashMap<>();
    final List<JSONObject> remarks = new ArrayList<>();

    Workshops(Main m) throws IOException {
        this.m = m;
        s = m.store;
        for (JSONObject w : Json.list(s.seed("workshops.json").optJSONArray("workshops"))) {
            workshops.put(w.optInt("workshopId"), w);
        }
        marketPaths();
        studentPaths();
        teacherPaths();
    }

    JSONObject workshop(int id) throws ApiError {
        JSONObject w = workshops.get(id);
        if (w == null) {
            throw new ApiError(2028, "内容不存在");
        }
        return w;
    }

    /** A group the caller belongs to, as its teacher or its student. */
    JSONObject group(Account a, String groupId) throws ApiError {
        JSONObject g = groups.get(groupId);
        if (g == null || (g.optInt("teacherId") != a.id && g.optInt("studentId") != a.id)) {
            throw new ApiError(2028, "内容不存在");
        }
        return g;
    }

    private JSONObject teacherGroup(Account a, String groupId) throws ApiError {
        JSONObject g = group(a, groupId);
        if (g.optInt("teacherId") != a.id) {
            throw new ApiError(4000, "没有权限");
        }
        return g;
    }

    private JSONObject teacherWorkshop(Account a, int id) throws ApiError {
        JSONObject w = workshop(id);
        if (w.optInt("teacherId") != a.id) {
            throw new ApiError(4000, "没有权限");
        }
        return w;
    }

    private static JSONObject classOf(JSONObject g, int ordinal) throws ApiError {
        for (JSONObject c : Json.list(g.optJSONArray("classes"))) {
            if (c.optInt("ordinal") == ordinal) {
                return c;
            }
        }
        throw new ApiError(4000, "课时不存在");
    }

    /** 0 not started, 1 under way, 2 every class over. */
    private static int status(JSONObject g) {
        int over = 0, started = 0;
        for (JSONObject c : Json.list(g.optJSONArray("classes"))) {
            over += classStatus(c) == 2 ? 1 : 0;
            started += classStatus(c) > 0 ? 1 : 0;
        }
        return over == g.optJSONArray("classes").length() ? 2 : started > 0 ? 1 : 0;
    }

    /** 0 not scheduled, 1 scheduled, 2 over. */
    private static int classStatus(JSONObject c) {
        long end = c.optLong("classEndTime");
        return end == 0 ? 0 : (end > 100000000000L ? end / 1000 : end) <= Store.now() ? 2 : 1;
    }

    /** A calendar entry's: 0 to come (the teacher may move or drop it), 1 over, 2 over with its homework done. */
    private static int calendarStatus(JSONObject c) {
        return classStatus(c) < 2 ? 0 : homeworkStatus(c) == 2 ? 2 : 1;
    }

    /** 0 no homework, 1 set and not all done, 2 all done. */
    private static int homeworkStatus(JSONObject c) {
        JSONArray hw = c.optJSONArray("homework");
        int done = 0;
        for (JSONObject h : Json.list(hw)) {
            done += (h.optInt("type") >= 2 ? h.optInt("score") != 0 : h.optInt("score", -1) >= 0) ? 1 : 0;
        }
        return hw.length() == 0 ? 0 : done == hw.length() ? 2 : 1;
    }

    private JSONObject person(Account a, Account viewer) {
        return Json.obj("avatarId", a.avatarId, "nickname", a.nickname, "userId", a.id, "speakerId", Accounts.speaker(a),
                "annotationName", viewer.annotations.containsKey(a.id) ? viewer.annotations.get(a.id) : "");
    }

    private static JSONObject studentClass(JSONObject w, JSONObject c) throws ApiError {
        JSONObject seed = null;
        for (JSONObject x : Json.list(w.optJSONArray("classList"))) {
            seed = x.optInt("ordinal") == c.optInt("ordinal") ? x : seed;
        }
        // the status as the app reads a student's class: 0 not over (未排课 without a start, 未开始 with one), 2 over
        return Json.obj("ordinal", c.optInt("ordinal"), "status", classStatus(c) < 2 ? 0 : 2, "classStartTime", c.optLong("classStartTime"),
                "classEndTime", c.optLong("classEndTime"), "name", seed.optString("name"), "introduction", seed.optString("introduction"));
    }

    /** A homework item marked done from a practice, a lesson or an audio answer. */
    void homeworkDone(Account a, String groupId, int ordinal, String instanceId, JSONObject result) throws ApiError {
        JSONObject g = group(a, groupId);
        for (JSONObject h : Json.list(classOf(g, ordinal).optJSONArray("homework"))) {
            if (h.optString("instanceId").equals(instanceId)) {
                for (java.util.Iterator<String> it = result.keys(); it.hasNext(); ) {
                    String k = it.next();
                    Json.put(h, k, result.opt(k));
                }
                return;
            }
        }
        throw new ApiError(4000, "作业不存在");
    }

    private static JSONArray withInstances(JSONArray homework, String groupId, int ordinal) {
        JSONArray a = new JSONArray();
        for (JSONObject h : Json.list(homework)) {
            JSONObject c = Json.copy(h);
            Json.put(c, "instanceId", groupId + "_" + ordinal + "_" + a.length());
            // not done yet, as the app's worksheet reads it: a practice's score -1, a lesson's or an audio's 0
            Json.put(c, "score", c.optInt("type") >= 2 ? 0 : -1);
            a.put(c);
        }
        return a;
    }

    // ---------------- market ----------------

    private void marketPaths() {
        m.on("GET", "/api/market/workshop/list", r -> {
            r.me();
            JSONArray list = new JSONArray();
            for (JSONObject w : workshops.values()) {
                list.put(marketItem(w));
            }
            return Json.obj("workshopList", list);
        });
        m.on("GET", "/api/market/workshop/detail", r -> {
            Account a = r.me();
            JSONObject w = workshop(r.num("workshopId"));
            JSONObject o = marketItem(w);
            JSONObject mine = null;
            for (JSONObject g : groups.values()) {
                mine = g.optInt("workshopId") == w.optInt("workshopId") && g.optInt("studentId") == a.id ? g : mine;
            }
            Json.put(o, "teacher", s.user(s.byId(w.optInt("teacherId"))));
            Json.put(o, "introduction", w.optString("introduction"));
            Json.put(o, "classList", w.optJSONArray("classList"));
            Json.put(o, "isPay", w.optInt("cost") == 0 || m.learning.isPaid(a, 5, String.valueOf(w.optInt("workshopId"))) ? 1 : 0);
            Json.put(o, "isJoin", mine != null ? 1 : 0);
            return Json.put(o, "groupId", mine != null ? mine.optString("groupId") : "");
        });
    }

    private static JSONObject marketItem(JSONObject w) {
        JSONObject o = Json.copy(w);
        o.remove("classList");
        o.remove("introduction");
        return o;
    }

    // ---------------- student side ----------------

    private void studentPaths() {
        m.on("POST", "/api/workshop/captcha", r -> {
            r.me();
            s.issueCaptcha("workshop", Accounts.phone(r));
            return new JSONObject();
        });
        m.on("POST", "/api/workshop/telphone", r -> {
            Account a = r.me();
            JSONObject w = workshop(r.num("workshopId"));
            String phone = Accounts.phone(r);
            s.checkCaptcha("workshop", phone, r.opt("captcha", null));
            if (w.optInt("cost") > 0 && !m.learning.isPaid(a, 5, String.valueOf(w.optInt("workshopId")))) {
                throw new ApiError(4000, "请先购买该培训课");
            }
            String groupId = "g" + w.optInt("workshopId") + "_" + a.id;
            if (!groups.containsKey(groupId)) {
                JSONArray classes = new JSONArray();
                for (JSONObject c : Json.list(w.optJSONArray("classList"))) {
                    classes.put(Json.obj("ordinal", c.optInt("ordinal"), "classStartTime", 0, "classEndTime", 0, "remindMsg", 0,
                            "homeworkRemark", 0, "homework", withInstances(c.optJSONArray("homework"), groupId, c.optInt("ordinal"))));
                }
                groups.put(groupId, Json.obj("groupId", groupId, "workshopId", w.optInt("workshopId"), "teacherId", w.optInt("teacherId"),
                        "studentId", a.id, "startDate", Store.now(), "telphone", phone, "located", r.opt("located", "0"),
                        "remarked", 0, "classes", classes, "sent", new JSONArray(), "addedInstance", new JSONArray()));
            }
            return Json.obj("groupId", groupId);
        });
        m.on("GET", "/api/workshop/me/list", r -> {
            Account a = r.me();
            JSONArray list = new JSONArray();
            for (JSONObject g : groups.values()) {
                if (g.optInt("teacherId") == a.id || g.optInt("studentId") == a.id) {
                    JSONObject w = workshops.get(g.optInt("workshopId"));
                    int hw = 0;
                    for (JSONObject c : Json.list(g.optJSONArray("classes"))) {
                        hw = homeworkStatus(c) == 1 ? 1 : hw;
                    }
                    list.put(Json.obj("workshopId", w.optInt("workshopId"), "workshopName", w.optString("workshopName"),
                            "type", w.optInt("type"), "startDate", g.optLong("startDate"), "poster", w.optString("poster"),
                            "groupId", g.optString("groupId"), "status", status(g), "homeworkStatus", hw,
                            "teacher", person(s.byId(g.optInt("teacherId")), a), "student", person(s.byId(g.optInt("studentId")), a)));
                }
            }
            return Json.obj("workshopList", list);
        });
        m.on("GET", "/api/workshop/me/detail", r -> {
            Account a = r.me();
            JSONObject g = group(a, r.str("groupId"));
            JSONObject w = workshops.get(g.optInt("workshopId"));
            JSONArray classes = new JSONArray();
            for (JSONObject c : Json.list(g.optJSONArray("classes"))) {
                JSONObject o = studentClass(w, c);
                Json.put(o, "remindMsg", c.optInt("remindMsg"));
                Json.put(o, "classTimeCnt", c.optLong("classEndTime") > 0 ? 1 : 0);
                Json.put(o, "homeworkStatus", homeworkStatus(c));
                Json.put(o, "homeworkRemark", c.optInt("homeworkRemark"));
                classes.put(Json.put(o, "homework", c.optJSONArray("homework")));
            }
            return Json.obj("workshopId", w.optInt("workshopId"), "workshopName", w.optString("workshopName"), "status", status(g),
                    "type", w.optInt("type"), "startDate", g.optLong("startDate"), "classHour", w.optInt("classHour"),
                    "classHourTime", w.optInt("classHourTime"), "classHourEveryweek", w.optInt("classHourEveryweek"),
                    "teacher", person(s.byId(g.optInt("teacherId")), a), "student", person(s.byId(g.optInt("studentId")), a),
                    "hasRemarked", g.optInt("remarked"), "classList", classes, "addedInstance", g.optJSONArray("addedInstance"));
        });
        m.on("GET", "/api/workshop/schedule", r -> {
            Account a = r.me();
            JSONObject g = null;
            for (JSONObject x : groups.values()) {
                if (x.optInt("studentId") == a.id && (r.opt("workshopId", "").isEmpty()
                        || String.valueOf(x.optInt("workshopId")).equals(r.opt("workshopId", "")))) {
                    g = x;
                }
            }
            if (g == null) {
                throw new ApiError(2028, "内容不存在");
            }
            JSONObject w = workshops.get(g.optInt("workshopId"));
            JSONArray classes = new JSONArray();
            for (JSONObject c : Json.list(g.optJSONArray("classes"))) {
                classes.put(studentClass(w, c));
            }
            return Json.obj("workshopId", w.optInt("workshopId"), "workshopName", w.optString("workshopName"), "poster", w.optString("poster"),
                    "startDate", g.optLong("startDate"), "type", w.optInt("type"), "classHourEveryweek", w.optInt("classHourEveryweek"),
                    "classHourTime", w.optInt("classHourTime"), "nickname", s.byId(g.optInt("teacherId")).nickname,
                    "studentClassList", classes);
        });
        m.on("GET", "/api/workshop/homework/list", r -> {
            Account a = r.me();
            JSONObject g = group(a, r.str("groupId"));
            JSONObject w = workshops.get(g.optInt("workshopId"));
            JSONArray list = new JSONArray();
            int ordinal = r.num("ordinal", 0);
            for (JSONObject c : Json.list(g.optJSONArray("classes"))) {
                if (ordinal == 0 || c.optInt("ordinal") == ordinal) {
                    list.put(Json.obj("name", studentClass(w, c).optString("name"), "homework", c.optJSONArray("homework").toString(),
                            "homeworkStatus", homeworkStatus(c), "homeworkRemark", c.optInt("homeworkRemark"),
                            "status", classStatus(c), "ordinal", c.optInt("ordinal")));
                }
            }
            return Json.obj("status", status(g), "homeworkList", list.toString());
        });
        m.on("POST", "/api/workshop/homework/audio", r -> {
            Account a = r.me();
            homeworkDone(a, r.str("groupId"), r.num("ordinal"), r.str("instanceId"),
                    Json.obj("soundFile", r.str("soundFile"), "soundTime", r.num("soundTime", 0), "score", 1));
            return new JSONObject();
        });
        m.on("GET", "/api/workshop/remark", r -> {
            r.me();
            int teacherId = r.num("teacherId");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject x : remarks) {
                if (x.optInt("teacherId") == teacherId) {
                    list.add(0, x);
                }
            }
            return Json.obj("ratingList", Learning.slice(list, r.num("offset", 0)).toString());
        });
        m.on("POST", "/api/workshop/remark", r -> {
            Account a = r.me();
            JSONObject g = group(a, r.str("groupId"));
            int star = r.num("star");
            if (g.optInt("studentId") != a.id || star < 1 || star > 5) {
                throw new ApiError(4000, "请求失败,请重试");
            }
            if (g.optInt("remarked") == 1) {
                throw new ApiError(2028, "已经评价过了");
            }
            Json.put(g, "remarked", 1);
            remarks.add(Json.obj("teacherId", g.optInt("teacherId"), "userId", a.id, "avatarId", a.avatarId, "nickname", a.nickname,
                    "content", r.opt("content", ""), "star", star, "ratingTime", Store.now(),
                    "workshopName", workshops.get(g.optInt("workshopId")).optString("workshopName")));
            return new JSONObject();
        });
        m.on("POST", "/api/workshop/send", r -> {
            Account a = r.me();
            JSONObject g = group(a, r.str("groupId"));
            g.optJSONArray("sent").put(Json.obj("userId", a.id, "type", r.num("type"), "itemId", r.num("itemId"), "time", Store.now()));
            return new JSONObject();
        });
    }

    // ---------------- teacher side ----------------

    private void teacherPaths() {
        m.on("GET", "/api/workshop/list", r -> {
            Account a = r.me();
            int status = r.num("status", -1);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject w : workshops.values()) {
                if (w.optInt("teacherId") != a.id) {
                    continue;
                }
                int st = 0;
                long start = 0;
                for (JSONObject g : groups.values()) {
                    if (g.optInt("workshopId") == w.optInt("workshopId")) {
                        st = Math.max(st, status(g) == 1 ? 1 : st);
                        start = start == 0 ? g.optLong("startDate") : Math.min(start, g.optLong("startDate"));
                    }
                }
                if (status < 0 || status == st) {
                    list.add(Json.obj("workshopId", w.optInt("workshopId"), "workshopName", w.optString("workshopName"),
                            "poster", w.optString("poster"), "startDate", start, "status", st, "type", w.optInt("type")));
                }
            }
            return Json.obj("workshopList", Learning.slice(list, r.num("offset", 0)).toString());
        });
        m.on("GET", "/api/workshop/students", r -> {
            Account a = r.me();
            JSONObject w = teacherWorkshop(a, r.num("workshopId"));
            JSONArray students = new JSONArray();
            long start = 0;
            for (JSONObject g : groups.values()) {
                if (g.optInt("workshopId") == w.optInt("workshopId")) {
                    start = start == 0 ? g.optLong("startDate") : Math.min(start, g.optLong("startDate"));
                    Account st = s.byId(g.optInt("studentId"));
                    JSONArray classes = new JSONArray();
                    int finished = 0, scheduled = 0;
                    for (JSONObject c : Json.list(g.optJSONArray("classes"))) {
                        classes.put(studentClass(w, c));
                        finished += classStatus(c) == 2 ? 1 : 0;
                        scheduled += classStatus(c) == 1 ? 1 : 0;
                    }
                    students.put(Json.obj("avatarId", st.avatarId, "nickname", st.nickname, "userId", st.id, "groupId", g.optString("groupId"),
                            "finishedCnt", finished, "scheduledCnt", scheduled, "studentClassList", classes.toString()));
                }
            }
            return Json.obj("workshopId", w.optInt("workshopId"), "workshopName", w.optString("workshopName"), "type", w.optInt("type"),
                    "startDate", start, "classHour", w.optInt("classHour"), "classHourTime", w.optInt("classHourTime"),
                    "classHourEveryweek", w.optInt("classHourEveryweek"), "status", students.length() > 0 ? 1 : 0,
                    "poster", w.optString("poster"), "classList", w.optJSONArray("classList").toString(), "studentList", students.toString());
        });
        m.on("POST", "/api/workshop/info", r -> {
            Account a = r.me();
            JSONObject w = teacherWorkshop(a, r.num("workshopId"));
            JSONObject g = group(a, "g" + w.optInt("workshopId") + "_" + r.num("studentId"));
            long start = Long.parseLong(r.str("classStartTime")), end = Long.parseLong(r.str("classEndTime"));
            if (end <= start && (start != 0 || end != 0)) { // both 0: the class is deleted, as the app sends it
                throw new ApiError(4000, "上课时间不正确");
            }
            JSONObject c = classOf(g, r.num("ordinal"));
            Json.put(c, "classStartTime", start);
            Json.put(c, "classEndTime", end);
            return new JSONObject();
        });
        m.on("GET", "/api/workshop/calendar", r -> {
            Account a = r.me();
            long from = Long.parseLong(r.str("startTime")), to = Long.parseLong(r.str("endTime"));
            JSONArray list = new JSONArray();
            for (JSONObject g : groups.values()) {
                if (g.optInt("teacherId") != a.id) {
                    continue;
                }
                JSONObject w = workshops.get(g.optInt("workshopId"));
                Account st = s.byId(g.optInt("studentId"));
                int finished = 0;
                for (JSONObject c : Json.list(g.optJSONArray("classes"))) {
                    finished += classStatus(c) == 2 ? 1 : 0;
                }
                for (JSONObject c : Json.list(g.optJSONArray("classes"))) {
                    long start = c.optLong("classStartTime");
                    if (start > 0 && start >= from && start <= to) {
                        list.put(Json.obj("workshopId", w.optInt("workshopId"), "workshopName", w.optString("workshopName"),
                                "type", w.optInt("type"), "classCount", g.optJSONArray("classes").length(), "ordinal", c.optInt("ordinal"),
                                "className", studentClass(w, c).optString("name"), "classStartTime", start,
                                "classEndTime", c.optLong("classEndTime"), "status", calendarStatus(c), "finishedCnt", finished,
                                "student", Json.obj("avatarId", st.avatarId, "nickname", st.nickname, "userId", st.id).toString()));
                    }
                }
            }
            return Json.obj("classTimeList", list.toString());
        });
        m.on("POST", "/api/workshop/homework", r -> {
            Account a = r.me();
            JSONObject g = teacherGroup(a, r.str("groupId"));
            int ordinal = r.num("ordinal");
            JSONArray homework = Json.parseArray(r.str("homework"));
            for (JSONObject h : Json.list(homework)) { // a practice carries its course's level, which the sheets name
                if (h.optInt("type") < 2) {
                    Json.put(h, "level", m.learning.train(h.optInt("id")).optInt("level"));
                }
            }
            Json.put(classOf(g, ordinal), "homework", withInstances(homework, g.optString("groupId"), ordinal));
            return new JSONObject();
        });
        m.on("PUT", "/api/workshop/homework", r -> {
            Account a = r.me();
            Json.put(classOf(teacherGroup(a, r.str("groupId")), r.num("ordinal")), "homeworkRemark", r.num("homeworkRemark"));
            return new JSONObject();
        });
        m.on("POST", "/api/workshop/start", r -> {
            Account a = r.me();
            Json.put(classOf(teacherGroup(a, r.str("groupId")), r.num("ordinal")), "remindMsg", 1);
            return new JSONObject();
        });
    }
}

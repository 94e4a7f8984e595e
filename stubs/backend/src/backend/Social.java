// Backend stand-in paths of part 3: questions and answers, the circle (feeds, comments, praise), news, reminders, notifications and sharing.
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Store.Account;

class Social {

    /**
     * questionStatus as the app shows it: 1 unpaid, 9 payment to confirm, 2 no reply yet, 3 taken and
     * awaiting the teacher's reply, 4 replied, 5 cancelled, 7 refund pending, 8 closed.
     */
    static final int UNPAID = 1, CONFIRM = 9, OPEN = 2, TAKEN = 3, REPLIED = 4, CANCELLED = 5, REFUND = 7, CLOSED = 8;

    final Main m;
    final Store s;
    final JSONObject seed;
    /** questionId -> {questionId, userId, answererId, questionType, isOpen, questionStatus, statusTime, dialogues, ...} */
    final Map<String, JSONObject> questions = new LinkedHashMap<>();
    /** {id, userId, createTime, message, isRead} */
    final List<JSONObject> notifies = new ArrayList<>();
    /** {userId (who is told), fromId, newType 1 comment / 2 reply / 3 praise, feedId, commentId, createTime, read} */
    final List<JSONObject> news = new ArrayList<>();
    /** "feedId or commentId:userId" -> when praised */
    final Map<String, Long> praiseTimes = new HashMap<>();
    private int nextId = 1;

    Social(Main m) throws IOException {
        this.m = m;
        s = m.store;
        seed = s.seed("social.json");
        // Feed times are in microseconds, as the app reads them (and sends them back to page by).
        long t = (System.currentTimeMillis() - 3600_000L) * 1000;
        for (JSONObject f : Json.list(seed.optJSONArray("feeds"))) {
            s.feeds.add(Json.put(Json.put(Json.put(Json.copy(f), "feedId", "f" + (nextId++)), "createTime", t += 60_000_000L),
                    "praisedBy", new JSONArray()));
        }
        questionPaths();
        circlePaths();
        m.on("GET", "/api/circle/remind", r -> {
            Account a = r.me();
            long seen = s.fansSeen.getOrDefault(a.id, 0L);
            int fans = 0, unreadNews = 0, unreadNotify = 0, question = 0;
            for (Account o : s.accounts.values()) {
                fans += o.follows.getOrDefault(a.id, 0L) > seen ? 1 : 0;
            }
            for (JSONObject n : news) {
                unreadNews += n.optInt("userId") == a.id && !n.optBoolean("read") ? 1 : 0;
            }
            for (JSONObject n : notifies) {
                unreadNotify += n.optInt("userId") == a.id && n.optInt("isRead") == 0 ? 1 : 0;
            }
            for (JSONObject q : questions.values()) {
                question += q.optJSONArray("unread").toString().matches(".*\\b" + a.id + "\\b.*") ? 1 : 0;
            }
            return Json.obj("fans", fans, "newComments", unreadNews, "notify", unreadNotify, "question", question);
        });
        // hands each notification over once: the app keeps them in its own table
        m.on("GET", "/api/circle/notify", r -> {
            Account a = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject n : notifies) {
                if (n.optInt("userId") == a.id && n.optInt("isRead") == 0) {
                    list.add(Json.copy(n));
                    Json.put(n, "isRead", 1);
                }
            }
            return Json.obj("notifyNews", Accounts.page(list, 0));
        });
        m.on("DELETE", "/api/circle/notify", r -> {
            Account a = r.me();
            long time = Long.parseLong(r.str("createTime"));
            notifies.removeIf(n -> n.optInt("userId") == a.id && n.optLong("createTime") == time);
            return new JSONObject();
        });
        m.on("POST", "/api/share/build", r -> {
            r.me();
            int type = r.num("shareType");
            String data = r.str("shareData");
            String id = "share" + (nextId++);
            String title = "教唱 · " + shareTitle(type, data);
            s.pages.put(id + ".html", "<!-- Backend stand-in share page " + id + " -->\n<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>"
                    + title + "</title></head>\n<body><h1>" + title + "</h1><pre>" + data.replace("<", "&lt;") + "</pre></body></html>\n");
            return Json.obj("title", title, "content", "来教唱和我一起练声吧", "shareUrl", s.url("/static/" + id + ".html"),
                    "downloadQRCode", s.imageUrl("share_qrcode.png"), "sharePlatform", r.opt("sharePlatform", ""));
        });
        s.seedMedia.add("share_qrcode.png");
    }

    private String shareTitle(int type, String data) {
        JSONObject o;
        try {
            o = new JSONObject(data);
        } catch (Exception e) {
            return "分享";
        }
        JSONObject q = questions.get(o.optString("questionId"));
        if (q != null) {
            return "问答：" + firstText(q);
        }
        JSONObject f = feed(o.optString("feedId"));
        if (f != null) {
            return "动态：" + f.optString("message");
        }
        // the app's shareType: 1-4 a detection (its check log), 5 the home detection, 4 with no check log a practice
        if (o.has("checkLogId") && type >= 1 && type <= 4) {
            String title = new String[]{"", "发声检测", "音域检测", "音准检测", "发声综合能力"}[type];
            for (JSONObject l : m.learning.checkLogs) {
                if (l.optString("checkLogId").equals(o.optString("checkLogId"))) {
                    title += "：" + l.optInt("score") + "分";
                }
            }
            return title;
        }
        return type == 5 ? "首页检测" : type == 4 ? "练习成绩" : "分享";
    }

    void notify(Account to, String message) {
        notifies.add(Json.obj("id", nextId++, "userId", to.id, "createTime", Store.now(), "message", message, "isRead", 0));
    }

    // ---------------- questions ----------------

    JSONObject question(String id) throws ApiError {
        JSONObject q = questions.get(id);
        if (q == null) {
            throw new ApiError(2028, "内容不存在");
        }
        return q;
    }

    private static String firstText(JSONObject q) {
        JSONObject d = q.optJSONArray("dialogues").optJSONObject(0);
        return d == null ? "" : d.optString("text");
    }

    private void status(JSONObject q, int status) {
        Json.put(q, "questionStatus", status);
        Json.put(q, "statusTime", Store.now());
        JSONArray unread = new JSONArray();
        unread.put(q.optInt("userId"));
        if (q.optInt("answererId") != 0) {
            unread.put(q.optInt("answererId"));
        }
        Json.put(q, "unread", unread);
    }

    /** QAInfo of a question for the payment answers and lists. */
    JSONObject questionInfo(Account a, String questionId) throws ApiError {
        JSONObject q = question(questionId);
        return Json.obj("questionId", q.optString("questionId"), "statusTime", q.optLong("statusTime"),
                "questionType", q.optInt("questionType"), "user", s.user(s.byId(q.optInt("userId"))),
                "text", firstText(q), "questionStatus", q.optInt("questionStatus"));
    }

    /** The price of asking (payType 1, the question's own cost) or of opening a guide (payType 3). */
    int price(Account a, int payType, String itemId) throws ApiError {
        JSONObject q = question(itemId);
        if (payType == 1) {
            if (q.optInt("userId") != a.id || q.optInt("questionStatus") != UNPAID && q.optInt("questionStatus") != CONFIRM) {
                throw new ApiError(4000, "该问题不需要支付");
            }
            return q.optInt("cost");
        }
        return prices("3").optInt("cost");
    }

    /** An order for the question is waiting for its payment (9), or was given up (back to 1). */
    void paying(String itemId, boolean pending) {
        JSONObject q = questions.get(itemId);
        if (q != null && q.optInt("questionStatus") == (pending ? UNPAID : CONFIRM)) {
            status(q, pending ? CONFIRM : UNPAID);
        }
    }

    void paid(Account a, int payType, String itemId) {
        JSONObject q = questions.get(itemId);
        if (q != null && payType == 1 && q.optInt("questionStatus") != OPEN) {
            status(q, OPEN);
            notify(a, "你的提问已支付成功，等待老师回答");
        }
    }

    private JSONObject prices(String goodsType) {
        JSONObject p = seed.optJSONObject("prices");
        return p.has(goodsType) ? p.optJSONObject(goodsType) : p.optJSONObject("default");
    }

    private JSONObject dialogue(int type, Req r) throws ApiError {
        JSONObject d = Json.obj("dialogueType", type, "createTime", Store.now(), "text", r.opt("text", ""),
                "soundFile", r.opt("soundFile", ""), "waveFile", r.opt("waveFile", ""), "soundTime", r.num("soundTime", 0));
        for (String k : new String[]{"coursesTest", "pointIds", "courseIds", "remarkTags", "diagnoseInfo"}) {
            Json.put(d, k, r.opt(k, "").isEmpty() ? new JSONArray() : Json.parseArray(r.opt(k, "")));
        }
        // a plan guide (type 3) names its plan by id; it goes out with the plan's name
        for (JSONObject t : Json.list(d.optJSONArray("remarkTags"))) {
            JSONObject g = t.optJSONObject("guide");
            JSONObject plan = g != null && g.optInt("type") == 3 ? m.learning.plans.get(g.optInt("data")) : null;
            if (plan != null) {
                Json.put(g, "name", plan.optString("name"));
            }
        }
        if (d.optString("text").trim().isEmpty() && d.optString("soundFile").isEmpty() && d.optJSONArray("remarkTags").length() == 0) {
            throw new ApiError(4000, "请输入内容");
        }
        return d;
    }

    /** DialogueInfo: courses named by id and points by id come back with their names. */
    private JSONObject dialogueOut(JSONObject d) {
        JSONObject o = Json.copy(d);
        JSONArray courses = new JSONArray();
        for (int i = 0; i < d.optJSONArray("courseIds").length(); i++) {
            JSONObject l = m.learning.lessons.get(d.optJSONArray("courseIds").optInt(i));
            JSONObject t = l != null ? l : m.learning.trains.get(d.optJSONArray("courseIds").optInt(i));
            courses.put(Json.obj("coursesId", d.optJSONArray("courseIds").optInt(i), "name", t == null ? "" : t.optString("name"), "alive", t == null ? 0 : 1));
        }
        JSONArray points = new JSONArray();
        for (int i = 0; i < d.optJSONArray("pointIds").length(); i++) {
            for (JSONObject p : Json.list(seed.optJSONArray("points"))) {
                if (p.optInt("pointId") == d.optJSONArray("pointIds").optInt(i)) {
                    points.put(p);
                }
            }
        }
        Json.put(o, "courseIds", courses);
        return Json.put(o, "pointIds", points);
    }

    private JSONObject detail(Account a, JSONObject q) {
        JSONArray dialogues = new JSONArray();
        for (JSONObject d : Json.list(q.optJSONArray("dialogues"))) {
            dialogues.put(dialogueOut(d));
        }
        Account answerer = s.byId(q.optInt("answererId"));
        return Json.obj("questionId", q.optString("questionId"), "recallNotified", q.optInt("recallNotified"), "score", q.optInt("score"),
                "comment", q.optString("comment"), "questionType", q.optInt("questionType"), "questionStatus", q.optInt("questionStatus"),
                "isOpen", q.optInt("isOpen"), "finish", q.optInt("finish"), "statusTime", q.optLong("statusTime"),
                "questioner", s.user(s.byId(q.optInt("userId"))), "answerer", answerer == null ? new JSONObject() : s.user(answerer),
                "viewedRemarkTags", q.optJSONArray("viewedRemarkTags"), "addplanRemarkTags", q.optJSONArray("addplanRemarkTags"),
                "dialogueList", dialogues);
    }

    private JSONObject own(Account a, String id) throws ApiError {
        JSONObject q = question(id);
        if (q.optInt("userId") != a.id) {
            throw new ApiError(4000, "没有权限");
        }
        return q;
    }

    private JSONObject answering(Account a, String id) throws ApiError {
        JSONObject q = question(id);
        if (q.optInt("answererId") != a.id) {
            throw new ApiError(4000, "没有权限");
        }
        return q;
    }

    private void questionPaths() {
        m.on("GET", "/api/question/price", r -> {
            r.me();
            return Json.copy(prices(r.opt("goodsType", "default")));
        });
        m.on("GET", "/api/question/point", r -> {
            r.me();
            return Json.obj("pointList", seed.optJSONArray("points"));
        });
        m.on("GET", "/api/question/study", r -> {
            r.me();
            return Json.copy(seed.optJSONObject("study"));
        });
        m.on("POST", "/api/question/questions", r -> {
            Account a = r.me();
            String id = r.opt("questionId", "");
            JSONObject q;
            if (id.isEmpty()) {
                int type = r.num("questionType", 1);
                JSONObject price = prices("4");
                q = Json.obj("questionId", "q" + (nextId++), "userId", a.id, "answererId", 0, "questionType", type,
                        "isOpen", r.num("isOpen", 1), "createTime", Store.now(), "score", 0, "comment", "", "finish", 0,
                        "recallNotified", 0, "cost", price.optInt("cost"), "viewedRemarkTags", new JSONArray(),
                        "addplanRemarkTags", new JSONArray(), "onlookers", new JSONArray(), "dialogues", new JSONArray());
                q.optJSONArray("dialogues").put(dialogue(0, r));
                questions.put(q.optString("questionId"), q);
                status(q, q.optInt("cost") > 0 ? UNPAID : OPEN);
            } else {
                q = own(a, id);
                if (q.optInt("questionStatus") == UNPAID || q.optInt("questionStatus") == CONFIRM) {
                    q.optJSONArray("dialogues").put(0, dialogue(0, r));
                } else if (q.optInt("questionStatus") == REPLIED && q.optInt("finish") == 0) {
                    q.optJSONArray("dialogues").put(dialogue(0, r));
                    status(q, TAKEN);
                    notify(s.byId(q.optInt("answererId")), a.nickname + "追问了你回答的问题");
                } else {
                    throw new ApiError(2037, "暂时不能追问");
                }
            }
            return Json.obj("questionInfo", questionInfo(a, q.optString("questionId")));
        });
        m.on("DELETE", "/api/question/questions", r -> {
            Account a = r.me();
            JSONObject q = own(a, r.str("questionId"));
            int st = q.optInt("questionStatus");
            if (st != UNPAID && st != CONFIRM && st != OPEN) {
                throw new ApiError(4000, "问题已被老师接受，不能取消");
            }
            status(q, st == OPEN && q.optInt("cost") > 0 ? REFUND : CANCELLED);
            return Json.obj("questionInfo", questionInfo(a, q.optString("questionId")));
        });
        m.on("GET", "/api/question/questions", r -> {
            Account a = r.me();
            String type = r.opt("questionType", "question");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject q : questions.values()) {
                boolean mine = type.equals("answer") ? q.optInt("answererId") == a.id
                        : type.equals("onlook") ? q.optJSONArray("onlookers").toString().matches(".*\\b" + a.id + "\\b.*")
                        : q.optInt("userId") == a.id;
                if (mine) {
                    list.add(Json.put(questionInfo(a, q.optString("questionId")), "createTime", q.optLong("statusTime")));
                }
            }
            return Json.obj("count", list.size(), "questionList", Accounts.page(list, r.offset()));
        });
        m.on("GET", "/api/question/info", r -> {
            Account a = r.me();
            JSONObject q = question(r.str("questionId"));
            boolean party = q.optInt("userId") == a.id || q.optInt("answererId") == a.id;
            boolean pool = a.identity == 2 && q.optInt("questionStatus") == OPEN;
            boolean open = q.optInt("isOpen") == 1 && q.optInt("questionStatus") == REPLIED;
            if (!party && !pool && !open) {
                throw new ApiError(4000, "没有权限");
            }
            if (!party && open && !q.optJSONArray("onlookers").toString().matches(".*\\b" + a.id + "\\b.*")) {
                q.optJSONArray("onlookers").put(a.id);
            }
            JSONArray unread = new JSONArray();
            for (int i = 0; i < q.optJSONArray("unread").length(); i++) {
                if (q.optJSONArray("unread").optInt(i) != a.id) {
                    unread.put(q.optJSONArray("unread").optInt(i));
                }
            }
            Json.put(q, "unread", unread);
            return detail(a, q);
        });
        m.on("GET", "/api/question/unselected", r -> {
            Account a = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject q : questions.values()) {
                if (a.identity == 2 && q.optInt("questionStatus") == OPEN && q.optInt("userId") != a.id) {
                    JSONObject d = q.optJSONArray("dialogues").optJSONObject(0);
                    list.add(Json.obj("questionId", q.optString("questionId"), "text", d.optString("text"),
                            "user", s.user(s.byId(q.optInt("userId"))), "offsetTime", q.optLong("statusTime"),
                            "createTime", q.optLong("statusTime"), "questionType", q.optInt("questionType"),
                            "isCoursesTest", d.optJSONArray("coursesTest").length() > 0, "isSound", !d.optString("soundFile").isEmpty()));
                }
            }
            return Json.obj("questionList", Accounts.page(list, r.offset()));
        });
        // a teacher takes a question from the pool
        m.on("PUT", "/api/question/answers", r -> {
            Account a = r.me();
            JSONObject q = question(r.str("questionId"));
            if (a.identity != 2) {
                throw new ApiError(2038, "没有老师资格");
            }
            int st = q.optInt("questionStatus");
            if (st == CLOSED || st == CANCELLED || st == REFUND) {
                throw new ApiError(2041, "问题已关闭");
            }
            if (st != OPEN) {
                throw new ApiError(2039, "问题已被回答");
            }
            for (JSONObject x : questions.values()) {
                if (x.optInt("answererId") == a.id && x.optInt("questionStatus") == TAKEN) {
                    throw new ApiError(2040, "有问题未回复，暂不能抢答问题");
                }
            }
            Json.put(q, "answererId", a.id);
            status(q, TAKEN);
            notify(s.byId(q.optInt("userId")), a.nickname + "接受了你的提问");
            return new JSONObject();
        });
        // the teacher answers: text and audio with lessons and points, or a guide's tags and overall evaluation
        m.on("POST", "/api/question/answers", r -> {
            Account a = r.me();
            JSONObject q = answering(a, r.str("questionId"));
            if (q.optInt("questionStatus") != TAKEN) {
                throw new ApiError(2039, "问题已被回答");
            }
            q.optJSONArray("dialogues").put(dialogue(1, r));
            if (r.has("diagnoseInfo")) {
                s.diagnoses.put(q.optInt("userId"), Json.obj("questionId", q.optString("questionId"),
                        "diagnoseInfo", Json.parseArray(r.str("diagnoseInfo"))));
            }
            status(q, REPLIED);
            notify(s.byId(q.optInt("userId")), a.nickname + "回答了你的问题");
            return Json.obj("questionInfo", questionInfo(a, q.optString("questionId")));
        });
        // the teacher gives a taken question back to the pool
        m.on("DELETE", "/api/question/answers", r -> {
            Account a = r.me();
            JSONObject q = answering(a, r.str("questionId"));
            boolean can = q.optInt("questionStatus") == TAKEN && q.optJSONArray("dialogues").length() == 1;
            if (can) {
                Json.put(q, "answererId", 0);
                status(q, OPEN);
            }
            return Json.obj("canDelete", can ? 1 : 0);
        });
        m.on("POST", "/api/question/mark", r -> {
            Account a = r.me();
            JSONObject q = own(a, r.str("questionId"));
            int score = r.num("score");
            if (q.optInt("questionStatus") != REPLIED || score < 1 || score > 5) {
                throw new ApiError(4000, "暂时不能评价");
            }
            Json.put(q, "score", score);
            Json.put(q, "comment", r.opt("comment", ""));
            notify(s.byId(q.optInt("answererId")), a.nickname + "评价了你的回答");
            return Json.obj("questionInfo", questionInfo(a, q.optString("questionId")));
        });
        m.on("PUT", "/api/question/finish", r -> {
            Account a = r.me();
            JSONObject q = own(a, r.str("questionId"));
            if (q.optInt("questionStatus") != REPLIED) {
                throw new ApiError(4000, "问题还没有回复");
            }
            Json.put(q, "finish", 1);
            status(q, CLOSED);
            return Json.obj("questionInfo", questionInfo(a, q.optString("questionId")));
        });
        // asks a replied question anew as a question of its own
        m.on("PUT", "/api/question/transfer", r -> {
            Account a = r.me();
            JSONObject old = own(a, r.str("questionId"));
            JSONObject price = prices("4");
            JSONObject q = Json.copy(old);
            Json.put(q, "questionId", "q" + (nextId++));
            Json.put(q, "answererId", 0);
            Json.put(q, "isOpen", r.num("isOpen", 1));
            Json.put(q, "cost", price.optInt("cost"));
            Json.put(q, "score", 0);
            Json.put(q, "finish", 0);
            Json.put(q, "onlookers", new JSONArray());
            Json.put(q, "dialogues", new JSONArray().put(dialogue(0, r)));
            questions.put(q.optString("questionId"), q);
            status(q, q.optInt("cost") > 0 ? UNPAID : OPEN);
            JSONObject info = questionInfo(a, q.optString("questionId"));
            Json.put(info, "offsetTime", q.optLong("statusTime"));
            return Json.obj("questionId", q.optString("questionId"), "questionInfo", info);
        });
        // a student's message on a guide question
        m.on("PUT", "/api/question/addmessage", r -> {
            Account a = r.me();
            JSONObject q = own(a, r.str("questionId"));
            if (q.optInt("questionStatus") == CLOSED || q.optInt("questionStatus") == CANCELLED) {
                throw new ApiError(2037, "问题已关闭");
            }
            q.optJSONArray("dialogues").put(dialogue(0, r));
            Json.put(q, "isOpen", r.num("isOpen", q.optInt("isOpen")));
            return new JSONObject();
        });
        m.on("POST", "/api/question/me/view", r -> {
            Account a = r.me();
            JSONObject q = question(r.str("questionId"));
            // the app reports what any viewer read (an onlooker's card, the teacher's detail); the marks read are the questioner's
            if (q.optInt("userId") == a.id) {
                Json.put(q, "viewedRemarkTags", Json.parseArray(r.str("viewedRemarkTags")));
            }
            return new JSONObject();
        });
        m.on("GET", "/api/question/open", r -> {
            Account a = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject q : questions.values()) {
                if (q.optInt("isOpen") == 1 && q.optInt("questionStatus") == REPLIED) {
                    Account answerer = s.byId(q.optInt("answererId"));
                    list.add(Json.obj("questionId", q.optString("questionId"), "offsetTime", q.optLong("statusTime"),
                            "createTime", q.optLong("statusTime"), "questionType", q.optInt("questionType"),
                            "user", s.user(s.byId(q.optInt("userId"))), "text", firstText(q), "answerName", answerer.nickname));
                }
            }
            return Json.obj("questionList", Accounts.page(list, r.offset()));
        });
        m.on("GET", "/api/question/guidelist", r -> {
            Account a = r.me();
            JSONArray list = new JSONArray();
            for (JSONObject q : questions.values()) {
                if (q.optInt("questionType") == 2 && q.optInt("questionStatus") == REPLIED && q.optInt("isOpen") == 1) {
                    JSONObject ask = q.optJSONArray("dialogues").optJSONObject(0);
                    JSONObject answer = q.optJSONArray("dialogues").optJSONObject(q.optJSONArray("dialogues").length() - 1);
                    Long bought = m.learning.paid.get(a.id + ":3:" + q.optString("questionId"));
                    list.put(Json.obj("questionId", q.optString("questionId"), "questioner", s.user(s.byId(q.optInt("userId"))),
                            "answerer", s.user(s.byId(q.optInt("answererId"))), "soundFile", ask.optString("soundFile"),
                            "waveFile", ask.optString("waveFile"), "soundTime", ask.optInt("soundTime"),
                            "buyTime", bought == null ? 0 : bought, "onlookRight", bought != null || q.optInt("userId") == a.id ? 1 : 0,
                            "viewedRemarkTags", q.optJSONArray("viewedRemarkTags"), "remarkTags", answer.optJSONArray("remarkTags")));
                }
            }
            return Json.obj("guideCount", list.length(), "data", list);
        });
    }

    // ---------------- the circle ----------------

    JSONObject feed(String feedId) {
        for (JSONObject f : s.feeds) {
            if (f.optString("feedId").equals(feedId)) {
                return f;
            }
        }
        return null;
    }

    /** FeedInfo: the feed (TrendInfo) and its author. */
    private JSONObject feedInfo(JSONObject f, Account viewer) {
        return Json.obj("feed", s.trend(f, viewer), "user", s.user(s.byId(f.optInt("userId"))),
                "followType", Store.relation(viewer, s.byId(f.optInt("userId"))));
    }

    private JSONObject existingFeed(String feedId) throws ApiError {
        JSONObject f = feed(feedId);
        if (f == null) {
            throw new ApiError(2018, "该动态已被删除");
        }
        return f;
    }

    private JSONObject visibleFeed(Account a, String feedId) throws ApiError {
        JSONObject f = existingFeed(feedId);
        if (Store.relation(a, s.byId(f.optInt("userId"))) >= 4) {
            throw new ApiError(2034, "没有权限查看该动态");
        }
        return f;
    }

    private JSONObject comment(String id) {
        for (JSONObject c : s.comments) {
            if (c.optString("commentId").equals(id)) {
                return c;
            }
        }
        return null;
    }

    private JSONObject commentOut(JSONObject c, Account viewer) {
        JSONArray praised = c.optJSONArray("praisedBy");
        return Json.obj("commentId", c.optString("commentId"), "createTime", c.optLong("createTime"),
                "message", c.optString("message"), "praise", praised.length(),
                "isPraise", praised.toString().matches(".*\\b" + viewer.id + "\\b.*") ? 1 : 0);
    }

    private void tell(int to, Account from, int newType, String feedId, String commentId) {
        if (to != from.id) {
            news.add(Json.obj("userId", to, "fromId", from.id, "newType", newType, "feedId", feedId, "commentId", commentId,
                    "createTime", Store.now(), "read", false));
        }
    }

    private void circlePaths() {
        m.on("GET", "/api/circle/circle", r -> {
            Account a = r.me();
            boolean follow = r.num("isFollow", 0) == 1;
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject f : s.feeds) {
                Account author = s.byId(f.optInt("userId"));
                int rel = Store.relation(a, author);
                if (rel < 4 && (!follow || author.id == a.id || a.follows.containsKey(author.id))) {
                    list.add(Json.put(feedInfo(f, a), "createTime", f.optLong("createTime")));
                }
            }
            return Json.obj("feedList", Accounts.page(list, r.offset()));
        });
        m.on("POST", "/api/circle/feed", r -> {
            Account a = r.me();
            JSONArray photos = r.opt("photoList", "").isEmpty() ? new JSONArray() : Json.parseArray(r.opt("photoList", ""));
            if (r.opt("message", "").trim().isEmpty() && photos.length() == 0) {
                throw new ApiError(4000, "请输入内容");
            }
            JSONObject f = Json.obj("feedId", "f" + (nextId++), "userId", a.id, "message", r.opt("message", ""), "pictureList", photos,
                    "sharePointType", r.num("sharePointType", 0), "sharePointId", r.num("sharePointId", 0),
                    "sharePointName", r.opt("sharePointName", ""), "createTime", System.currentTimeMillis() * 1000, "praisedBy", new JSONArray());
            s.feeds.add(f);
            return Json.obj("feed", s.trend(f, a));
        });
        m.on("GET", "/api/circle/feed", r -> {
            Account a = r.me();
            return feedInfo(visibleFeed(a, r.str("feedId")), a);
        });
        m.on("DELETE", "/api/circle/feed", r -> {
            Account a = r.me();
            JSONArray ids = Json.parseArray(r.str("feedId"));
            for (int i = 0; i < ids.length(); i++) {
                JSONObject f = feed(ids.optString(i));
                if (f == null || f.optInt("userId") != a.id) {
                    throw new ApiError(2018, "该动态已被删除");
                }
            }
            for (int i = 0; i < ids.length(); i++) {
                String id = ids.optString(i);
                s.feeds.remove(feed(id));
                s.comments.removeIf(c -> c.optString("feedId").equals(id));
                news.removeIf(n -> n.optString("feedId").equals(id));
            }
            return new JSONObject();
        });
        m.on("GET", "/api/circle/comment", r -> {
            Account a = r.me();
            JSONObject f = visibleFeed(a, r.str("feedId"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : s.comments) {
                if (c.optString("feedId").equals(f.optString("feedId"))) {
                    JSONObject pre = comment(c.optString("preCommentId"));
                    JSONObject item = Json.obj("comment", commentOut(c, a), "user", s.user(s.byId(c.optInt("userId"))),
                            "createTime", c.optLong("createTime"));
                    if (pre != null) {
                        Json.put(item, "preComment", Json.obj("comment", commentOut(pre, a), "user", s.user(s.byId(pre.optInt("userId")))));
                    }
                    list.add(item);
                }
            }
            return Json.obj("commentList", Accounts.page(list, r.offset()));
        });
        m.on("POST", "/api/circle/comment", r -> {
            Account a = r.me();
            JSONObject f = existingFeed(r.str("feedId"));
            String message = r.str("message");
            if (Store.relation(a, s.byId(f.optInt("userId"))) >= 4) {
                throw new ApiError(2022, "由于对方的设置，你不能评论");
            }
            JSONObject pre = comment(r.opt("commentId", ""));
            JSONObject c = Json.obj("commentId", "c" + (nextId++), "feedId", f.optString("feedId"), "userId", a.id, "message", message,
                    "preCommentId", pre == null ? "" : pre.optString("commentId"), "createTime", Store.now(), "praisedBy", new JSONArray());
            s.comments.add(c);
            tell(f.optInt("userId"), a, 1, f.optString("feedId"), c.optString("commentId"));
            if (pre != null && pre.optInt("userId") != f.optInt("userId")) {
                tell(pre.optInt("userId"), a, 2, f.optString("feedId"), c.optString("commentId"));
            }
            return Json.obj("comment", commentOut(c, a));
        });
        m.on("DELETE", "/api/circle/comment", r -> {
            Account a = r.me();
            JSONArray ids = Json.parseArray(r.str("commentId"));
            for (int i = 0; i < ids.length(); i++) {
                JSONObject c = comment(ids.optString(i));
                JSONObject f = c == null ? null : feed(c.optString("feedId"));
                if (c == null || (c.optInt("userId") != a.id && (f == null || f.optInt("userId") != a.id))) {
                    throw new ApiError(4000, "不能删除该评论");
                }
                s.comments.remove(c);
                news.removeIf(n -> n.optString("commentId").equals(c.optString("commentId")));
            }
            return new JSONObject();
        });
        m.on("POST", "/api/circle/praise", r -> {
            Account a = r.me();
            int type = r.num("praiseType");
            JSONObject c = type == 1 ? comment(r.str("itemId")) : null;
            JSONObject f = type == 1 ? (c == null ? null : feed(c.optString("feedId"))) : feed(r.str("itemId"));
            if (f == null || (type == 1 && c == null)) {
                throw new ApiError(2018, "该动态已被删除");
            }
            if (Store.relation(a, s.byId(f.optInt("userId"))) >= 4) {
                throw new ApiError(2022, "由于对方的设置，你不能点赞");
            }
            JSONObject target = type == 1 ? c : f;
            if (!target.optJSONArray("praisedBy").toString().matches(".*\\b" + a.id + "\\b.*")) {
                target.optJSONArray("praisedBy").put(a.id);
                praiseTimes.put(target.optString(type == 1 ? "commentId" : "feedId") + ":" + a.id, Store.now());
                tell(target.optInt("userId"), a, 3, f.optString("feedId"), c == null ? "" : c.optString("commentId"));
            }
            return new JSONObject();
        });
        m.on("GET", "/api/circle/praise", r -> {
            Account a = r.me();
            JSONObject f = visibleFeed(a, r.str("feedId"));
            List<JSONObject> list = new ArrayList<>();
            JSONArray by = f.optJSONArray("praisedBy");
            for (int i = 0; i < by.length(); i++) {
                Account u = s.byId(by.optInt(i));
                list.add(Json.obj("followType", Store.relation(a, u), "createTime",
                        praiseTimes.getOrDefault(f.optString("feedId") + ":" + u.id, 0L), "user", s.user(u)));
            }
            return Json.obj("praiseList", Accounts.page(list, r.offset()));
        });
        m.on("GET", "/api/circle/comment/new", r -> {
            Account a = r.me();
            JSONArray list = new JSONArray();
            for (int i = news.size() - 1; i >= 0; i--) {
                JSONObject n = news.get(i);
                if (n.optInt("userId") == a.id && !n.optBoolean("read")) {
                    JSONObject f = feed(n.optString("feedId"));
                    JSONObject c = comment(n.optString("commentId"));
                    JSONObject item = Json.obj("createTime", n.optLong("createTime"), "newType", n.optInt("newType"),
                            "user", s.user(s.byId(n.optInt("fromId"))));
                    if (f != null) {
                        Json.put(item, "feed", s.trend(f, a));
                    }
                    if (c != null) {
                        Json.put(item, "comment", commentOut(c, a));
                    }
                    list.put(item);
                }
            }
            return Json.obj("newList", list);
        });
        m.on("DELETE", "/api/circle/comment/new", r -> {
            Account a = r.me();
            for (JSONObject n : news) {
                if (n.optInt("userId") == a.id) {
                    Json.put(n, "read", true);
                }
            }
            return new JSONObject();
        });
    }
}

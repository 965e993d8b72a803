/*
 * Part of the stand-in for the app's servers (see StubServer): tenders (home list, search, company full-text search,
 * the tender page as HTML), follows, browse logs, and the base data (categories, hot words, provinces, banners).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class TenderApi {

    private final StubServer s;

    TenderApi(StubServer s) {
        this.s = s;
    }

    void register(Map<String, StubServer.Endpoint> r) {
        r.put("tender/searchAppIndex.do", this::searchAppIndex);
        r.put("tender/phoneSearch.do", this::phoneSearch);
        r.put("tender/fulltextSearch.do", this::fulltextSearch);
        r.put("tender/tenderById.do", req -> page(req, false));
        r.put("tender/tenderShare.do", req -> page(req, false));
        r.put("tender/tenderHighlightById.do", req -> page(req, true));
        r.put("collection/selectCollectionOne.do", this::selectCollectionOne);
        r.put("collection/saveCollection.do", this::saveCollection);
        r.put("collection/deleteCollection.do", this::deleteCollection);
        r.put("collection/collectionAll.do", req -> userRows(s.collections, req));
        r.put("browseLog/saveBrowseLog.do", this::saveBrowseLog);
        r.put("browseLog/browseLogAll.do", req -> userRows(s.browseLogs, req));
        r.put("basedata/findBaseCode.do", this::findBaseCode);
        r.put("basedata/findHotSearch.do", this::findHotSearch);
        r.put("areaDict/province.do", req -> StubServer.ok(new JSONArray(new ArrayList<Object>(s.provinces)), ""));
        r.put("image/imageList.do", req -> StubServer.ok(new JSONArray(new ArrayList<Object>(s.banners)), ""));
    }

    /** Tenders newest first (the seed and added tenders may come in any order). */
    private List<JSONObject> newest() {
        List<JSONObject> l = new ArrayList<>(s.tenders);
        l.sort((a, b) -> b.getString("fbrq").compareTo(a.getString("fbrq")));
        return l;
    }

    /** A list row: id and topicId are the tender id; isCollection is the caller's follow. */
    JSONObject row(JSONObject t, String userId) {
        JSONObject o = new JSONObject(true);
        o.put("id", t.getString("id"));
        o.put("topicId", t.getString("id"));
        o.put("title", t.getString("title"));
        o.put("fbrq", t.getString("fbrq"));
        o.put("province", t.getString("province"));
        o.put("zbtype", t.getString("zbtype"));
        o.put("zbfl", t.getString("zbfl"));
        o.put("isCollection", s.followed(userId, t.getString("id")) ? "1" : "0");
        return o;
    }

    static boolean inProvince(JSONObject t, String province) {
        if (StubServer.empty(province) || province.equals("全国")) {
            return true;
        }
        String p = t.getString("province");
        return p.startsWith(province) || province.startsWith(p);
    }

    private JSONArray rows(List<JSONObject> tenders, Request req) {
        JSONArray a = new JSONArray();
        for (JSONObject t : StubServer.page(tenders, req)) {
            a.add(row(t, req.userId()));
        }
        return a;
    }

    /** Home list: the latest tenders of the region. */
    private Object searchAppIndex(Request req) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject t : newest()) {
            if (inProvince(t, req.param("province"))) {
                l.add(t);
            }
        }
        return StubServer.ok(rows(l, req), "");
    }

    /** Search: keyword in the title, region, type (招标/中标, "" for all) and category (zbfl code, "" for all). */
    private Object phoneSearch(Request req) {
        String key = req.param("searchMsg");
        String type = req.param("zbtype");
        String fl = req.param("zbfl");
        if (type.equals("不限")) {
            type = "";
        }
        List<String> codes = fl.isEmpty() || fl.equals("zbfl00") ? null : Arrays.asList(fl.split(","));
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject t : newest()) {
            if ((key.isEmpty() || t.getString("title").contains(key)) && inProvince(t, req.param("province"))
                    && (type.isEmpty() || type.equals(t.getString("zbtype")))
                    && (codes == null || codes.contains(t.getString("zbfl")))) {
                l.add(t);
            }
        }
        return StubServer.ok(rows(l, req), "");
    }

    /** Company search: the name in the title or the text; obj {total, data}. */
    private Object fulltextSearch(Request req) {
        String key = req.param("searchMsg");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject t : newest()) {
            if (key.isEmpty() || t.getString("title").contains(key) || t.getString("content").contains(key)) {
                l.add(t);
            }
        }
        JSONObject obj = new JSONObject(true);
        obj.put("total", String.valueOf(l.size()));
        obj.put("data", rows(l, req));
        return StubServer.ok(obj, "");
    }

    String categoryName(String code) {
        JSONObject c = StubServer.find(s.categories, "base_code", code);
        return c == null ? "" : c.getString("name");
    }

    /** The tender as an HTML page; with highlight, the query's `title` is marked in it. */
    private Object page(Request req, boolean highlight) {
        JSONObject t = StubServer.find(s.tenders, "id", req.param("id"));
        if (t == null) {
            StubServer.Reply r = StubServer.Reply.html("<html><body><p>公告不存在</p></body></html>");
            return new StubServer.Reply(404, r.type, r.body);
        }
        String mark = highlight ? req.param("title") : "";
        String file = t.getString("attachment");
        StringBuilder h = new StringBuilder();
        h.append("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">")
                .append("<title>").append(StubServer.esc(t.getString("title"))).append("</title></head><body>")
                .append("<h3>").append(mark(t.getString("title"), mark)).append("</h3>")
                .append("<p>发布日期：").append(StubServer.esc(day(t.getString("fbrq"))))
                .append("　地区：").append(StubServer.esc(t.getString("province")))
                .append("　类型：").append(StubServer.esc(t.getString("zbtype")))
                .append("　行业：").append(StubServer.esc(categoryName(t.getString("zbfl")))).append("</p>")
                .append("<div>").append(mark(t.getString("content"), mark)).append("</div>");
        if (!StubServer.empty(file)) {
            h.append("<p>附件：<a href=\"/api-web/download/tender-").append(t.getString("id"))
                    .append(file.substring(Math.max(0, file.lastIndexOf('.')))).append("\">")
                    .append(StubServer.esc(file)).append("</a></p>");
        }
        h.append("</body></html>");
        return StubServer.Reply.html(h.toString());
    }

    static String day(String date) {
        return date == null ? "" : date.length() < 10 ? date : date.substring(0, 10);
    }

    private static String mark(String text, String name) {
        String e = StubServer.esc(text);
        if (StubServer.empty(name)) {
            return e;
        }
        String n = StubServer.esc(name.trim());
        return e.replace(n, "<span style=\"color:#E51C23\">" + n + "</span>");
    }

    // ---- follows and browse logs ----

    private JSONObject findFor(List<JSONObject> list, String userId, String topicId) {
        for (JSONObject o : list) {
            if (userId.equals(o.getString("userId")) && topicId.equals(o.getString("topicId"))) {
                return o;
            }
        }
        return null;
    }

    /** A follow or browse record; fields the app leaves out come from the tender. */
    private JSONObject record(Request req) {
        String topicId = req.param("topicId");
        JSONObject t = StubServer.find(s.tenders, "id", topicId);
        JSONObject o = new JSONObject(true);
        o.put("id", s.nextId());
        o.put("userId", req.userId());
        o.put("topicId", topicId);
        String province = req.has("province") ? req.param("province") : req.param("area");
        o.put("title", pick(req.param("title"), t, "title"));
        o.put("fbrq", pick(req.param("fbrq"), t, "fbrq"));
        o.put("province", pick(province, t, "province"));
        o.put("zbtype", pick(req.param("zbtype"), t, "zbtype"));
        o.put("createTime", StubServer.now());
        return o;
    }

    private static String pick(String sent, JSONObject t, String key) {
        return !sent.isEmpty() || t == null ? sent : t.getString(key);
    }

    private Object selectCollectionOne(Request req) {
        boolean followed = s.followed(req.userId(), req.param("topicId"));
        return StubServer.ok(followed ? "1" : "0", "");
    }

    private Object saveCollection(Request req) {
        if (req.userId().isEmpty() || StubServer.find(s.users, "id", req.userId()) == null) {
            return StubServer.fail("请先登录");
        }
        if (req.param("topicId").isEmpty()) {
            return StubServer.fail("关注失败");
        }
        if (findFor(s.collections, req.userId(), req.param("topicId")) == null) {
            s.collections.add(record(req));
        }
        return StubServer.ok("", "关注成功");
    }

    private Object deleteCollection(Request req) {
        JSONObject c = findFor(s.collections, req.userId(), req.param("topicId"));
        if (c == null) {
            return StubServer.fail("取消关注失败");
        }
        s.collections.remove(c);
        return StubServer.ok("", "取消关注成功");
    }

    /** A browse log; the same tender again moves to the top. Logged-out views are not kept. */
    private Object saveBrowseLog(Request req) {
        if (req.userId().isEmpty() || req.param("topicId").isEmpty()) {
            return StubServer.ok("", "");
        }
        JSONObject old = findFor(s.browseLogs, req.userId(), req.param("topicId"));
        if (old != null) {
            s.browseLogs.remove(old);
        }
        s.browseLogs.add(record(req));
        return StubServer.ok("", "保存成功");
    }

    /** A user's follows or browse logs, newest first, paged. */
    private Object userRows(List<JSONObject> list, Request req) {
        List<JSONObject> mine = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (req.userId().equals(list.get(i).getString("userId"))) {
                mine.add(list.get(i));
            }
        }
        JSONArray a = new JSONArray();
        for (JSONObject o : StubServer.page(mine, req)) {
            JSONObject row = new JSONObject(true);
            row.putAll(o);
            row.put("isCollection", s.followed(req.userId(), o.getString("topicId")) ? "1" : "0");
            a.add(row);
        }
        return StubServer.ok(a, "");
    }

    // ---- base data ----

    /** father_base_code "zbfl": the categories (不限 first, 其它 last); "rs": the hot words. */
    private Object findBaseCode(Request req) {
        String f = req.param("father_base_code");
        List<JSONObject> l = f.equals("zbfl") ? s.categories : f.equals("rs") ? s.hotWords : new ArrayList<>();
        return StubServer.ok(new JSONArray(new ArrayList<Object>(l)), "");
    }

    /** Four hot words (all of them when there are fewer), the next four on every call (换一批). */
    private Object findHotSearch(Request req) {
        JSONArray a = new JSONArray();
        int n = s.hotWords.size();
        for (int i = 0; i < Math.min(4, n); i++) {
            a.add(s.hotWords.get((s.hotRound * 4 + i) % n));
        }
        s.hotRound++;
        return StubServer.ok(a, "");
    }
}

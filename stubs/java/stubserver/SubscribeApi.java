/*
 * Part of the stand-in for the app's servers (see StubServer): subscriptions and their messages. A subscription's
 * messages are the tenders that match it (keyword in the title, or its industry categories; its regions or 全国;
 * its type or 不限); subcount is the number of matches not yet listed by submsg/selectAll.do. Also the push setting.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class SubscribeApi {

    private final StubServer s;

    SubscribeApi(StubServer s) {
        this.s = s;
    }

    void register(Map<String, StubServer.Endpoint> r) {
        r.put("subscribe/selectByUserId.do", this::list);
        r.put("subscribe/insert.do", this::insert);
        r.put("subscribe/subRefresh.do", req -> StubServer.ok("", ""));
        r.put("subscribe/updateSubscribe.do", this::stick);
        r.put("subscribe/delete.do", this::delete);
        r.put("submsg/selectAll.do", this::messages);
        r.put("subway/selectByUserId.do", this::pushSetting);
        r.put("subway/update.do", this::savePushSetting);
    }

    private static List<String> split(String text) {
        List<String> l = new ArrayList<>();
        for (String p : (text == null ? "" : text).split("[,，]")) {
            if (!p.trim().isEmpty()) {
                l.add(p.trim());
            }
        }
        return l;
    }

    boolean matches(JSONObject sub, JSONObject t) {
        String keyword = sub.getString("keyword");
        boolean what = "1".equals(sub.getString("subscribetype"))
                ? split(keyword).contains(t.getString("zbfl"))
                : !StubServer.empty(keyword) && t.getString("title").contains(keyword.trim());
        List<String> regions = split(sub.getString("subprovince"));
        boolean where = regions.isEmpty() || regions.contains("全国");
        for (String p : regions) {
            where |= TenderApi.inProvince(t, p);
        }
        String type = sub.getString("tendertype");
        boolean kind = StubServer.empty(type) || type.equals("不限") || type.equals(t.getString("zbtype"));
        return what && where && kind;
    }

    /** The matching tenders, newest first. */
    List<JSONObject> matches(JSONObject sub) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject t : s.tenders) {
            if (matches(sub, t)) {
                l.add(t);
            }
        }
        l.sort((a, b) -> b.getString("fbrq").compareTo(a.getString("fbrq")));
        return l;
    }

    private JSONObject view(JSONObject sub) {
        JSONObject o = new JSONObject(true);
        o.put("id", sub.getString("id"));
        o.put("userid", sub.getString("userid"));
        String keyword = sub.getString("keyword");
        if ("1".equals(sub.getString("subscribetype"))) {
            // an industry subscription keeps the category codes; the list shows their names
            List<String> names = new ArrayList<>();
            for (String code : split(keyword)) {
                JSONObject c = StubServer.find(s.categories, "base_code", code);
                names.add(c == null ? code : c.getString("name"));
            }
            keyword = String.join(",", names);
        }
        o.put("keyword", keyword);
        o.put("subprovince", sub.getString("subprovince"));
        o.put("subscribetype", sub.getString("subscribetype"));
        o.put("subtime", sub.getString("subtime"));
        o.put("tendertype", sub.getString("tendertype"));
        int unseen = 0;
        JSONArray listed = sub.getJSONArray("listed");
        for (JSONObject t : matches(sub)) {
            if (listed == null || !listed.contains(t.getString("id"))) {
                unseen++;
            }
        }
        o.put("subcount", unseen);
        o.put("sortNum", sub.getIntValue("sortNum"));
        return o;
    }

    private List<JSONObject> mine(String userId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject sub : s.subscriptions) {
            if (userId.equals(sub.getString("userid"))) {
                l.add(sub);
            }
        }
        l.sort((a, b) -> Integer.compare(a.getIntValue("sortNum"), b.getIntValue("sortNum")));
        return l;
    }

    /** The list sorted by sortNum, paged (20 a page unless rows says otherwise). */
    private Object list(Request req) {
        JSONArray a = new JSONArray();
        for (JSONObject sub : StubServer.page(mine(req.userId()), req)) {
            a.add(view(sub));
        }
        return StubServer.ok(a, "");
    }

    private Object insert(Request req) {
        String userId = req.userId();
        if (StubServer.find(s.users, "id", userId) == null) {
            return StubServer.fail("请先登录");
        }
        String type = req.param("subscribetype").equals("1") ? "1" : "0";
        if (req.param("keyword").isEmpty()) {
            return StubServer.fail(type.equals("1") ? "请选择行业" : "请输入关键词");
        }
        List<JSONObject> mine = mine(userId);
        int sortNum = req.has("sortNum") ? req.intParam("sortNum", 1000)
                : mine.isEmpty() ? 1000 : mine.get(0).getIntValue("sortNum") - 1;
        JSONObject sub = new JSONObject(true);
        sub.put("id", s.nextId());
        sub.put("userid", userId);
        sub.put("keyword", req.param("keyword"));
        sub.put("subprovince", req.param("subprovince"));
        sub.put("subscribetype", type);
        sub.put("tendertype", req.param("tendertype"));
        sub.put("sortNum", sortNum);
        sub.put("subtime", StubServer.now());
        sub.put("listed", new JSONArray());
        s.subscriptions.add(sub);
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "userid", "keyword", "tendertype", "subprovince", "subscribetype"}) {
            o.put(k, sub.getString(k));
        }
        return StubServer.ok(o, "订阅成功");
    }

    private Object stick(Request req) {
        JSONObject sub = StubServer.find(s.subscriptions, "id", req.param("id"));
        if (sub == null || !req.has("sortNum")) {
            return StubServer.fail("置顶失败");
        }
        sub.put("sortNum", req.intParam("sortNum", sub.getIntValue("sortNum")));
        return StubServer.ok("", "置顶成功");
    }

    private Object delete(Request req) {
        JSONObject sub = StubServer.find(s.subscriptions, "id", req.param("id"));
        if (sub == null) {
            return StubServer.fail("删除失败");
        }
        s.subscriptions.remove(sub);
        return StubServer.ok("", "删除成功");
    }

    /** The subscription's messages, newest first, paged; afterwards all its matches count as listed. */
    private Object messages(Request req) {
        JSONObject sub = StubServer.find(s.subscriptions, "id", req.param("subid"));
        if (sub == null || (!req.userId().isEmpty() && !req.userId().equals(sub.getString("userid")))) {
            return StubServer.fail("订阅不存在");
        }
        List<JSONObject> all = matches(sub);
        JSONArray a = new JSONArray();
        for (JSONObject t : StubServer.page(all, req)) {
            JSONObject o = new JSONObject(true);
            o.put("id", sub.getString("id") + "-" + t.getString("id"));
            o.put("tid", t.getString("id"));
            o.put("title", t.getString("title"));
            o.put("fbrq", t.getString("fbrq"));
            o.put("province", t.getString("province"));
            o.put("zbtype", t.getString("zbtype"));
            o.put("isCollection", s.followed(sub.getString("userid"), t.getString("id")) ? "1" : "0");
            String when = t.getString("fbrq");
            o.put("createTime", when.length() >= 16 ? when.substring(0, 16) : when);
            a.add(o);
        }
        JSONArray listed = new JSONArray();
        for (JSONObject t : all) {
            listed.add(t.getString("id"));
        }
        sub.put("listed", listed);
        return StubServer.ok(a, "");
    }

    /** The user's push setting: id, userid, phone, isPush ("1" push matches to the phone, "0" not). */
    private JSONObject pushRecord(String userId, boolean create) {
        JSONObject rec = StubServer.find(s.pushSettings, "userid", userId);
        if (rec == null) {
            rec = new JSONObject(true);
            rec.put("id", create ? s.nextId() : "");
            rec.put("userid", userId);
            JSONObject u = StubServer.find(s.users, "id", userId);
            rec.put("phone", u == null ? "" : u.getString("phone"));
            rec.put("isPush", "0");
            if (create) {
                s.pushSettings.add(rec);
            }
        }
        return rec;
    }

    private Object pushSetting(Request req) {
        if (StubServer.find(s.users, "id", req.userId()) == null) {
            return StubServer.fail("请先登录");
        }
        return StubServer.ok(pushRecord(req.userId(), false), "");
    }

    /** Stores every setting sent (isPush, phone, ...) on the user's record. */
    private Object savePushSetting(Request req) {
        if (StubServer.find(s.users, "id", req.userId()) == null) {
            return StubServer.fail("请先登录");
        }
        JSONObject rec = pushRecord(req.userId(), true);
        for (String k : req.params.keySet()) {
            if (!k.equalsIgnoreCase("id") && !k.equalsIgnoreCase("userid")) {
                rec.put(k, req.params.getString(k));
            }
        }
        return StubServer.ok(rec, "设置成功");
    }
}

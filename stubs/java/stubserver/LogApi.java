/*
 * Part of the stand-in for the app's servers (see StubServer): what the app reports and a few fixed answers.
 * Action logs, crash log uploads (multipart `params` + `logFile`), search logs, feedback, contact info, app version.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

final class LogApi {

    private final StubServer s;

    LogApi(StubServer s) {
        this.s = s;
    }

    void register(Map<String, StubServer.Endpoint> r) {
        r.put("log/actionLog.do", req -> store(s.actionLogs, req, null));
        r.put("log/errorLogFile.do", this::crashLog);
        r.put("search/add.do", req -> store(s.searchLogs, req, "tender"));
        r.put("search/addCompanySearch.do", req -> store(s.searchLogs, req, "company"));
        r.put("opinion/add.do", this::feedback);
        r.put("opinion/getContractInfo.do", req -> StubServer.ok(copy(s.contact), ""));
        r.put("version/getAppVersion.do", req -> StubServer.ok(copy(s.appVersion), ""));
    }

    private static JSONObject copy(JSONObject o) {
        JSONObject c = new JSONObject(true);
        c.putAll(o);
        return c;
    }

    /** Keeps the request's parameters, with the caller and the time. */
    static Object store(List<JSONObject> list, Request req, String kind) {
        JSONObject rec = new JSONObject(true);
        rec.putAll(req.params);
        if (kind != null) {
            rec.put("kind", kind);
        }
        rec.put("userId", req.userId());
        rec.put("createTime", StubServer.now());
        list.add(rec);
        return StubServer.ok("", "");
    }

    private Object crashLog(Request req) {
        JSONObject rec = new JSONObject(true);
        rec.put("params", copy(req.envelope));
        rec.put("userId", req.userId());
        if (!req.parts.isEmpty()) {
            Request.Part p = req.parts.get(0);
            rec.put("fileName", p.fileName);
            rec.put("size", p.bytes.length);
            rec.put("log", new String(p.bytes, StandardCharsets.UTF_8));
        }
        rec.put("createTime", StubServer.now());
        s.crashLogs.add(rec);
        return StubServer.ok("", "上传成功");
    }

    private Object feedback(Request req) {
        if (req.param("fknr").isEmpty()) {
            return StubServer.fail("请输入内容");
        }
        JSONObject rec = new JSONObject(true);
        rec.put("id", s.nextId());
        rec.put("userid", req.userId());
        rec.put("fknr", req.param("fknr"));
        rec.put("createTime", StubServer.now());
        s.feedbacks.add(rec);
        return StubServer.ok("", "提交成功，感谢您的反馈");
    }
}

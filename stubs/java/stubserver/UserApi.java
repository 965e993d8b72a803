/*
 * Part of the stand-in for the app's servers (see StubServer): users. Phone + md5 password or a QQ/WeChat uid,
 * SMS codes (random, one per request, sent to the phone only: the request that uses one carries it and it is
 * checked here, once), profile edits,
 * password changes, phone binding, the avatar upload (multipart) and the VIP days-left text.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Map;
import java.util.Random;

final class UserApi {

    private static final String[] EDITABLE = {"username", "actualname", "email", "company", "position", "phone", "img"};

    private final StubServer s;
    private final Random random = new Random();

    UserApi(StubServer s) {
        this.s = s;
    }

    void register(Map<String, StubServer.Endpoint> r) {
        r.put("userManage/sendPhone.do", req -> sendCode(req, false));
        r.put("userManage/sendPhonePwd.do", req -> sendCode(req, true));
        r.put("userManage/login.do", this::login);
        r.put("userManage/insert.do", this::insert);
        r.put("userManage/updatepwd.do", this::updatepwd);
        r.put("userManage/updatePassword.do", this::updatePassword);
        r.put("userManage/updatebd.do", this::updatebd);
        r.put("userManage/update.do", this::update);
        r.put("userManage/selectSelf.do", this::selectSelf);
        r.put("userManage/getTydays.do", this::getTydays);
        r.put("userManage/fileUpload.do", this::fileUpload);
    }

    /** "0" member while the end date is ahead, "1" ordinary (an expired member is ordinary), "2" trial. */
    static String state(JSONObject u) {
        String st = u.getString("state");
        if ("0".equals(st)) {
            Date end = StubServer.parse(u.getString("actualenddate"));
            if (end == null || end.before(new Date())) {
                return "1";
            }
        }
        return st == null ? "1" : st;
    }

    /** What the app reads of a user. */
    static JSONObject view(JSONObject u) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "phone", "password", "username", "actualname", "email", "company",
                "position", "img", "actualenddate"}) {
            o.put(k, u.getString(k) == null ? "" : u.getString(k));
        }
        o.put("state", state(u));
        return o;
    }

    private static boolean mobile(String phone) {
        return phone.matches("1\\d{10}");
    }

    private JSONObject byId(Request req) {
        String id = req.param("id");
        return StubServer.find(s.users, "id", id.isEmpty() ? req.userId() : id);
    }

    /** sendPhone.do is for a number without an account, sendPhonePwd.do for a number with one. */
    private Object sendCode(Request req, boolean registered) {
        String phone = req.param("phone");
        if (!mobile(phone)) {
            return StubServer.fail("手机号格式不正确");
        }
        boolean exists = s.userByPhone(phone) != null;
        if (registered && !exists) {
            return StubServer.fail("该手机号未注册");
        }
        if (!registered && exists) {
            return StubServer.fail("该手机号已注册");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        s.smsCodes.put(phone, code);
        return StubServer.ok("", "验证码发送成功");
    }

    /** Whether the request carries the code last sent to its phone; a right code is used up. */
    private boolean codeOk(Request req) {
        return s.smsCodes.remove(req.param("phone"), req.param("code"));
    }

    private Object login(Request req) {
        String type = req.param("usertype");
        if (type.equals("QQ") || type.equals("wechart")) {
            String field = type.equals("QQ") ? "qq" : "wechart";
            String uid = req.param(field);
            if (uid.isEmpty()) {
                return StubServer.fail("登录失败");
            }
            JSONObject u = StubServer.find(s.users, field, uid);
            if (u == null) {
                u = newUser();
                u.put(field, uid);
                u.put("username", req.param("username"));
                u.put("img", req.param("img"));
                s.users.add(u);
            }
            JSONObject o = view(u);
            o.put("newUser", o.getString("phone").isEmpty() ? "true" : "false");
            return StubServer.ok(o, "登录成功");
        }
        JSONObject u = s.userByPhone(req.param("phone"));
        if (u == null) {
            return StubServer.fail("该手机号未注册");
        }
        if (!type.equals("phoneCode") && !req.param("password").equals(u.getString("password"))) {
            return StubServer.fail("账号或密码错误");
        }
        if (type.equals("phoneCode") && !codeOk(req)) {
            return StubServer.fail("验证码不正确");
        }
        JSONObject o = view(u);
        o.put("newUser", "false");
        return StubServer.ok(o, "登录成功");
    }

    private JSONObject newUser() {
        JSONObject u = new JSONObject(true);
        u.put("id", s.nextId());
        for (String k : new String[]{"phone", "password", "username", "actualname", "email", "company", "position",
                "img", "actualenddate", "qq", "wechart"}) {
            u.put(k, "");
        }
        u.put("state", "1");
        u.put("createTime", StubServer.now());
        return u;
    }

    /** Register by phone. */
    private Object insert(Request req) {
        String phone = req.param("phone");
        if (!mobile(phone)) {
            return StubServer.fail("手机号格式不正确");
        }
        if (s.userByPhone(phone) != null) {
            return StubServer.fail("该手机号已注册");
        }
        if (req.param("password").isEmpty()) {
            return StubServer.fail("密码不能为空");
        }
        if (!codeOk(req)) {
            return StubServer.fail("验证码不正确");
        }
        JSONObject u = newUser();
        u.put("phone", phone);
        u.put("password", req.param("password"));
        u.put("username", "用户" + phone.substring(7));
        s.users.add(u);
        return StubServer.ok(view(u), "注册成功");
    }

    /** Forgotten password / change by SMS: the phone's account gets the new password. */
    private Object updatepwd(Request req) {
        JSONObject u = s.userByPhone(req.param("phone"));
        if (u == null) {
            return StubServer.fail("该手机号未注册");
        }
        if (req.param("password").isEmpty()) {
            return StubServer.fail("密码不能为空");
        }
        if (!codeOk(req)) {
            return StubServer.fail("验证码不正确");
        }
        u.put("password", req.param("password"));
        return StubServer.ok("", "密码修改成功");
    }

    /** Change with the old password, which must match. */
    private Object updatePassword(Request req) {
        JSONObject u = byId(req);
        if (u == null) {
            return StubServer.fail("用户不存在");
        }
        if (!req.param("password").equals(u.getString("password"))) {
            return StubServer.fail("旧密码不正确");
        }
        if (req.param("newPassword").isEmpty()) {
            return StubServer.fail("新密码不能为空");
        }
        u.put("password", req.param("newPassword"));
        return StubServer.ok("", "密码修改成功");
    }

    /** Binds a phone (and a password) to the account. */
    private Object updatebd(Request req) {
        JSONObject u = byId(req);
        if (u == null) {
            return StubServer.fail("用户不存在");
        }
        String phone = req.param("phone");
        if (!mobile(phone)) {
            return StubServer.fail("手机号格式不正确");
        }
        JSONObject other = s.userByPhone(phone);
        if (other != null && other != u) {
            return StubServer.fail("该手机号已被绑定");
        }
        if (!codeOk(req)) {
            return StubServer.fail("验证码不正确");
        }
        u.put("phone", phone);
        if (!req.param("password").isEmpty()) {
            u.put("password", req.param("password"));
        }
        return StubServer.ok("", "绑定成功");
    }

    /** Partial profile update: id plus the fields sent. */
    private Object update(Request req) {
        JSONObject u = byId(req);
        if (u == null) {
            return StubServer.fail("用户不存在");
        }
        if (req.has("phone")) {
            JSONObject other = s.userByPhone(req.param("phone"));
            if (!mobile(req.param("phone"))) {
                return StubServer.fail("手机号格式不正确");
            }
            if (other != null && other != u) {
                return StubServer.fail("该手机号已被绑定");
            }
            if (!codeOk(req)) {
                return StubServer.fail("验证码不正确");
            }
        }
        for (String k : EDITABLE) {
            if (req.has(k)) {
                u.put(k, req.param(k));
            }
        }
        return StubServer.ok("", "修改成功");
    }

    private Object selectSelf(Request req) {
        JSONObject u = byId(req);
        if (u == null) {
            return StubServer.ok("", "用户不存在");
        }
        return StubServer.ok(view(u), "");
    }

    /** The VIP line: "vip会员剩余N天" from the user's end date. */
    private Object getTydays(Request req) {
        JSONObject u = byId(req);
        String end = u == null ? null : u.getString("actualenddate");
        if (u == null || state(u).equals("1") || StubServer.parse(end) == null) {
            return StubServer.ok("开通VIP会员，查看全部招标信息", "");
        }
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(end.substring(0, 10)));
        return StubServer.ok("vip会员剩余" + days + "天", "");
    }

    /** Avatar upload (multipart): stores the picture and answers its relative path, which becomes the user's img. */
    private Object fileUpload(Request req) {
        JSONObject u = byId(req);
        if (u == null) {
            return StubServer.fail("用户不存在");
        }
        if (req.parts.isEmpty() || req.parts.get(0).bytes.length == 0) {
            return StubServer.fail("请选择图片");
        }
        Request.Part part = req.parts.get(0);
        String name = part.fileName == null ? "" : part.fileName.toLowerCase();
        String ext = name.endsWith(".jpg") || name.endsWith(".jpeg") ? ".jpg" : ".png";
        String path = "/upload/head/" + u.getString("id") + "_" + s.nextId() + ext;
        s.files.put(path, part.bytes);
        u.put("img", path);
        return StubServer.ok(path, "上传成功");
    }
}

/*
 * Part of the stand-in for the app's servers (see StubServer): VIP plans and orders. addOrder.do creates an unpaid
 * order and answers what WeChat Pay or Alipay would need; checkOrder.do answers paid only once the order was marked
 * paid, which only a test does (StubServer.markOrderPaid, in the payment provider's place). The older VIP screen's
 * wxpay/unfiedorder.do and zfbpay/pay.do make the same orders, their plan named by its money; its saveLeaguer.do and
 * savePay.do are only recorded.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

final class OrderApi {

    private final StubServer s;

    OrderApi(StubServer s) {
        this.s = s;
    }

    void register(Map<String, StubServer.Endpoint> r) {
        r.put("leaguerRule/leaguerRuleAll.do", req -> StubServer.ok(new JSONArray(new ArrayList<Object>(s.plans)), ""));
        r.put("order/addOrder.do", this::addOrder);
        r.put("order/checkOrder.do", this::checkOrder);
        r.put("order/deleteOrder.do", this::deleteOrder);
        r.put("wxpay/unfiedorder.do", this::unifiedOrder);
        r.put("zfbpay/pay.do", this::alipayOrder);
        r.put("leaguer/saveLeaguer.do", req -> LogApi.store(s.payRecords, req, "saveLeaguer"));
        r.put("payManage/savePay.do", req -> LogApi.store(s.payRecords, req, "savePay"));
    }

    private Object addOrder(Request req) {
        JSONObject u = StubServer.find(s.users, "id", req.userId());
        if (u == null) {
            return StubServer.fail("请先登录");
        }
        JSONObject plan = StubServer.find(s.plans, "id", req.param("ruleId"));
        if (plan == null) {
            return StubServer.fail("请选择会员套餐");
        }
        String payWay = req.param("payWay").equals("alipay") ? "alipay" : "wechart";
        String orderId = order(u.getString("id"), plan, payWay);

        JSONObject obj = new JSONObject(true);
        obj.put("orderId", orderId);
        if (payWay.equals("alipay")) {
            obj.put("result", alipay(orderId, plan));
        } else {
            String nonce = StubServer.md5(orderId).substring(0, 16);
            // A real prepay id is issued by WeChat Pay's unified order API, while this one is only
            // built from the order id, so the WeChat SDK cannot open a payment with it.
            String prepay = "wx" + orderId;
            String time = String.valueOf(new Date().getTime() / 1000);
            obj.put("appid", "YOUR_WECHAT_APP_ID");
            obj.put("prepayid", prepay);
            obj.put("noncestr", nonce);
            obj.put("timestamp", time);
            obj.put("sign", StubServer.md5("appid=YOUR_WECHAT_APP_ID&noncestr=" + nonce
                    + "&package=Sign=WXPay&partnerid=YOUR_WECHAT_PARTNER_ID&prepayid=" + prepay
                    + "&timestamp=" + time + "&key=stand-in").toUpperCase());
        }
        return StubServer.ok(obj, "下单成功");
    }

    private static String money(JSONObject plan) {
        String actual = plan.getString("actualPrice");
        return StubServer.empty(actual) || actual.equals("0") ? plan.getString("price") : actual;
    }

    /** The plan that costs this money, or null. */
    private JSONObject planFor(String money) {
        for (JSONObject plan : s.plans) {
            if (money(plan).equals(money)) {
                return plan;
            }
        }
        return null;
    }

    /** Stores an unpaid order and gives its id. */
    private String order(String userId, JSONObject plan, String payWay) {
        String orderId = "ZB" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.nextId();
        JSONObject order = new JSONObject(true);
        order.put("orderId", orderId);
        order.put("userId", userId);
        order.put("ruleId", plan.getString("id"));
        order.put("payWay", payWay);
        order.put("money", money(plan));
        order.put("paid", "false");
        order.put("createTime", StubServer.now());
        s.orders.add(order);
        return orderId;
    }

    /** The order string that goes to Alipay's PayTask. */
    private static String alipay(String orderId, JSONObject plan) {
        // Unlike the order string Alipay's app payment accepts, which carries the trade fields
        // inside biz_content along with charset, sign_type, timestamp and version, and is signed
        // with the merchant's RSA key, this one puts out_trade_no and total_amount at the top
        // level and signs them with an MD5 of the order id and money, so PayTask cannot pay it.
        String money = money(plan);
        return "app_id=stand-in&method=alipay.trade.app.pay&out_trade_no=" + orderId + "&total_amount=" + money
                + "&subject=" + plan.getString("memberDate") + "&sign=" + StubServer.md5(orderId + money);
    }

    private Object unifiedOrder(Request req) {
        JSONObject u = StubServer.find(s.users, "id", req.userId());
        if (u == null) {
            return StubServer.fail("请先登录");
        }
        JSONObject plan = planFor(req.param("totalAmount"));
        if (plan == null) {
            return StubServer.fail("请选择会员套餐");
        }
        String orderId = order(u.getString("id"), plan, "wechart");
        JSONObject obj = new JSONObject(true);
        obj.put("appid", "YOUR_WECHAT_APP_ID");
        obj.put("prepay_id", "wx" + orderId);
        obj.put("nonce_str", StubServer.md5(orderId).substring(0, 16));
        obj.put("timestamp", String.valueOf(new Date().getTime() / 1000));
        return StubServer.ok(obj, "下单成功");
    }

    /** zfbpay/pay.do sends only the money (cashnum), so its order has no user. */
    private Object alipayOrder(Request req) {
        JSONObject plan = planFor(req.param("cashnum"));
        if (plan == null) {
            return StubServer.fail("请选择会员套餐");
        }
        return StubServer.ok(alipay(order(req.userId(), plan, "alipay"), plan), "下单成功");
    }

    private Object checkOrder(Request req) {
        JSONObject order = StubServer.find(s.orders, "orderId", req.param("id"));
        JSONObject obj = new JSONObject(true);
        obj.put("orderState", "false");
        if (order == null || (!req.userId().isEmpty() && !req.userId().equals(order.getString("userId")))) {
            JSONObject r = StubServer.fail("订单不存在");
            r.put("obj", obj);
            return r;
        }
        obj.put("orderId", order.getString("orderId"));
        if (!"true".equals(order.getString("paid"))) {
            JSONObject r = StubServer.fail("订单未支付");
            r.put("obj", obj);
            return r;
        }
        JSONObject u = StubServer.find(s.users, "id", order.getString("userId"));
        obj.put("orderState", "true");
        obj.put("endTime", u == null ? "" : u.getString("actualenddate"));
        return StubServer.ok(obj, "支付成功");
    }

    /** Cancels an unpaid order; a paid one stays. */
    private Object deleteOrder(Request req) {
        JSONObject order = StubServer.find(s.orders, "orderId", req.param("id"));
        if (order == null) {
            return StubServer.fail("订单不存在");
        }
        if ("true".equals(order.getString("paid"))) {
            return StubServer.fail("订单已支付");
        }
        s.orders.remove(order);
        return StubServer.ok("", "订单已取消");
    }
}

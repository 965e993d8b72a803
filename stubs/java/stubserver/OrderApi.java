/*
 * Part of the stand-in for the app's servers (see StubServer): VIP plans and orders. addOrder.do creates an unpaid
 * order and answers what WeChat Pay or Alipay would need; checkOrder.do answers paid only once the order was marked
 * paid, which only a test does (StubServer.markOrderPaid, in the payment provider's place).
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
        String actual = plan.getString("actualPrice");
        String money = StubServer.empty(actual) || actual.equals("0") ? plan.getString("price") : actual;
        String orderId = "ZB" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.nextId();
        JSONObject order = new JSONObject(true);
        order.put("orderId", orderId);
        order.put("userId", u.getString("id"));
        order.put("ruleId", plan.getString("id"));
        order.put("payWay", payWay);
        order.put("money", money);
        order.put("paid", "false");
        order.put("createTime", StubServer.now());
        s.orders.add(order);

        JSONObject obj = new JSONObject(true);
        obj.put("orderId", orderId);
        if (payWay.equals("alipay")) {
            obj.put("result", "app_id=stand-in&method=alipay.trade.app.pay&out_trade_no=" + orderId
                    + "&total_amount=" + money + "&subject=" + plan.getString("memberDate") + "&sign="
                    + StubServer.md5(orderId + money));
        } else {
            String nonce = StubServer.md5(orderId).substring(0, 16);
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

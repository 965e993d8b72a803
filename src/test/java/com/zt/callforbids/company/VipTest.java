/*
 * Exercises VipActivity against StubServer: the header with name and expiry, three plans in a
 * horizontal list, the pay popup, and orders paid through Alipay's PayTask or through WeChat's
 * answer delivered to WXPayEntryActivity. vip() waits until both the plans and the user's name
 * have arrived, so every test starts from a loaded screen. Dialogs are found by their text through
 * shownDialog, since several may exist at once. Plan index i corresponds to ruleId i + 1: tapping
 * 1 orders rule "2" and tapping 2 orders rule "3".
 */
package com.zt.callforbids.company;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zt.callforbids.MainActivity;
import com.zt.callforbids.R;
import com.zt.callforbids.Screens;
import com.zt.callforbids.activity.WebViewActivity;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.view.HorizontalListView;
import com.zt.callforbids.vip.VipActivity;
import com.zt.callforbids.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The VIP screen: header, plans, the pay popup, Alipay and WeChat orders; the renewal reminder. */
public class VipTest extends Screens {

    /**
     * Returns the first dialog that is still showing and contains the text anywhere in its window,
     * or null, which the tests use to assert that a dialog never appeared.
     */
    private static Dialog shownDialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && findText(d.getWindow().getDecorView(), text) != null) {
                return d;
            }
        }
        return null;
    }

    private static Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Both conditions come from server answers: three plans in vip_hor and a non-empty name.
     */
    private static VipActivity vip(Intent intent) {
        final VipActivity a = Robolectric.buildActivity(VipActivity.class, intent).setup().get();
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.vip_hor)).getChildCount() == 3
                && ((TextView) a.findViewById(R.id.myvip_name)).length() > 0);
        return a;
    }

    private static VipActivity vip() {
        return vip(new Intent(context(), VipActivity.class));
    }

    /**
     * The plan is a 0-based index used as the child, the position and the id alike.
     */
    private static void tap(VipActivity a, int plan) {
        HorizontalListView plans = (HorizontalListView) a.findViewById(R.id.vip_hor);
        plans.performItemClick(plans.getChildAt(plan), plan, plan);
    }

    /** The pay popup, opened with 立即开通. */
    private static PopupWindow pay(VipActivity a) {
        a.findViewById(R.id.myvip_open).performClick();
        return shadowOf(a.getApplication()).getLatestPopupWindow();
    }

    private static String text(PopupWindow pop, int id) {
        return ((TextView) pop.getContentView().findViewById(id)).getText().toString();
    }

    private static String pref(String key) {
        return PreferenceUtils.getPrefString(context(), key, "");
    }

    @Test
    public void renewalReminderOpensTheVipScreenWithHeaderAndPlans() {
        // Users "1" and "3" are both set up as members; only the one with the 3 gets the renewal
        // dialog.
        member("1", 200);
        member("3", 3);
        login("1");
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertNull(shownDialog("续费"));

        login("3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shownDialog("续费") != null);
        shownDialog("续费").findViewById(R.id.dialog_sure).performClick();
        VipActivity a = vip(started(main));
        assertEquals("王先生", ((TextView) a.findViewById(R.id.myvip_name)).getText().toString());
        // The header shows only the first ten characters of the server's actualenddate.
        assertEquals("VIP用户有效期至：" + server.user("3").getString("actualenddate").substring(0, 10),
                ((TextView) a.findViewById(R.id.myvip_type)).getText().toString());
        // With no plan tapped, the popup shows 398, the price of plan 0.
        assertEquals("398", text(pay(a), R.id.pay_money));
    }

    @Test
    public void aChosenPlanIsPricedAndAnUnpaidAlipayOrderIsDeleted() {
        login("2");
        VipActivity a = vip();
        assertEquals("普通用户", ((TextView) a.findViewById(R.id.myvip_type)).getText().toString());
        tap(a, 1);
        PopupWindow pop = pay(a);
        // Tapping another plan while the popup is open updates its price in place: plan 1 costs
        // 158 and plan 2 costs 68.
        assertEquals("158", text(pop, R.id.pay_money));
        tap(a, 2);
        assertEquals("68", text(pop, R.id.pay_money));
        pop.getContentView().findViewById(R.id.pay_zhifubao).performClick();
        pop.getContentView().findViewById(R.id.pay_submit).performClick();
        // With no result status set, PayTask reports a cancel; the unpaid order is then removed
        // from server.orders, and an action log keeps the amount "68" and the way "alipay".
        waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> server.orders.isEmpty() && !server.actionLogs.isEmpty());
        JSONObject log = server.actionLogs.get(0);
        assertEquals("68", log.getString("payMoney"));
        assertEquals("alipay", log.getString("siginWay"));
        assertNull(shownDialog("支付成功"));
    }

    @Test
    public void aPaidAlipayOrderIsCheckedAgainUntilMarkedPaid() {
        login("2");
        VipActivity a = vip();
        tap(a, 1);
        PopupWindow pop = pay(a);
        pop.getContentView().findViewById(R.id.pay_zhifubao).performClick();
        // Status "9000" makes the payment count as paid on the app side, but the success dialog
        // waits until the server also marks the order paid.
        PayTask.setNextResultStatus("9000");
        pop.getContentView().findViewById(R.id.pay_submit).performClick();
        waitFor(() -> server.lastOrder("2") != null);
        settle();
        assertNull(shownDialog("支付成功"));
        JSONObject order = server.lastOrder("2");
        assertEquals("2", order.getString("ruleId"));
        assertEquals("alipay", order.getString("payWay"));

        server.markOrderPaid(order.getString("orderId"));
        // Running tasks delayed by up to three seconds lets the app check the order again after
        // markOrderPaid; this check then sets state to "0" both locally and on the server.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> shownDialog("支付成功") != null);
        assertEquals("0", pref("state"));
        assertEquals("0", server.user("2").getString("state"));
        assertEquals("VIP用户有效期至：" + server.user("2").getString("actualenddate"),
                ((TextView) a.findViewById(R.id.myvip_type)).getText().toString());
    }

    @Test
    public void withoutWeChatTheAppSaysSoAndWeChatsPayResultChecksTheOrder() {
        login("2");
        VipActivity a = vip();
        tap(a, 2);
        // Plan 2 with the default pay way: the order is still created, as ruleId "3" with payWay
        // "wechart", before the app reports that WeChat is missing.
        pay(a).getContentView().findViewById(R.id.pay_submit).performClick();
        waitFor(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject order = server.lastOrder("2");
        assertEquals("3", order.getString("ruleId"));
        assertEquals("wechart", order.getString("payWay"));
        server.markOrderPaid(order.getString("orderId"));

        // WeChat answers the pay request: the SDK's channel delivers a PayResp to the app's WXPayEntryActivity
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // prepayId is "wx" followed by the order id, which lets the answer be matched to the order
        // the server already marked paid.
        resp.prepayId = "wx" + order.getString("orderId");
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = extras;
        // MMessageActV2.send starts an activity from a, so the next started intent is the one to
        // build WXPayEntryActivity from.
        MMessageActV2.send(a, args);
        Intent delivered = shadowOf(a).getNextStartedActivity();
        Robolectric.buildActivity(WXPayEntryActivity.class, delivered).setup();
        waitFor(() -> shownDialog("支付成功") != null);
        assertEquals("0", pref("state"));
    }

    @Test
    public void aDeepLinkChoosesItsPlanUntilTheUserTapsAnother() {
        login("2");
        Intent page = new Intent(context(), WebViewActivity.class).putExtra("linkUrl", "https://bids.example/api-web/static/html/vip.html");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView inner = (WebView) web.findViewById(R.id.webView);
        shadowOf(inner).getWebViewClient().shouldOverrideUrlLoading(inner, "zbgj://vip?id=com.zt.zbgj.oneMonth");
        Intent link = started(web);
        assertEquals("com.zt.zbgj.oneMonth", link.getStringExtra("vip"));

        VipActivity a = vip(link);
        // The deep-linked plan is chosen as ruleId "3" until plan 0 is tapped; the order then uses
        // ruleId "1" at 398.
        assertEquals("3", pref("ruleId"));
        tap(a, 0);
        assertEquals("1", pref("ruleId"));
        PopupWindow pop = pay(a);
        assertEquals("398", text(pop, R.id.pay_money));
        pop.getContentView().findViewById(R.id.pay_submit).performClick();
        waitFor(() -> server.lastOrder("2") != null);
        assertEquals("1", server.lastOrder("2").getString("ruleId"));
    }
}

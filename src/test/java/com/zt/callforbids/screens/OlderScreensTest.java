/*
 * Starts two activities that no other screen launches, building each straight from an intent. One
 * checks the web detail page's URL and WebView settings. The other picks a plan on the VIP screen
 * and pays through the stubbed Alipay and WeChat paths, checking the orders and payment records
 * the stub server keeps.
 */
package com.zt.callforbids.screens;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zt.callforbids.R;
import com.zt.callforbids.Screens;
import com.zt.callforbids.activity.HotDetailsActivity;
import com.zt.callforbids.vip.MyVipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens of an older version, which nothing starts: they open when started directly. */
public class OlderScreensTest extends Screens {

    @Test
    public void olderDetailLoadsTheTenderPageWithoutFileAccessOrMixedContent() {
        Intent intent = new Intent(context(), HotDetailsActivity.class).putExtra("topicId", "3").putExtra("tableName", "tender");
        HotDetailsActivity activity = Robolectric.buildActivity(HotDetailsActivity.class, intent).setup().get();
        // The view is a com.tencent.smtt.sdk.WebView; getView returns the Android WebView beneath
        // it, whose shadow records the loaded URL and whose settings can be read.
        WebView page = (WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.hotdetails_webview)).getView();
        // The topicId and tableName extras become the id and tablename query parameters.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("tenderById.do?id=3&tablename=tender"));
        assertFalse(page.getSettings().getAllowFileAccess());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
    }

    @Test
    public void olderVipScreenShowsThePlansAndPaysForTheChosenOne() {
        login("1");
        MyVipActivity activity = Robolectric.buildActivity(MyVipActivity.class).setup().get();
        final TextView oneMoney = (TextView) activity.findViewById(R.id.myvip_one_money);
        // Prices arrive from the server, so the first plan's label is awaited before it is read.
        waitFor(() -> oneMoney.getText().length() > 0);
        assertEquals(server.plans.get(0).getString("actualPrice"), oneMoney.getText().toString());

        // Choosing the second plan means every order and payment must carry the id of
        // plans.get(1).
        activity.findViewById(R.id.myvip_two).performClick();
        activity.findViewById(R.id.myvip_open).performClick();
        View pay = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        pay.findViewById(R.id.pay_zhifubao).performClick();
        pay.findViewById(R.id.pay_submit).performClick();
        // With no preset result the pay task fails; the order is still created, but no payment is
        // recorded.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(server.plans.get(1).getString("id"), server.orders.get(0).getString("ruleId"));
        assertTrue(server.payRecords.isEmpty());

        // With this status preset on the stubbed PayTask, the next payment goes through and the
        // server holds two payment records.
        PayTask.setNextResultStatus("9000");
        pay.findViewById(R.id.pay_submit).performClick();
        waitFor(() -> server.payRecords.size() == 2);
        assertEquals(server.plans.get(1).getString("id"), server.payRecords.get(0).getString("ruleId"));
        assertEquals("alipay", server.payRecords.get(1).getString("payWay"));

        // Switching to WeChat creates a third order before the missing client is reported.
        pay.findViewById(R.id.pay_weixin).performClick();
        pay.findViewById(R.id.pay_submit).performClick();
        waitFor(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("wechart", server.orders.get(2).getString("payWay"));
    }
}

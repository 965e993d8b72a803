/*
 * Opens the add-subscription screen from the subscription tab and fills its keyword, region, type
 * and industry pickers, which open as popup windows. addScreen sets up a member whose tab already
 * lists two subscriptions and keeps the screen in add for the other helpers. Accepted submissions
 * are checked on the stub server and in the tab's list. Rejected ones are checked by their toasts
 * and by the server count staying at two.
 */
package com.zt.callforbids.subscription;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zt.callforbids.R;
import com.zt.callforbids.activity.AddSubscriptionActivity;
import com.zt.callforbids.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** 添加订阅 from the tab: by keyword, by industry, and the form's own limits. */
public class AddSubscriptionTest extends SubscriptionScreens {

    private Activity add;

    /** A member on the tab clicks 添加, once the tab has its categories and the app its regions. */
    private Activity addScreen() {
        member("1", 200);
        login("1");
        tab();
        // The form is opened only after the tab lists both existing subscriptions and the area
        // preference has been filled.
        waitFor(() -> list().getChildCount() == 2 && !PreferenceUtils.getPrefString(context(), "area", "").isEmpty());
        settle();
        click(tabView(), "添加");
        Intent intent = started(main, AddSubscriptionActivity.class);
        assertNotNull(intent);
        add = Robolectric.buildActivity(AddSubscriptionActivity.class, intent).setup().get();
        return add;
    }

    private View screen() {
        return add.getWindow().getDecorView();
    }

    private static View popup() {
        // Settling first lets the popup window open before the latest one is taken.
        settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Opens a picker, taps the names, then 确定. */
    private void pick(int opener, String... names) {
        add.findViewById(opener).performClick();
        View popup = popup();
        for (String name : names) {
            click(popup, name);
        }
        // Choices take effect only after 确定; the type picker below has no such step.
        click(popup, "确定");
    }

    private void type(String type) {
        add.findViewById(R.id.subscription_fragment_type).performClick();
        click(popup(), type);
    }

    private String text(int id) {
        return ((TextView) add.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no stored subscription has that keyword.
     */
    private JSONObject stored(String keyword) {
        for (JSONObject s : server.subscriptions) {
            if (keyword.equals(s.getString("keyword"))) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void addByKeywordShowsItFirstInTheTab() {
        addScreen();
        ((TextView) add.findViewById(R.id.subscription_fragment_guanjianzi_et)).setText("学校");
        pick(R.id.subscription_fragment_diqu_gone, "北京", "上海");
        type("招标");
        click(screen(), "提交");
        waitFor(add::isFinishing);
        assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
        JSONObject sub = stored("学校");
        // Chosen regions are stored in tap order, joined by commas, and keyword subscriptions have
        // subscribetype 0.
        assertEquals("北京,上海", sub.getString("subprovince"));
        assertEquals("招标", sub.getString("tendertype"));
        assertEquals("0", sub.getString("subscribetype"));
        waitFor(() -> list().getChildCount() == 3);
        // The new subscription is listed first, above the two that were there before.
        assertEquals(Arrays.asList("[关键词] 学校", "[关键词] 医院", "[行业] 信息技术"), titles(list()));
    }

    @Test
    public void addByIndustryOffersTheTabsCategories() {
        addScreen();
        click(screen(), "按行业");
        add.findViewById(R.id.subscription_fragment_hangye).performClick();
        ListView choices = (ListView) popup().findViewById(R.id.popupwindow_area);
        List<String> names = new ArrayList<>();
        // The items are read from the list's adapter rather than from drawn rows, so the whole
        // list is checked.
        for (int i = 0; i < choices.getCount(); i++) {
            names.add(((com.zt.callforbids.bean.AreaBean) choices.getItemAtPosition(i)).getName());
        }
        assertEquals(Arrays.asList("工程建设", "政府采购", "医疗卫生", "信息技术", "交通运输", "能源电力", "水利环保",
                "物业服务"), names);
        // Each click calls popup again, which settles and returns the latest popup.
        click(popup(), "工程建设");
        click(popup(), "信息技术");
        click(popup(), "确定");
        pick(R.id.subscription_fragment_diqu_gone, "全国");
        type("不限");
        click(screen(), "提交");
        waitFor(add::isFinishing);
        // For industry subscriptions, the keyword field stores the chosen categories' codes joined
        // by a comma, not their names, and subscribetype is 1.
        JSONObject sub = stored("zbfl01,zbfl04");
        assertEquals("1", sub.getString("subscribetype"));
        assertEquals("全国", sub.getString("subprovince"));
        waitFor(() -> list().getChildCount() == 3);
        assertEquals("[行业] 工程建设,信息技术", titles(list()).get(0));
    }

    @Test
    public void formLimitsKeepTheirToasts() {
        addScreen();
        TextView keyword = (TextView) add.findViewById(R.id.subscription_fragment_guanjianzi_et);
        // Eleven characters are typed; the field keeps the first ten and shows the limit toast.
        keyword.setText("一二三四五六七八九十十一");
        assertEquals("一二三四五六七八九十", keyword.getText().toString());
        assertEquals("关键词不得超过10个字符", ShadowToast.getTextOfLatestToast());
        keyword.setText("");

        // With everything empty, the region is the first thing checked.
        click(screen(), "提交");
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());

        pick(R.id.subscription_fragment_diqu_gone, "全国", "北京");
        assertEquals("全国不可与其他省份选择", ShadowToast.getTextOfLatestToast());
        // The popup still holds 全国 and 北京; deselecting 全国 and adding three more makes four, which
        // 确定 rejects without filling the field.
        click(popup(), "全国");
        click(popup(), "天津");
        click(popup(), "上海");
        click(popup(), "重庆");
        click(popup(), "确定");
        assertEquals("最多只能选三个", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.subscription_fragment_diqu_et));
        // Dropping 重庆 leaves three, which 确定 accepts in tap order.
        click(popup(), "重庆");
        click(popup(), "确定");
        assertEquals("北京,天津,上海", text(R.id.subscription_fragment_diqu_et));

        // With the region set, the keyword is checked next, then the tender type.
        click(screen(), "提交");
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        keyword.setText("学校");
        click(screen(), "提交");
        assertEquals("请选择招标类型", ShadowToast.getTextOfLatestToast());

        click(screen(), "按行业");
        // Switching to 按行业 keeps the region, and a type is chosen, so the missing industry is what
        // submit reports.
        type("中标");
        click(screen(), "提交");
        assertEquals("请选择行业", ShadowToast.getTextOfLatestToast());
        // Four industries go over the same limit of three, and the field stays empty.
        pick(R.id.subscription_fragment_hangye, "工程建设", "政府采购", "医疗卫生", "信息技术");
        assertEquals("最多只能选三个", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.subscription_fragment_choosehangye));
        assertFalse(add.isFinishing());
        // Nothing reached the server, which still holds only the two subscriptions the tab started
        // with.
        assertEquals(2, server.subscriptions.size());
    }
}

/*
 * Activity that receives WeChat SDK callbacks. Both onCreate and onNewIntent pass the intent to
 * IWXAPI.handleIntent, which calls onResp with the result. A pay response becomes a
 * "com.paywechat.broadcast" broadcast, and the activity closes after any response.
 */
package com.zt.callforbids.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zt.callforbids.utils.Constants;

/**
 * 微信支付结果回调，转成广播交给会员页去查询订单
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        // An intent that the SDK does not handle closes the activity at once, since no callback
        // will follow.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it rather than the one the
        // activity started with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The broadcast carries no result code, so success, failure and cancel look the same
            // to the receiver.
            sendBroadcast(new Intent("com.paywechat.broadcast"));
        }
        // Closes after every response, whether or not it was a payment.
        finish();
    }
}

/*
 * Account-security menu screen with three entries: back to PersonDataActivity, change password
 * using the old password, or change it by phone verification. Every exit starts the next activity
 * and then finishes this one, so it never stays on the back stack. The hardware back key repeats
 * the back button's fade transition.
 */
package com.zt.callforbids.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zt.callforbids.R;
import com.zt.callforbids.utils.SystemBarTintManager;

public class SafetyActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager manager = new SystemBarTintManager(this);
            manager.setStatusBarTintEnabled(true);
            manager.setStatusBarTintResource(R.color.red);
        }
        setContentView(R.layout.activity_safety);
        init();
    }

    /**
     * Sets or clears only the translucent-status bit, keeping the window's other flags.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void init() {
        findViewById(R.id.safety_back).setOnClickListener(this);
        findViewById(R.id.safety_oldpwd).setOnClickListener(this);
        findViewById(R.id.safety_code).setOnClickListener(this);
    }

    /**
     * Back opens PersonDataActivity explicitly with a fade instead of simply popping, then
     * finishes; other keys go to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(this, PersonDataActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.safety_back:
                Intent back = new Intent(this, PersonDataActivity.class);
                startActivity(back);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                break;
            // These two paths finish without a custom transition, so the default animation plays.
            case R.id.safety_oldpwd:
                Intent oldpwd = new Intent(this, ChangePasswordActivity.class);
                startActivity(oldpwd);
                finish();
                break;
            case R.id.safety_code:
                Intent code = new Intent(this, ChangePwdPhoneActivity.class);
                startActivity(code);
                finish();
                break;
        }
    }
}

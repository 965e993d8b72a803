/*
 * Static helpers for connectivity, input validation, text cleanup, keyboard hiding and
 * highlighting. They are independent of one another, except that the click debounce keeps one
 * static timestamp shared by every caller.
 */
package com.zt.callforbids.utils;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 网络判断、输入校验等工具
 */
public class HttpUtils {

    /**
     * Time of the last accepted click, shared by all callers, so a tap on one view can block a tap
     * on another within a second.
     */
    private static long lastClickTime;

    /**
     * 判断是否有可用网络
     */
    public static boolean isConnectInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 一秒内重复操作返回true
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // A blocked call leaves lastClickTime alone, so the second counts from the last accepted
        // click: clicks at 0, 600 and 1100 ms return false, true and false.
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 手机号校验
     */
    public static boolean isMobileNO(String mobile) {
        // Accepts exactly eleven digits, starting with 1 and with a second digit from 3 to 9;
        // spaces or a country prefix make it fail.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 邮箱校验
     */
    public static boolean isEmail(String email) {
        return email != null && email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    }

    /**
     * 密码只能是字母加数字，且两者都要有
     */
    public static boolean isLetterDigit(String str) {
        // The two lookaheads demand at least one digit and one letter: "abc123" passes, while
        // "abcdef" and "abc_12" fail.
        return str != null && str.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]+$");
    }

    /**
     * 去掉所有空白
     */
    public static String removeAllSpace(String str) {
        return str.replaceAll("\\s", "");
    }

    /**
     * 禁止输入空格（只拦截单独输入的空格，setText的内容不变）
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only input whose whole source is a single space is dropped, so a pasted "a b"
                // passes unchanged; returning null keeps the source as typed.
                if (" ".equals(source.toString())) {
                    return "";
                }
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter});
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hiddenSoftKey(View view) {
        hideKeyboard(view);
    }

    /**
     * 把text中的key标红
     */
    public static SpannableStringBuilder highlight(String text, String key) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (TextUtils.isEmpty(key)) {
            return builder;
        }
        int index = text.indexOf(key);
        while (index >= 0) {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#E51C23")), index, index + key.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching resumes after each match, so matches never overlap: in "aaa" with key
            // "aa", only characters 0 to 2 are coloured.
            index = text.indexOf(key, index + key.length());
        }
        return builder;
    }
}

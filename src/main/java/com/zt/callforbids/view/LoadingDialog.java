/*
 * ProgressDialog that shows the given message and, once shown, is not dismissed by touches outside
 * it.
 */
package com.zt.callforbids.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框，显示传入的提示文字
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCanceledOnTouchOutside(false);
    }
}

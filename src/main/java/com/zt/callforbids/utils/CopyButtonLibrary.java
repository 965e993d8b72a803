/*
 * Keeps a context and a TextView. Each init call copies the view's text at that moment to the
 * system clipboard as plain text labelled "text", then shows a toast.
 */
package com.zt.callforbids.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

/**
 * 复制TextView的文字到剪贴板
 */
public class CopyButtonLibrary {

    private Context context;
    private TextView textView;

    public CopyButtonLibrary(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    /**
     * 立即复制并提示
     */
    public void init() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", textView.getText()));
        ToastUtil.showToast(context, "已复制");
    }
}

// Stand-in for the Tencent X5 file reader (not served by Maven Central): a FrameLayout that shows the
// opened file's name and size in a TextView.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

public class TbsReaderView extends FrameLayout {

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    /**
     * This stub returns true for any extension, whereas X5's reader returns false for a file type
     * it cannot open.
     */
    public boolean preOpen(String fileExt, boolean showLoading) {
        return true;
    }

    public void openFile(Bundle bundle) {
        File file = new File(String.valueOf(bundle.getString("filePath")));
        TextView text = new TextView(getContext());
        text.setText(file.getName() + "\n" + Formatter.formatFileSize(getContext(), file.length()));
        removeAllViews();
        addView(text);
    }

    public void onStop() {
        removeAllViews();
    }
}

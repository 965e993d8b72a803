/*
 * Previews an attachment. actionStart passes in a URL and a title. onCreate puts a TbsReaderView
 * into the frame and starts downloading the file into the cache directory. On success, displayFile
 * hands the saved file to the reader. A loading panel covers the whole download and is hidden in
 * onFinished whatever the outcome. The reader is stopped in onDestroy.
 */
package com.zt.callforbids.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.tencent.smtt.sdk.TbsReaderView;
import com.umeng.analytics.MobclickAgent;
import com.zt.callforbids.R;
import com.zt.callforbids.utils.SystemBarTintManager;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 附件预览：下载后用TbsReaderView打开
 */
public class FileDisplayActivity extends Activity {
    private LinearLayout loading;
    private TbsReaderView tbsReaderView;

    /**
     * The way other screens open this one; the "url" and "title" extras are the only inputs
     * onCreate reads.
     */
    public static void actionStart(Context context, String url, String title) {
        Intent intent = new Intent(context, FileDisplayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);
        }
        setContentView(R.layout.activity_filedisplay);
        findViewById(R.id.filedisplay_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.filedisplay_title)).setText(ToStrUtil.Method(getIntent().getStringExtra("title")));
        loading = (LinearLayout) findViewById(R.id.loading);
        // The reader callback ignores every action it receives.
        tbsReaderView = new TbsReaderView(this, new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer integer, Object o, Object o1) {
            }
        });
        ((FrameLayout) findViewById(R.id.filedisplay_view)).addView(tbsReaderView);
        // The download starts straight from onCreate, so the view must already be in the layout
        // before displayFile can open anything.
        download(ToStrUtil.Method(getIntent().getStringExtra("url")));
    }

    @TargetApi(19)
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

    //下载附件
    private void download(String url) {
        // The file name is the text after the last "/", with any query string cut off. For
        // example, ".../a/b.pdf?x=1" gives "b.pdf". With no "/", lastIndexOf returns -1 and the
        // whole URL is kept.
        String name = url.substring(url.lastIndexOf("/") + 1);
        if (name.contains("?")) {
            name = name.substring(0, name.indexOf("?"));
        }
        RequestParams params = new RequestParams(url);
        // Files are stored in the cache directory by name alone, so two URLs that end in the same
        // name share one path.
        params.setSaveFilePath(new File(getCacheDir(), name).getPath());
        loading.setVisibility(View.VISIBLE);
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                displayFile(file);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast(FileDisplayActivity.this, "文件下载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so the loading panel is always hidden
                // once the request ends.
                loading.setVisibility(View.GONE);
            }
        });
    }

    //打开附件
    private void displayFile(File file) {
        Bundle bundle = new Bundle();
        bundle.putString("filePath", file.getPath());
        // The reader is given the cache directory as its working path, the same place the download
        // was saved.
        bundle.putString("tempPath", getCacheDir().getPath());
        // The type is the text after the last dot: "b.pdf" gives "pdf". A name with no dot gives
        // the whole name.
        String type = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        // preOpen decides from the type whether the reader can handle the file. If it cannot, only
        // a toast is shown.
        if (tbsReaderView.preOpen(type, false)) {
            tbsReaderView.openFile(bundle);
        } else {
            ToastUtil.showToast(this, "暂不支持打开该文件");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the reader when the screen is destroyed.
        tbsReaderView.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }
}

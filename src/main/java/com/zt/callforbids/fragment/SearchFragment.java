/*
 * Shows the search tab: a layout whose image spins while the fragment is resumed, and whose
 * search_next button opens SearchCompanyActivity when the stored loginType preference is 1, 2 or
 * 3, or otherwise shows a login prompt dialog. The inflated view is cached in a field and reused
 * across onCreateView calls. init wires the views once the activity exists, onResume restarts the
 * rotation each time, and onDestroy stops it and dismisses any prompt still open.
 */
package com.zt.callforbids.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zt.callforbids.R;
import com.zt.callforbids.activity.LoginActivity;
import com.zt.callforbids.activity.SearchCompanyActivity;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.ToStrUtil;

/**
 * 搜索
 */
public class SearchFragment  extends Fragment implements View.OnClickListener{

    /**
     * Inflated once and kept across view recreation, so every findViewById below searches this
     * same tree.
     */
    private View view;
    private ImageView imageView;
    private TextView textView;
    /**
     * Stays null until the first click without a valid login type; onDestroy checks for null
     * before dismissing.
     */
    private AlertDialog dialog_login = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.search_fragment, container, false);
        }
        // A cached view can still be attached to the container from an earlier pass; detaching it
        // first avoids the IllegalStateException Android throws when a view that already has a
        // parent is added again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {

        view.findViewById(R.id.search_next).setOnClickListener(this);
        textView = (TextView) view.findViewById(R.id.textview);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up and started on every resume, so the spin restarts whenever the fragment
        // returns to the foreground.
        imageView = (ImageView) view.findViewById(R.id.imagview);
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        imageView.startAnimation(operatingAnim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_next://按钮
                // The preference is read and normalised three times; a missing key becomes an
                // empty string via ToStrUtil, which matches none of 1, 2 or 3 and so leads to the
                // dialog branch.
                if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1") ||
                        ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("2") ||
                        ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                    startActivity(new Intent(getActivity(), SearchCompanyActivity.class));
                } else {
                    dialog_login = new AlertDialog.Builder(getActivity()).create();
                    dialog_login.show();
                    // Done after show() because showing an AlertDialog installs its own layout,
                    // which would replace content set earlier; the custom layout then supplies the
                    // two buttons looked up below.
                    dialog_login.getWindow().setContentView(R.layout.login_dialog);
                    dialog_login.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog_login.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog_login.getWindow().findViewById(R.id.dialog_exit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_login.dismiss();
                        }
                    });
                    dialog_login.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            dialog_login.dismiss();
                        }
                    });
                }

                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // imageView is only assigned in onResume, so this relies on the fragment having been
        // resumed at least once.
        imageView.clearAnimation();
        if (dialog_login != null) {
            dialog_login.dismiss();
        }
    }
}

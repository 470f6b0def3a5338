/*
 * Base for the library's screens: onCreate sets the layout id returned by initView, then calls
 * initData, so views can be looked up there. It also keeps one lazily built, non-cancelable
 * loading dialog for subclasses to show and close around slow work.
 */
package com.elrovex.choosealbum.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * BaseActivity
 *
 */
public abstract class BaseActivity extends Activity {

    /**
     * tag
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * 加载对话框
     */
    private ProgressDialog mDialog;

    /**
     * @return 布局id
     */
    public abstract int initView(Bundle savedInstanceState);

    public abstract void initData(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initView(savedInstanceState));
        initData(savedInstanceState);
    }

    //显示加载对话框
    public void showDialog() {
        // Built once and reused by every later call.
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setMessage("加载中...");
            mDialog.setCancelable(false);
        }
        mDialog.show();
    }

    //关闭加载对话框
    public void closeDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}

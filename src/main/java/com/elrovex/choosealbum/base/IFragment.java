/*
 * Contract for fragments built like BaseActivity screens: one hook returns the inflated root view,
 * the other loads data into it.
 */
package com.elrovex.choosealbum.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * IFragment
 *
 */
public interface IFragment {

    /**
     * @return 此Fragment的根视图
     */
    View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void initData(Bundle savedInstanceState);
}

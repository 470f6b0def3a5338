/*
 * Turns the fragment lifecycle into two hooks that subclasses supply: onCreateView returns
 * whatever initView builds, and initData runs once the host activity has been created, after the
 * view exists. The attached Context is held in mContext only between onAttach and onDetach.
 */
package com.elrovex.choosealbum.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * BaseFragment
 *
 */
public abstract class BaseFragment extends Fragment implements IFragment {

    /**
     * tag
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * 上下文
     */
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initData runs before the superclass handler, so subclass data setup happens first.
        initData(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment stops holding the context; mContext is null outside
        // the attached period.
        mContext = null;
    }
}

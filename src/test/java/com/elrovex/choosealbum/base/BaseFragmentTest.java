/*
 * Checks BaseFragment's lifecycle contract with a minimal subclass. The view returned by initView
 * becomes the fragment's view, and initData runs once that view exists, while mContext holds the
 * host activity. Removing the fragment clears mContext.
 */
package com.elrovex.choosealbum.base;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /**
     * Public and static so the fragment can be created through its no-argument constructor; the
     * fields record what initView built and what initData saw.
     */
    public static class SampleFragment extends BaseFragment {
        View built;
        View viewAtData;
        Context contextAtData;

        @Override
        public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            built = new TextView(inflater.getContext());
            return built;
        }

        @Override
        public void initData(Bundle savedInstanceState) {
            viewAtData = getView();
            contextAtData = mContext;
        }
    }

    @Test
    public void viewComesFromInitViewAndDataFollowsWhileAttached() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        SampleFragment fragment = new SampleFragment();
        // commitNow runs the transaction synchronously, so the fragment has already gone through
        // view creation before the assertions.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertSame(fragment.built, fragment.getView());
        assertSame(fragment.built, fragment.viewAtData);
        assertSame(activity, fragment.contextAtData);
        assertSame(activity, fragment.mContext);

        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Removing the fragment with commitNow detaches it, and by then BaseFragment has dropped
        // its context reference.
        assertNull(fragment.mContext);
    }
}

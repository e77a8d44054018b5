/*
 * Turns the two ways a fragment's visibility can change, a pager's user-visible hint and
 * show/hide, into one onVisible callback for subclasses to implement.
 */
package com.yy.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * 页面片段的基类：对用户可见与否改变时（ViewPager 切换、show/hide）调用 onVisible。
 */
public abstract class MyFragment extends Fragment {

    /** isVisible 为 true 表示此刻用户看得到这个片段 */
    protected abstract void onVisible(boolean isVisible);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Compared before super stores the new hint, so a repeated call with the same value does
        // not fire onVisible again; a fragment with no view yet gets no callback.
        boolean changed = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (changed && getView() != null) {
            onVisible(isVisibleToUser);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisible(!hidden);
    }
}

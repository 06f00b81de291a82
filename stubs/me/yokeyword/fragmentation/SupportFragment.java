// Stand-in for Fragmentation's SupportFragment (me.yokeyword.fragmentation): a page that starts,
// pops and shows/hides pages over the androidx FragmentManager and reports when it is seen.
// Starts and pops go through the activity's manager, so they work from child pages too.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class SupportFragment extends Fragment {
    protected FragmentActivity _mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mSupportVisible;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        _mActivity = requireActivity();
    }

    @Override
    public void onViewStateRestored(@Nullable final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        final View view = getView();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null && view == getView()) {
                    onEnterAnimationEnd(savedInstanceState);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSupportVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateSupportVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateSupportVisible();
    }

    /**
     * Seen means resumed, shown, the current pager page, inside a seen parent and, for a started
     * page, the top of the activity's stack.
     */
    void updateSupportVisible() {
        boolean visible = isResumed() && !isHidden() && getUserVisibleHint() && getView() != null;
        Fragment parent = getParentFragment();
        if (visible && parent instanceof SupportFragment) {
            visible = ((SupportFragment) parent).mSupportVisible;
        } else if (visible && parent == null) {
            List<SupportFragment> stack = SupportActivity.stackOf(_mActivity);
            visible = !stack.contains(this) || stack.get(stack.size() - 1) == this;
        }
        dispatchSupportVisible(visible);
    }

    private void dispatchSupportVisible(boolean visible) {
        if (mSupportVisible == visible) {
            return;
        }
        mSupportVisible = visible;
        if (visible) {
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment) {
                    ((SupportFragment) child).updateSupportVisible();
                }
            }
        }
    }

    /**
     * Gives the shown child pages the press first, then this page.
     */
    boolean dispatchBackPressed() {
        if (isAdded()) {
            List<Fragment> children = getChildFragmentManager().getFragments();
            for (int i = children.size() - 1; i >= 0; i--) {
                Fragment child = children.get(i);
                if (child instanceof SupportFragment && ((SupportFragment) child).mSupportVisible
                        && ((SupportFragment) child).dispatchBackPressed()) {
                    return true;
                }
            }
        }
        return onBackPressedSupport();
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    /**
     * A started page pops itself; the root page and child pages leave the press to the activity.
     */
    public boolean onBackPressedSupport() {
        if (SupportActivity.stackOf(_mActivity).indexOf(this) > 0) {
            pop();
            return true;
        }
        return false;
    }

    /**
     * Adds the pages as children in the container and shows only the one at showPosition.
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... toFragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment f = toFragments[i];
            ft.add(containerId, f, f.getClass().getName());
            if (i != showPosition) {
                ft.hide(f);
            }
        }
        ft.commitNowAllowingStateLoss();
    }

    public void showHideFragment(SupportFragment showFragment, SupportFragment hideFragment) {
        FragmentTransaction ft = showFragment.getParentFragmentManager().beginTransaction().show(showFragment);
        if (hideFragment != null && hideFragment != showFragment) {
            ft.hide(hideFragment);
        }
        ft.commitNowAllowingStateLoss();
    }

    @SuppressWarnings("unchecked")
    public <T extends SupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return (T) getChildFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    public void start(SupportFragment toFragment) {
        SupportActivity.startOn(_mActivity, toFragment, true, false);
    }

    /**
     * Starts the page. No page of the app hands a result back, so the request code is not used.
     */
    public void startForResult(SupportFragment toFragment, int requestCode) {
        start(toFragment);
    }

    /**
     * Starts the page in place of the top page: this one, or the one shown after this was popped.
     */
    public void startWithPop(SupportFragment toFragment) {
        SupportActivity.startOn(_mActivity, toFragment, false, true);
    }

    public void pop() {
        SupportActivity.popTop(_mActivity);
    }

    public SupportFragment getTopFragment() {
        return SupportActivity.topOf(_mActivity);
    }

    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction(this);
    }
}

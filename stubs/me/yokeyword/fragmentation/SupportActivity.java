// Stand-in for Fragmentation's SupportActivity (me.yokeyword.fragmentation): hosts the page stack
// in one container of the activity's FragmentManager and routes back presses to the top page.
package me.yokeyword.fragmentation;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class SupportActivity extends AppCompatActivity {
    private int mContainerId;

    /**
     * Adds the root page to the container; later pages are started into the same container.
     */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        mContainerId = containerId;
        String tag = toFragment.getClass().getName();
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(tag) == null) {
            fm.beginTransaction().add(containerId, toFragment, tag).commitNowAllowingStateLoss();
        }
    }

    public SupportFragment getTopFragment() {
        return topOf(this);
    }

    /**
     * The top page gets the press first; when it does not take it, a started page is popped, or
     * the activity leaves at the root.
     */
    @Override
    public void onBackPressed() {
        SupportFragment top = getTopFragment();
        if (top != null && top.dispatchBackPressed()) {
            return;
        }
        if (stackOf(this).size() > 1) {
            popTop(this);
        } else {
            super.onBackPressed();
        }
    }

    static int containerOf(FragmentActivity activity) {
        if (activity instanceof SupportActivity && ((SupportActivity) activity).mContainerId != 0) {
            return ((SupportActivity) activity).mContainerId;
        }
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SupportFragment && f.getId() != 0) {
                return f.getId();
            }
        }
        return 0;
    }

    /**
     * The started pages of the activity, bottom first (the order they were added in).
     */
    static List<SupportFragment> stackOf(FragmentActivity activity) {
        List<SupportFragment> stack = new ArrayList<>();
        if (activity == null) {
            return stack;
        }
        int containerId = containerOf(activity);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SupportFragment && f.getId() == containerId && !f.isRemoving()) {
                stack.add((SupportFragment) f);
            }
        }
        return stack;
    }

    static SupportFragment topOf(FragmentActivity activity) {
        List<SupportFragment> stack = stackOf(activity);
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * Adds a page on top of the stack. The current top is hidden if asked, or, with replaceTop,
     * removed in the same step (also when the caller itself was popped already).
     */
    static void startOn(FragmentActivity activity, SupportFragment to, boolean hideTop, boolean replaceTop) {
        SupportFragment top = topOf(activity);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (top != null && replaceTop) {
            ft.remove(top);
        } else if (top != null && hideTop) {
            ft.hide(top);
        }
        ft.add(containerOf(activity), to, to.getClass().getName()).commitNowAllowingStateLoss();
        updateVisibility(activity);
    }

    /**
     * Removes the top page and shows the one below it. A page popped while it is being made goes
     * once it is made, as Fragmentation queues its pops.
     */
    static void popTop(final FragmentActivity activity) {
        List<SupportFragment> stack = stackOf(activity);
        if (stack.size() < 2) {
            return;
        }
        if (stack.get(stack.size() - 1).getView() == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    popTop(activity);
                }
            });
            return;
        }
        activity.getSupportFragmentManager().beginTransaction().remove(stack.get(stack.size() - 1))
                .show(stack.get(stack.size() - 2)).commitNowAllowingStateLoss();
        updateVisibility(activity);
    }

    static void updateVisibility(FragmentActivity activity) {
        for (SupportFragment f : stackOf(activity)) {
            f.updateSupportVisible();
        }
    }
}

// Stand-in for Fragmentation's SupportActivity (me.yokeyword.fragmentation): hosts the page stack
// in one container of the activity's FragmentManager and routes back presses to the top page.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class SupportActivity extends AppCompatActivity implements ISupportActivity {
    private int mContainerId;

    /**
     * Adds the root page to the container; later pages are started into the same container.
     */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        mContainerId = containerId;
        String tag = toFragment.getClass().getName();
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(tag) == null) {
            fm.beginTransaction().add(containerId, (Fragment) toFragment, tag).commitNowAllowingStateLoss();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    public ISupportFragment getTopFragment() {
        return topOf(this);
    }

    public void pop() {
        popTop(this);
    }

    @Override
    public void onBackPressed() {
        ISupportFragment top = getTopFragment();
        if (top instanceof SupportFragment && ((SupportFragment) top).dispatchBackPressed()) {
            return;
        }
        onBackPressedSupport();
    }

    /**
     * Reached when no page took the press: pops a started page, or leaves at the root.
     */
    @Override
    public void onBackPressedSupport() {
        if (stackOf(this).size() > 1) {
            pop();
        } else {
            super.onBackPressed();
        }
    }

    static int containerOf(FragmentActivity activity) {
        if (activity instanceof SupportActivity && ((SupportActivity) activity).mContainerId != 0) {
            return ((SupportActivity) activity).mContainerId;
        }
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ISupportFragment && f.getId() != 0) {
                return f.getId();
            }
        }
        return 0;
    }

    /**
     * The started pages of the activity, bottom first (the order they were added in).
     */
    static List<ISupportFragment> stackOf(FragmentActivity activity) {
        List<ISupportFragment> stack = new ArrayList<>();
        if (activity == null) {
            return stack;
        }
        int containerId = containerOf(activity);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ISupportFragment && f.getId() == containerId && !f.isRemoving()) {
                stack.add((ISupportFragment) f);
            }
        }
        return stack;
    }

    static ISupportFragment topOf(FragmentActivity activity) {
        List<ISupportFragment> stack = stackOf(activity);
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * Adds a page on top of the stack. The current top is hidden if asked, or, with replaceTop,
     * removed in the same step (also when the caller itself was popped already).
     */
    static void startOn(FragmentActivity activity, ISupportFragment to, boolean hideTop, boolean replaceTop) {
        Fragment top = (Fragment) topOf(activity);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (top != null && replaceTop) {
            ft.remove(top);
        } else if (top != null && hideTop) {
            ft.hide(top);
        }
        ft.add(containerOf(activity), (Fragment) to, to.getClass().getName()).commitNowAllowingStateLoss();
        updateVisibility(activity);
    }

    /**
     * Removes the top page and shows the one below it; a result set for startForResult is then
     * handed to the page that asked for it.
     */
    static void popTop(FragmentActivity activity) {
        List<ISupportFragment> stack = stackOf(activity);
        if (stack.size() < 2) {
            return;
        }
        Fragment top = (Fragment) stack.get(stack.size() - 1);
        Fragment below = (Fragment) stack.get(stack.size() - 2);
        activity.getSupportFragmentManager().beginTransaction().remove(top).show(below)
                .commitNowAllowingStateLoss();
        updateVisibility(activity);
        if (top instanceof SupportFragment) {
            ((SupportFragment) top).deliverResult();
        }
    }

    static void updateVisibility(FragmentActivity activity) {
        for (ISupportFragment f : stackOf(activity)) {
            if (f instanceof SupportFragment) {
                ((SupportFragment) f).updateSupportVisible();
            }
        }
    }
}

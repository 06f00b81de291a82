// Stand-in for Fragmentation's ExtraTransaction (me.yokeyword.fragmentation): a start with extra
// options. Animation ids are accepted; the pages switch without animation.
package me.yokeyword.fragmentation;

public class ExtraTransaction {
    private final SupportFragment mFrom;

    ExtraTransaction(SupportFragment from) {
        mFrom = from;
    }

    public ExtraTransaction setCustomAnimations(int enter, int exit) {
        return this;
    }

    public ExtraTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        return this;
    }

    /**
     * Starts the page on top while the current top page stays shown below it.
     */
    public void startDontHideSelf(SupportFragment to) {
        SupportActivity.startOn(mFrom._mActivity, to, false, false);
    }
}

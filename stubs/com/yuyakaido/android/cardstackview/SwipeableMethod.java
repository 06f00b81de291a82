// Stand-in for CardStackView (com.yuyakaido.android.cardstackview, not served): whether cards may be
// swiped by touch (Manual, AutomaticAndManual) or not.
package com.yuyakaido.android.cardstackview;

public enum SwipeableMethod {
    AutomaticAndManual, Automatic, Manual, None;

    boolean canSwipeManually() {
        return this == AutomaticAndManual || this == Manual;
    }
}

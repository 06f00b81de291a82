// Stand-in for CardStackView (com.yuyakaido.android.cardstackview, not served): whether cards are
// swiped by touch (Manual), by CardStackView.swipe() (Automatic), both or neither.
package com.yuyakaido.android.cardstackview;

public enum SwipeableMethod {
    AutomaticAndManual, Automatic, Manual, None;

    boolean canSwipeManually() {
        return this == AutomaticAndManual || this == Manual;
    }

    boolean canSwipeAutomatically() {
        return this == AutomaticAndManual || this == Automatic;
    }
}

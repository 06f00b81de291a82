// Stand-in for CardStackView (com.yuyakaido.android.cardstackview, not served): the side the lower
// cards peek out from (None: only scaled, not moved).
package com.yuyakaido.android.cardstackview;

public enum StackFrom {
    None, Top, Bottom
}

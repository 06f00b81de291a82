// Stand-in for CardStackView (com.yuyakaido.android.cardstackview, not served): events of the deck.
package com.yuyakaido.android.cardstackview;

import android.view.View;

public interface CardStackListener {
    /** The top card is dragged; ratio is how far, 0 to 1 of the card's size. */
    void onCardDragging(Direction direction, float ratio);

    /** The top card left the deck; the next card is now on top. */
    void onCardSwiped(Direction direction);

    void onCardRewound();

    /** A drag ended short of the threshold and the card went back. */
    void onCardCanceled();

    /** The card at this position came to the top. */
    void onCardAppeared(View view, int position);

    /** The card at this position left the top. */
    void onCardDisappeared(View view, int position);
}

// Stand-in for CardStackView (com.yuyakaido.android.cardstackview, not served): lays out the top
// cards of the adapter as a stack; the top card follows a drag and is swiped away past the threshold.
package com.yuyakaido.android.cardstackview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {

    private static final long ANIMATION_MS = 200;

    private final Context context;
    private final CardStackListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private StackFrom stackFrom = StackFrom.None;
    private int visibleCount = 3;
    private float translationInterval = 8f;
    private float scaleInterval = 0.95f;
    private float swipeThreshold = 0.3f;
    private float maxDegree = 20f;
    private List<Direction> directions = Direction.HORIZONTAL;
    private boolean canScrollHorizontal = true;
    private boolean canScrollVertical = true;
    private SwipeableMethod swipeableMethod = SwipeableMethod.AutomaticAndManual;

    private int topPosition = 0;
    private int appearedPosition = -1;
    /** Offset of the top card from its place. */
    private float dx, dy;
    private ValueAnimator animator;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setStackFrom(StackFrom stackFrom) {
        this.stackFrom = stackFrom;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = Math.max(1, visibleCount);
    }

    /** Offset in dp between stacked cards (not used with StackFrom.None). */
    public void setTranslationInterval(float translationInterval) {
        this.translationInterval = translationInterval;
    }

    /** Each lower card is this fraction of the size of the one above it. */
    public void setScaleInterval(float scaleInterval) {
        this.scaleInterval = scaleInterval;
    }

    /** Fraction of the card's width (or height) a drag must pass to swipe it. */
    public void setSwipeThreshold(float swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    public void setMaxDegree(float maxDegree) {
        this.maxDegree = maxDegree;
    }

    public void setDirections(List<Direction> directions) {
        this.directions = directions;
    }

    public void setCanScrollHorizontal(boolean canScrollHorizontal) {
        this.canScrollHorizontal = canScrollHorizontal;
    }

    public void setCanScrollVertical(boolean canScrollVertical) {
        this.canScrollVertical = canScrollVertical;
    }

    public void setSwipeableMethod(SwipeableMethod swipeableMethod) {
        this.swipeableMethod = swipeableMethod;
    }

    public int getTopPosition() {
        return topPosition;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int availWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int last = Math.min(topPosition + visibleCount, state.getItemCount()) - 1;
        // The lowest card is added first, so the top card is drawn over the others.
        for (int i = last; i >= topPosition; i--) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = getDecoratedMeasuredWidth(view);
            int h = getDecoratedMeasuredHeight(view);
            int left = getPaddingLeft() + (availWidth - w) / 2;
            int top = getPaddingTop() + (availHeight - h) / 2;
            layoutDecoratedWithMargins(view, left, top, left + w, top + h);
        }
        applyTransforms();
        final View topView = findViewByPosition(topPosition);
        if (topView != null && appearedPosition != topPosition) {
            appearedPosition = topPosition;
            final int position = topPosition;
            // Reported after the layout pass, so the listener may change the adapter.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCardAppeared(topView, position);
                }
            });
        }
    }

    /** How far the top card is off its place, 0 to 1 of the card's size. */
    private float dragRatio() {
        return Math.min(1f, Math.max(Math.abs(dx) / Math.max(1, getWidth()), Math.abs(dy) / Math.max(1, getHeight())));
    }

    /** Moves the top card with the drag and brings the lower cards forward as it goes. */
    private void applyTransforms() {
        float progress = dragRatio();
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int level = getPosition(view) - topPosition;
            if (level == 0) {
                view.setTranslationX(dx);
                view.setTranslationY(dy);
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.setRotation(maxDegree * Math.max(-1f, Math.min(1f, dx / Math.max(1, getWidth()))));
                continue;
            }
            float place = level - progress;
            float scale = 1f - place * (1f - scaleInterval);
            float offset = stackFrom == StackFrom.Top ? -place * translationInterval * density
                    : stackFrom == StackFrom.Bottom ? place * translationInterval * density : 0f;
            view.setTranslationX(0f);
            view.setTranslationY(offset);
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setRotation(0f);
        }
    }

    boolean canDrag() {
        return swipeableMethod.canSwipeManually() && animator == null && topPosition < getItemCount();
    }

    /** The top card follows the finger, along the axes it may move on. */
    void drag(float x, float y) {
        dx = canScrollHorizontal ? x : 0f;
        dy = canScrollVertical ? y : 0f;
        applyTransforms();
        listener.onCardDragging(directionOf(dx, dy), dragRatio());
    }

    /** Ends a drag: past the threshold in an allowed direction the card is swiped, else it goes back. */
    void release() {
        Direction direction = directionOf(dx, dy);
        boolean horizontal = direction == Direction.Left || direction == Direction.Right;
        float ratio = horizontal ? Math.abs(dx) / Math.max(1, getWidth()) : Math.abs(dy) / Math.max(1, getHeight());
        if (ratio > swipeThreshold && directions.contains(direction)) {
            swipe(direction);
        } else {
            animateTo(0f, 0f, new Runnable() {
                @Override
                public void run() {
                    listener.onCardCanceled();
                }
            });
        }
    }

    private void swipe(final Direction direction) {
        float x = dx;
        float y = dy;
        if (direction == Direction.Left || direction == Direction.Right) {
            x = (direction == Direction.Left ? -1.5f : 1.5f) * getWidth();
        } else {
            y = (direction == Direction.Top ? -1.5f : 1.5f) * getHeight();
        }
        animateTo(x, y, new Runnable() {
            @Override
            public void run() {
                View old = findViewByPosition(topPosition);
                int oldPosition = topPosition;
                topPosition++;
                dx = 0f;
                dy = 0f;
                listener.onCardSwiped(direction);
                if (old != null) {
                    listener.onCardDisappeared(old, oldPosition);
                }
                requestLayout();
            }
        });
    }

    private void animateTo(float toX, float toY, final Runnable end) {
        final float fromX = dx;
        final float fromY = dy;
        final float deltaX = toX - fromX;
        final float deltaY = toY - fromY;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                dx = fromX + deltaX * f;
                dy = fromY + deltaY * f;
                applyTransforms();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                end.run();
            }
        });
        animator.start();
    }

    private static Direction directionOf(float x, float y) {
        if (Math.abs(x) >= Math.abs(y)) {
            return x < 0 ? Direction.Left : Direction.Right;
        }
        return y < 0 ? Direction.Top : Direction.Bottom;
    }
}

/*
 * Shows quotes as a stack of swipeable cards that keeps growing. initListener builds the
 * CardStackLayoutManager with this fragment as its listener, seeds a RhesisAdapter with two add
 * calls and attaches both to the view found in initView. onCardAppeared calls add again when the
 * last card comes up. The share button and card taps open RhesisShareFragment and RecordFragment
 * through the parent, so this fragment must sit inside a MainFragment.
 */
package com.zentafen.yssc.ui.fragment.main.discovery;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.ui.fragment.main.MainFragment;
import com.zentafen.yssc.ui.fragment.player.RecordFragment;
import com.zentafen.yssc.utils.MyUtil;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.StackFrom;
import com.yuyakaido.android.cardstackview.SwipeableMethod;

public class RhesisFragment extends BaseFragment implements CardStackListener {

    private CardStackLayoutManager layoutManager;
    private RhesisAdapter rhesisAdapter;
    private CardStackView card_stack_view;


    public static RhesisFragment newInstance() {
        return new RhesisFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_rhesis;
    }

    @Override
    protected void initTopBar() {
        mTopBar = findViewById(R.id.topbar);
        mTopBar.setTitle(R.string.fragment_discovery);
        MyUtil.setTopBarPadding(mActivity, mTopBar);
        QMUIAlphaImageButton rightImageButton = mTopBar.addRightImageButton(R.drawable.ic_share_24dp, R.id.topbar_right);
        rightImageButton.setColorFilter(ContextCompat.getColor(mActivity, R.color.white));
        // Needs rhesisAdapter and layoutManager from initListener. getTopPosition is the front
        // card, so the share page gets the quote that is on screen.
        rightImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainFragment) getParentFragment()).extraTransaction().setCustomAnimations(
                        R.anim.v_fragment_enter,R.anim.v_fragment_exit)
                        .startDontHideSelf(RhesisShareFragment.newInstance(rhesisAdapter.getItem(layoutManager.getTopPosition())));
            }
        });
    }

    @Override
    protected void initView(View rootView) {
        card_stack_view = findViewById(R.id.card_stack_view);
    }

    @Override
    protected void initListener() {
        layoutManager = new CardStackLayoutManager(mActivity, this);
        // Three cards are drawn at once, and those behind are scaled by the 0.95 interval. A drag
        // past 0.3 of the swipe distance completes the swipe, and only left or right swipes are
        // accepted.
        layoutManager.setStackFrom(StackFrom.None);
        layoutManager.setVisibleCount(3);
        layoutManager.setTranslationInterval(8.0f);
        layoutManager.setScaleInterval(0.95f);
        layoutManager.setSwipeThreshold(0.3f);
        layoutManager.setMaxDegree(20.0f);
        layoutManager.setDirections(Direction.HORIZONTAL);
        layoutManager.setCanScrollHorizontal(true);
        layoutManager.setCanScrollVertical(true);
        layoutManager.setSwipeableMethod(SwipeableMethod.AutomaticAndManual);
        // The two add calls give the stack its first cards; onCardAppeared supplies the rest.
        rhesisAdapter = new RhesisAdapter(R.layout.sentence_item2,mActivity);
        rhesisAdapter.add();
        rhesisAdapter.add();
        card_stack_view.setAdapter(rhesisAdapter);
        card_stack_view.setLayoutManager(layoutManager);
        // Opens RecordFragment for the tapped card's work id as a sibling of MainFragment.
        rhesisAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ((MainFragment)getParentFragment()).startBrotherFragment(RecordFragment.newInstance((rhesisAdapter.getData().get(position)).getWork_id()));
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * Left empty, like the other card callbacks except onCardAppeared.
     */
    @Override
    public void onCardDragging(Direction direction, float ratio) {

    }

    @Override
    public void onCardSwiped(Direction direction) {

    }

    @Override
    public void onCardRewound() {

    }

    @Override
    public void onCardCanceled() {

    }

    /**
     * With the two seeded cards, showing position 1 (size 2 minus 1) triggers the next add. An
     * empty list never matches, since the target is then -1.
     */
    @Override
    public void onCardAppeared(View view, int position) {
        // Load another card once the last one is shown
        if (position == rhesisAdapter.getData().size() - 1) {
            rhesisAdapter.add();
        }
    }

    @Override
    public void onCardDisappeared(View view, int position) {

    }


}

/*
 * Lists the sentences the user has liked, newest first, with a back-arrow top bar. initData
 * creates one shared list and an adapter around it, shows a spinner, and after 500 ms queries
 * LitePal for Sentence rows with isLike equal to 1. A non-empty result fills the list and hides
 * the spinner; an empty result shows a "no favourites" message. Later removals happen in
 * SentenceCollectAdapter, which mutates the same list and uses this fragment's public emptyView
 * when the list runs out.
 */
package com.zentafen.yssc.ui.fragment.collect.sentence;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.model.bean.sqlite.Sentence;
import com.zentafen.yssc.utils.MyUtil;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;

public class SentenceCollectFragment extends BaseFragment {
    public QMUIEmptyView emptyView;
    private RecyclerView recycler;
    private SentenceCollectAdapter sentenceCollectAdapter;
    /**
     * Created in initData and passed by reference to the adapter; both the load callback and
     * adapter removals change it.
     */
    private List<Sentence> sentences;

    public SentenceCollectFragment() {
        // Required empty public constructor
    }

    public static SentenceCollectFragment newInstance() {
        Bundle args = new Bundle();
        SentenceCollectFragment fragment = new SentenceCollectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initTopBar() {
        mTopBar = (QMUITopBarLayout)findViewById(R.id.topbar);
        mTopBar
                .addLeftBackImageButton()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _mActivity.onBackPressed();
                    }
                });
        mTopBar.setTitle(R.string.fragment_collect_sentence);
        MyUtil.setTopBarPadding(mActivity,mTopBar);
    }

    @Override
    protected void initData() {
        sentences = new ArrayList<>();
        // The adapter is given this fragment so it can reach emptyView. It must stay a
        // SentenceCollectFragment for the adapter's cast.
        sentenceCollectAdapter = new SentenceCollectAdapter(mActivity,this,sentences);
        recycler.setAdapter(sentenceCollectAdapter);
        recycler.setLayoutManager(new LinearLayoutManager(mActivity,RecyclerView.VERTICAL,false));
        // The spinner stays until the query callback either hides it or replaces it with text.
        emptyView.show(true);
        // The query starts half a second after setup, on the Looper of the thread that created the
        // Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        },500);
    }

    private void loadData() {
        // Orders by id descending, so the most recently inserted liked rows come first. The rows
        // are fetched asynchronously and delivered to the callback.
        LitePal.where("isLike = ?","1")
                .order("id desc")
                .findAsync(Sentence.class)
                .listen(new FindMultiCallback() {
                    @Override
                    public <T> void onFinish(List<T> t) {
                        // With no liked rows, the list stays empty and only the message changes.
                        if(t.size()>0){
                            sentences.clear();
                            // The query was for Sentence.class, so the unchecked cast matches the
                            // elements. Because the list was just cleared, inserting at 0 equals
                            // appending, and one range insert of the full size tells the adapter
                            // about every row at once.
                            sentences.addAll(0, (Collection<? extends Sentence>) t);
                            sentenceCollectAdapter.notifyItemRangeInserted(0,sentences.size());
                            emptyView.hide();
                        }else {
                            emptyView.show("还没有收藏名句",null);
                        }
                    }
                });
    }

    @Override
    protected void initView(View view) {
        // These must run before initData, which dereferences both.
        emptyView = (QMUIEmptyView) findViewById(R.id.emptyView);
        recycler = (RecyclerView) findViewById(R.id.recycler);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_sentence_collect;
    }
}

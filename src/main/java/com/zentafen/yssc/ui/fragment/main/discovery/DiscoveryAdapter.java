/*
 * Feeds a card list of sentences in which an empty Sentence is a placeholder that fills itself
 * from Constant.SENTENCE_API when bound. The constructor seeds the list with the last sentence
 * stored in LitePal, followed by two placeholders. convert either shows a filled sentence or
 * fetches one with OkGo, whose convertResponse parses the JSON and stores the result in LitePal.
 * showOne then sets the views, looks in LitePal for a liked row with the same info, and lets the
 * shine button save the like state.
 */
package com.zentafen.yssc.ui.fragment.main.discovery;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zentafen.yssc.R;
import com.zentafen.yssc.constant.Constant;
import com.zentafen.yssc.model.bean.sqlite.Sentence;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.sackcentury.shinebuttonlib.ShineButton;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.litepal.crud.callback.FindCallback;
import org.litepal.crud.callback.SaveCallback;

public class DiscoveryAdapter extends BaseQuickAdapter<Sentence, DiscoveryAdapter.MyHolder> {
    private Context context;
    private SupportFragment fragment;


    public DiscoveryAdapter(int layoutResId) {
        super(layoutResId);
    }

    public DiscoveryAdapter(int layoutResId, Context context, SupportFragment fragment) {
        super(layoutResId);
        this.context = context;
        this.fragment = fragment;
        // The stored sentence is added first, so the list opens on it and the placeholders follow.
        addOldData();
        addSentence(2);
    }

    private void addOldData() {
        Sentence lastSentence = LitePal.findLast(Sentence.class);
        if (lastSentence != null) {
            addData(lastSentence);
        }
    }

    @Override
    protected void convert(MyHolder helper, final Sentence sentence) {
        // The button stays disabled until showOne has content to attach it to.
        helper.shineButton.setClickable(false);
        // Only a sentence with all three fields empty counts as a placeholder; any filled field
        // routes to showOne.
        if (TextUtils.isEmpty(sentence.getTitle()) && TextUtils.isEmpty(sentence.getAuthor())
                && TextUtils.isEmpty(sentence.getInfo())) {
            loadSentence(helper);
        } else {
            showOne(sentence, helper);
        }
    }

    private void loadSentence(final MyHolder helper) {
        GetRequest<Sentence> request = OkGo.<Sentence>get(Constant.SENTENCE_API)
                .tag(this);
        request.execute(new AbsCallback<Sentence>() {
            @Override
            public void onStart(Request<Sentence, ? extends Request> request) {
                super.onStart(request);
            }

            @Override
            public void onSuccess(Response<Sentence> response) {
                // The fetched sentence goes only to this holder; the placeholder in the adapter's
                // data stays empty, so binding that position again fetches a new sentence.
                Sentence sentence = response.body();
                showOne(sentence, helper);
            }

            @Override
            public Sentence convertResponse(okhttp3.Response response) throws Throwable {
                // A status outside 200–299, or a reply without a true flag, throws here, so
                // onSuccess never receives a null sentence.
                if (!response.isSuccessful()) throw new Exception("错误");
                String responseData = response.body().string();
                Sentence sentence = resolveSentence(responseData);
                if (sentence == null) throw new Exception("错误");
                return sentence;
            }
        });

    }

    private void showOne(final Sentence sentence, final MyHolder helper) {
        // Drops the title's last character and turns each '#' into a line break, e.g. "ab#cd。"
        // becomes "ab", a line break, then "cd".
        String title = sentence.getTitle().substring(0, sentence.getTitle().length() - 1)
                .replaceAll("#", "\n");
        helper.title.setText(title);
        helper.author.setText(sentence.getAuthor());
        helper.shineButton.setClickable(true);
        helper.loading.setVisibility(View.GONE);

        //查询此句子是否已被收藏
        LitePal.where("info = ? and isLike = ?", sentence.getInfo(), "1")
                .findFirstAsync(Sentence.class).listen(new FindCallback() {
            @Override
            public <T> void onFinish(T t) {
                // A stored row with the same info and isLike "1" checks the button; none found
                // clears it, so a recycled holder does not keep an older state.
                if (t != null) {
                    helper.shineButton.setChecked(true);
                } else {
                    helper.shineButton.setChecked(false);
                }
            }
        });

        // Set again on each bind so the listener writes to the sentence now shown. Checking saves
        // like 1 and unchecking saves like 0 on that same object, the one resolveSentence stored
        // or findLast returned.
        helper.shineButton.setOnCheckStateChangeListener(new ShineButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean checked) {
                if (checked) {
                    sentence.setLike(1);
                    sentence.saveAsync().listen(new SaveCallback() {
                        @Override
                        public void onFinish(boolean success) {
                            // 保存成功，success如果等于true
                            Log.e("我的LOG", "收藏是否成功：" + success);
                        }
                    });
                } else {
                    sentence.setLike(0);
                    sentence.saveAsync().listen(new SaveCallback() {
                        @Override
                        public void onFinish(boolean success) {
                            // 保存成功，success如果等于true
                            Log.e("我的LOG", "取消收藏是否成功：" + success);
                        }
                    });
                }
            }
        });
    }

    /**
     * Appends count empty placeholders that each fill themselves when first bound; the constructor
     * and each load-more pass 2.
     */
    public void addSentence(int count) {
        for (int i = 0; i < count; i++) {
            addSentence();
        }
    }

    public void addSentence() {
        // A Sentence with no fields set is what convert treats as a placeholder.
        addData(new Sentence());
    }

    private Sentence resolveSentence(String result) throws JSONException {
        Sentence sentence = null;
        JSONObject jsonObject = new JSONObject(result);
        // A false or missing flag returns null, which convertResponse turns into an error; missing
        // fields become empty strings through optString.
        if (jsonObject.optBoolean("flag")) {
            String title = jsonObject.optString("title");
            String author = jsonObject.optString("author");
            String info = jsonObject.optString("info");
            sentence = new Sentence();
            sentence.setTitle(title);
            sentence.setAuthor(author);
            sentence.setInfo(info);
            // Every fetched sentence is stored, liked or not, and the newest stored row is what
            // addOldData's findLast picks up later.
            sentence.saveAsync().listen(new SaveCallback() {
                @Override
                public void onFinish(boolean success) {
                    // 保存成功，success如果等于true
                    Log.e("我的LOG", "saveAsync():" + success);
                }
            });
        }
        return sentence;
    }

    /**
     * Caches the four views that convert and showOne set on each bind.
     */
    public class MyHolder extends BaseViewHolder {
        TextView title;
        TextView author;
        QMUILoadingView loading;
        ShineButton shineButton;

        public MyHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            author = itemView.findViewById(R.id.tv_author);
            shineButton = itemView.findViewById(R.id.music_collect);
            loading = itemView.findViewById(R.id.loading);
        }
    }
}

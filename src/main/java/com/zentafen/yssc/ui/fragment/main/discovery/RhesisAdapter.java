/*
 * Shows rhesis cards in which a Rhesis missing any of author, quote or work title is a
 * placeholder, filled from RhesisModel.getRandomRhesis when bound. The loading list keeps each
 * placeholder to a single fetch; on success the fields are copied into the item and its row is
 * bound again. A filled card shows title and author in TextUtil's typeface, plus a nested
 * horizontal, reversed RecyclerView of the quote's phrases from getItems.
 */
package com.zentafen.yssc.ui.fragment.main.discovery;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zentafen.yssc.R;
import com.zentafen.yssc.model.RhesisModel;
import com.zentafen.yssc.model.bean.bmob.Rhesis;
import com.zentafen.yssc.utils.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RhesisAdapter extends BaseQuickAdapter<Rhesis, BaseViewHolder> {
    private static final String TAG = "RhesisAdapter";
    private Context context;
    private RhesisModel rhesisModel;
    /**
     * Placeholders whose random rhesis is on its way; binding one again starts no second fetch.
     */
    private List<Rhesis> loading = new ArrayList<>();

    public RhesisAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
        rhesisModel = RhesisModel.newInstance();
    }

    @Override
    protected void convert(BaseViewHolder helper, Rhesis rhesis) {
        String author = rhesis.getAuthor();
        String quote = rhesis.getQuote();
        String work_title = rhesis.getWork_title();
        // Any single empty field makes the card a placeholder.
        if (TextUtils.isEmpty(author) || TextUtils.isEmpty(quote) || TextUtils.isEmpty(work_title)) {
            // Membership is checked with contains, so it follows Rhesis's equals; an item already
            // fetching only shows the loading view.
            if (!loading.contains(rhesis)) {
                loadAndShow(helper, rhesis);
            } else {
                helper.setVisible(R.id.loading_view, true);
            }
        } else {
            helper.setVisible(R.id.loading_view, false);
            showItemData(helper, rhesis);
        }
    }

    public void showItemData(BaseViewHolder helper, Rhesis rhesis) {
        helper.setText(R.id.tv_rhesis_title, rhesis.getWork_title())
                .setText(R.id.tv_rhesis_author, rhesis.getAuthor());
        TextUtil.setTypeface(context,(TextView) helper.getView(R.id.tv_rhesis_title));
        TextUtil.setTypeface(context, (TextView) helper.getView(R.id.tv_rhesis_author));
        // A new inner adapter is built on every bind from the quote's phrases.
        RhesisItemAdapter adapter = new RhesisItemAdapter(R.layout.item_rhesis,
                getItems(rhesis.getQuote()));
        RecyclerView recycleView = helper.getView(R.id.recycle_view);
        recycleView.setAdapter(adapter);
        // reverseLayout true puts the first phrase at the end side, so in a left-to-right layout
        // the phrases run from right to left.
        LinearLayoutManager manager = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, true);
        recycleView.setLayoutManager(manager);
    }

    private void loadAndShow(final BaseViewHolder helper, final Rhesis item) {
        rhesisModel.getRandomRhesis(new RhesisModel.RhesisListener() {
            @Override
            public void onGetStart() {
                // The item counts as loading only once the model reports the start.
                loading.add(item);
                helper.setVisible(R.id.loading_view, true);
            }

            @Override
            public void onGetSuccess(Rhesis rhesis) {
                // The fields are copied into the item, so a rebind shows it directly without
                // fetching again. The holder may show another card by now, so the item's own row
                // is bound again.
                loading.remove(item);
                item.setAuthor(rhesis.getAuthor());
                item.setWork_id(rhesis.getWork_id());
                item.setWork_title(rhesis.getWork_title());
                item.setQuote(rhesis.getQuote());
                notifyItemChanged(getData().indexOf(item));
            }

            @Override
            public void onGetError() {
                // An error clears the mark, so the next bind of this placeholder tries again.
                loading.remove(item);
                helper.setVisible(R.id.loading_view, false);
            }
        });
    }

    /**
     * Appends an empty placeholder that fetches its content on first bind.
     */
    public void add() {
        addData(new Rhesis());
    }

    private String replaceSymbol(String str) {
        Pattern p = Pattern.compile("(，|；|。|？)");
        Matcher m = p.matcher(str);
        if (m.find()) {
            str = m.replaceAll("\n");
        }
        return str;
    }

    public static List<String> getItems(String quote) {
        List<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(quote)) {
            // Splits on full-width comma, semicolon, full stop, question mark, enumeration comma
            // and exclamation mark, and split drops trailing empty pieces, e.g. "A，B。" gives [A,
            // B]; the returned list has a fixed size.
            String[] split = quote.split("(，|；|。|？|、|！)");
            return Arrays.asList(split);
        }
        return result;
    }

}

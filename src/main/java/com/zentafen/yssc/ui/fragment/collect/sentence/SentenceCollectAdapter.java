/*
 * Binds liked Sentence rows to cards in a RecyclerView. Each card shows the author and a
 * reformatted title. A tap on the card shows the sentence's info in a toast. A tap on the cancel
 * label opens a confirm dialog that clears the like flag, saves the row and removes it from the
 * list. The list is the same object the owning SentenceCollectFragment fills and reads, so
 * removals here and inserts there go through one collection. When the last item goes, the adapter
 * reaches back into that fragment's emptyView to show a message.
 */
package com.zentafen.yssc.ui.fragment.collect.sentence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.yssc.R;
import com.zentafen.yssc.model.bean.sqlite.Sentence;
import com.zentafen.yssc.utils.ToastUtil;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class SentenceCollectAdapter extends RecyclerView.Adapter<SentenceCollectAdapter.MyHolder> {
    /**
     * Used both to inflate item layouts and to build the confirm dialog.
     */
    private Context context;
    /**
     * Held only for the cast in the remove path, so it must be a SentenceCollectFragment.
     */
    private SupportFragment fragment;
    /**
     * This is the caller's own list, not a copy. getItemCount reads it directly, so every change
     * must be followed by a matching notify call.
     */
    private List<Sentence> sentences;

    public SentenceCollectAdapter(Context context,SupportFragment fragment,List<Sentence> sentences) {
        this.context = context;
        this.fragment = fragment;
        this.sentences = sentences;
    }

    @Override
    @NonNull
    public MyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false keeps the item's layout params without adding
        // it to the parent twice.
        View view = LayoutInflater.from(context).inflate(R.layout.sentence_collect_item,viewGroup,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder myHolder, final int position) {
        final Sentence sentence = sentences.get(position);
        myHolder.tv_author.setText(sentence.getAuthor());
        //去掉末尾一个字符，并把"#"替换为换行
        final String titleShow = sentence.getTitle().substring(0,sentence.getTitle().length()-1).replaceAll("#","\n");
        // For example, a title "AB#CD." becomes "AB" and "CD" on two lines. The same text is
        // reused as the dialog message. A title must have at least one character, or substring
        // gets an end of -1 and throws.
        myHolder.tv_content.setText(titleShow);
        //取消收藏
        myHolder.cancel_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new QMUIDialog.MessageDialogBuilder(context)
                        .setTitle("正在取消收藏")
                        .setMessage(titleShow)
                        .addAction("算了，不取消了", new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                // The first action only closes the dialog; nothing is changed.
                                dialog.dismiss();
                            }
                        })
                        .addAction(0, "取消收藏", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                // Setting like to 0 and saving persists the change, so the row no
                                // longer matches the fragment's isLike = 1 query on the next load.
                                sentence.setLike(0);
                                sentence.save();
                                sentences.remove(position);
                                notifyItemRemoved(position);
                                // After removing item 1 of 3, the rows from position 1 onward are
                                // rebound. Their click listeners then capture their new positions
                                // instead of the ones from before the removal.
                                notifyItemRangeChanged(position, sentences.size());
                                // Only the removal of the final item shows the empty message. The
                                // cast throws ClassCastException if the adapter was built with any
                                // other fragment type.
                                if(sentences.size()<1){
                                    ((SentenceCollectFragment) fragment).emptyView.show("还没有收藏",null);
                                }
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });
        //名句的详细信息
        myHolder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Card taps only show info; they never change the list.
                ToastUtil.showToast(sentence.getInfo());
            }
        });

    }

    @Override
    public int getItemCount() {
        return sentences.size();
    }





    class MyHolder extends RecyclerView.ViewHolder{
        TextView tv_content;
        TextView tv_author;
        TextView cancel_collect;
        CardView cv;
        public MyHolder(@NonNull View itemView) {
            super(itemView);
            // The views are found once per holder and reused on every rebind, so onBindViewHolder
            // does no lookups.
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_author = (TextView) itemView.findViewById(R.id.tv_author);
            cancel_collect = (TextView) itemView.findViewById(R.id.cancel_collect);
            cv = (CardView) itemView.findViewById(R.id.cv);
        }
    }
}

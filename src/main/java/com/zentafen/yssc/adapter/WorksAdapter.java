/*
 * Lists Works rows with title, author, bracketed dynasty, and content collapsed onto one line.
 * When manage mode is on and the user was an admin at construction, each row also shows category
 * names, the sort order and a settings icon whose taps report the row position to
 * OnSetWorkViewClickListener. These extra views come from a ViewStub inflated in the holder
 * constructor. So setManageMode has to be called before holders are created for those views to
 * exist, and later toggles only change what convert binds.
 */
package com.zentafen.yssc.adapter;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zentafen.yssc.R;
import com.zentafen.yssc.model.ConfigModel;
import com.zentafen.yssc.model.UserModel;
import com.zentafen.yssc.model.bean.bmob.Works;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorksAdapter extends BaseQuickAdapter<Works, WorksAdapter.WorksViewHolder> {
    private boolean manageMode = false;
    /**
     * Captured once in the constructor from UserModel, so a later change in the user's role does
     * not update it.
     */
    private boolean isAdmin = false;
    private OnSetWorkViewClickListener onSetWorkViewClickListener;

    public WorksAdapter(int layoutResId) {
        super(layoutResId);
        if(UserModel.getInstance().isAdmin()){
            this.isAdmin = true;
        }

    }

    @Override
    protected void convert(final WorksViewHolder helper, Works item) {
        helper.setText(R.id.tv_work_title,item.getTitle())
                .setText(R.id.tv_work_author, item.getAuthor())
                .setText(R.id.tv_work_dynasty,"["+item.getDynasty()+"]");
        String content = item.getContent();
        // Each line break becomes one space, with "\r\n" tried first so that "a\r\nb" turns into
        // "a b" rather than "a  b".
        Pattern p = Pattern.compile("(\r\n|\r|\n|\n\r)");
        Matcher m = p.matcher(content);
        // replaceAll resets the matcher before replacing every break; content without breaks is
        // kept as it is.
        if(m.find()){
            content = m.replaceAll(" ");
        }
        helper.setText(R.id.tv_work_content,content);

        // The holder fields used below are assigned only when the same two flags held while the
        // holder was constructed.
        if (manageMode&&isAdmin){
            StringBuilder t = new StringBuilder();

            List<String> worksAssortId = item.getWorksAssortId();
            // Names are joined only when the work has category ids and ConfigModel has its
            // category list; otherwise the text is empty. For example, ids [a, b] give
            // "NameA、NameB", with no separator after the last name.
            if (worksAssortId!=null&&ConfigModel.getInstance().getAllWorksAssort()!=null){
                for (int i=0;i<worksAssortId.size();i++){
                    t.append(ConfigModel.getInstance().getNameByObjectId(worksAssortId.get(i)));
                    if (i != (worksAssortId.size() - 1)) {
                        t.append("、");
                    }
                }
            }


            helper.tv_work_assort.setText(t.toString());
            //给order赋值
            Integer order = item.getOrder();
            // A null order shows empty text instead of "null".
            if (order==null){
                helper.tv_work_order.setText("");
            }else {
                helper.tv_work_order.setText(order.toString());
            }
            //设置点击事件
            helper.iv_work_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onSetWorkViewClickListener!=null){
                        onSetWorkViewClickListener.onClick(helper.getLayoutPosition());
                    }

                }
            });
        }

    }

    /**
     * 设置为管理模式
     * @param manageMode
     */
    public void setManageMode(boolean manageMode) {
        this.manageMode = manageMode;
    }
    public void setOnSetWorkViewClickListener(OnSetWorkViewClickListener onSetWorkViewClickListener){
        this.onSetWorkViewClickListener = onSetWorkViewClickListener;
    }

    public interface OnSetWorkViewClickListener{
        void onClick(int position);
    }

    /**
     * This non-static inner class reads the adapter's manageMode and isAdmin at the moment each
     * holder is constructed.
     */
    class WorksViewHolder extends BaseViewHolder{

        private ViewStub vs_set_view;
        private TextView tv_work_assort;
        private TextView tv_work_order;
        private ImageView iv_work_set;

        public WorksViewHolder(View itemView) {
            super(itemView);
            // Each new item view has its own stub, inflated here once; when the flags are off, the
            // stub stays uninflated and the three fields stay null.
            if (manageMode&&isAdmin){
                vs_set_view = itemView.findViewById(R.id.vs_set_view);
                View inflate = vs_set_view.inflate();
                tv_work_assort = inflate.findViewById(R.id.tv_work_assort);
                tv_work_order = inflate.findViewById(R.id.tv_work_order);
                iv_work_set = inflate.findViewById(R.id.iv_work_set);
            }

        }
    }

}

/*
 * Queries the Works table three ways: a single record by its id field, a filtered page listing,
 * and a paged text search over title, author and content. The listing and the search share the
 * inherited currentPage and pageNumber and report through a BaseListener: onRefreshSuccess or
 * onLoadMoreSuccess with a has-more flag, or onLoadError with a message, followed by onLoadFinish.
 * On a failed load-more both paths decrement currentPage, so the same page is requested next time.
 */
package com.zentafen.yssc.model;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.zentafen.yssc.base.BaseListener;
import com.zentafen.yssc.listener.WorksListener;
import com.zentafen.yssc.model.bean.bmob.Works;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WorksModel extends BaseModel<Works> {
    /**
     * Public filters read by getData: each non-null array limits results to records whose field
     * equals one of its values, and every filter that is set must match. A null array leaves that
     * field unrestricted.
     */
    public String[] dynasties = null;
    public String[] authors = null;
    public String[] worksAssorts = null;

    private WorksModel() {
    }

    public static WorksModel newInstance() {
        return new WorksModel();
    }

    public void queryById(Integer worksId, final WorksListener listener) {
        BmobQuery<Works> worksBmobQuery = new BmobQuery<>();
        worksBmobQuery.addWhereEqualTo("id", worksId);
        // 只查询一条记录
        worksBmobQuery.setLimit(1);

        listener.onQueryWorksStart();
        // A cached result is served when one exists, so a repeated lookup of the same id may not
        // reach the network.
        worksBmobQuery.setCachePolicy(BmobQuery.CachePolicy.CACHE_ELSE_NETWORK);
        worksBmobQuery.findObjects(new FindListener<Works>() {
            @Override
            public void done(List<Works> list, BmobException e) {
                // The null check on list, not on e, picks the branch: a non-null empty list is
                // reported with a locally built exception, and the server exception is passed on
                // only when list is null.
                if (list != null) {
                    if (list.size() > 0) {
                        listener.onQueryWorksSuccess(list.get(0));
                    } else {
                        listener.onQueryWorksError(new BmobException("没查询到数据"));
                    }
                } else {
                    listener.onQueryWorksError(e);
                }
            }
        });
    }

    @Override
    public void getData(final boolean isRefresh, final BaseListener<Works> listener) {
        // The superclass handles this call first; currentPage is read only afterward, when the
        // skip is computed.
        super.getData(isRefresh, listener);
        listener.onLoadStart();
        BmobQuery<Works> worksBmobQuery = new BmobQuery<>();
        // 朝代集合
        if (dynasties != null) {
            worksBmobQuery.addWhereContainedIn("dynasty", Arrays.asList(dynasties));
        }
        // 作者集合
        if (authors != null) {
            worksBmobQuery.addWhereContainedIn("author", Arrays.asList(authors));
        }
        // 作品分类集合
        if (worksAssorts != null) {
            worksBmobQuery.addWhereContainedIn("worksAssortId", Arrays.asList(worksAssorts));
        }


        // 按照order降序和id升序排序
        worksBmobQuery.order("-order,id");

        // 分页查询
        worksBmobQuery.setLimit(pageNumber);
        // Example: with pageNumber 20 and currentPage 2 the skip is 20, returning records 21–40
        // under the current filters.
        worksBmobQuery.setSkip((currentPage - 1) * pageNumber);
        worksBmobQuery.findObjects(new FindListener<Works>() {
            @Override
            public void done(List<Works> list, BmobException e) {
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        if (isRefresh) {
                            // hasNextData is true only for a full page; a final page of exactly
                            // pageNumber records still reports true, and the next load returns
                            // "无数据".
                            listener.onRefreshSuccess(list, list.size() == pageNumber);
                        } else {
                            listener.onLoadMoreSuccess(list, list.size() == pageNumber);
                        }
                    } else {
                        // Only a load-more rolls currentPage back, so repeating the load-more asks
                        // for the same page.
                        if (!isRefresh) {
                            currentPage--;
                        }
                        listener.onLoadError("无数据");
                    }
                } else {
                    if (!isRefresh) {
                        currentPage--;
                    }
                    listener.onLoadError(e.getMessage());
                }
                listener.onLoadFinish();
            }
        });

    }

    /**
     * Manages the page itself instead of going through the superclass: a refresh restarts at page
     * 1 and a load-more advances by one, and the failure paths undo that advance.
     */
    public void querySearch(String queryString, final boolean isRefresh, final BaseListener<Works> listener) {
        if (isRefresh) {
            currentPage = 1;
        } else {
            currentPage++;
        }

        // title中包含输入字符串
        BmobQuery<Works> workTitle = new BmobQuery<>();
        workTitle.addWhereContains("title", queryString);
        // Author中包含输入字符串
        BmobQuery<Works> worksAuthor = new BmobQuery<>();
        worksAuthor.addWhereContains("author", queryString);
        // Content中包含输入字符串
        BmobQuery<Works> worksContent = new BmobQuery<>();
        worksContent.addWhereContains("content", queryString);

        // The three contains-conditions are joined with or, so a record matches when the search
        // string appears in any one of the three fields; sorting and paging are set on the outer
        // query and apply to the combined result.
        List<BmobQuery<Works>> orQueries = new ArrayList<>();
        orQueries.add(workTitle);
        orQueries.add(worksAuthor);
        orQueries.add(worksContent);

        BmobQuery<Works> worksBmobQuery = new BmobQuery<>();
        worksBmobQuery.order("-order,id");
        // 分页查询
        worksBmobQuery.setLimit(pageNumber);
        worksBmobQuery.setSkip((currentPage - 1) * pageNumber);
        // 以或条件的方式拼凑
        worksBmobQuery.or(orQueries);
        worksBmobQuery.findObjects(new FindListener<Works>() {
            @Override
            public void done(List<Works> list, BmobException e) {
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        if (isRefresh) {
                            listener.onRefreshSuccess(list, list.size() == pageNumber);
                        } else {
                            listener.onLoadMoreSuccess(list, list.size() == pageNumber);
                        }
                    } else {
                        if (!isRefresh) {
                            currentPage--;
                        }
                        listener.onLoadError("无数据");
                    }
                } else {
                    if (!isRefresh)
                        currentPage--;
                    listener.onLoadError(e.getMessage());
                }
                listener.onLoadFinish();
            }
        });

    }
}

package com.zentafen.yssc.model;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.zentafen.yssc.model.bean.bmob.WorksAssort;

import java.util.List;

/**
 * Work categories: the home page tabs, and in admin mode the whole list kept in memory.
 */
public class ConfigModel {

    private static ConfigModel configModel = new ConfigModel();

    // null until setAllWorksAssort has loaded it
    private List<WorksAssort> allWorksAssort;

    public interface ConfigListener<T> {
        void onConfigError();

        void onConfigSuccess(T data);
    }

    private ConfigModel() {
    }

    public static ConfigModel getInstance() {
        return configModel;
    }

    /**
     * The categories flagged to show on the home page, by order.
     */
    public void getHomeTabs(final ConfigListener<List<WorksAssort>> listener) {
        BmobQuery<WorksAssort> assortBmobQuery = new BmobQuery<>();
        assortBmobQuery.addWhereEqualTo("isShowHome", true);
        assortBmobQuery.order("order");
        assortBmobQuery.setLimit(100);
        assortBmobQuery.findObjects(new FindListener<WorksAssort>() {
            @Override
            public void done(List<WorksAssort> list, BmobException e) {
                if (e == null) {
                    listener.onConfigSuccess(list);
                } else {
                    listener.onConfigError();
                }
            }
        });
    }

    /**
     * Loads every category, by order; a failure keeps the last list.
     */
    public void setAllWorksAssort() {
        BmobQuery<WorksAssort> assortBmobQuery = new BmobQuery<>();
        assortBmobQuery.order("order");
        assortBmobQuery.setLimit(500);
        assortBmobQuery.findObjects(new FindListener<WorksAssort>() {
            @Override
            public void done(List<WorksAssort> list, BmobException e) {
                if (e == null) {
                    allWorksAssort = list;
                }
            }
        });
    }

    public List<WorksAssort> getAllWorksAssort() {
        return allWorksAssort;
    }

    /**
     * The name of the category, or "" for an unknown id.
     */
    public String getNameByObjectId(String objectId) {
        if (allWorksAssort != null) {
            for (WorksAssort worksAssort : allWorksAssort) {
                if (worksAssort.getObjectId().equals(objectId)) {
                    return worksAssort.getAssortValue();
                }
            }
        }
        return "";
    }
}

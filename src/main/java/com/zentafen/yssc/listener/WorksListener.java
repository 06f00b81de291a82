package com.zentafen.yssc.listener;

import cn.bmob.v3.exception.BmobException;

import com.zentafen.yssc.model.bean.bmob.Works;

/**
 * Callbacks of a single work query (WorksModel.queryById).
 */
public interface WorksListener {
    void onQueryWorksStart();

    void onQueryWorksSuccess(Works works);

    void onQueryWorksError(BmobException e);

    void onQueryWorksFinish();
}

package com.zentafen.yssc.model;

/**
 * Paging state of the list models: pages count from 1, pageNumber rows each.
 */
public abstract class Model {
    protected int currentPage = 1;
    protected int pageNumber = 10;
}

package com.veldedex.utils;

/**
 * Interface for lazy loading
 */
public interface OnLoadMoreListener {
    /**
     * The fragment ignores item_count and reads the adapter's count itself.
     */
    void onLoadMore(int item_count);
}

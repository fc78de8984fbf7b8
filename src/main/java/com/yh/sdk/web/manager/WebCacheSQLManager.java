/*
 * Contract for a URL-keyed store of WebCacheEntity records: insert, update, delete or query by
 * URL, or list them all.
 */
package com.yh.sdk.web.manager;

import com.yh.sdk.web.bean.WebCacheEntity;

import java.util.List;

public interface WebCacheSQLManager {
    boolean insert(WebCacheEntity entity);

    boolean update(WebCacheEntity entity);

    boolean deleteByUrl(String url);

    WebCacheEntity queryByUrl(String url);

    List<WebCacheEntity> queryAll();
}

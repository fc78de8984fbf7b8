/*
 * Serves and prefetches web resources through a disk cache whose metadata is kept in a database,
 * for URLs whose scheme begins with the "yh" prefix. preloadResource strips the prefix and,
 * depending on the stored record, starts a full download, a conditional revalidation or a ranged
 * resume, each run asynchronously on a shared OkHttp client. replaceResource answers a WebView
 * request from the cached file when the record is complete, non-empty and fresh or revalidated,
 * and otherwise asks page JavaScript to load the remote copy. The in-flight map is the shared
 * state that keeps one download per URL: each path adds the URL before enqueueing and removes it
 * on every exit. Records are inserted with loadFinish false before their file is written and set
 * to true only after the body is saved and any Content-MD5 matches, so an unfinished record is
 * later resumed by range.
 */
package com.yh.sdk.web.manager.impl;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.yh.sdk.common.util.CipherUtils;
import com.yh.sdk.common.util.UiThreadUtils;
import com.yh.sdk.web.bean.WebCacheEntity;
import com.yh.sdk.web.manager.WebCacheSQLManager;
import com.yh.sdk.web.manager.WebResponseManager;
import com.yh.sdk.web.util.CacheUtils;
import com.yh.sdk.web.util.JSRuntimeUtils;
import com.yh.sdk.web.util.WebViewLogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.EventListener;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebResponseManagerImpl implements WebResponseManager {
    private static final String SCHEME_PREFIX = "yh";
    /**
     * Default lifetime before clearExpiredCache removes a record: 7 × 24 × 60 × 60 × 1000 =
     * 604,800,000 ms, seven days, which still fits in an int.
     */
    private static final int DEFAULT_DELETE_TIME = 7 * 24 * 60 * 60 * 1000;
    private static WebResponseManagerImpl sInstance;
    /**
     * Placeholder value for the in-flight map, where only the keys carry meaning.
     */
    private static final Object sConstantObject = new Object();
    /**
     * URLs with a request in flight; every download path checks it, so a second preload of the
     * same URL is dropped while the first runs.
     */
    private final Map<String, Object> mConnectionPoolMap;
    private final OkHttpClient mOkHttpClient;
    private final WebCacheSQLManager mWebCacheSQLManager;

    /**
     * Connect timeout in seconds for the shared client; judgeIfCacheNeedUpdate builds its own
     * client and does not use it.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 15;

    public WebResponseManagerImpl() {
        mConnectionPoolMap = new ConcurrentHashMap<>();
        // The event listener also removes a call's URL string from the in-flight map when the call
        // ends or fails, on top of the removals in each callback; removing an absent key from a
        // ConcurrentHashMap has no effect.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .eventListener(new EventListener() {
                    @Override
                    public void callEnd(Call call) {
                        String url = call.request().url().toString();
                        mConnectionPoolMap.remove(url);
                        super.callEnd(call);
                    }

                    @Override
                    public void callFailed(Call call, IOException ioe) {
                        String url = call.request().url().toString();
                        mConnectionPoolMap.remove(url);
                        super.callFailed(call, ioe);
                    }
                })
                .build();

        mWebCacheSQLManager = new WebCacheSQLManagerImpl();
    }

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static WebResponseManagerImpl getInstance() {
        if (sInstance == null) {
            synchronized (WebResponseManagerImpl.class) {
                if (sInstance == null) {
                    sInstance = new WebResponseManagerImpl();
                }
            }
        }
        return sInstance;
    }

    /**
     * 取消所有预加载请求
     */
    @Override
    public void cancelAllConnection() {
        // 中断所有请求
        mOkHttpClient.dispatcher().cancelAll();
        // Cleared after cancelling so that later preloads of the same URLs are not dropped by the
        // in-flight check.
        mConnectionPoolMap.clear();
    }

    /**
     * Deletes the row and file of each record whose delete time, taken from the cache-clear
     * headers or the seven-day default, is earlier than now; the expire time plays no part here.
     */
    @Override
    public void clearExpiredCache() {
        List<WebCacheEntity> entities = mWebCacheSQLManager.queryAll();
        long curentTimestamp = System.currentTimeMillis();
        for (WebCacheEntity entity : entities) {
            if (entity.getDeleteTimestamp() < curentTimestamp) {
                mWebCacheSQLManager.deleteByUrl(entity.getUrl());
                CacheUtils.deleteCache(entity.getFilePath());
            }
        }
    }

    /**
     * Removes every record and its file with no time check; in-flight downloads are not cancelled
     * and may insert new records afterwards.
     */
    @Override
    public void clearAllCache() {
        List<WebCacheEntity> entities = mWebCacheSQLManager.queryAll();
        for (WebCacheEntity entity : entities) {
            mWebCacheSQLManager.deleteByUrl(entity.getUrl());
            CacheUtils.deleteCache(entity.getFilePath());
        }
    }

    /**
     * Returns null for an empty URL or an unprefixed scheme, leaving the request to the WebView;
     * otherwise the cache work is started asynchronously and a response with no body is returned
     * at once.
     */
    @Override
    public WebResourceResponse preloadResource(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme) || !scheme.startsWith(SCHEME_PREFIX)) {
            return null;
        }
        // Only the scheme prefix is removed; the rest, including any query, becomes both the cache
        // key and the request URL.
        url = url.substring(SCHEME_PREFIX.length());
        handleResourceUrl(url);
        return new WebResourceResponse("406", "UTF-8", null);
    }

    /**
     * Checks in order: no record or an unfinished one, no or empty file, and an expire time of 0
     * each send the request to the remote path; an expired record is revalidated and served
     * locally only on a 304; a record not yet expired is served without contacting the server.
     */
    @Override
    public WebResourceResponse replaceResource(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme) || !scheme.startsWith(SCHEME_PREFIX)) {
            return null;
        }
        // Records are looked up by the stripped URL, while the remote path below is given the full
        // prefixed URI.
        String resourceUrl = url.substring(SCHEME_PREFIX.length());
        WebCacheEntity entity = mWebCacheSQLManager.queryByUrl(resourceUrl);
        if (entity == null || !entity.isLoadFinish()) {
            WebViewLogUtils.Log.i("webview_load_url_event", "use remote resource, local resource not found " + url);
            return loadWebResource(view, uri);
        }

        String filePath = entity.getFilePath();
        if (TextUtils.isEmpty(filePath) || (CacheUtils.getCacheLength(filePath) == 0)) {
            WebViewLogUtils.Log.i("webview_load_url_event", "use remote resource, file empty " + url);
            return loadWebResource(view, uri);
        }

        long expireTimestamp = entity.getExpireTimestamp();
        // 0 is what no-store responses store, so such records are never served from disk.
        if (expireTimestamp == 0) {
            WebViewLogUtils.Log.i("webview_load_url_event", "use remote resource, expireTimestamp = 0 " + url);
            return loadWebResource(view, uri);
        }

        // judgeIfCacheNeedUpdate blocks the calling thread for a network round trip.
        if (System.currentTimeMillis() > expireTimestamp){
            boolean needUpdate = judgeIfCacheNeedUpdate(entity);
            WebViewLogUtils.Log.i("webview_load_url_event", "need update: " + needUpdate + url);
            if (needUpdate) {
                return loadWebResource(view, uri);
            }
        }

        WebViewLogUtils.Log.i("webview_load_url_event", "use local resource " + url);
        // The stream is read from the cached file and returned with the content type saved from
        // the original response.
        InputStream inputStream = CacheUtils.readCache(filePath);
        return new WebResourceResponse(entity.getContentType(), "UTF-8", inputStream);
    }

    /**
     * Synchronous revalidation with the same validator choice as updateResource, ETag before
     * Last-Modified. 304 refreshes timestamps and validators and keeps the file (false); 200
     * deletes the row and file and returns true; any other status or an IOException also returns
     * true but leaves the record as it was.
     */
    private boolean judgeIfCacheNeedUpdate(WebCacheEntity entity) {
        String url = entity.getUrl();
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        // A separate client, so this call is not tracked by the in-flight listener and is not
        // cancelled by cancelAllConnection.
        OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder().url(url).get();
        if (!TextUtils.isEmpty(entity.getEtag())) {
            requestBuilder.addHeader("If-None-Match", entity.getEtag());
        } else if (!TextUtils.isEmpty(entity.getLastModified())) {
            requestBuilder.addHeader("If-Modified-Since", entity.getLastModified());
        }

        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        // try-with-resources closes the response, whose body is never read here.
        try (Response response = call.execute()) {
            if (response.code() == 200) {
                mWebCacheSQLManager.deleteByUrl(entity.getUrl());
                CacheUtils.deleteCache(entity.getFilePath());
                return true;
            } else if (response.code() == 304) {
                updateWebEntityOnLoadUrl(entity, response);
                return false;
            }
        } catch (IOException e) {
        }
        return true;
    }

    /**
     * After a 304, recomputes delete and expire times and replaces both validators from the
     * response headers, then writes the record; a header missing from the response stores null in
     * its place.
     */
    private void updateWebEntityOnLoadUrl(WebCacheEntity entity, Response response) {
        Headers headers = response.headers();
        entity.setDeleteTimestamp(getDeleteTimestampFromHeader(headers));
        entity.setExpireTimestamp(getExpireTimestampFromCacheControl(headers.get("Cache-Control")));
        entity.setEtag(headers.get("ETag"));
        entity.setLastModified(headers.get("Last-Modified"));
        mWebCacheSQLManager.update(entity);
    }

    /**
     * Calls the page's JavaScript function named by the yh_method query parameter with the full
     * prefixed URL, and returns an empty response with no data to the WebView.
     */
    private WebResourceResponse loadWebResource(WebView view, Uri uri) {
        String methodName = uri.getQueryParameter("yh_method");
        String originResourceUrl = uri.toString();
        executeJavascript(view, methodName, originResourceUrl);
        return new WebResourceResponse("", "", null);
    }

    private void executeJavascript(WebView view, String methodName, String originResourceUrl) {
        // WebView methods must run on the UI thread, so the call is posted there and this method
        // does not wait for it.
        UiThreadUtils.runOnUiThread(() -> JSRuntimeUtils.callJSFunction(view, methodName, new String[]{originResourceUrl}));
    }

    /**
     * 预加载资源链接
     */
    private void handleResourceUrl(String url) {
        // 先查询该资源是否有缓存记录
        WebCacheEntity entity = mWebCacheSQLManager.queryByUrl(url);
        // Looked up by the stripped URL, the same key the download callbacks insert under.
        if (entity == null) {
            // 没有已经存在的缓存记录,则直接请求并下载资源
            downloadFullResource(url);
            return;
        }

        if (entity.isLoadFinish()) {
            // 缓存文件已下载完成，检查是否需要更新
            checkResourceUpdate(entity);
            return;
        }

        // 未下载完成，进行断点续传逻辑
        downloadFromBreakPoint(entity);
    }

    /**
     * 根据response，创建web缓存实体
     */
    private WebCacheEntity getFullWebCacheEntity(String url, Response response) {
        // The file name is the MD5 hex digest of the URL, so every download of one URL writes the
        // same path in the cache directory.
        Headers headers = response.headers();
        WebCacheEntity entity = new WebCacheEntity();
        entity.setUrl(url);
        entity.setLoadFinish(false);
        entity.setContentType(headers.get("Content-Type"));
        entity.setDeleteTimestamp(getDeleteTimestampFromHeader(headers));
        entity.setExpireTimestamp(getExpireTimestampFromCacheControl(headers.get("Cache-Control")));
        entity.setEtag(headers.get("ETag"));
        entity.setLastModified(headers.get("Last-Modified"));
        entity.setFilePath(CacheUtils.getCacheDirectory() + File.separator + CipherUtils.getMd5HexString(url));
        String contentLenthHeader = headers.get("Content-Length");
        // A missing Content-Length is stored as 0; a non-numeric one makes Long.parseLong throw
        // out of this method.
        long contentLength = TextUtils.isEmpty(contentLenthHeader) ? 0 : Long.parseLong(contentLenthHeader);
        entity.setContentLength(contentLength);
        // Kept as sent, or null when absent, and later compared with the Base64 MD5 of the saved
        // file.
        entity.setContentMD5(response.header("Content-MD5"));
        return entity;
    }

    /**
     * 根据response，局部更新web缓存实体(不更新字段：contentlength、contentMD5、filePath)
     */
    private WebCacheEntity partialUpdateWebCacheEntity(WebCacheEntity entity, String url, Response response) {
        // Keeping filePath makes a resumed download append to the same file, and keeping
        // contentMD5 lets the check after the append compare against the hash of the whole
        // resource.
        Headers headers = response.headers();
        entity.setUrl(url);
        entity.setLoadFinish(false);
        entity.setContentType(headers.get("Content-Type"));
        entity.setDeleteTimestamp(getDeleteTimestampFromHeader(headers));
        entity.setExpireTimestamp(getExpireTimestampFromCacheControl(headers.get("Cache-Control")));
        entity.setEtag(headers.get("ETag"));
        entity.setLastModified(headers.get("Last-Modified"));
        return entity;
    }

    /**
     * X-YH-Cache-Clear wins over x-oss-meta-cache-clear. For "86400" the result is now +
     * 86,400,000 ms; with neither header or an unparsable value it is now + 604,800,000 ms.
     */
    private long getDeleteTimestampFromHeader(Headers headers) {
        String xDeleteTime = headers.get("X-YH-Cache-Clear");
        String ossDeleteTime = headers.get("x-oss-meta-cache-clear");
        String cacheClear = TextUtils.isEmpty(xDeleteTime) ? ossDeleteTime : xDeleteTime;
        if (TextUtils.isEmpty(cacheClear)) {
            return System.currentTimeMillis() + DEFAULT_DELETE_TIME;
        } else {
            long deleteTime = DEFAULT_DELETE_TIME;
            try {
                // 服务器单位为秒，客户端统一按照毫秒进行计算
                deleteTime = Long.parseLong(cacheClear) * 1000;
            } catch (Exception e) {

            }
            return System.currentTimeMillis() + deleteTime;
        }
    }

    /**
     * The substring checks run in this order, so "no-cache, max-age=60" counts as no-cache.
     * no-store gives 0, which callers treat as never reuse; no header or no-cache gives now, so
     * every use revalidates; a header with none of these words, such as "private", also gives 0.
     */
    private long getExpireTimestampFromCacheControl(String cacheControl) {
        long expireTimestamp = 0;
        if (TextUtils.isEmpty(cacheControl)) {
            // 对于无cacheControl头的，默认设置为现在，则每次使用资源都会判断更新
            expireTimestamp = System.currentTimeMillis();
        } else if (cacheControl.contains("no-store")) {
            expireTimestamp = 0;
        } else if (cacheControl.contains("no-cache")) {
            expireTimestamp = System.currentTimeMillis();
        } else if (cacheControl.contains("max-age")) {
            // Keeps only the digits after max-age=: "public, max-age=600" becomes "600" and the
            // result is now + 600,000 ms. With no digits the string stays whole, parsing fails,
            // the value stays 0 and the result is now.
            String maxAge = cacheControl.replaceAll(".*max-age=(\\d+).*", "$1");
            try {
                expireTimestamp = Long.parseLong(maxAge);
            } catch (Exception e) {
                e.printStackTrace();
            }
            expireTimestamp = expireTimestamp * 1000 + System.currentTimeMillis();
        }
        return expireTimestamp;
    }

    /**
     * 使用资源链接时，检查资源是否需要更新
     */
    private void checkResourceUpdate(WebCacheEntity webCacheEntity) {
        long expireTimestamp = webCacheEntity.getExpireTimestamp();
        if (expireTimestamp == 0) {
            // 不缓存，因此必然更新
            webCacheEntity.setEtag(null);
            webCacheEntity.setLastModified(null);
            updateResource(webCacheEntity);
            return;
        }
        // A record whose expire time is still ahead is left alone; one at or past it is
        // revalidated.
        boolean shouldJudgeUpdate = expireTimestamp <= System.currentTimeMillis();
        if (!shouldJudgeUpdate) {
            return;
        }
        updateResource(webCacheEntity);
    }

    /**
     * 无缓存记录的情况下，直接下载整个资源
     */
    private void downloadFullResource(String url) {
        // Skips a URL that already has a download or update in flight.
        if (mConnectionPoolMap.containsKey(url)) {
            return;
        }
        WebViewLogUtils.Log.i("webview_preload_event", "start downloadFullResource");
        Request request = new Request.Builder().url(url).get().build();
        Call call = mOkHttpClient.newCall(request);
        // Marked before enqueueing so a preload arriving while the call is queued already sees it.
        mConnectionPoolMap.put(url, sConstantObject);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mConnectionPoolMap.remove(url);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Because the row goes in before any bytes are written, a failed save leaves an
                // unfinished record that handleResourceUrl later resumes by range.
                WebCacheEntity entity = getFullWebCacheEntity(url, response);
                // 更新表成功才会进行文件的保存
                boolean updateDatabaseSuccess = mWebCacheSQLManager.insert(entity);
                if (!updateDatabaseSuccess) {
                    mConnectionPoolMap.remove(url);
                    WebViewLogUtils.Log.i("webview_preload_event", "downloadFullResource finish, update database fail");
                    return;
                }
                InputStream inputStream = response.body().byteStream();
                File file = new File(entity.getFilePath());
                boolean isSaveCacheSuccess = CacheUtils.saveCache(file, inputStream);
                if (!isSaveCacheSuccess) {
                    mConnectionPoolMap.remove(url);
                    WebViewLogUtils.Log.i("webview_preload_event", "downloadFullResource finish, download resource fail");
                    return;
                }
                // 验证MD5
                String fileMD5 = CipherUtils.getMd5Base64String(file);
                // Skipped when the server sent no Content-MD5; on a mismatch the row and file are
                // both removed so the next preload starts from scratch.
                if (!TextUtils.isEmpty(entity.getContentMD5()) && !TextUtils.equals(entity.getContentMD5(), fileMD5)) {
                    mWebCacheSQLManager.deleteByUrl(url);
                    CacheUtils.deleteCache(entity.getFilePath());
                    mConnectionPoolMap.remove(url);
                    WebViewLogUtils.Log.i("webview_preload_event", "downloadFullResource finish, file md5 unmatched");
                    return;
                }
                // Only from here can replaceResource serve this record from disk.
                entity.setLoadFinish(true);
                mWebCacheSQLManager.update(entity);
                WebViewLogUtils.Log.i("webview_preload_event", "downloadFullResource finish, download success");
                mConnectionPoolMap.remove(url);
            }
        });
    }

    /**
     * 有缓存记录，开始更新资源
     */
    private void updateResource(WebCacheEntity webCacheEntity) {
        String url = webCacheEntity.getUrl();
        if (mConnectionPoolMap.containsKey(url)) {
            return;
        }
        WebViewLogUtils.Log.i("webview_preload_event", "start updateResource");
        // Same validator preference as judgeIfCacheNeedUpdate: If-None-Match from the ETag, else
        // If-Modified-Since.
        Request.Builder requestBuilder = new Request.Builder().url(url).get();
        if (!TextUtils.isEmpty(webCacheEntity.getEtag())) {
            requestBuilder.addHeader("If-None-Match", webCacheEntity.getEtag());
        } else if (!TextUtils.isEmpty(webCacheEntity.getLastModified())) {
            requestBuilder.addHeader("If-Modified-Since", webCacheEntity.getLastModified());
        }
        Request request = requestBuilder.build();

        Call call = mOkHttpClient.newCall(request);
        mConnectionPoolMap.put(url, sConstantObject);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mConnectionPoolMap.remove(url);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 304 keeps the file and only refreshes timestamps and validators.
                if (response.code() == 304) {
                    updateWebEntityOnLoadUrl(webCacheEntity, response);
                    mConnectionPoolMap.remove(url);
                    WebViewLogUtils.Log.i("webview_preload_event", "updateResource finish, resource is the latest");
                    return;
                }
                // 服务器未返回304则新起一个记录
                // 把旧的缓存记录，和缓存文件直接删除，这个时候才在数据库中生成新的缓存记录
                mWebCacheSQLManager.deleteByUrl(url);
                // The new record reuses the same MD5-named path, so the old file is deleted before
                // the new body is written there; every status other than 304 reaches this point.
                CacheUtils.deleteCache(webCacheEntity.getFilePath());
                WebCacheEntity entity = getFullWebCacheEntity(url, response);
                boolean updateDatabaseSuccess = mWebCacheSQLManager.insert(entity);
                if (!updateDatabaseSuccess) {
                    mConnectionPoolMap.remove(url);
                    WebViewLogUtils.Log.i("webview_preload_event", "updateResource finish, update database fail");
                    return;
                }
                InputStream inputStream = response.body().byteStream();
                File file = new File(entity.getFilePath());
                boolean isSaveCacheSuccess = CacheUtils.saveCache(file, inputStream);
                if (!isSaveCacheSuccess) {
                    mConnectionPoolMap.remove(url);
                    WebViewLogUtils.Log.i("webview_preload_event", "updateResource finish, download resource fail");
                    return;
                }
                // 验证MD5
                String fileMD5 = CipherUtils.getMd5Base64String(file);
                if (!TextUtils.isEmpty(entity.getContentMD5()) && !TextUtils.equals(entity.getContentMD5(), fileMD5)) {
                    mWebCacheSQLManager.deleteByUrl(url);
                    CacheUtils.deleteCache(entity.getFilePath());
                    mConnectionPoolMap.remove(url);
                    WebViewLogUtils.Log.i("webview_preload_event", "updateResource finish, file md5 unmatched");
                    return;
                }
                entity.setLoadFinish(true);
                mWebCacheSQLManager.update(entity);
                mConnectionPoolMap.remove(url);
                WebViewLogUtils.Log.i("webview_preload_event", "updateResource finish, operation success");
            }
        });
    }

    /**
     * 从断点处下载资源
     */
    private void downloadFromBreakPoint(WebCacheEntity webCacheEntity) {
        WebViewLogUtils.Log.i("webview_preload_event", "start downloadFromBreakPoint");
        String url = webCacheEntity.getUrl();
        if (mConnectionPoolMap.containsKey(url)) {
            return;
        }
        Request.Builder requestBuilder = new Request.Builder().url(url).get();

        // Bytes already on disk become the resume offset: with 4096 bytes saved the request asks
        // for "bytes=4096-".
        long startPosition = CacheUtils.getCacheLength(webCacheEntity.getFilePath());

        // If-Range asks for the whole resource instead of a range when the validator no longer
        // matches, and If-Match or If-Unmodified-Since makes the server refuse when it changed;
        // either way the answer is not 206 and leads to a full download below. With neither
        // validator the range is requested unconditionally.
        if (!TextUtils.isEmpty(webCacheEntity.getEtag())) {
            requestBuilder.addHeader("If-Range", webCacheEntity.getEtag());
            requestBuilder.addHeader("If-Match", webCacheEntity.getEtag());
        } else if (!TextUtils.isEmpty(webCacheEntity.getLastModified())) {
            requestBuilder.addHeader("If-Range", webCacheEntity.getLastModified());
            requestBuilder.addHeader("If-Unmodified-Since", webCacheEntity.getLastModified());
        }
        // 从已缓存的长度处继续请求
        requestBuilder.addHeader("Range", "bytes=" + startPosition + "-");
        Request request = requestBuilder.build();
        Call call = mOkHttpClient.newCall(request);
        mConnectionPoolMap.put(url, sConstantObject);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mConnectionPoolMap.remove(url);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a partial response is appended; the record is refreshed and saved first,
                // still marked unfinished.
                if (response.code() == 206) {
                    // 局部刷新部分缓存文件字段
                    partialUpdateWebCacheEntity(webCacheEntity, url, response);
                    mWebCacheSQLManager.update(webCacheEntity);
                    InputStream inputStream = response.body().byteStream();
                    File file = new File(webCacheEntity.getFilePath());
                    // Writes the body into the existing file starting at startPosition.
                    boolean isSaveCacheSuccess = CacheUtils.saveCache(file, inputStream, startPosition);
                    if (!isSaveCacheSuccess) {
                        mConnectionPoolMap.remove(url);
                        WebViewLogUtils.Log.i("webview_preload_event", "downloadFromBreakPoint finish, update database fail");
                        return;
                    }
                    // 验证MD5
                    String fileMD5 = CipherUtils.getMd5Base64String(file);
                    // The MD5 covers the whole file, old bytes plus appended ones, against the
                    // hash stored from the first full response.
                    if (!TextUtils.isEmpty(webCacheEntity.getContentMD5()) && !TextUtils.equals(webCacheEntity.getContentMD5(), fileMD5)) {
                        mWebCacheSQLManager.deleteByUrl(url);
                        CacheUtils.deleteCache(webCacheEntity.getFilePath());
                        mConnectionPoolMap.remove(url);
                        WebViewLogUtils.Log.i("webview_preload_event", "downloadFromBreakPoint finish, file md5 unmatched");
                        return;
                    }
                    webCacheEntity.setLoadFinish(true);
                    mWebCacheSQLManager.update(webCacheEntity);
                    WebViewLogUtils.Log.i("webview_preload_event", "downloadFromBreakPoint finish, download success");
                    mConnectionPoolMap.remove(url);
                } else {
                    WebViewLogUtils.Log.i("webview_preload_event", "downloadFromBreakPoint finish, unknown failure, start to download full resource");
                    // 服务器未返回206，则删除该缓存记录，和缓存文件，重新开始下载整个资源
                    mWebCacheSQLManager.deleteByUrl(url);
                    CacheUtils.deleteCache(webCacheEntity.getFilePath());
                    // Removed before restarting, otherwise downloadFullResource's own in-flight
                    // check would return at once.
                    mConnectionPoolMap.remove(url);
                    // The body is never read on this path, so the response is closed to release
                    // its connection.
                    response.close();
                    downloadFullResource(url);
                }
            }
        });
    }
}

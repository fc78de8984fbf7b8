/*
 * A plain mutable record with a no-argument constructor and a getter and setter per field. It
 * holds no logic and validates none of the values it stores.
 */
package com.yh.sdk.web.bean;

/**
 * One row of the webview_cache table: a resource downloaded for a yh-scheme url and its cache
 * metadata taken from the response headers.
 */
public class WebCacheEntity {
    private String url;
    /**
     * Local path of the downloaded body; nothing here checks that the file exists.
     */
    private String filePath;
    /**
     * False until a caller sets it, so a new entity reads as not fully loaded.
     */
    private boolean loadFinish;
    /**
     * Zero until set; as a long it holds lengths beyond int range.
     */
    private long contentLength;
    /**
     * Both timestamps stay zero until set, and this class never compares them with the clock or
     * with each other.
     */
    private long deleteTimestamp;
    private long expireTimestamp;
    /**
     * These header-derived strings stay null when unset, so readers must handle a missing
     * checksum, type or validator.
     */
    private String contentMD5;
    private String contentType;
    private String etag;
    private String lastModified;

    public WebCacheEntity() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isLoadFinish() {
        return loadFinish;
    }

    public void setLoadFinish(boolean loadFinish) {
        this.loadFinish = loadFinish;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getDeleteTimestamp() {
        return deleteTimestamp;
    }

    public void setDeleteTimestamp(long deleteTimestamp) {
        this.deleteTimestamp = deleteTimestamp;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void setExpireTimestamp(long expireTimestamp) {
        this.expireTimestamp = expireTimestamp;
    }

    public String getContentMD5() {
        return contentMD5;
    }

    public void setContentMD5(String contentMD5) {
        this.contentMD5 = contentMD5;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }
}

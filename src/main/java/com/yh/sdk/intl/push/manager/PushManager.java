package com.yh.sdk.intl.push.manager;

import java.util.List;

/**
 * Public push API. In PushManagerImpl an alias must be bound before any tag call, and single-tag
 * methods wrap their tag in a one-element list.
 */
public interface PushManager {

    /**
     * 注册推送服务
     */
    void registerPush();

    /**
     * 获取推送Token回调
     *
     * @param regId 推送token
     */
    void onGetNewRegId(String regId);

    /**
     * 绑定账户ID
     *
     * @param alias 账户ID
     */
    void bindAlias(String alias);

    /**
     * 增加分群标签
     *
     * @param tags 分群标签
     */
    void addTags(List<String> tags);

    /**
     * 删除分群标签
     *
     * @param tags 分群标签
     */
    void deleteTags(List<String> tags);

    /**
     * 设置多分群标签
     *
     * @param tags 多分群标签
     */
    void setTags(List<String> tags);

    /**
     * 新增分群标签
     *
     * @param tag 标签
     */
    void addTag(String tag);

    /**
     * 删除分群标签
     *
     * @param tag 标签
     */
    void deleteTag(String tag);

    /**
     * 设置单分群标签
     *
     * @param tag 设置单标签
     */
    void setTag(String tag);
}

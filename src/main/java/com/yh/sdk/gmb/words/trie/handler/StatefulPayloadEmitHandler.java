package com.yh.sdk.gmb.words.trie.handler;

import com.yh.sdk.gmb.words.trie.PayloadEmit;

import java.util.List;

/**
 * 负责记录敏感词匹配
 */
public interface StatefulPayloadEmitHandler<T> extends PayloadEmitHandler<T> {

    /**
     * 获取匹配结果
     */
    List<PayloadEmit<T>> getEmits();

}

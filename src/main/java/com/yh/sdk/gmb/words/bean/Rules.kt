package com.yh.sdk.gmb.words.bean

/**
 * 特殊处理规则
 */
enum class Rules(val value: String) {

    /**
     * 拼写
     */
    SPELLING("spelling"),

    /**
     * 可跳过
     */
    SKIP("skip"),

    /**
     * 可分词
     */
    SPLIT("split");

}

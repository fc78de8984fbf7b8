/*
 * Holds the skipWords and split strings plus a replace map, all three compared in equals. Map
 * equality ignores entry order, so the same pairs inserted differently still match.
 */
package com.yh.sdk.gmb.words.bean

data class ConfigBean(
    val skipWords: String,
    val split: String,
    val replace: Map<String, String>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConfigBean) return false

        if (skipWords != other.skipWords) return false
        if (split != other.split) return false
        if (replace != other.replace) return false

        return true
    }

    override fun hashCode(): Int {
        var result = skipWords.hashCode()
        result = 31 * result + split.hashCode()
        result = 31 * result + replace.hashCode()
        return result
    }
}

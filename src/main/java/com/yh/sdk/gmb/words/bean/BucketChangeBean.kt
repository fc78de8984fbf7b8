/*
 * Added and deleted entry lists. Unlike BucketBean, order matters here, so add [a, b] and [b, a]
 * are unequal.
 */
package com.yh.sdk.gmb.words.bean

data class BucketChangeBean(val add: List<String>, val del: List<String>){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BucketChangeBean) return false

        if (add != other.add) return false
        if (del != other.del) return false

        return true
    }

    override fun hashCode(): Int {
        var result = add.hashCode()
        result = 31 * result + del.hashCode()
        return result
    }
}

/*
 * Wraps a nullable bucket list. Two null lists are equal and hash to 0, and elements are compared
 * through BucketBean's order-insensitive equality.
 */
package com.yh.sdk.gmb.words.bean

data class BucketsBean(val buckets: List<BucketBean>?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BucketsBean) return false

        if (buckets != other.buckets) return false

        return true
    }

    override fun hashCode(): Int {
        return buckets?.hashCode() ?: 0
    }
}

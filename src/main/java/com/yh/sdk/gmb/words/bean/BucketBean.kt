/*
 * Bucket record whose equality ignores _data_ and the order of rules and situations. For example,
 * rules [skip, split] and [split, skip] both sort to "skip, split", so the buckets match if the
 * other fields agree.
 */
package com.yh.sdk.gmb.words.bean

data class BucketBean(
    var id: String,
    var name: String,
    var rules: List<String>,
    var situations: List<String>,
    var version: Long,
    var type: String,
    val _data_: MutableSet<String>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as BucketBean
        if (id != other.id) return false
        if (name != other.name) return false
        // Sorting before joining makes list order irrelevant.
        if (rules.sorted().joinToString() != other.rules.sorted().joinToString()) return false
        if (situations.sorted().joinToString() != other.situations.sorted().joinToString()) return false
        if (version != other.version) return false
        if (type != other.type) return false
        return true
    }

    /**
     * Uses the same sorted strings as equals and also leaves out _data_, so buckets that are equal
     * always hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + rules.sorted().joinToString().hashCode()
        result = 31 * result + situations.sorted().joinToString().hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }


}

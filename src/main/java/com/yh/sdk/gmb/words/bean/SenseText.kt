/*
 * Mutable holder of origin, sense and pinyin strings plus two index lists. It has no equals, so
 * comparison is by identity.
 */
package com.yh.sdk.gmb.words.bean

class SenseText(
    var origin: String,
    var sense: String,
    var pinyin: String,
    var senseReIndex: MutableList<Int>,
    var pinyinReIndex: MutableList<Int>) {
    override fun toString(): String {
        return "SenseText(origin='$origin', sense='$sense', pinyin='$pinyin', senseReIndex=$senseReIndex, pinyinReIndex=$pinyinReIndex)"
    }
}

package com.yh.sdk.gmb.words.pinyin

import com.ibm.icu.text.Transliterator
import java.util.concurrent.ConcurrentHashMap

object Pinyin {
    /** Han characters to their pinyin, tone marks dropped, lower case. */
    private val mTransliterator: Transliterator by lazy {
        Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower")
    }

    private val mCache = ConcurrentHashMap<Char, String>()

    /**
     * (true, toneless lowercase pinyin) for a Han character, e.g. '中' gives (true, "zhong");
     * (false, the character) for anything else.
     */
    @JvmStatic
    fun toPinyin(c: Char): Pair<Boolean, String> {
        if (Character.UnicodeScript.of(c.code) != Character.UnicodeScript.HAN) {
            return Pair(false, c.toString())
        }
        val pinyin = mCache.getOrPut(c) {
            synchronized(this) { mTransliterator.transliterate(c.toString()) }.trim()
        }
        return if (pinyin.isNotEmpty() && pinyin.all { it in 'a'..'z' }) Pair(true, pinyin) else Pair(false, c.toString())
    }
}

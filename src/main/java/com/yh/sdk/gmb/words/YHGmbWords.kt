/*
 * Checks and masks blocked words in text. A background job loads stored word lists into tries;
 * callers then ask whether text holds a blocked word, or get a copy with blocked runs masked. Each
 * query first normalizes the text: full-width characters become half-width, preset fragments are
 * replaced, and a pinyin form is added. Index maps lead from each form back to the original. Plain
 * tries scan the normalized text and spelling tries scan its pinyin; hits that overlap allowed
 * words for the caller's situation are ignored. The tries fill after `init` returns, so earlier
 * queries see empty or partial lists.
 */
package com.yh.sdk.gmb.words

import android.text.TextUtils
import com.ibm.icu.text.Transliterator
import com.yh.sdk.gmb.utils.GmbLogUtils
import com.yh.sdk.gmb.words.bean.Rules
import com.yh.sdk.gmb.words.bean.SenseText
import com.yh.sdk.gmb.words.pinyin.Pinyin
import com.yh.sdk.gmb.words.trie.Payload
import com.yh.sdk.gmb.words.trie.PayloadTrie
import com.yh.sdk.gmb.words.trie.Trie
import com.yh.sdk.gmb.words.trie.Trie.TrieBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.TreeMap
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * One process-wide instance, reached through `sharedInstance`.
 */
class YHGmbWords private constructor() {
    companion object {
        @JvmStatic
        fun sharedInstance() : YHGmbWords {
            return instance
        }

        /**
         * Kotlin's default `lazy` is synchronized, so concurrent first calls still build only one
         * instance.
         */
        private val instance : YHGmbWords by lazy { YHGmbWords() }
    }

    /**
     * Null when ICU cannot create the transform; the failure is logged and `senseText` then keeps
     * each character as is.
     */
    private val mFull2HalfTranslator : Transliterator? by lazy {
        kotlin.runCatching { Transliterator.getInstance("Fullwidth-Halfwidth") }.onFailure {
            GmbLogUtils.Log.i("sdk_gmb_fullwidth_halfwidth_failure", 2)
        }.getOrNull()
    }

    /**
     * Set before the job starts, so a second `init` returns at once even while loading is still
     * running.
     */
    private var mInit : Boolean = false

    private val mScope = CoroutineScope(Dispatchers.IO)

    /**
     * Maps found fragments to payload strings; `senseText` applies it before any blocked-word
     * matching.
     */
    private var mPreTransformTrie : PayloadTrie<String>? = null

    /**
     * Blocked-word tries whose rule set lacks the spelling rule, matched against the normalized
     * text in the comparator's order.
     */
    private val mBTrie : MutableList<Trie> = ArrayList()

    /**
     * Blocked-word tries with the spelling rule, matched only against the pinyin form.
     */
    private val mPinyinBTrie : MutableList<Trie> = ArrayList()

    /**
     * Allowed-word tries keyed by situation; the null key holds buckets with no situation and is
     * consulted for every situation.
     */
    private var mWTrie : Map<String?, Trie> = LinkedHashMap()



    fun init() {
        if (mInit) {
            return
        }
        mInit = true

        initTrie()
    }

    private fun initTrie() {
        // Loading runs on the IO dispatcher; the lists above are filled as each trie is built.
        mScope.launch {

            val words = WordsStore()

            words.init()

            val replaceWords = words.getReplaceWords()?.entries?.map { payload ->
                Payload<String>(payload.key, payload.value)
            }

            if (replaceWords != null) {
                mPreTransformTrie = PayloadTrie.builder<String>().ignoreCase().addKeywords(replaceWords).build()
            }

            // Orders rule combinations by number of rules, then alphabetically
            val map = TreeMap<String, TrieBuilder>(object : Comparator<String> {
                override fun compare(left: String, right: String): Int {
                    val list1 = left.split("-")
                    val list2 = right.split("-")
                    var diff = list1.size - list2.size
                    if (diff == 0) {
                        diff = left.compareTo(right)
                    }

                    return diff
                }
            })
            // Buckets whose sorted rule lists are equal share one builder, so each rule
            // combination yields a single trie.
            words.getBlackBucket()?.forEach { bucket ->
                val combRules = combRules(bucket.rules)

                val builder = map[combRules] ?: run {
                    val result = Trie.builder().ignoreCase()
                    map[combRules] = result
                    result
                }

                builder.addKeywords(bucket._data_)
            }
            // SKIP and SPLIT options are set the same way in both branches; only the target list
            // differs.
            for (entry in map) {
                val builder = entry.value
                if (entry.key.contains(Rules.SPELLING.value)) {
                    if (entry.key.contains(Rules.SKIP.value)) {
                        builder.setSkip(words.getSkipWords())
                    }

                    if (entry.key.contains(Rules.SPLIT.value)) {
                        builder.onlyWholeWords()
                        builder.setOnlyWholeWordsSeparator(words.getSplit())
                    }

                    mPinyinBTrie.add(builder.build())

                } else {
                    if (entry.key.contains(Rules.SKIP.value)) {
                        builder.setSkip(words.getSkipWords())
                    }

                    if (entry.key.contains(Rules.SPLIT.value)) {
                        builder.onlyWholeWords()
                        builder.setOnlyWholeWordsSeparator(words.getSplit())
                    }

                    mBTrie.add(builder.build())
                }
            }

            // Builders grouped by situation; a bucket with several situations adds its words to
            // each of their builders.
            val wBuilder = LinkedHashMap<String?, TrieBuilder>()
            words.getWhiteBucket()?.forEach { bucket ->
                if (bucket.situations.isEmpty()) {
                    val builder = wBuilder[null] ?: run {
                        val value = Trie.builder().ignoreCase()
                        wBuilder[null] = value
                        value
                    }

                    builder.addKeywords(bucket._data_)

                } else {
                    bucket.situations.forEach { situation ->
                        val builder = wBuilder[situation] ?: run {
                            val result = Trie.builder().ignoreCase()
                            wBuilder[situation] = result
                            result
                        }

                        builder.addKeywords(bucket._data_)
                    }
                }
            }

            // Assigned once, after every white trie is built, so readers see either the old map or
            // the complete new one.
            mWTrie = wBuilder.mapValues { it.value.build() }

        }
    }

    /**
     * Makes the key independent of rule order: ["b", "a"] and ["a", "b"] both give "a-b".
     */
    private fun combRules(rules : List<String>) : String {
        val newRules = rules.sorted()
        return newRules.joinToString("-") {
            it
        }
    }

    /**
     * Returns true when some blocked word, plain or by pinyin, occurs outside every allowed-word
     * range. Null text and any thrown error give false.
     */
    fun contains(situation : String?, text : String?) : Boolean {
        try {
            if (text == null) {
                return false
            }

            val retText = senseText(text)

            var matchTrie : Trie? = null

            var whiteRange : Collection<IntRange>? = null

            // The first trie that yields an accepted emit ends the search; later tries are not
            // scanned.
            for (trie in mBTrie) {
                matchTrie = trie.parseText(retText.sense)
                    .firstOrNull {
                        // White ranges are computed at most once per call, and only when an emit
                        // is found.
                        if (whiteRange == null) {
                            whiteRange = getWhiteRanges(situation, retText)
                        }

                        val targetRange = IntRange(it.start, it.end)

                        !intersectionRange(targetRange, whiteRange)
                    }?.run { trie } ?: continue

                break
            }

            if (matchTrie == null && !TextUtils.isEmpty(retText.pinyin)) {
                for (trie in mPinyinBTrie) {
                    matchTrie = trie.parseText(retText.pinyin)
                        .firstOrNull {
                            if (whiteRange == null) {
                                whiteRange = getWhiteRanges(situation, retText)
                            }

                            // Pinyin positions are mapped back to sense positions, because the
                            // white ranges are in sense coordinates.
                            val startIndex = retText.pinyinReIndex[it.start]
                            val endIndex = retText.pinyinReIndex[it.end]

                            val targetRange = IntRange(startIndex, endIndex)

                            !intersectionRange(targetRange, whiteRange)
                        }?.run { trie } ?: continue

                    break
                }
            }


            return matchTrie != null
        } catch (e : Throwable) {

        }
        return false
    }

    /**
     * Returns the original text with each run of blocked characters collapsed into a single
     * `replace` string, or "***" when it is null. A null text gives "", and an error returns the
     * input unchanged.
     */
    fun replace(situation : String?, text: String?, replace : String?) : String {
        try {
            if (text == null) {
                return ""
            }

            val retText = senseText(text)

            // Marks are indexed by original characters; the index maps translate sense and pinyin
            // hits into these slots.
            val replaceMark = BooleanArray(text.length)

            for (i in 0 until text.length) {
                replaceMark[i] = false
            }

            var whiteRange : Collection<IntRange>? = null

            for (trie in mBTrie) {
                trie.parseText(retText.sense)?.also { emitList ->

                    if (whiteRange == null) {
                        whiteRange = getWhiteRanges(situation, retText)
                    }

                    for (emit in emitList.reversed()) {

                        if (intersectionRange(IntRange(emit.start, emit.end), whiteRange)) {
                            continue
                        }

                        // `senseReIndex` maps sense positions to original positions, so normalized
                        // hits mark the characters the caller sent.
                        val startIndex = retText.senseReIndex[emit.start]
                        val endIndex = retText.senseReIndex[emit.end]

                        // Guards against an inverted range, which can arise when replacements
                        // shift the index map.
                        if (startIndex <= endIndex) {
                            for (i in startIndex .. endIndex) {
                                replaceMark[i] = true
                            }
                        }
                    }

                }
            }

            if (!TextUtils.isEmpty(retText.pinyin)) {
                val pinyin = retText.pinyin

                for (trie in mPinyinBTrie) {
                    trie.parseText(pinyin)?.also { emitList ->

                        if (whiteRange == null) {
                            whiteRange = getWhiteRanges(situation, retText)
                        }

                        for (emit in emitList.reversed()) {

                            // Pinyin hits need two steps: pinyin to sense (here), then sense to
                            // original.
                            val startIndex = retText.pinyinReIndex[emit.start]
                            val endIndex = retText.pinyinReIndex[emit.end]

                            // The white check uses sense coordinates, so it runs after the first
                            // step and before the second.
                            if (intersectionRange(IntRange(startIndex, endIndex), whiteRange)) {
                                continue
                            }

                            val rowStartIndex = retText.senseReIndex[startIndex]
                            val rowEndIndex = retText.senseReIndex[endIndex]

                            if (rowStartIndex <= rowEndIndex) {
                                for (i in rowStartIndex .. rowEndIndex) {
                                    replaceMark[i] = true
                                }
                            }

                        }
                    }
                }
            }

            val result = StringBuilder()
            // Example: origin "abcd" with b and c marked and a null `replace` gives "a***d".
            for (i in retText.origin.indices) {
                val char = retText.origin[i]
                if (!replaceMark[i]) {
                    result.append(char)
                } else {
                    // Only the first mark of a consecutive run emits the replacement; the rest of
                    // the run is dropped.
                    if (i < 1 || !replaceMark[i - 1]) {
                        result.append(replace ?: "***")
                    }
                }
            }
            return result.toString()
        } catch (e : Throwable) {
        }

        return text ?: ""
    }

    /**
     * Returns allowed-word hit ranges in sense coordinates. An empty situation uses only the
     * general list; otherwise general and situation-specific hits are combined.
     */
    private fun getWhiteRanges(situation : String?, senseText: SenseText) : Collection<IntRange> {
        val emits = if (TextUtils.isEmpty(situation)) {
            mWTrie[null]?.parseText(senseText.sense)
        } else {
            mergeCollection(
                mWTrie[null]?.parseText(senseText.sense),
                mWTrie[situation]?.parseText(senseText.sense)
            )
        }

        return emits?.map {
            IntRange(it.start, it.end)
        } ?: emptyList()
    }

    /**
     * Returns whichever input is non-null, null when both are, or a new list holding both.
     */
    private fun <T> mergeCollection(one : Collection<T>?, two : Collection<T>?) : Collection<T>? {
        return if (one == null && two == null) {
            null
        } else if (one == null) {
            two
        } else if (two == null) {
            one
        } else {
            ArrayList<T>().apply {
                addAll(one)
                addAll(two)
            }
        }
    }

    /**
     * Closed-range overlap test: [2,5] and [5,8] give start 5, end 5, so true; [2,4] and [5,8]
     * give 5 > 4, so false.
     */
    private fun intersectionRange(target: IntRange, others : Collection<IntRange>?) : Boolean {
        if (others == null) {
            return false
        }
        for (other in others) {
            val start = max(target.first, other.first)
            val end = min(target.last, other.last)
            if (start <= end) {
                return true
            }
        }

        return false
    }

    /**
     * Builds the normalized `sense` text, an optional `pinyin` string, and index lists that lead
     * from each pinyin character to a sense position and from each sense character to an original
     * position.
     */
    private fun senseText(text: String) : SenseText {
        val senseText = SenseText(text, text, "", ArrayList(), ArrayList())

        val full2Half = StringBuilder()
        // A character that becomes two characters adds its original index twice, keeping one map
        // entry per sense character.
        senseText.sense.forEachIndexed { index, c ->
            var newStr = mFull2HalfTranslator?.transliterate(c.toString())
            newStr = newStr ?: c.toString()
            repeat(newStr.length) {
                senseText.senseReIndex.add(index)
            }
            full2Half.append(newStr)
        }

        senseText.sense = full2Half.toString()

        // Tokens are applied from last to first, so replacing a fragment never shifts the offsets
        // of tokens still to be handled.
        mPreTransformTrie?.tokenize(senseText.sense)?.reversed()?.forEach { token ->
            if (token.isMatch) {
                senseText.sense = senseText.sense.replaceRange(
                    startIndex = token.emit.start,
                    endIndex = token.emit.end + 1,
                    replacement = token.emit.payload!!
                )
                // Keeps senseReIndex one entry per sense character: a longer payload repeats the
                // start entry, a shorter one drops entries after the start (an empty one, the
                // fragment's entries from the start).
                val diffCount = token.emit.payload.length - token.fragment.length
                if (diffCount > 0) {
                    repeat(diffCount) {
                        senseText.senseReIndex.add(token.emit.start, senseText.senseReIndex[token.emit.start])
                    }
                } else if (diffCount < 0) {
                    repeat(abs(diffCount)) {
                        senseText.senseReIndex.removeAt(token.emit.start + min(1, token.emit.payload.length))
                    }
                    if (token.fragment.isEmpty()) {
                        senseText.senseReIndex.removeAt(token.emit.start)
                    }
                }
            }
        }


        // The pinyin form is built only when spelling tries exist; otherwise `pinyin` stays empty
        // and the pinyin scans are skipped.
        if (mPinyinBTrie.isNotEmpty()) {
            val builder = StringBuilder()

            // The starting value keeps the first convertible character from getting a separator.
            var lastIsPinyin = Int.MIN_VALUE

            var hasPinyin = false

            // Example: if two adjacent characters convert to "ni" and "hao", the output is
            // "ni|hao" with index map [0,0,1,1,1,1]; the separator maps to the second character.
            senseText.sense.forEachIndexed { index, c ->
                val pinyinPair = Pinyin.toPinyin(c)
                if (pinyinPair.first) {

                    //连续的汉字 加上分割符
                    if (index - lastIsPinyin == 1) {
                        builder.append("|")
                        senseText.pinyinReIndex.add(index)
                    }

                    hasPinyin = true

                    lastIsPinyin = index

                    val pinyin = pinyinPair.second
                    val append = pinyin.toCharArray().onEach {
                        senseText.pinyinReIndex.add(index)
                    }.joinToString("")

                    builder.append(append)
                } else {
                    builder.append(c)
                    senseText.pinyinReIndex.add(index)
                }
            }

            // Text without any convertible character leaves `pinyin` empty, which callers use to
            // skip the spelling tries.
            senseText.pinyin = if (hasPinyin) builder.toString() else ""
        }
        return senseText
    }
}

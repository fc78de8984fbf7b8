package com.yh.sdk.gmb.words.trie;

import com.yh.sdk.gmb.words.trie.handler.DefaultEmitHandler;
import com.yh.sdk.gmb.words.trie.handler.StatefulEmitHandler;
import com.yh.sdk.gmb.words.trie.handler.StatefulPayloadEmitDelegateHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keyword matcher: a PayloadTrie whose payload is the keyword itself. See PayloadTrie for the
 * options.
 */
public class Trie {
    private final PayloadTrie<String> trie;

    private Trie(PayloadTrie<String> trie) {
        this.trie = trie;
    }

    public static TrieBuilder builder() {
        return new TrieBuilder();
    }

    /**
     * Every match, overlaps included, in the order they end.
     */
    public Collection<Emit> parseText(String text) {
        StatefulEmitHandler handler = new DefaultEmitHandler();
        trie.parseText(text, new StatefulPayloadEmitDelegateHandler(handler));
        return handler.getEmits();
    }

    /**
     * Options apply to the whole trie whenever they are set before build.
     */
    public static class TrieBuilder {
        private final List<Payload<String>> keywords = new ArrayList<>();
        private boolean ignoreCase;
        private boolean onlyWholeWords;
        private String skip;
        private String separator;

        public TrieBuilder ignoreCase() {
            ignoreCase = true;
            return this;
        }

        public TrieBuilder addKeywords(Collection<String> keywords) {
            for (String keyword : keywords) {
                this.keywords.add(new Payload<>(keyword, keyword));
            }
            return this;
        }

        /** Characters passed over while matching; null for none. */
        public TrieBuilder setSkip(String skip) {
            this.skip = skip;
            return this;
        }

        public TrieBuilder onlyWholeWords() {
            onlyWholeWords = true;
            return this;
        }

        /** Characters that bound a whole word; null for any non letter/digit. */
        public TrieBuilder setOnlyWholeWordsSeparator(String separator) {
            this.separator = separator;
            return this;
        }

        public Trie build() {
            return new Trie(new PayloadTrie<>(keywords, ignoreCase, skip, onlyWholeWords, separator));
        }
    }
}

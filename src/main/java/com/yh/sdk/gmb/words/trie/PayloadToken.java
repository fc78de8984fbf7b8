package com.yh.sdk.gmb.words.trie;

/**
 * A piece of tokenized text: a match (with its emit) or the unmatched text between matches.
 */
public class PayloadToken<T> {
    private final String fragment;
    private final PayloadEmit<T> emit;

    PayloadToken(String fragment, PayloadEmit<T> emit) {
        this.fragment = fragment;
        this.emit = emit;
    }

    public String getFragment() {
        return fragment;
    }

    public boolean isMatch() {
        return emit != null;
    }

    /** The match; null for unmatched text. */
    public PayloadEmit<T> getEmit() {
        return emit;
    }
}

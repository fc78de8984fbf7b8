package com.yh.sdk.gmb.words.trie;

/**
 * A keyword match (inclusive start and end) with the payload its keyword was added with.
 */
public class PayloadEmit<T> extends Emit {
    private final T payload;

    public PayloadEmit(int start, int end, String keyword, T payload) {
        super(start, end, keyword);
        this.payload = payload;
    }

    public T getPayload() {
        return payload;
    }
}

package com.yh.sdk.gmb.words.trie.handler;

import com.yh.sdk.gmb.words.trie.PayloadEmit;

/**
 * Same contract as EmitHandler, but each match carries a typed payload.
 */
@FunctionalInterface
public interface PayloadEmitHandler<T> {

    /**
     * Invoked when a keyword match has been found.
     *
     * @param emit the emit
     * @return true, when there are more matches to be processed.
     */
    boolean emit(PayloadEmit<T> emit);
}

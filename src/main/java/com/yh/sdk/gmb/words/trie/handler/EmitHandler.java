package com.yh.sdk.gmb.words.trie.handler;

import com.yh.sdk.gmb.words.trie.Emit;

/**
 * Single-method interface, so a lambda can serve as the handler.
 */
@FunctionalInterface
public interface EmitHandler {

    /**
     * Invoked when a keyword match has been found.
     *
     * @param emit the emit
     * @return true, when there are more matches to be processed.
     */
    boolean emit(Emit emit);
}

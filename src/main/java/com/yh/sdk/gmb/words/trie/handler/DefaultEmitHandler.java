/*
 * Collects each reported match in arrival order and always returns true, so matching goes on.
 * getEmits hands back the live internal list rather than a copy.
 */
package com.yh.sdk.gmb.words.trie.handler;

import com.yh.sdk.gmb.words.trie.Emit;

import java.util.ArrayList;
import java.util.List;

public class DefaultEmitHandler implements StatefulEmitHandler {

    private final List<Emit> emits = new ArrayList<>();

    public DefaultEmitHandler() {

    }

    @Override
    public List<Emit> getEmits() {
        return emits;
    }

    @Override
    public boolean emit(Emit emit) {
        emits.add(emit);

        return true;
    }
}

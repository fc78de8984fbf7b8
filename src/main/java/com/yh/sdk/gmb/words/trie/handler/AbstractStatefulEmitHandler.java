/*
 * Base for stateful emit handlers that gather matches in one list. Subclasses must supply emit()
 * and can record matches through addEmit; getEmits returns the live list, not a copy.
 */
package com.yh.sdk.gmb.words.trie.handler;

import com.yh.sdk.gmb.words.trie.Emit;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractStatefulEmitHandler implements StatefulEmitHandler {

    private final List<Emit> emits = new ArrayList<>();

    public AbstractStatefulEmitHandler() {

    }

    public void addEmit(Emit emit) {
        emits.add(emit);
    }

    @Override
    public List<Emit> getEmits() {
        return emits;
    }
}

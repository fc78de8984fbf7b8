/*
 * Adapts a plain StatefulEmitHandler to the payload handler interface with String payloads.
 * Incoming payload emits are turned into plain Emits and forwarded, so the wrapped handler holds
 * all state. Reading results converts them back.
 */
package com.yh.sdk.gmb.words.trie.handler;

import com.yh.sdk.gmb.words.trie.Emit;
import com.yh.sdk.gmb.words.trie.PayloadEmit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StatefulPayloadEmitDelegateHandler implements StatefulPayloadEmitHandler<String> {

    private StatefulEmitHandler handler;

    public StatefulPayloadEmitDelegateHandler(StatefulEmitHandler handler) {
        this.handler = handler;
    }

    private static List<PayloadEmit<String>> asEmits(Collection<Emit> emits) {
        List<PayloadEmit<String>> ret = new ArrayList<>();
        for (Emit e : emits) {
            // The payload is always null, because plain Emits carry none.
            ret.add(new PayloadEmit<>(e.getStart(), e.getEnd(), e.getKeyword(), null));
        }

        return ret;
    }

    @Override
    public boolean emit(PayloadEmit<String> emit) {
        // Only start, end and keyword reach the delegate; the payload is dropped.
        Emit e = new Emit(emit.getStart(), emit.getEnd(), emit.getKeyword());

        return handler.emit(e);
    }

    @Override
    public List<PayloadEmit<String>> getEmits() {
        // Builds a new list on each call, so editing the result does not change the wrapped
        // handler's matches.
        return asEmits(handler.getEmits());
    }
}

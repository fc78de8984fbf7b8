/*
 * Emit handler that also exposes the matches it has collected.
 */
package com.yh.sdk.gmb.words.trie.handler;

import com.yh.sdk.gmb.words.trie.Emit;

import java.util.List;

public interface StatefulEmitHandler extends EmitHandler {

    /**
     获取匹配结果
     */
    List<Emit> getEmits();

}

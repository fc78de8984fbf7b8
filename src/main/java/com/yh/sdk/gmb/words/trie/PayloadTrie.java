package com.yh.sdk.gmb.words.trie;

import com.yh.sdk.gmb.words.trie.handler.PayloadEmitHandler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Aho-Corasick automaton over keywords that carry a payload. Matching reports every occurrence,
 * overlaps included, in the order the occurrences end (longer first at one end).
 * <p>
 * Options: ignoreCase folds keywords and text per character; skip characters are left out of
 * keywords and passed over in the text (a match may span them but never starts or ends on one);
 * onlyWholeWords keeps a match only when the characters around it (skip characters passed over)
 * are separators or the text's ends: any separator character given, else any non letter/digit.
 */
public class PayloadTrie<T> {

    private static final class State<T> {
        final Map<Character, State<T>> next = new HashMap<>();
        final List<Entry<T>> outputs = new ArrayList<>();
        State<T> failure;
    }

    private static final class Entry<T> {
        final Payload<T> payload;
        final int length;

        Entry(Payload<T> payload, int length) {
            this.payload = payload;
            this.length = length;
        }
    }

    private final State<T> root = new State<>();
    private final boolean ignoreCase;
    private final String skip;
    private final boolean onlyWholeWords;
    private final String separator;

    PayloadTrie(Collection<Payload<T>> payloads, boolean ignoreCase, String skip, boolean onlyWholeWords,
                String separator) {
        this.ignoreCase = ignoreCase;
        this.skip = skip;
        this.onlyWholeWords = onlyWholeWords;
        this.separator = separator;
        root.failure = root;
        for (Payload<T> payload : payloads) {
            add(payload);
        }
        linkFailures();
    }

    public static <T> PayloadTrieBuilder<T> builder() {
        return new PayloadTrieBuilder<>();
    }

    private boolean isSkip(char c) {
        return skip != null && skip.indexOf(c) >= 0;
    }

    private char fold(char c) {
        return ignoreCase ? Character.toLowerCase(c) : c;
    }

    private void add(Payload<T> payload) {
        String keyword = payload.getKeyword();
        if (keyword == null) {
            return;
        }
        State<T> state = root;
        int length = 0;
        for (int i = 0; i < keyword.length(); i++) {
            char c = keyword.charAt(i);
            if (isSkip(c)) {
                continue;
            }
            length++;
            State<T> next = state.next.get(fold(c));
            if (next == null) {
                next = new State<>();
                state.next.put(fold(c), next);
            }
            state = next;
        }
        if (length == 0) {
            return;
        }
        for (Entry<T> entry : state.outputs) {
            if (entry.payload.getKeyword().equals(keyword)) {
                return;
            }
        }
        state.outputs.add(new Entry<>(payload, length));
    }

    // breadth first, so a state's failure target already holds all of its outputs
    private void linkFailures() {
        Queue<State<T>> queue = new ArrayDeque<>();
        for (State<T> child : root.next.values()) {
            child.failure = root;
            queue.add(child);
        }
        while (!queue.isEmpty()) {
            State<T> state = queue.poll();
            for (Map.Entry<Character, State<T>> edge : state.next.entrySet()) {
                State<T> child = edge.getValue();
                State<T> f = state.failure;
                while (f != root && !f.next.containsKey(edge.getKey())) {
                    f = f.failure;
                }
                State<T> target = f.next.get(edge.getKey());
                child.failure = target == null ? root : target;
                child.outputs.addAll(child.failure.outputs);
                queue.add(child);
            }
        }
    }

    /**
     * Hands each match to the handler until it answers false.
     */
    void parseText(String text, PayloadEmitHandler<T> handler) {
        // positions of the characters that take part in matching
        int[] pos = new int[text.length()];
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (!isSkip(text.charAt(i))) {
                pos[n++] = i;
            }
        }
        State<T> state = root;
        for (int k = 0; k < n; k++) {
            char c = fold(text.charAt(pos[k]));
            while (state != root && !state.next.containsKey(c)) {
                state = state.failure;
            }
            State<T> next = state.next.get(c);
            state = next == null ? root : next;
            for (Entry<T> out : state.outputs) {
                int first = k - out.length + 1;
                if (onlyWholeWords && !(isBoundary(text, pos, n, first - 1) && isBoundary(text, pos, n, k + 1))) {
                    continue;
                }
                PayloadEmit<T> emit = new PayloadEmit<>(pos[first], pos[k], out.payload.getKeyword(), out.payload.getData());
                if (!handler.emit(emit)) {
                    return;
                }
            }
        }
    }

    private boolean isBoundary(String text, int[] pos, int n, int k) {
        if (k < 0 || k >= n) {
            return true;
        }
        char c = text.charAt(pos[k]);
        return separator != null ? separator.indexOf(c) >= 0 : !Character.isLetterOrDigit(c);
    }

    /**
     * Splits the text into position-sorted tokens: matches that do not overlap (the leftmost
     * first, the longest of those starting together) and the unmatched text between them.
     */
    public List<PayloadToken<T>> tokenize(String text) {
        List<PayloadEmit<T>> emits = new ArrayList<>();
        parseText(text, emits::add);
        emits.sort(Comparator.<PayloadEmit<T>>comparingInt(PayloadEmit::getStart)
                .thenComparingInt(e -> e.getStart() - e.getEnd()));
        List<PayloadToken<T>> tokens = new ArrayList<>();
        int next = 0;
        for (PayloadEmit<T> emit : emits) {
            if (emit.getStart() < next) {
                continue;
            }
            if (emit.getStart() > next) {
                tokens.add(new PayloadToken<>(text.substring(next, emit.getStart()), null));
            }
            tokens.add(new PayloadToken<>(text.substring(emit.getStart(), emit.getEnd() + 1), emit));
            next = emit.getEnd() + 1;
        }
        if (next < text.length()) {
            tokens.add(new PayloadToken<>(text.substring(next), null));
        }
        return tokens;
    }

    public static class PayloadTrieBuilder<T> {
        private final List<Payload<T>> payloads = new ArrayList<>();
        private boolean ignoreCase;

        public PayloadTrieBuilder<T> ignoreCase() {
            ignoreCase = true;
            return this;
        }

        public PayloadTrieBuilder<T> addKeywords(Collection<Payload<T>> keywords) {
            payloads.addAll(keywords);
            return this;
        }

        public PayloadTrie<T> build() {
            return new PayloadTrie<>(payloads, ignoreCase, null, false, null);
        }
    }
}

/*
 * Holds two final values so one call can return two results, as DeviceProbe and NetworkHelper do;
 * equality compares each component by its own equals.
 */
package com.tencent.hawk.bridge;

public final class Pair<K,V> {
    private final K first;
    private final V second;

    public Pair(K first, V second) {
        this.first = first;
        this.second = second;
    }

    public final K getFirst() {
        return first;
    }

    public final V getSecond() {
        return second;
    }

    @Override
    public final boolean equals(final Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        final Pair other = (Pair) o;
        return (first.equals(other.first) && second.equals(other.second));
    }

    @Override
    public final int hashCode() {
        // XOR gives (a, b) and (b, a) the same hash, as well as equal pairs.
        return first.hashCode() ^ second.hashCode();
    }
}

package com.tencent.hawk.bridge;

/**
 * Immutable pair. Equality and hash use both elements, so neither element may be null when the
 * pair is compared or hashed.
 */
public final class Pair2<K,V> {
    private final K _f;
    private final V _s;

    public Pair2(K f, V s) {
        _f = f;
        _s = s;
    }

    public final K getFirst() {
        return _f;
    }

    public final V getSecond() {
        return _s;
    }

    @Override
    public final boolean equals(final Object o) {
        if (!(o instanceof Pair2)) {
            return false;
        }
        final Pair2 p2 = (Pair2) o;
        return (_f.equals(p2._f) && _s.equals(p2._s));
    }

    @Override
    public final int hashCode() {
        return _f.hashCode() ^ _s.hashCode();
    }
}

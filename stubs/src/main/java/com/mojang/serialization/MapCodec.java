// Stand-in for DataFixerUpper's MapCodec: turns a value into named fields and back; only what this mod calls.
package com.mojang.serialization;

import java.util.Map;
import java.util.function.Function;

public interface MapCodec<A> {
    /** The value's fields. */
    Map<String, Object> encode(A value);

    /** The value read back from its fields; throws when they do not hold one. */
    A decode(Map<String, ?> fields);

    static <A> MapCodec<A> of(Function<A, Map<String, Object>> encoder, Function<Map<String, ?>, A> decoder) {
        return new MapCodec<>() {
            @Override
            public Map<String, Object> encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Map<String, ?> fields) {
                return decoder.apply(fields);
            }
        };
    }

    /** A value with no fields: encodes to none, and reads back as the value. */
    static <A> MapCodec<A> unit(A value) {
        return of(a -> java.util.Map.of(), fields -> value);
    }

    default <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> encode(from.apply(b)), fields -> to.apply(decode(fields)));
    }
}

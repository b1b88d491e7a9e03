// Stand-in for DataFixerUpper's Codec: turns a value into a tag-like form and back; only what this mod calls.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    /** Text, held as itself. */
    Codec<String> STRING = of(value -> value, encoded -> (String) encoded);

    /** The value's encoded form. */
    Object encode(A value);

    /** The value read back from its encoded form. */
    A decode(Object encoded);

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            @Override
            public Object encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Object encoded) {
                return decoder.apply(encoded);
            }
        };
    }

    /** A list of values, held as a list of their encoded forms. */
    default Codec<java.util.List<A>> listOf() {
        return of(values -> {
            java.util.List<Object> out = new java.util.ArrayList<>();
            for (A value : values) {
                out.add(encode(value));
            }
            return out;
        }, encoded -> {
            java.util.List<A> out = new java.util.ArrayList<>();
            for (Object each : (java.util.List<?>) encoded) {
                out.add(decode(each));
            }
            return out;
        });
    }

    /** The value as one named field of a map. */
    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of(value -> java.util.Map.of(name, encode(value)), fields -> {
            if (!fields.containsKey(name)) {
                throw new IllegalArgumentException("No key " + name + " in " + fields);
            }
            return decode(fields.get(name));
        });
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> encode(from.apply(b)), o -> to.apply(decode(o)));
    }
}

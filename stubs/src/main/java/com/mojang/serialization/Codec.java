// Stand-in for DataFixerUpper's Codec: turns a value into a tag-like form and back; only what this mod calls.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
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

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> encode(from.apply(b)), o -> to.apply(decode(o)));
    }
}

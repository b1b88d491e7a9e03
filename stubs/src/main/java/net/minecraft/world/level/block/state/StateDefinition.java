// Stand-in for the game's StateDefinition: only what this mod and the stand-in blocks call.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

/** Every state of one block: one for each mix of its properties' values. */
public final class StateDefinition<O, S> {
    private final List<S> states;

    private StateDefinition(List<S> states) {
        this.states = Collections.unmodifiableList(states);
    }

    /** Every state, properties sorted by name, the last one's values turning fastest. */
    public List<S> getPossibleStates() {
        return states;
    }

    /** The first state. */
    public S any() {
        return states.get(0);
    }

    public static final class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            properties.addAll(Arrays.asList(added));
            return this;
        }

        /** Makes every state with the given maker, handed the owner and the state's values. */
        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> maker) {
            List<Property<?>> sorted = new ArrayList<>(properties);
            sorted.sort(Comparator.comparing(Property::getName));
            List<Map<Property<?>, Comparable<?>>> mixes = new ArrayList<>();
            mixes.add(new LinkedHashMap<>());
            for (Property<?> property : sorted) {
                List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
                for (Map<Property<?>, Comparable<?>> mix : mixes) {
                    for (Comparable<?> value : property.getPossibleValues()) {
                        Map<Property<?>, Comparable<?>> more = new LinkedHashMap<>(mix);
                        more.put(property, value);
                        next.add(more);
                    }
                }
                mixes = next;
            }
            List<S> states = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> mix : mixes) {
                states.add(maker.apply(owner, Collections.unmodifiableMap(mix)));
            }
            return new StateDefinition<>(states);
        }
    }
}

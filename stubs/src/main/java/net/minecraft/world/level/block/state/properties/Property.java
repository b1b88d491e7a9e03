// Stand-in for the game's Property: only what this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block state property and the values it can take. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Every value, in the order the states are laid out. */
    public abstract List<T> getPossibleValues();

    /** A value as it is written, e.g. in a state's properties. */
    public abstract String getName(T value);

    public Value<T> value(T value) {
        return new Value<>(this, value);
    }

    @Override
    public String toString() {
        return "Property{" + name + "}";
    }

    /** A property with one of its values. */
    public record Value<T extends Comparable<T>>(Property<T> property, T value) {
        public String valueName() {
            return property.getName(value);
        }
    }
}

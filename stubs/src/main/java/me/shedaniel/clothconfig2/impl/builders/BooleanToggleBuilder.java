// Stand-in for Cloth Config's BooleanToggleBuilder: only what this mod calls.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;

import net.minecraft.network.chat.Component;

public class BooleanToggleBuilder extends FieldBuilder<Boolean, BooleanToggleBuilder> {
    public BooleanToggleBuilder(Component name, boolean value) {
        super(name, value);
    }

    /**
     * errorSupplier is not passed on, so a toggle never blocks saving, unlike Cloth Config's
     * builder.
     */
    public BooleanListEntry build() {
        return new BooleanListEntry(name, value, defaultValue, tooltip, saveConsumer, requireRestart);
    }
}

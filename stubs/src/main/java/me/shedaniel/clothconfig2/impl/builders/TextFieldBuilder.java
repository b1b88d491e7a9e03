// Stand-in for Cloth Config's TextFieldBuilder: only what this mod calls.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.StringListEntry;

import net.minecraft.network.chat.Component;

public class TextFieldBuilder extends FieldBuilder<String, TextFieldBuilder> {
    public TextFieldBuilder(Component name, String value) {
        super(name, value);
    }

    public StringListEntry build() {
        return new StringListEntry(name, value, defaultValue, tooltip, saveConsumer, errorSupplier, requireRestart);
    }
}

// Stand-in for Cloth Config's ConfigEntryBuilder: only what this mod calls.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.TextFieldBuilder;

import net.minecraft.network.chat.Component;

/** Starts the builders of rows. */
public class ConfigEntryBuilder {
    private ConfigEntryBuilder() {
    }

    public static ConfigEntryBuilder create() {
        return new ConfigEntryBuilder();
    }

    public BooleanToggleBuilder startBooleanToggle(Component name, boolean value) {
        return new BooleanToggleBuilder(name, value);
    }

    public TextFieldBuilder startStrField(Component name, String value) {
        return new TextFieldBuilder(name, value);
    }
}

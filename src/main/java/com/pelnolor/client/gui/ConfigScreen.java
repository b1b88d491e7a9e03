package com.pelnolor.client.gui;

import com.pelnolor.config.ClientSettingsHeld;
import com.pelnolor.config.ConfigFile;
import com.pelnolor.config.ConfigReload;
import com.pelnolor.config.TrmtConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The settings as a Cloth Config screen: a tab a heading, a row a setting. Only loaded when Cloth Config is
 * installed.
 */
final class ConfigScreen {

    static final String REFUSE = "pelnolor.config.own.refuse.";

    private ConfigScreen() {}

    /**
     * The Cloth screen over {@code parent}, or null when there is no config to show.
     */
    static Screen build(Screen parent) {
        ConfigFile config = TrmtConfig.raw();
        if (config == null) return null;

        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.literal("TRMT: Reimagined"));
        ConfigEntryBuilder entries = builder.entryBuilder();

        // The rows are read with the values the server holds this player to written in, and the
        // player's own values are put back as soon as they are read, so the file keeps them.
        ClientSettingsHeld.Window window = ConfigReload.openHeld(config);
        try {
            for (String heading : ConfigLayout.otherScreenHeadings(config.getCategoryNames())) {
                ConfigFile.Category category = config.getCategory(heading);
                String key = ConfigLayout.headingKey(heading);
                ConfigCategory tab = builder.getOrCreateCategory(
                        key == null ? Component.literal(ConfigWords.title(heading)) : Component.translatable(key));
                for (String name : ConfigLayout.ordered(heading, category.getValues().keySet())) {
                    ConfigFile.Setting setting = category.get(name);
                    if (setting != null) tab.addEntry(entry(entries, heading, setting));
                }
            }
        } finally {
            ConfigReload.closeHeld(window);
        }

        builder.setSavingRunnable(() -> {
            // Edits to held settings are kept for the visit, and the own values go to the file.
            ClientSettingsHeld.takeEdits(config);
            TrmtConfig.save();
            ConfigWords.saved();
        });
        Screen screen = builder.build();
        ConfigScreens.builtCloth(screen, parent);
        return screen;
    }

    /** The row for one setting: a toggle, a list with icons, or a text field checked as it is typed. */
    private static AbstractConfigListEntry<?> entry(ConfigEntryBuilder entries, String heading, ConfigFile.Setting setting) {
        Component name = Component.literal(ConfigWords.named(setting));
        Component[] notes = notes(setting);

        if (setting.isList()) {
            return new IconListEntry(name, Arrays.asList(setting.getStringList()), () -> Optional.of(notes),
                    values -> setting.set(values.toArray(new String[0])),
                    () -> Arrays.asList(setting.getDefaultList()),
                    Component.translatable("text.cloth-config.reset_value"),
                    ConfigLayout.iconsFor(heading, setting.getName()));
        }
        if (setting.getType() == ConfigFile.Type.BOOLEAN) {
            return entries.startBooleanToggle(name, Boolean.parseBoolean(setting.getString()))
                    .setDefaultValue(Boolean.parseBoolean(setting.getDefault()))
                    .setTooltip(notes)
                    .setSaveConsumer(setting::set)
                    .requireRestart(setting.requiresMcRestart())
                    .build();
        }
        return entries.startStrField(name, setting.getString())
                .setDefaultValue(setting.getDefault())
                .setTooltip(notes)
                .setErrorSupplier(text -> refusal(setting, text))
                .setSaveConsumer(text -> setting.set(ConfigWords.normal(setting, text)))
                .requireRestart(setting.requiresMcRestart())
                .build();
    }

    private static Component[] notes(ConfigFile.Setting setting) {
        List<String> lines = ConfigWords.noteLines(setting);
        Component[] out = new Component[lines.size()];
        for (int i = 0; i < out.length; i++) out[i] = Component.literal(lines.get(i));
        return out;
    }

    /** Why {@code text} cannot be saved into {@code setting}; empty when it can. */
    static Optional<Component> refusal(ConfigFile.Setting setting, String text) {
        if (ConfigWords.reads(setting, text)) return Optional.empty();
        double number = ConfigWords.number(text, Double.NaN);
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            return Optional.of(Component.translatable(REFUSE + "notNumber"));
        }
        if (setting.getType() == ConfigFile.Type.INTEGER && !text.trim().matches("[-+]?\\d+")) {
            return Optional.of(Component.translatable(REFUSE + "notWhole"));
        }
        // A number that parses but fails the check lies outside the bounds.
        return number < setting.getMin()
                ? Optional.of(Component.translatable(REFUSE + "below", ConfigWords.number(setting.getMin())))
                : Optional.of(Component.translatable(REFUSE + "above", ConfigWords.number(setting.getMax())));
    }
}

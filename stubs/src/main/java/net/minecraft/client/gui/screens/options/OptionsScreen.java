// Stand-in for the game's OptionsScreen: only what this mod calls.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/** The game's options: a grid of buttons and Done, leaving the spots the mod's button looks for. */
public class OptionsScreen extends Screen {
    private final Screen parent;

    public OptionsScreen(Screen parent) {
        super(Component.literal("Options"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        String[] rows = {"Skin Customization...", "Music & Sounds...", "Video Settings...", "Controls...",
                "Language...", "Chat Settings...", "Resource Packs...", "Accessibility Settings..."};
        for (int i = 0; i < rows.length; i++) {
            addRenderableWidget(Button.builder(Component.literal(rows[i]), b -> { })
                    .bounds(width / 2 - 155 + i % 2 * 160, height / 6 + 48 + i / 2 * 24, 150, 20).build());
        }
        addRenderableWidget(Button.builder(Component.literal(I18n.get("gui.done")), b -> minecraft.gui.setScreen(parent))
                .bounds(width / 2 - 100, height / 6 + 168, 200, 20).build());
    }
}

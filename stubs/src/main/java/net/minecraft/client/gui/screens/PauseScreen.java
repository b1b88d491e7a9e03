// Stand-in for the game's PauseScreen: the menu Esc brings up in a world, only the way on to the options.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

/** The game's menu over a world: back to the game, or on to the options screen. */
public class PauseScreen extends Screen {
    public PauseScreen() {
        super(Component.literal("Game Menu"));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Back to Game"), b -> minecraft.gui.setScreen(null))
                .bounds(width / 2 - 102, height / 4 + 8, 204, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Options..."), b -> minecraft.gui.setScreen(new OptionsScreen(this)))
                .bounds(width / 2 - 102, height / 4 + 80, 98, 20).build());
    }
}

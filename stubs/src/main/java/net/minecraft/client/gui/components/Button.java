// Stand-in for the game's Button: only what this mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A pressable button: a click, Enter or Space runs {@code onPress}. */
public class Button extends AbstractWidget {
    public interface OnPress {
        void onPress(Button button);
    }

    /** What a screen reader says; the stand-in has none to speak to. */
    public interface CreateNarration {
        Component createNarrationMessage(Supplier<Component> message);
    }

    protected static final CreateNarration DEFAULT_NARRATION = message -> message.get();

    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubled) {
        onPress();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!active || !visible || (event.key() != 40 && event.key() != 44 && event.key() != 88)) return false;
        // The game plays its click sound on this key press too; this stub plays none.
        onPress();
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractContents(graphics, mouseX, mouseY, partialTick);
    }

    /** The button face and its message. */
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractDefaultSprite(graphics);
        extractScrollingStringOverContents(graphics.textRendererForWidget(this,
                GuiGraphicsExtractor.HoveredTextEffects.NONE), getMessage(), 2);
    }

    /** The plain button face: grey, lighter when hovered or focused, dark when inactive, with a rim. */
    protected void extractDefaultSprite(GuiGraphicsExtractor graphics) {
        // The game draws the face from its button sprites; this stub paints these flat colours and
        // a one-pixel rim instead.
        int face = !active ? 0xFF3A3A3A : isHoveredOrFocused() ? 0xFF8A8FB8 : 0xFF6E6E6E;
        graphics.fill(getX(), getY(), getX() + width, getY() + height, face);
        graphics.outline(getX(), getY(), width, height, isHoveredOrFocused() && active ? 0xFFFFFFFF : 0xFF000000);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;
        private Tooltip tooltip;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            Button button = new Button(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            button.setTooltip(tooltip);
            return button;
        }
    }
}

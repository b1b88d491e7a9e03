// Stand-in for the game's Screen: only what this mod calls.
package net.minecraft.client.gui.screens;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A screen: widgets that hear input (the focused one gets the keys), drawn over a backdrop. The host paints it into
 * an image with {@link #paintTo} for {@code shot}.
 */
public abstract class Screen implements GuiEventListener {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Opens the screen at this size: forgets the old widgets, runs {@link #init()}, then the host's after-init listeners. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
        host.Screens.initialized(this);
    }

    /** Lays the screen out again at a new size (a screen drawn behind another is sized with it). */
    public final void init(int width, int height) {
        init(minecraft != null ? minecraft : Minecraft.getInstance(), width, height);
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends GuiEventListener> T addWidget(T listener) {
        children.add(listener);
        return listener;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        focused = null;
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    /** The live widget list the host's after-init listeners read and add to (Fabric's {@code Screens.getWidgets}). */
    public List<AbstractWidget> widgets() {
        return new java.util.AbstractList<AbstractWidget>() {
            private List<AbstractWidget> now() {
                List<AbstractWidget> out = new ArrayList<>();
                for (GuiEventListener each : children) if (each instanceof AbstractWidget) out.add((AbstractWidget) each);
                return out;
            }

            @Override
            public AbstractWidget get(int index) {
                return now().get(index);
            }

            @Override
            public int size() {
                return now().size();
            }

            @Override
            public void add(int index, AbstractWidget widget) {
                addRenderableWidget(widget);
            }
        };
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    /** The backdrop, then every widget. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable each : new ArrayList<>(renderables)) each.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /** The dimmed backdrop a screen is drawn over. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    /** Paints the screen, scaled to fill the image, as a player sees it with the mouse at (mouseX, mouseY); the texts painted. */
    public java.util.List<String> paintTo(BufferedImage image, int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image);
        graphics.fill(0, 0, image.getWidth(), image.getHeight(), 0xFF000000);
        graphics.pose().scale(image.getWidth() / (float) width, image.getHeight() / (float) height);
        extractRenderState(graphics, mouseX, mouseY, 0.0F);
        if (minecraft != null && minecraft.gui.screen() == this) minecraft.gui.extractSavingIndicator(graphics, width, height);
        return graphics.texts;
    }

    /** Esc closes; Tab moves the focus along the widgets; other keys go to the focused widget. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 41 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(event)) return true;
        if (event.key() == 43 && !children.isEmpty()) {
            int at = children.indexOf(focused);
            boolean back = (event.modifiers() & KeyEvent.SHIFT) != 0;
            setFocused(children.get(Math.floorMod(at + (back ? -1 : 1) + (at < 0 && back ? 1 : 0), children.size())));
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        for (GuiEventListener each : new ArrayList<>(children)) {
            if (each.mouseClicked(event, doubled)) {
                setFocused(each);
                dragging = event.button() == 0;
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        dragging = false;
        return focused != null && focused.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return dragging && focused != null && focused.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        for (GuiEventListener each : children) {
            if (each.isMouseOver(x, y) && each.mouseScrolled(x, y, horizontal, vertical)) return true;
        }
        return false;
    }

    public void tick() {
    }

    /** Called as the screen is closed or replaced. */
    public void removed() {
    }

    /** Closes the screen, back to the game. */
    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    /** Whether the screen is drawn over a running world (no backdrop of its own then). */
    public boolean isInGameUi() {
        return false;
    }

    public boolean isPauseScreen() {
        return true;
    }
}

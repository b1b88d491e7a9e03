/*
 * Shows a stop-screen with some lines of text in a framed panel above a row of answer buttons,
 * each of which runs its own action. The init method lays out the buttons and makes the canvas,
 * and rendering uses that canvas, so a frame cannot be drawn before init has run. Every frame
 * repaints the dirt backing, rewraps the lines to the panel, draws the panel, frame and text, and
 * then lets the screen draw the buttons on top. Escape is routed to the last answer instead of
 * closing the screen.
 */
package com.pelnolor.client.gui;

import com.pelnolor.client.settings.Canvas;
import com.pelnolor.client.settings.HoverText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * A question the settings screen stops for: some lines of text and a row of
 * answer buttons.
 */
class SettingsQuestion extends Screen {
    private static final int BUTTON_WIDTH = 120;
    private static final int GAP = 4;

    private final List<String> keys;
    /**
     * Which of {@code keys} are drawn as headlines, in gold.
     */
    private final List<String> headlines;
    private final List<Answer> answers;

    private SettingsCanvas canvas;

    /**
     * Pairs a button's label (a translation key, or plain words) with what the button runs when
     * pressed.
     */
    static final class Answer {
        final String key;
        final Runnable then;

        Answer(String key, Runnable then) {
            this.key = key;
            this.then = then;
        }
    }

    SettingsQuestion(List<String> lineKeys, List<String> headlines, List<Answer> answers) {
        super(Component.literal("TRMT: Reimagined"));
        this.keys = new ArrayList<>(lineKeys);
        this.headlines = new ArrayList<>(headlines);
        this.answers = new ArrayList<>(answers);
    }

    @Override
    protected void init() {
        clearWidgets();
        this.canvas = new SettingsCanvas(minecraft, this.width, this.height);

        int count = this.answers.size();
        // Fits the buttons between 8-pixel margins, capped at 120 wide. For example, a width of
        // 300 and three answers give (300 - 16 - 8) / 3 = 92 each, a row of 284, and a left edge
        // of 8. With no answers the divisor is held at 1 and no button is made.
        int each = Math.min(BUTTON_WIDTH, (this.width - 2 * 8 - GAP * (count - 1)) / Math.max(1, count));
        int row = each * count + GAP * (count - 1);
        int x = (this.width - row) / 2;
        for (int i = 0; i < count; i++) {
            Answer answer = this.answers.get(i);
            addRenderableWidget(Button.builder(
                    Component.literal(words(answer.key)),
                    button -> answer.then.run()
            ).bounds(x + i * (each + GAP), this.height / 2 + 30, each, 20).build());
        }
    }

    private static String words(String key) {
        // A line already in words (not a key) is shown as it is, so its % signs are not read again.
        return I18n.exists(key) ? I18n.get(key, new Object[0]) : key;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The panel is the screen's own backing.
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Points the canvas at this frame and resets its clips and strata, so this must come
        // before any drawing.
        this.canvas.frame(graphics);
        this.canvas.background(0, 0, this.width, this.height);

        int boxWidth = Math.min(this.width - 16, 320);
        List<String> wrapped = new ArrayList<>();
        List<Boolean> lifted = new ArrayList<>();
        for (String key : this.keys) {
            // Wraps each line to the panel width less 8 pixels of padding per side. The headline
            // flag is recorded per wrapped row, so every row of a wrapped headline stays gold.
            for (String line : HoverText.wrap(this.canvas, Collections.singletonList(words(key)), boxWidth - 16)) {
                wrapped.add(line);
                lifted.add(this.headlines.contains(key));
            }
        }
        int lineHeight = 11;
        // For example, three wrapped rows give a height of 3 * 11 + 16 = 49. The panel's bottom
        // sits at height / 2 + 22, 8 pixels above the buttons at height / 2 + 30.
        int boxHeight = wrapped.size() * lineHeight + 16;
        int x0 = (this.width - boxWidth) / 2;
        int y1 = this.height / 2 + 22;
        int y0 = y1 - boxHeight;
        this.canvas.panel(x0, y0, x0 + boxWidth, y1);
        Canvas.frame(this.canvas, x0, y0, x0 + boxWidth, y1, 0xFFF0C460);
        int y = y0 + 8;
        for (int i = 0; i < wrapped.size(); i++) {
            String line = wrapped.get(i);
            int colour = lifted.get(i) ? 0xFFF0C460 : 0xFFDED5C1;
            this.canvas.text(line, (this.width - this.canvas.width(line)) / 2, y, colour, true);
            y += lineHeight;
        }

        // The buttons, over the panel.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        int key = input.key();
        // 41 is escape.
        if (key != 41 || this.answers.isEmpty()) {
            // Every key but escape, and escape itself when there are no answers, gets the screen's
            // usual handling.
            return super.keyPressed(input);
        }
        // Escape is the last button, whatever it is called. Spelt out here
        // because shouldCloseOnEsc is false.
        this.answers.get(this.answers.size() - 1).then.run();
        return true;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}

/*
 * Drives the mod's settings screens with key presses, typed characters and clicks, drawing a frame
 * between inputs as the game does, then reads the saved config file or the open screen. Each test
 * loads the config from its own temporary file and opens the main screen through the chat command;
 * a Ctrl+S saves and either closes the screen, keeps it open on a refusal, or puts up the restart
 * prompt. Other tests build the list, Cloth and wear-table screens directly.
 */
package com.pelnolor.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.client.settings.Edits;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.surface.SurfaceFamily;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings screens as a player drives them: opened by {@code /trmt config}, worked with keys and clicks. */
class SettingsScreensTest {

    private static final int TAB = 43, ENTER = 40, UP = 82, LEFT = 80, RIGHT = 79, BACKSPACE = 42, F = 9, S = 22, V = 25;

    private final Minecraft mc = Minecraft.getInstance();
    private File file;

    /**
     * The command is only answered on the next client tick, so the tick must run before the screen
     * is checked.
     */
    @BeforeEach
    void open(@TempDir Path dir) {
        file = dir.resolve("pelnolor.cfg").toFile();
        TrmtConfig.load(file);
        // The chat command is swallowed and answered on the next client tick.
        assertTrue(SettingsAccess.sentCommand("/trmt config"));
        SettingsAccess.tick(mc);
        assertInstanceOf(WornPathScreen.class, mc.gui.screen());
    }

    /**
     * Clears the screen and any held modifiers so nothing carries into the next test.
     */
    @AfterEach
    void close() {
        mc.gui.setScreen(null);
        mc.modifiersDown = 0;
    }

    /** A key, then a frame drawn, as the game draws one between inputs. */
    private void key(int key) {
        mc.gui.screen().keyPressed(new KeyEvent(key, 0, 0));
        // A save can close the screen, so a frame is drawn only while one is still open.
        if (mc.gui.screen() != null) seen();
    }

    /**
     * The Control modifier is held for this one key only.
     */
    private void ctrl(int key) {
        mc.modifiersDown = KeyEvent.CONTROL;
        key(key);
        mc.modifiersDown = 0;
    }

    private void type(String text) {
        for (char c : text.toCharArray()) mc.gui.screen().charTyped(new CharacterEvent(c));
        seen();
    }

    private void click(int x, int y) {
        // A left press and release at the same point, as one click.
        mc.gui.screen().mouseClicked(new MouseButtonEvent(x, y, 0), false);
        mc.gui.screen().mouseReleased(new MouseButtonEvent(x, y, 0));
    }

    private List<String> seen() {
        // Paints onto a 960 by 540 image and returns the texts drawn, which the tests search for
        // values and refusals.
        return mc.gui.screen().paintTo(new BufferedImage(960, 540, BufferedImage.TYPE_INT_ARGB), 0, 0);
    }

    private String saved() throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Search finds the setting; two tabs reach its number box past the slider. */
    private void focusNumber(String words) {
        ctrl(F);
        type(words);
        key(TAB);
        key(TAB);
    }

    @Test
    void aNumberSteppedWithKeysIsSaved() throws Exception {
        // Max level starts at 3, as the refusal test shows, so two Up steps save 5.
        focusNumber("max level");
        key(UP);
        key(UP);
        ctrl(S);

        assertNull(mc.gui.screen());
        assertTrue(saved().contains("I:maxLevel=5"));
    }

    @Test
    void aPressOnASliderSetsItsBoxAndRightStepsTheSlider() throws Exception {
        ctrl(F);
        type("cooldown");
        // Pressing the slider at x 300 puts 23 in its box; Right steps the slider to 24 and Up the
        // box to 25, which is saved.
        click(300, 82);
        assertTrue(seen().contains("23"), "the box shows the pressed value");
        key(RIGHT);
        key(UP);
        ctrl(S);

        assertTrue(saved().contains("I:tamperCooldownTicks=25"));
    }

    @Test
    void savingASettingThatRedrawsThePicturesPutsUpTheRestartPrompt() throws Exception {
        // One Up step takes the gradations to 49; saving it opens the restart prompt instead of
        // closing.
        focusNumber("gradations");
        key(UP);
        ctrl(S);

        assertInstanceOf(WornPathRestartScreen.class, mc.gui.screen());
        assertTrue(saved().contains("I:wearGradations=49"));
    }

    @Test
    void aTypedBadNumberShowsItsRefusalAndSavesNothing() throws Exception {
        // Backspace empties the 3 and 9 goes in, above the limit of 7; the refusal is drawn,
        // Ctrl+S keeps the screen open, and the file still holds 3.
        focusNumber("max level");
        key(BACKSPACE);
        type("9");

        assertTrue(seen().contains(I18n.get("pelnolor.config.own.refuse.above", "7")));
        ctrl(S);
        assertInstanceOf(WornPathScreen.class, mc.gui.screen());
        assertTrue(saved().contains("I:maxLevel=3"));
    }

    @Test
    void aHalfTypedWearEntryOutlivesAnotherFamilysSave() {
        // Built straight from empty edits, the rows keep typed text per family and row, so sand's
        // entries leave grass's 0.2 in place.
        RememberedRows rows = new RememberedRows(new Edits(Map.of(), Map.of()),
                0, 300, List.of(SurfaceFamily.GRASS, SurfaceFamily.SAND));
        rows.type("wear", SurfaceFamily.GRASS, 0, "0.2");
        rows.type("wear", SurfaceFamily.SAND, 0, "0.5");
        rows.type("wear", SurfaceFamily.SAND, 1, "3");

        assertEquals("0.2", rows.value("wear", SurfaceFamily.GRASS, 0));
        assertEquals("3", rows.value("wear", SurfaceFamily.SAND, 1));
    }

    @Test
    void shiftWithAnArrowSelectsInTheSearchBox() {
        ctrl(F);
        type("grass");
        // Two Shift+Left presses select the last two letters of grass, and the typed x replaces
        // them.
        mc.gui.screen().keyPressed(new KeyEvent(LEFT, 0, KeyEvent.SHIFT));
        mc.gui.screen().keyPressed(new KeyEvent(LEFT, 0, KeyEvent.SHIFT));
        type("x");

        assertTrue(seen().contains("grax"), "the two selected letters are typed over");
    }

    @Test
    void aNumberWithAnOverlongExponentIsRefusedNotThrown() throws Exception {
        focusNumber("healing rate");
        key(BACKSPACE);
        // The exponent is too large for a number, so the box shows the not-a-number refusal
        // instead of throwing.
        type("1e9999999999");

        assertTrue(seen().contains(I18n.get("pelnolor.config.own.refuse.notNumber")));
        key(UP);
        ctrl(S);
        // A refused box steps from the default, 1, by a tenth.
        assertTrue(saved().contains("D:healingRate=1.1"));
    }

    @Test
    void aPresetRungMovesTheFiguresItNames() throws Exception {
        ctrl(F);
        type("depth");
        key(TAB);
        key(TAB);
        // default, then shallow, then none
        key(LEFT);
        key(LEFT);

        // The model's figures are read before saving, to show the rung already changed them on
        // screen.
        SettingsModel model = model(mc.gui.screen());
        for (SurfaceFamily family : SurfaceFamily.staged()) {
            assertEquals("0", model.value(model.setting("families." + family.key() + ".maxSinkPixels")), family.key());
        }
        ctrl(S);
        assertTrue(saved().contains("S:depth=none"));
        // The rung is put in force when the saved file is read again, on the client's next frame.
        mc.runAllTasks();
        for (SurfaceFamily family : SurfaceFamily.staged()) {
            assertEquals(0, TrmtConfig.family(family).maxSinkPixels, family.key());
        }
        assertTrue(saved().contains("S:depthLastApplied=none"));
    }

    private static SettingsModel model(Screen screen) throws Exception {
        // Reads the screen's private model field by name through reflection.
        java.lang.reflect.Field field = WornPathScreen.class.getDeclaredField("model");
        field.setAccessible(true);
        return (SettingsModel) field.get(screen);
    }

    @Test
    void theListScreenAddsAndRemovesLines() throws Exception {
        ctrl(F);
        type("mobs");
        // the fourth result is the mobs list's "edit list" button
        click(350, 184);
        assertInstanceOf(WornPathListScreen.class, mc.gui.screen());

        // Two clipboard lines pasted with Ctrl+V become two rows.
        mc.keyboardHandler.setClipboard("minecraft:zombie:2\nminecraft:pig");
        ctrl(V);
        List<String> two = seen();
        assertTrue(two.contains("minecraft:zombie") && two.contains("minecraft:pig"), two.toString());
        // the first line's remove cross, at the right end of the row
        click(446, 74);
        assertFalse(seen().contains("minecraft:zombie"));

        // The first Ctrl+S only returns to the main screen; the second writes the file.
        ctrl(S);
        assertInstanceOf(WornPathScreen.class, mc.gui.screen());
        ctrl(S);
        String file = saved();
        assertTrue(file.contains("minecraft:pig") && !file.contains("minecraft:zombie"), file);
    }

    @Test
    void theClothScreenRefusesABadNumberAndSavesAGoodOne() throws Exception {
        // The tab button is found by its translated label and the max level box by its value 3,
        // then the same refusal and save are checked as on the own screen.
        Screen cloth = ConfigScreen.build(null);
        mc.gui.setScreen(cloth);
        // the reinforce tab, then its max level box
        net.minecraft.client.gui.components.Button reinforce = null;
        for (net.minecraft.client.gui.components.AbstractWidget widget : cloth.widgets()) {
            if (widget.getMessage().getString().equals(I18n.get("pelnolor.config.own.tab.reinforce"))) {
                reinforce = (net.minecraft.client.gui.components.Button) widget;
            }
        }
        reinforce.onPress();
        net.minecraft.client.gui.components.EditBox level = null;
        for (var child : cloth.children()) {
            if (child instanceof net.minecraft.client.gui.components.EditBox box && box.getValue().equals("3")) level = box;
        }
        cloth.setFocused(level);
        key(BACKSPACE);
        type("9");
        assertTrue(seen().contains(I18n.get("pelnolor.config.own.refuse.above", "7")));

        key(BACKSPACE);
        type("6");
        // The Cloth save button is found by its English label.
        for (net.minecraft.client.gui.components.AbstractWidget widget : cloth.widgets()) {
            if (widget.getMessage().getString().equals("Save & Quit")) {
                ((net.minecraft.client.gui.components.Button) widget).onPress();
            }
        }
        assertNull(mc.gui.screen());
        assertTrue(saved().contains("I:maxLevel=6"));
    }

    @Test
    void theToggleSwitchesToClothAndItsWayBackReturns() throws Exception {
        // the loader's after-init hook, as TrmtFabricClient hangs it on every screen
        host.Screens.afterInit(screen -> ConfigScreens.afterInit(screen, screen.widgets(), screen.widgets()::add));
        // the header's toggle sits just before the search box, where the focus starts
        mc.modifiersDown = KeyEvent.SHIFT;
        key(TAB);
        mc.modifiersDown = 0;
        // Enter on the toggle opens the Cloth screen and saves settingsScreen=other; the back icon
        // saves own again.
        key(ENTER);
        assertInstanceOf(me.shedaniel.clothconfig2.gui.ClothConfigScreen.class, mc.gui.screen());
        assertTrue(saved().contains("S:settingsScreen=other"));

        GuiIconButton back = null;
        for (net.minecraft.client.gui.components.AbstractWidget widget : mc.gui.screen().widgets()) {
            // The loop keeps the last icon button found on the Cloth screen.
            if (widget instanceof GuiIconButton icon) back = icon;
        }
        back.onPress();
        assertInstanceOf(WornPathScreen.class, mc.gui.screen());
        assertTrue(saved().contains("S:settingsScreen=own"));
    }

    @Test
    void theWearTableWritesTheStagesItsBarsAreMovedTo() throws Exception {
        Screen settings = mc.gui.screen();
        mc.gui.setScreen(new GuiWearTable(settings));
        seen();
        // grass leads the table; the right end of its bar is 15 stages
        click(439, 70);
        assertTrue(seen().contains("15"));
        // This click leaves the table for the settings screen it was opened from and writes the
        // stages.
        click(160, 250);

        assertEquals(settings, mc.gui.screen());
        assertTrue(saved().contains("I:stages=15"));
        mc.runAllTasks();
        assertEquals(15, TrmtConfig.family(SurfaceFamily.GRASS).stages, "applied on the next client tick");
    }
}

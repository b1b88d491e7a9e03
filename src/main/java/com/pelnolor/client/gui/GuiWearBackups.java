/*
 * Lists the world's backups, with an extra first row for the mirror when it holds, and lets the
 * player choose one, see what restoring it would change, restore it or undo the last restore.
 * Choosing a row resets the shared change field and asks the server thread for a count. The client
 * thread stores the answer, and each frame's line() turns it into text. Restore and undo close the
 * screen before queuing their work on the server thread. init rebuilds the list and buttons, and
 * tick keeps the buttons' active state current.
 */
package com.pelnolor.client.gui;

import com.pelnolor.client.settings.Canvas;
import com.pelnolor.client.settings.HoverText;
import com.pelnolor.erosion.WearBackupSet;
import com.pelnolor.server.WearBackups;
import com.pelnolor.util.MainThread;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * The backup list: choose a restore point, see what restoring it would change, then restore it or undo the last restore.
 */
public class GuiWearBackups extends Screen {
	/**
	 * Height in pixels of one list row. Drawing and click hit-testing both divide by it, so they
	 * stay in step.
	 */
	private static final int ROW = 24;

	private final Screen parent;

	private SettingsCanvas canvas;

	private List<WearBackupSet.Backup> backups;

	/** the row now chosen, or -1. */
	private int chosen = -1;

	/**
	 * Index of the first visible row. mouseScrolled moves it without bounds, and each render
	 * clamps it, so clicks use the value clamped in the last frame.
	 */
	private int scroll;

	/** what the chosen restore would change: a count, empty where it cannot be read, or null while still asking. */
	private volatile String change;

	private Button restore;

	private Button undo;

	/** open with the first row already chosen. */
	private boolean chooseFirst;

	public GuiWearBackups(Screen parent) {
		super(Component.literal("TRMT: Reimagined"));
		this.parent = parent;
	}

	/** a date and time in the default locale's format. */
	static String when(long millis) {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
	}

	private int listTop() {
		return 30;
	}

	private int listBottom() {
		return height - 64;
	}

	/**
	 * Half-width is capped at 160 and kept 8 pixels from the edges; for example, width 200 gives
	 * 100 - min(160, 92) = 8, so the list spans 8 to 192.
	 */
	private int listLeft() {
		return width / 2 - Math.min(160, width / 2 - 8);
	}

	private int listRight() {
		return width / 2 + Math.min(160, width / 2 - 8);
	}

	@Override
	protected void init() {
		canvas = new SettingsCanvas(minecraft, width, height);
		backups = new ArrayList<>();
		// The mirror row goes first, so it is index 0 and chooseFirst picks it when present.
		// Rendering recognises it by the name "latest".
		if (WearBackups.get().mirrorHolds()) backups.add(new WearBackupSet.Backup("latest", 0, "mirror", "", 0, 0, 0));

		backups.addAll(WearBackups.get().backups());
		// Three buttons with two 4-pixel gaps, centred; for example, width 320 gives each = 98 and
		// x = 160 - (294 + 8) / 2 = 9.
		int each = Math.min(100, (width - 24) / 3), x = width / 2 - (each * 3 + 8) / 2, y = height - 28;
		restore = addRenderableWidget(Button
				.builder(Component.literal(I18n.get("pelnolor.config.own.backups.restore")), pressed -> restore())
				.bounds(x, y, each, 20)
				.build());
		undo = addRenderableWidget(Button
				.builder(Component.literal(I18n.get("pelnolor.config.own.backups.undo")), pressed -> undoRestore())
				.bounds(x + each + 4, y, each, 20)
				.build());
		addRenderableWidget(Button
				.builder(Component.literal(I18n.get("gui.done")), pressed -> minecraft.gui.setScreen(parent))
				.bounds(x + 2 * (each + 4), y, each, 20)
				.build());
		enable();

		// init runs again whenever the screen is rebuilt and chosen keeps its value, so the first
		// row is only picked automatically while nothing is chosen yet.
		if (chooseFirst && chosen < 0 && !backups.isEmpty()) choose(0);
	}

	private void enable() {
		restore.active = chosen >= 0 && chosen < backups.size();
		undo.active = WearBackups.get().canUndo();
	}

	/**
	 * asks the server thread what restoring the row would change; the answer is kept on the client thread only if the row is
	 * still the chosen one.
	 */
	private void choose(int index) {
		chosen = index;
		// Clearing change makes line() show the asking text until the reply arrives.
		change = null;
		enable();

		// The reply is matched by this name rather than by index, so an answer for an earlier
		// choice is dropped even if the list was rebuilt in the meantime.
		String name = backups.get(index).name;
		MainThread.onServer(() -> {
			String said = WearBackups.get().wouldChange(name);
			MainThread.onClient(() -> {
				if (chosen >= 0 && chosen < backups.size() && backups.get(chosen).name.equals(name)) change = said;
			});
		});
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
		canvas.frame(graphics);
		canvas.background(0, 0, width, height);

		String title = I18n.get("pelnolor.config.own.backups.title");
		canvas.text(title, (width - canvas.width(title)) / 2, 12, 0xFFF0C460, true);

		int x0 = listLeft(), x1 = listRight(), top = listTop(), bottom = listBottom();
		canvas.panel(x0, top, x1, bottom);
		Canvas.frame(canvas, x0, top, x1, bottom, 0xFF664F2A);

		if (backups.isEmpty()) {
			String none = I18n.get("pelnolor.config.own.backups.none");
			canvas.text(none, (width - canvas.width(none)) / 2, top + 10, 0xFFDED5C1, true);
		}
		// At least one row is always shown; for example, height 240 gives bottom 176 and (176 - 30
		// - 4) / 24 = 5 rows.
		int shown = Math.max(1, (bottom - top - 4) / ROW);
		// With fewer backups than visible rows, size - shown is negative and scroll becomes 0.
		scroll = Math.max(0, Math.min(scroll, backups.size() - shown));

		for (int i = scroll; i < backups.size() && i < scroll + shown; i++) {
			WearBackupSet.Backup each = backups.get(i);
			int y = top + 2 + (i - scroll) * ROW;
			boolean under = mouseX >= x0 && mouseX < x1 && mouseY >= y && mouseY < y + ROW;
			// The chosen frame takes precedence, so the hover frame only appears on rows that are
			// not chosen.
			if (i == chosen) Canvas.frame(canvas, x0 + 2, y, x1 - 2, y + ROW - 1, 0xFFF0C460);
			else if (under) Canvas.frame(canvas, x0 + 2, y, x1 - 2, y + ROW - 1, 0xFF664F2A);

			if ("latest".equals(each.name)) {
				canvas.text(canvas.trim(I18n.get("pelnolor.config.own.backups.mirror"), x1 - x0 - 12),
						x0 + 6, y + 3, i == chosen ? 0xFFF0C460 : 0xFFFCF8F0, true);
				canvas.text(canvas.trim(I18n.get("pelnolor.config.own.backups.mirror.detail"), x1 - x0 - 12),
						x0 + 6, y + 13, 0xFFDED5C1, true);
			}
			else {
				canvas.text(canvas.trim(when(each.made) + "  " + I18n.get(reasonKey(each.reason)), x1 - x0 - 12),
						x0 + 6, y + 3, i == chosen ? 0xFFF0C460 : 0xFFFCF8F0, true);

				// One chunk and many chunks use separate keys; only the plural form also receives
				// the count.
				String detail = each.chunks == 1
						? I18n.get("pelnolor.config.own.backups.row.one", WearBackups.size(each.bytes))
						: I18n.get("pelnolor.config.own.backups.row.many", WearBackups.size(each.bytes),
								Integer.toString(each.chunks));
				canvas.text(canvas.trim(detail, x1 - x0 - 12), x0 + 6, y + 13, 0xFFDED5C1, true);
			}
		}

		String line = line();
		if (line != null) {
			// Wrapped to the list's width and drawn centred below it, 10 pixels per line.
			List<String> wrapped = HoverText.wrap(canvas, Collections.singletonList(line), x1 - x0);
			int y = bottom + 6;
			for (String one : wrapped) {
				canvas.text(one, (width - canvas.width(one)) / 2, y, 0xFFDED5C1, true);
				y += 10;
			}
		}

		super.extractRenderState(graphics, mouseX, mouseY, partial);
	}

	/** the line under the list: a prompt to choose, or what the chosen restore would change. */
	private String line() {
		if (backups.isEmpty()) return null;

		if (chosen < 0) return I18n.get("pelnolor.config.own.backups.choose");

		String said = change;
		if (said == null) return I18n.get("pelnolor.config.own.backups.changes.asking");

		if (said.isEmpty()) return I18n.get("pelnolor.config.own.backups.changes.unread");

		// change holds a count as text: "0" and "1" get their own wording, and any other non-empty
		// value is passed into the plural text.
		if ("0".equals(said)) return I18n.get("pelnolor.config.own.backups.changes.none");

		if ("1".equals(said)) return I18n.get("pelnolor.config.own.backups.changes.one");

		return I18n.get("pelnolor.config.own.backups.changes.many", said);
	}

	static String reasonKey(String reason) {
		if ("update".equals(reason)) return "pelnolor.config.own.backups.reason.update";

		if ("command".equals(reason)) return "pelnolor.config.own.backups.reason.command";

		if ("restore".equals(reason)) return "pelnolor.config.own.backups.reason.restore";

		// Any other reason, including null, falls back to the scheduled wording.
		return "pelnolor.config.own.backups.reason.scheduled";
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
		// Widgets get the click first, so pressing a button never also chooses a row behind it.
		if (super.mouseClicked(event, doubled)) return true;

		double mouseX = event.x(), mouseY = event.y();
		int button = event.button();
		if (button != 0 || mouseX < listLeft() || mouseX >= listRight()) return false;

		if (mouseY < listTop() + 2 || mouseY >= listBottom()) return false;

		// For example, scroll 3 and mouseY 80 give (80 - 30 - 2) / 24 = 2, so the index is 5. The
		// next check rejects the part-row gap below the last fully shown row.
		int index = scroll + (((int) mouseY) - listTop() - 2) / ROW;
		if (index < 0 || index >= backups.size() || index >= scroll + Math.max(1, (listBottom() - listTop() - 4) / ROW)) return false;

		choose(index);
		return true;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
		// No bounds here; the next render clamps scroll into range.
		if (vertical > 0) scroll--;
		else if (vertical < 0) scroll++;
		return true;
	}

	private void restore() {
		if (chosen < 0 || chosen >= backups.size()) return;

		String name = backups.get(chosen).name;
		// The screen closes before the restore is queued; the name was read first, while chosen
		// was still valid.
		minecraft.gui.setScreen(null);
		MainThread.onServer(() -> WearBackups.get().restore(name, null));
	}

	private void undoRestore() {
		minecraft.gui.setScreen(null);
		MainThread.onServer(() -> WearBackups.get().undo(null));
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		int key = event.key();
		if (key == 41) {
			minecraft.gui.setScreen(parent);
			return true;
		}
		return super.keyPressed(event);
	}

	public void pressUndo() {
		// Acts only when the undo button is active, the same condition a real click on it
		// requires.
		if (undo != null && undo.active) undoRestore();
	}

	public boolean undoOffered() {
		return undo != null && undo.active;
	}

	public String lineShown() {
		return line();
	}

	@Override
	public boolean isPauseScreen() {
		return true;
	}

	@Override
	public void tick() {
		// restore is null before init runs. Once it is set, the buttons are rechecked every tick
		// because canUndo can change while the screen is open.
		if (restore != null) enable();
	}

	/** the list opened with the first row already chosen. */
	public static GuiWearBackups chosenFirst(Screen parent) {
		GuiWearBackups screen = new GuiWearBackups(parent);
		screen.chooseFirst = true;
		return screen;
	}
}

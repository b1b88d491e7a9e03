package com.pelnolor.client.gui;

import com.pelnolor.server.WearBackups;
import com.pelnolor.util.MainThread;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.resources.language.I18n;

/**
 * A question offered for the single-player world and shown once the player has settled in it with no other screen open,
 * answered with restore, ignore or never.
 */
public class GuiWearRestore extends SettingsQuestion {
	/** the offered chunk count in a one-element array: null when nothing is offered, cleared once answered. */
	private static volatile int[] offeredChunks;

	private static volatile long offeredBackup;

	private static volatile boolean offeredNewer;

	private static volatile boolean offeredMirror;

	private static volatile boolean offeredData;

	/** ticks spent in the world with no screen open since the offer. see {@link #tick}. */
	private static int settled;

	/** ticks the player must be in the world with no screen open before the question is shown. */
	static final int SETTLE_TICKS = 40;

	/** records the question to ask on a later client tick. */
	public static void offer(int chunks, long newestBackupMillis, boolean newerWorld, boolean mirrorHolds, boolean dataPutBack) {
		offeredBackup = newestBackupMillis;
		offeredNewer = newerWorld;
		offeredMirror = mirrorHolds;
		offeredData = dataPutBack;
		// set last: tick reads this first, so the other offered values are in place before the
		// offer is seen.
		offeredChunks = new int[]{chunks};
	}

	/**
	 * shows the offered question once the player has been in the world for {@link #SETTLE_TICKS} ticks in a row with no screen
	 * open; any screen in between starts the count again.
	 */
	public static void tick(Minecraft mc) {
		int[] chunks = offeredChunks;
		if (chunks == null) return;

		if (!mc.hasSingleplayerServer()) {
			// no local server: the offer is dropped.
			offeredChunks = null;
			settled = 0;
			return;
		}

		// any screen in between starts the count again.
		if (mc.level == null || mc.player == null || mc.gui.screen() != null) {
			settled = 0;
			return;
		}

		// shown on the 40th quiet tick in a row, two seconds at the usual 20 ticks per second.
		if (++settled < SETTLE_TICKS) return;
		// the offer stays set while shown, so if the question closes unanswered it comes back
		// after another settled spell.
		settled = 0;

		mc.gui.setScreen(new GuiWearRestore(chunks[0], offeredBackup, offeredNewer, offeredMirror, offeredData));
	}

	GuiWearRestore(int chunks, long newestBackupMillis, boolean newerWorld, boolean mirrorHolds, boolean dataPutBack) {
		// the headline is both the title and the first line.
		super(lines(chunks, newestBackupMillis, newerWorld, mirrorHolds, dataPutBack), headline(chunks), answers());
	}

	private static List<String> lines(int chunks, long newestBackupMillis, boolean newerWorld, boolean mirrorHolds, boolean dataPutBack) {
		List<String> out = new ArrayList<>();
		out.add(headline(chunks).get(0));

		// with no chunks the headline already speaks of the data alone.
		if (dataPutBack && chunks > 0) out.add(I18n.get("pelnolor.config.own.backups.ask.data"));

		if (mirrorHolds) out.add(I18n.get("pelnolor.config.own.backups.ask.mirror"));

		// a negative time means there is no backup.
		out.add(newestBackupMillis < 0
				? I18n.get("pelnolor.config.own.backups.ask.none")
				: I18n.get("pelnolor.config.own.backups.ask.newest", GuiWearBackups.when(newestBackupMillis)));

		if (newerWorld) out.add(I18n.get("pelnolor.config.own.backups.ask.newer"));

		return out;
	}

	/** the headline, also the first of the lines. */
	private static List<String> headline(int chunks) {
		List<String> out = new ArrayList<>();
		out.add(chunks == 0 ? I18n.get("pelnolor.config.own.backups.ask.dataOnly")
				: chunks == 1 ? I18n.get("pelnolor.config.own.backups.ask.one")
				: I18n.get("pelnolor.config.own.backups.ask.many", Integer.toString(chunks)));
		return out;
	}

	private static List<SettingsQuestion.Answer> answers() {
		List<SettingsQuestion.Answer> out = new ArrayList<>();
		out.add(new SettingsQuestion.Answer("pelnolor.config.own.backups.restore", () -> answer("restore")));
		out.add(new SettingsQuestion.Answer("pelnolor.config.own.backups.ignore", () -> answer("ignore")));
		out.add(new SettingsQuestion.Answer("pelnolor.config.own.backups.never", () -> answer("never")));
		return out;
	}

	private static void answer(String choice) {
		// cleared before the screen closes so tick cannot show the question again.
		offeredChunks = null;
		Minecraft.getInstance().gui.setScreen(null);

		MainThread.onServer(() -> WearBackups.get().answer(choice));
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		int key = event.key();
		if (key == 41) {
			// key 41 counts as ignore, so the offer is still cleared and the server told.
			answer("ignore");
			return true;
		}
		return super.keyPressed(event);
	}

	/**
	 * spreads the answer buttons evenly across the screen, each between 120 and 180 wide.
	 */
	@Override
	protected void init() {
		super.init();

		List<AbstractWidget> shown = new ArrayList<>();
		for (GuiEventListener each : children()) {
			// only widgets are laid out; other listeners keep their place.
			if (each instanceof AbstractWidget) shown.add((AbstractWidget) each);
		}

		int count = shown.size();
		// at width 400 with three buttons, (400 - 16 - 8) / 3 = 125 each, a row of 383 starting at
		// x 8; max(1, count) keeps an empty list from dividing by zero.
		int each = Math.max(120, Math.min(180, (width - 16 - 4 * (count - 1)) / Math.max(1, count)));
		int row = each * count + 4 * (count - 1);
		int x = (width - row) / 2;

		for (int i = 0; i < count; i++) {
			AbstractWidget button = shown.get(i);
			button.setWidth(each);
			button.setX(x + i * (each + 4));
		}
	}

	/** answers as if the button for the choice were pressed. */
	public void press(String choice) {
		answer(choice);
	}
}

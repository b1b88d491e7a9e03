/*
 * Shows every staged surface family as a scrollable row with its picture, translated name and a
 * slider for its stage count between 1 and 15. The first init builds the rows, and every init lays
 * the panel out again, makes one slider per row, clamps the scroll position and calls place so
 * only the rows in the window show their sliders. Scrolling moves top and places the sliders
 * again, while extractBackground draws the pictures and names of the same window of rows under a
 * scissor. Done writes only the rows whose value differs from the file and saves once; cancel goes
 * back without writing.
 */
package com.pelnolor.client.gui;

import com.pelnolor.config.ConfigFile;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.surface.SurfaceFamily;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * The wear table: one row a staged family, its picture, its name and a worn bar for how many stages it wears
 * through. Done writes the changed rows to the config file; cancel forgets them.
 */
public class GuiWearTable extends Screen {
	/** the setting each row edits, and its range as the config declares it. */
	private static final String STAGES = "stages";
	private static final int MIN = 1, MAX = 15;

	private final Screen parent;

	/** the rows, kept over a resize with what was moved on them. */
	private List<Row> rows;

	private WearTableLayout layout;

	private int top;

	public GuiWearTable(Screen parent) {
		super(Component.translatable("pelnolor.weartable.button"));
		this.parent = parent;
	}

	/**
	 * One family's row; stages follows its slider, and slider is replaced on every init.
	 */
	private static final class Row {
		final SurfaceFamily family;
		final String name;
		final ItemStack picture;
		int stages;
		WearSlider slider;

		Row(SurfaceFamily family, int stages) {
			this.family = family;
			this.name = I18n.get("pelnolor.config.own.family." + family.key());
			Object shown = WearIcons.familyPicture(family);
			// The picture may be a block, turned into its item, or an item; anything else leaves
			// picture null, which drawIcon skips.
			Item item = shown instanceof Block ? ((Block) shown).asItem() : shown instanceof Item ? (Item) shown : null;
			this.picture = item == null ? null : new ItemStack(item);
			this.stages = stages;
		}
	}

	/**
	 * Null when no config is loaded or the family has no category; save then passes over that row.
	 */
	private static ConfigFile.Setting setting(SurfaceFamily family) {
		ConfigFile config = TrmtConfig.raw();
		String category = "families." + family.key();
		return config == null || !config.hasCategory(category) ? null : config.getCategory(category).get(STAGES);
	}

	/**
	 * The count of whole rows the body holds, so a body four and a half rows tall shows four; the
	 * floor of 0 keeps a squeezed body from giving a negative count.
	 */
	private int shown() {
		return Math.max(0, (layout.bodyBottom - layout.bodyTop) / WearTableLayout.ROW_H);
	}

	@Override
	protected void init() {
		// A resize calls init again; the rows are kept so moved values survive, while all widgets
		// are made anew.
		if (rows == null) {
			rows = new ArrayList<>();
			for (SurfaceFamily family : SurfaceFamily.staged()) rows.add(new Row(family, TrmtConfig.family(family).stages));
			rows.sort(Comparator.comparing(row -> row.name));
			// grass, the ground paths wear into, heads the table.
			RowOrder.leadWith(rows, row -> row.family == SurfaceFamily.GRASS);
		}
		layout = WearTableLayout.of(width, height,
				Collections.singletonList(I18n.get("pelnolor.config.own.header.weartable.tip")), font::width);
		int slider = layout.panelWidth / 2 - 12;
		for (Row row : rows) {
			// Each slider starts from the row's value and writes every move back into it, which is
			// what save reads.
			row.slider = addRenderableWidget(new WearSlider(slider, 20, MIN, MAX, row.stages, moved -> row.stages = moved));
		}
		// A resize can change how many rows fit, so top is brought back into range before placing.
		top = LookWindow.clamp(top, rows.size(), shown());
		place();

		// Each button is half the panel less 2, at most 150 wide; Done sits left of the centre and
		// Cancel right of it, 4 pixels apart.
		int each = Math.min(150, layout.panelWidth / 2 - 2);
		addRenderableWidget(Button.builder(Component.literal(I18n.get("gui.done")), pressed -> save())
				.bounds(width / 2 - each - 2, layout.buttonTop, each, WearTableLayout.BUTTON_H)
				.build());
		addRenderableWidget(Button.builder(Component.literal(I18n.get("gui.cancel")), pressed -> onClose())
				.bounds(width / 2 + 2, layout.buttonTop, each, WearTableLayout.BUTTON_H)
				.build());
	}

	/** puts the sliders of the rows in the window in their places, and hides the rest. */
	private void place() {
		int right = layout.panelLeft + layout.panelWidth - 6;
		for (int i = 0; i < rows.size(); i++) {
			WearSlider slider = rows.get(i).slider;
			// Sliders outside the window are also made inactive so hidden ones take no clicks.
			boolean in = i >= top && i < top + shown();
			slider.visible = in;
			slider.active = in;
			slider.setPosition(right - slider.getWidth(), layout.bodyTop + (i - top) * WearTableLayout.ROW_H + 3);
		}
	}

	/** writes the rows that changed and applies the file, then goes back. */
	private void save() {
		boolean changed = false;
		for (Row row : rows) {
			ConfigFile.Setting s = setting(row.family);
			// The row's number is compared as text with the stored value, so a row left at 4
			// against "4" is not written.
			if (s == null || String.valueOf(row.stages).equals(s.getString())) continue;
			s.set(row.stages);
			changed = true;
		}
		// The file is saved and the save reported only when some row changed.
		if (changed) {
			TrmtConfig.save();
			ConfigWords.saved();
		}
		onClose();
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(parent);
	}

	@Override
	public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
		int moved = LookWindow.wheel(top, (int) Math.signum(vertical), rows.size(), shown());
		// When the wheel cannot move the window, at either end or with nothing to scroll, the base
		// screen gets the event.
		if (moved == top) return super.mouseScrolled(x, y, horizontal, vertical);
		top = moved;
		place();
		return true;
	}

	/** the lawn, the panel, the rows' pictures and names, and the legend; the widgets draw over it. */
	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
		WornPathArt.lawn(graphics, width, height);
		int left = layout.panelLeft, right = left + layout.panelWidth;
		graphics.fill(left, layout.panelTop, right, layout.panelBottom, 0xC0000000);
		graphics.outline(left, layout.panelTop, layout.panelWidth, layout.panelBottom - layout.panelTop, 0xFF5A4A32);
		String title = getTitle().getString();
		graphics.text(font, title, width / 2 - font.width(title) / 2, layout.panelTop + 8, 0xFFF0C460, true);

		graphics.enableScissor(left, layout.bodyTop, right, layout.bodyBottom);
		for (int i = top; i < rows.size() && i < top + shown(); i++) {
			Row row = rows.get(i);
			int y = layout.bodyTop + (i - top) * WearTableLayout.ROW_H;
			// Every odd row is shaded, striping the table.
			if ((i & 1) == 1) graphics.fill(left + 1, y, right - 1, y + WearTableLayout.ROW_H, 0x20FFFFFF);
			WearIcons.drawIcon(graphics, "weartable." + row.family.key(), row.picture, left + 6, y + 5);
			graphics.text(font, row.name, left + 28, y + 9, 0xFFFFFFFF, true);
		}
		graphics.disableScissor();
		// The thumb appears only when there are more rows than fit; thumb gives its top and its
		// height.
		if (LookWindow.scrolls(rows.size(), shown())) {
			int[] thumb = LookWindow.thumb(layout.bodyTop, layout.bodyBottom - layout.bodyTop, top, rows.size(), shown());
			graphics.fill(right - 4, thumb[0], right - 2, thumb[0] + thumb[1], 0xFFA0A0A0);
		}

		graphics.fill(left + 6, layout.ruleY, right - 6, layout.ruleY + 1, 0xFF5A4A32);
		for (int i = 0; i < layout.lines.size(); i++) {
			graphics.text(font, layout.lines.get(i), layout.legendLeft, layout.lineY(i), 0xFFDED5C1, false);
		}
	}
}

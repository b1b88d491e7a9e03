package com.pelnolor.util;

/**
 * A memory of the kinds a fetch has already been refused for, so that the same
 * refusal is not worked out again within the same scan.
 *
 * <p>A kind with nothing to be had stays refused for its scan; a kind refused for
 * lack of room stays refused only while the stock is the same.
 */
public final class RefusedFetches {

	/** How many kinds are remembered at most; further ones are not recorded. */
	public static final int MOST_KINDS = 64;

	private final long[] kinds = new long[MOST_KINDS];
	private final int[] scans = new int[MOST_KINDS];
	private final int[] stocks = new int[MOST_KINDS];
	private final boolean[] roomless = new boolean[MOST_KINDS];
	private int size;

	/** One key for a stack's kind: a block or item id and a meta. */
	public static long kindOf(int blockId, int meta) {
		// meta is masked to 32 bits so a negative meta leaves the id bits alone: kindOf(1, -1) is
		// 0x1_FFFF_FFFF.
		return (long) blockId << 32 | meta & 0xFFFF_FFFFL;
	}

	/**
	 * True when the kind was refused on this same scan: a refusal for nothing to be
	 * had holds for the whole scan, one for no room only at the same stock.
	 */
	public boolean stillRefused(long kind, int scan, int stock) {
		if (scan <= 0) {
			// Scans of 0 or less are never remembered.
			return false;
		}
		int at = indexOf(kind);
		// An entry from an older scan answers false but keeps its slot until record reuses it for
		// the same kind or forget clears it.
		return at >= 0 && scans[at] == scan && (!roomless[at] || stocks[at] == stock);
	}

	/** Records that nothing of this kind was to be had on this scan. */
	public void nothingToBeHad(long kind, int scan) {
		record(kind, scan, 0, false);
	}

	/** Records that there was no room for this kind on this scan, at this stock. */
	public void noRoomFor(long kind, int scan, int stock) {
		record(kind, scan, stock, true);
	}

	/** Forgets every refusal. */
	public void forget() {
		size = 0;
	}

	public int size() {
		return size;
	}

	private void record(long kind, int scan, int stock, boolean noRoom) {
		if (scan <= 0) {
			return;
		}
		int at = indexOf(kind);
		if (at < 0) {
			// Entries from old scans still take slots, so once 64 kinds are held no new kind is
			// recorded until forget.
			if (size >= MOST_KINDS) {
				// Full: the kind is simply not remembered.
				return;
			}
			at = size++;
		}
		kinds[at] = kind;
		scans[at] = scan;
		stocks[at] = stock;
		roomless[at] = noRoom;
	}

	private int indexOf(long kind) {
		for (int i = 0; i < size; i++) {
			if (kinds[i] == kind) {
				return i;
			}
		}
		return -1;
	}
}

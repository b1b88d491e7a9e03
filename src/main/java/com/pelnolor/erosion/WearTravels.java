package com.pelnolor.erosion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Carries the wear record with a block when a piston moves it — the same record, not a copy.
 *
 * <p>Every position involved is read before any is written, and the movement is then applied as one change,
 * so a movement that overwrites its own source still carries the records that stood there.
 */
public final class WearTravels {
	private WearTravels() {}

	/**
	 * Where the wear records live, by position; a position without a record answers null.
	 */
	public interface Squares<P> {
		ErosionEntry get(P position);

		void set(P position, ErosionEntry entry);
	}

	/**
	 * The record at one position before and after a movement.
	 */
	public static final class Change<P> {
		public final P at;
		public final ErosionEntry before;
		public final ErosionEntry after;

		Change(P at, ErosionEntry before, ErosionEntry after) {
			this.at = at;
			this.before = before;
			this.after = after;
		}

		@Override
		public String toString() {
			return at + ": " + (before == null ? "none" : "record") + " to " + (after == null ? "none" : "record");
		}
	}

	/**
	 * Moves the records with the blocks and reports what changed.
	 *
	 * @param from    where each block was standing, in the order the piston reported it
	 * @param to      where each block landed, in the same order
	 * @param emptied positions whose record is cleared unless a moved block lands there
	 * @return the positions whose record changed
	 */
	public static <P> List<Change<P>> carry(Squares<P> squares, List<P> from, List<P> to, List<P> emptied) {
		// Mismatched lists are rejected before any position is read or written.
		if (from.size() != to.size()) {
			throw new IllegalArgumentException(
					from.size() + " blocks moved and " + to.size() + " landings named");
		}

		Map<P, ErosionEntry> before = new LinkedHashMap<>();

		// Every read finishes before the first set below, so a chain such as A to B and B to C
		// carries A's record to B and B's earlier record to C, leaving A empty. The reading order
		// also fixes the order of the changes: emptied, then sources, then landings.
		CatchUp(squares, before, emptied);
		CatchUp(squares, before, from);
		CatchUp(squares, before, to);

		Map<P, ErosionEntry> after = new LinkedHashMap<>();

		// Each position read starts out empty, so a source that nothing lands on loses its record.
		for (P at : before.keySet()) {
			after.put(at, null);
		}
		// Where two blocks name the same landing, the later one in the list wins.
		for (int i = 0; i < to.size(); i++) {
			after.put(to.get(i), before.get(from.get(i)));
		}

		List<Change<P>> changes = new ArrayList<>();

		for (Map.Entry<P, ErosionEntry> each : after.entrySet()) {
			ErosionEntry was = before.get(each.getKey());
			ErosionEntry now = each.getValue();

			// Records are compared by identity, so an unchanged position is never written.
			if (was == now) {
				continue;
			}
			squares.set(each.getKey(), now);
			changes.add(new Change<>(each.getKey(), was, now));
		}
		return changes;
	}

	/**
	 * Records what stood at each position before anything changes, keeping the first reading of a position.
	 */
	private static <P> void CatchUp(Squares<P> squares, Map<P, ErosionEntry> into, List<P> at) {
		for (P each : at) {
			if (!into.containsKey(each)) {
				into.put(each, squares.get(each));
			}
		}
	}
}

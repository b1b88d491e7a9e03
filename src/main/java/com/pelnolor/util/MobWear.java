package com.pelnolor.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * How much wear each mob costs, by group switches, group multipliers and a
 * hand-written list of mobs, plus per-chunk caps on how many of each kind count.
 */
public final class MobWear {

	/** Default multiplier for a hostile mob. */
	public static final float HOSTILE_DEFAULT = 0.25f;
	/** Default multiplier for a passive mob. */
	public static final float PASSIVE_DEFAULT = 0.25f;
	/** Default multiplier for a villager. */
	public static final float VILLAGER_DEFAULT = 1.0f;

	/** Default cap per kind and chunk. */
	public static final int CAP_DEFAULT = 8;

	/** Kinds counted by {@link Caps#admit}. */
	public static final int PLAYERS = 0;
	public static final int HOSTILE = 1;
	public static final int PASSIVE = 2;
	public static final int VILLAGERS = 3;
	public static final int CUSTOM = 4;
	/** How many kinds {@link Caps#admit} counts, so a caller sizes its array off one number. */
	static final int KINDS = 5;
	public static final int UNKNOWN_SAID = 20;

	/** The group a mob belongs to. */
	public enum Group {
		HOSTILE, PASSIVE, VILLAGER
	}

	private MobWear() {
	}

	/**
	 * Every number this file cannot decide for itself: which groups cost at all,
	 * whether the hand-written list is used, and what each group costs.
	 */
	public static final class Switches {
		public final boolean hostile, passive, custom, villagers;
		public final float hostileMultiplier, passiveMultiplier, villagerMultiplier;

		public Switches(boolean hostile, boolean passive, boolean villagers, boolean custom,
						float hostileMultiplier, float passiveMultiplier, float villagerMultiplier) {
			this.hostile = hostile;
			this.passive = passive;
			this.villagers = villagers;
			this.custom = custom;
			this.hostileMultiplier = hostileMultiplier;
			this.passiveMultiplier = passiveMultiplier;
			this.villagerMultiplier = villagerMultiplier;
		}

		/** Everything switched on, at the default multipliers. */
		public static Switches fresh() {
			return new Switches(true, true, true, true,
				HOSTILE_DEFAULT, PASSIVE_DEFAULT, VILLAGER_DEFAULT);
		}
	}

	/**
	 * What a mob costs.
	 *
	 * <p>A listed mob at zero or below costs nothing; a listed mob with the custom
	 * switch on costs its listed weight. Otherwise the group decides, and when the
	 * group costs nothing the {@code *} entry prices mobs the list never named.
	 */
	public static float multiplier(Group group, String id, Switches switches, Map<String, Float> custom) {
		Float named = named(custom, id);
		if (named != null) {
			if (named <= 0f) {
				// Listed on purpose, and priced at nothing: the list can only ever spare.
				return 0f;
			}
			// With the custom switch off, a positive listed weight is ignored and the group
			// decides.
			if (switches.custom) {
				return named;
			}
		}
		float byGroup = groupMultiplier(group, switches);
		if (byGroup > 0f) {
			return byGroup;
		}
		// A catch-all prices what the list never named and the groups never priced.
		if (switches.custom && named == null && custom != null) {
			// Reached only when the group came to zero; with hostile switched off, for example, a
			// hostile mob costs the * weight.
			Float every = custom.get(EVERY_MOB);
			if (every != null) {
				return every;
			}
		}
		return 0f;
	}

	/**
	 * Which counting bucket a mob falls into, so {@link Caps} can cap each one on
	 * its own. A mob listed with a positive weight while the custom switch is on
	 * counts as custom; any other mob counts by its group.
	 */
	public static int kindOf(Group group, String id, Switches switches, Map<String, Float> custom) {
		Float named = named(custom, id);
		if (switches.custom && named != null && named > 0f) {
			return CUSTOM;
		}
		if (group == Group.HOSTILE) {
			return HOSTILE;
		}
		if (group == Group.VILLAGER) {
			return VILLAGERS;
		}
		if (group == Group.PASSIVE) {
			return PASSIVE;
		}
		// A null group is counted as custom.
		return CUSTOM;
	}

	/** What a whole group costs, on switches and nothing else. */
	private static float groupMultiplier(Group group, Switches switches) {
		if (group == Group.HOSTILE) {
			return switches.hostile ? switches.hostileMultiplier : 0f;
		}
		if (group == Group.PASSIVE) {
			return switches.passive ? switches.passiveMultiplier : 0f;
		}
		if (group == Group.VILLAGER) {
			return switches.villagers ? switches.villagerMultiplier : 0f;
		}
		return 0f;
	}

	private static Float named(Map<String, Float> custom, String id) {
		if (custom == null || id == null) {
			return null;
		}
		// Lookups are trimmed and lower-cased, so the map must hold its keys in that form to be
		// found.
		String key = id.trim().toLowerCase(Locale.ROOT);
		if (key.isEmpty() || EVERY_MOB.equals(key)) {
			// Asking after the catch-all is never the same as naming it.
			return null;
		}
		return custom.get(key);
	}

	/** The list entry that stands for every mob the list does not name. */
	private static final String EVERY_MOB = "*";

	/** The message telling the player where their old settings were set aside. */
	public static String keptIn(String asideName) {
		return "Your mob list (multipliers.mobs) and every other setting you had are kept in " + asideName
			+ ": copy back the lines you want.";
	}

	/** The switches and mob list an old list turns into. */
	public static final class Upgraded {
		public final Switches switches;
		public final String[] list;

		Upgraded(Switches switches, String[] list) {
			this.switches = switches;
			this.list = list;
		}
	}

	/**
	 * Turns an old mob list into switches and a new list.
	 *
	 * <p>A villager entry becomes the villager multiplier and a {@code *} entry
	 * switches the hostile and passive groups on at its weight; every other parsed
	 * entry is kept as written. When villagers cost, other villager ids whose old
	 * weight differs from the villager multiplier are added to the list.
	 */
	public static Upgraded upgrade(String[] old, Collection<String> villagerNames, Collection<String> otherVillagers) {
		String[] lines = old == null ? new String[0] : old;
		Map<String, Float> before = MobEntries.table(lines);
		Set<String> villagerKeys = keys(villagerNames);
		Float villagerWeight = null;
		Float every = null;
		List<String> kept = new ArrayList<>(lines.length);
		for (String line : lines) {
			MobEntries.Entry item = MobEntries.parse(line);
			if (item == null) {
				continue;
			}
			String key = item.name.toLowerCase(Locale.ROOT);
			// A flagged entry still sets the villager multiplier when it names a villager; other
			// flagged entries are kept as written.
			if (item.badWeight) {
				if (villagerKeys.contains(key)) {
					villagerWeight = item.weight;
				} else {
					kept.add(line);
				}
			} else if (!(item.weight < 0f) && !Float.isNaN(item.weight)) {
				// When * or a villager id appears more than once, the last readable one wins.
				if (EVERY_MOB.equals(key)) {
					every = item.weight;
				} else if (villagerKeys.contains(key)) {
					villagerWeight = item.weight;
				} else {
					kept.add(line);
				}
			} else {
				kept.add(line);
			}
		}
		boolean groups = every != null;
		float all = groups ? every.floatValue() : 0f;
		boolean villagers = groups || villagerWeight != null;
		// Villager weight comes from a villager entry, else from *, else the default. A list
		// holding only * at 0.5 turns all three groups on at 0.5. With neither entry, hostile,
		// passive and villagers are all off.
		float villagerMultiplier = villagerWeight != null ? villagerWeight.floatValue() : groups ? all : VILLAGER_DEFAULT;
		Switches switches = new Switches(groups, groups, villagers, true,
			groups ? all : HOSTILE_DEFAULT, groups ? all : PASSIVE_DEFAULT, villagerMultiplier);
		if (villagers && otherVillagers != null) {
			for (String other : otherVillagers) {
				// Ids already on the old list were handled in the loop and are not added a second
				// time.
				if (other == null || other.trim().isEmpty()
					|| before.containsKey(other.trim().toLowerCase(Locale.ROOT))) {
					continue;
				}
				float was = MobEntries.lookup(before, other.trim());
				// Exact float comparison: an id whose old weight equals the new villager
				// multiplier gets no line of its own.
				if (was != villagerMultiplier) {
					kept.add(other.trim() + ":" + plain(was));
				}
			}
		}
		return new Upgraded(switches, kept.toArray(new String[kept.size()]));
	}

	/** A weight as written back to the list, without a trailing {@code .0}. */
	static String plain(float weight) {
		String written = Float.toString(weight);
		// 2.0 becomes 2 and 0.25 stays; 1.0E10 keeps its form since it does not end in .0.
		return written.endsWith(".0") ? written.substring(0, written.length() - 2) : written;
	}

	/** The trimmed, lower-case ids of a collection, skipping blanks. */
	private static Set<String> keys(Collection<String> mobs) {
		if (mobs == null) {
			return Collections.emptySet();
		}
		Set<String> known = new LinkedHashSet<>();
		for (String id : mobs) {
			if (id == null || id.trim().isEmpty()) {
				continue;
			}
			known.add(id.trim().toLowerCase(Locale.ROOT));
		}
		return known;
	}

	/**
	 * The names on the list that no registered mob carries, each once, in list
	 * order. The {@code *} catch-all is never among them.
	 */
	public static List<String> unknown(String[] list, Collection<String> mobs) {
		if (list == null) {
			return Collections.emptyList();
		}
		Set<String> known = keys(mobs);
		Set<String> said = new LinkedHashSet<>();
		List<String> unheard = new ArrayList<>();
		for (String raw : list) {
			MobEntries.Entry item = MobEntries.parse(raw);
			if (item == null) {
				continue;
			}
			String id = item.name;
			String key = id.toLowerCase(Locale.ROOT);
			if (EVERY_MOB.equals(key) || known.contains(key)) {
				continue;
			}
			// Duplicates are matched ignoring case, and the first spelling is the one reported.
			if (said.add(key)) {
				unheard.add(item.name);
			}
		}
		return unheard;
	}

	/**
	 * How many mobs of each kind may count per chunk within one round. Counts are
	 * dropped whenever a new round begins.
	 */
	public static final class Caps {

		private long tick = Long.MIN_VALUE;
		// Counts per kind, keyed by chunk, for the current round only.
		private final Map<Long, int[]> counts = new HashMap<>();

		/** True when this mob may count, and counted against the cap when it is; a cap of 0 or less never refuses. */
		public boolean admit(long tick, long chunk, int kind, int cap) {
			// Checked before the round test, so an uncapped call neither counts nor drops the
			// current round's counts.
			if (cap <= 0) {
				return true;
			}
			// Any different tick, earlier ones included, starts a new round. Starting at
			// Long.MIN_VALUE makes the first call begin one.
			if (tick != this.tick) {
				this.counts.clear();
				this.tick = tick;
			}
			int[] spent = this.counts.get(chunk);
			if (spent == null) {
				spent = new int[KINDS];
				this.counts.put(chunk, spent);
			}
			// kind must lie in 0 to KINDS - 1; anything else throws.
			if (spent[kind] >= cap) {
				return false;
			}
			spent[kind]++;
			return true;
		}

		/** One chunk as one key: 22 bits an axis, the world in the bits above them. */
		public static long chunk(int dimension, int x, int z) {
			// x and z keep their low 22 bits, so x = -1 gives 0x3fffff and chunks 4194304 apart
			// share a key. The dimension fills the bits from 44 up.
			return (long) dimension << 44 ^ (long) (x & 0x3fffff) << 22 ^ (z & 0x3fffff);
		}
	}
}

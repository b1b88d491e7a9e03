package com.pelnolor.surface;

import com.pelnolor.data.DataKind;
import com.pelnolor.data.DataSource;
import com.pelnolor.data.DataTable;
import com.pelnolor.data.PlayerLayer;
import com.pelnolor.data.Selector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Reads the surface facts of a {@link DataTable} onto block ids, and merges them with what was
 * detected and what the player listed. Free of Minecraft types: blocks are reached through
 * {@link Names}.
 */
public final class SurfaceData {

  /**
   * Holds only static helpers and is never instantiated.
   */
  private SurfaceData() {}

  /** Forms read per block. */
  public static final int FORMS = 2;

  /**
   * Every default answers as if the block had nothing, so an implementation need only supply idOf.
   * Callers here catch RuntimeException and LinkageError around every call, so a failing lookup
   * skips that block or tag.
   */
  public interface Names {
    /** A block's id by its registry name; negative when there is no such block. */
    int idOf(String blockName);

    /** A block's registry name by its id, or null when unknown. */
    default String nameOf(int blockId) { return null; }

    /** A block's properties at a form, or null when the form has none. */
    default Map<String, String> properties(int blockId, int form) { return null; }

    /** The tags a block carries, or null when unknown. */
    default Collection<String> tags(int blockId) { return null; }

    /** The block ids inside a tag. */
    default Collection<Integer> idsInTag(String tagName) { return Collections.emptyList(); }

    /** Every state of a block, with its state id, form and properties. */
    default List<State> states(int blockId) { return Collections.emptyList(); }
  }

  /** One state of a block: its state id, the form it belongs to, and its properties. */
  public static final class State {

    public final int id;

    public final int form;

    public final Map<String, String> properties;

    public State(int id, int form, Map<String, String> properties) {
      this.id = id;
      this.form = form;
      this.properties = properties;
    }
  }

  /** Packs a block id and a form into one key: the block above the low four bits, the form in them. */
  public static int key(int blockId, int form) { return (blockId << 4) | (form & 0xF); }

  /** Facts read from the table, keyed by packed block and form, or by state id once set apart. */
  public static final class Read {
    public final Map<Integer, String> family;
    public final Map<Integer, Float> resistance;
    public final Map<Integer, String> cover;
    public final Map<Integer, String[]> repairWith;
    public final Map<Integer, String[]> through;

    /** The families named by lines this mod's own jar shipped. */
    public final Map<Integer, String> shipped;

    Read(Map<Integer, String> family, Map<Integer, Float> resistance, Map<Integer, String> cover,
        Map<Integer, String[]> repairWith, Map<Integer, String[]> through, Map<Integer, String> shipped) {
      this.family = Collections.unmodifiableMap(family);
      this.resistance = Collections.unmodifiableMap(resistance);
      this.cover = Collections.unmodifiableMap(cover);
      this.repairWith = Collections.unmodifiableMap(repairWith);
      this.through = Collections.unmodifiableMap(through);
      this.shipped = Collections.unmodifiableMap(shipped);
    }

    static final Read NONE = new Read(
        new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(),
        new HashMap<>());
  }

  /**
   * Every block the table names for a kind, by its own name or as a member of a named tag,
   * mapped from its registry name to its id. Names and members that do not resolve, or whose
   * lookup fails, are skipped.
   */
  static Map<String, Integer> reached(DataTable table, DataKind kind, Names names) {
    // A TreeMap keeps the walk over names in a fixed order from run to run. A name reached both
    // directly and through a tag keeps the id from the tag, because tags are put last.
    Map<String, Integer> out = new TreeMap<>();
    for (String name : table.namedIds(kind)) {
      int id;
      try {
        id = names.idOf(name);
      } catch (RuntimeException | LinkageError awkward) {
        continue;
      }
      if (id >= 0) out.put(name, id);
    }
    for (String tag : table.namedTags(kind)) {
      Collection<Integer> members;
      try {
        members = names.idsInTag(tag);
      } catch (RuntimeException | LinkageError awkward) {
        continue;
      }
      if (members == null) continue;
      for (Integer member : members) {
        if (member == null) continue;
        String name;
        try {
          name = names.nameOf(member);
          // A tag member counts only if its name resolves back to a block.
          if (name == null || names.idOf(name) < 0) continue;
        } catch (RuntimeException | LinkageError awkward) {
          continue;
        }
        out.put(name, member);
      }
    }
    return out;
  }

  /**
   * Reads the family facts of every reached block, per form, keyed by {@link #key}. Form 0 is
   * always read; later forms only when the block has properties for them.
   */
  public static Read read(DataTable table, Names names) {
    if (table == null || names == null) return Read.NONE;
    Map<Integer, String> family = new HashMap<>();
    Map<Integer, Float> resistance = new HashMap<>();
    Map<Integer, String> cover = new HashMap<>();
    Map<Integer, String[]> repair = new HashMap<>();
    Map<Integer, String[]> through = new HashMap<>();
    Map<Integer, String> shipped = new HashMap<>();
    for (Map.Entry<String, Integer> reached : reached(table, DataKind.FAMILIES, names).entrySet()) {
      String name = reached.getKey();
      int id = reached.getValue();
      Collection<String> tags = tags(names, id);
      for (int form = 0; form < FORMS; form++) {
        Map<String, String> state = properties(names, id, form);
        // A block with no properties at a later form is not read there, so only form 0 may appear
        // for it.
        if (form > 0 && state == null) continue;  // later forms need properties of their own
        DataTable.Facts facts = table.family(name, -1, state, tags);
        if (!facts.isEmpty()) {
          readFacts(facts, key(id, form), family, resistance, cover, repair, through);
          Object named = facts.value("family");
          if (named instanceof String && shippedHere(facts.get("family"))) {
            shipped.put(key(id, form), (String) named);
          }
        }
      }
    }
    return new Read(family, resistance, cover, repair, through, shipped);
  }

  /** Whether a fact came from a line in this mod's own jar, under its own namespace. */
  static boolean shippedHere(DataTable.Fact fact) {
    if (fact == null || fact.from == null || fact.from.source == null) return false;
    return fact.from.source.type == DataSource.Type.MOD_JAR
        && "pelnolor".equals(fact.from.namespace);
  }

  private static void readFacts(DataTable.Facts facts, Integer at,
      Map<Integer, String> family, Map<Integer, Float> resistance, Map<Integer, String> cover,
      Map<Integer, String[]> repair, Map<Integer, String[]> through) {
    Object named = facts.value("family");
    if (named instanceof String) family.put(at, (String) named);
    Object resisted = facts.value("resistance");
    if (resisted instanceof Number) resistance.put(at, ((Number) resisted).floatValue());
    Object covered = facts.value("cover");
    if (covered instanceof String) cover.put(at, (String) covered);
    Object paid = facts.value("repairWith");
    if (paid instanceof java.util.List) {
      java.util.List<String> spelt = new java.util.ArrayList<>();
      for (Object each : (java.util.List<?>) paid) {
        // only single-block selectors, not tags
        if (each instanceof Selector && !((Selector) each).tag) {
          spelt.add(((Selector) each).id);
        }
      }
      // An empty repair list is not stored, so a missing entry and an all-tag list look the same.
      if (!spelt.isEmpty()) repair.put(at, spelt.toArray(new String[0]));
    }
    Object wears = facts.value("wearsThroughTo");
    if (wears instanceof java.util.List) {
      java.util.List<String> keys = new java.util.ArrayList<>();
      for (Object each : (java.util.List<?>) wears) {
        if (each instanceof String && !"none".equals(each)) keys.add((String) each);
      }
      // Unlike repairWith, this is stored even when empty. A list of only "none" gives an empty
      // array, which later yields an empty chain rather than no chain.
      through.put(at, keys.toArray(new String[0]));
    }
  }

  /**
   * The states whose facts differ from those of the form they belong to, keyed by state id:
   * their forms, their own read and their data shapes.
   */
  public static final class SetApart {

    /** State id to {@link #key} of its block and form. */
    public final Map<Integer, Integer> forms;

    public final Read read;

    public final Map<Integer, DataShape> shapes;

    /**
     * Its maps are empty. The view from unmodifiableMap cannot be changed through, so sharing this
     * one value is harmless.
     */
    static final SetApart NONE = new SetApart(new HashMap<Integer, Integer>(), Read.NONE, new HashMap<Integer, DataShape>());

    SetApart(Map<Integer, Integer> forms, Read read, Map<Integer, DataShape> shapes) {
      this.forms = Collections.unmodifiableMap(forms);
      this.read = read;
      this.shapes = Collections.unmodifiableMap(shapes);
    }

    /**
     * Carries a map keyed by packed block and form ({@code keyedByForm}) or by block id over to
     * the set-apart state ids.
     */
    public <T> Map<Integer, T> spread(Map<Integer, T> byKey, boolean keyedByForm) {
      Map<Integer, T> out = new HashMap<>();
      for (Map.Entry<Integer, Integer> each : forms.entrySet()) {
        int key = each.getValue();
        // With keyedByForm false the packed key is shifted down to its block id, so every form of
        // a block finds the same entry.
        T found = byKey.get(keyedByForm ? key : key >> 4);
        if (found != null) out.put(each.getKey(), found);
      }
      return out;
    }

    /** The set-apart state ids whose block is in the given set. */
    public Set<Integer> spread(Set<Integer> byBlock) {
      Set<Integer> out = new HashSet<>();
      for (Map.Entry<Integer, Integer> each : forms.entrySet()) {
        int block = each.getValue() >> 4;
        if (byBlock.contains(block)) out.add(each.getKey());
      }
      return out;
    }
  }

  /** Whether a block id belongs to the base game. */
  public interface Vanilla {
    boolean isVanilla(int blockId);
  }

  /**
   * Walks every state of each block the family or shape facts reach, and keeps the states whose
   * family or shape facts read differently from those of their form.
   */
  public static SetApart setApart(DataTable table, Names names) {
    if (table == null || names == null) return SetApart.NONE;
    Map<Integer, Integer> forms = new HashMap<>();
    Map<Integer, String> family = new HashMap<>();
    Map<Integer, Float> resistance = new HashMap<>();
    Map<Integer, String> cover = new HashMap<>();
    Map<Integer, String[]> repair = new HashMap<>();
    Map<Integer, String[]> through = new HashMap<>();
    Map<Integer, String> shipped = new HashMap<>();
    Map<Integer, DataShape> shapes = new HashMap<>();
    // Shape names are put after family names, so a name in both keeps the shape lookup's id.
    Map<String, Integer> blocks = new TreeMap<>(reached(table, DataKind.FAMILIES, names));
    blocks.putAll(reached(table, DataKind.SHAPES, names));
    for (Map.Entry<String, Integer> reached : blocks.entrySet()) {
      String name = reached.getKey();
      int id = reached.getValue();
      List<State> states;
      try {
        states = names.states(id);
      } catch (RuntimeException | LinkageError awkward) {
        continue;
      }
      // Blocks with fewer than two states are skipped outright, so their facts come only from the
      // per-form read.
      if (states == null || states.size() < 2) continue;  // a single state has nothing to differ from
      Collection<String> tags = tags(names, id);
      for (State state : states) {
        Map<String, String> ofForm = properties(names, id, state.form);
        DataTable.Facts wears = table.family(name, -1, state.properties, tags);
        DataTable.Facts shape = table.shape(name, -1, state.properties, tags);
        // Kept only when the state's own facts read differently from its form's.
        String namedWears = wears.toString();
        String defaultWears = table.family(name, -1, ofForm, tags).toString();
        String namedShape = shape.toString();
        String defaultShape = table.shape(name, -1, ofForm, tags).toString();
        if (namedWears.equals(defaultWears) && namedShape.equals(defaultShape)) continue;
        Integer at = state.id;
        // Set-apart entries are keyed by state id, not by key(). The forms map is the only link
        // back to the block and form.
        forms.put(at, key(id, state.form));
        readFacts(wears, at, family, resistance, cover, repair, through);
        Object named = wears.value("family");
        if (named instanceof String && shippedHere(wears.get("family"))) {
          shipped.put(at, (String) named);
        }
        // A state can be set apart for its family facts alone, and then it gets no shape entry.
        DataShape made = shape.isEmpty() ? null : DataShape.fromFacts(
            shape.value("shape"), shape.value("boxes"), shape.value("maxSinkPixels"),
            shape.value("sinks"));
        if (made != null) shapes.put(at, made);
      }
    }
    return new SetApart(forms, new Read(family, resistance, cover, repair, through, shipped), shapes);
  }

  /**
   * One table row per set-apart state; a missing resistance reads 1 and a missing repair list
   * reads empty.
   */
  public static Map<Integer, StateTable.Row> rows(SetApart apart,
      Map<Integer, SurfaceFamily> built, Set<Integer> cover, Set<Integer> holds,
      Map<Integer, Float> resistance, Map<Integer, SurfaceFamily[]> chains) {
    Map<Integer, StateTable.Row> out = new HashMap<>();
    for (Integer state : apart.forms.keySet()) {
      Float taken = resistance.get(state);
      String[] paid = apart.read.repairWith.get(state);
      out.put(state, new StateTable.Row(built.get(state), cover.contains(state),
          holds.contains(state), apart.shapes.get(state), chains.get(state),
          taken == null ? 1.0f : taken, paid == null ? new String[0] : paid));
    }
    return out;
  }

  /**
   * The staged families each state wears through to, in order and without repeats. Only states
   * whose built family is staged and is the one the data, or else detection, meant get a chain.
   */
  public static Map<Integer, SurfaceFamily[]> chains(Map<Integer, SurfaceFamily> built,
      Map<Integer, SurfaceFamily> detected, Read data) {
    Map<Integer, SurfaceFamily[]> out = new HashMap<>();
    for (Map.Entry<Integer, String[]> each : data.through.entrySet()) {
      Integer state = each.getKey();
      SurfaceFamily family = built.get(state);
      if (family == null || !family.staged) continue;
      String fromData = data.family.get(state);
      SurfaceFamily meant = fromData != null ? SurfaceFamily.byKey(fromData) : detected.get(state);
      // Chains are built only where the built family is the one the data, or else detection,
      // chose. The player's choice does not count here.
      if (meant != family) continue;
      List<SurfaceFamily> named = new ArrayList<>();
      for (String key : each.getValue()) {
        SurfaceFamily one = SurfaceFamily.byKey(key);
        // Families that are unknown or unstaged are dropped, and a repeat keeps its first
        // position.
        if (one != null && one.staged && !named.contains(one)) named.add(one);
      }
      out.put(state, named.toArray(new SurfaceFamily[0]));
    }
    return out;
  }

  /** The data shapes of every reached block, per form, keyed by {@link #key}. */
  public static Map<Integer, DataShape> shapes(DataTable table, Names names) {
    Map<Integer, DataShape> out = new HashMap<>();
    if (table == null || names == null) return out;
    for (Map.Entry<String, Integer> reached : reached(table, DataKind.SHAPES, names).entrySet()) {
      String name = reached.getKey();
      int id = reached.getValue();
      Collection<String> tags = tags(names, id);
      for (int form = 0; form < FORMS; form++) {
        Map<String, String> state = properties(names, id, form);
        if (form > 0 && state == null) continue;
        DataTable.Facts facts = table.shape(name, -1, state, tags);
        if (facts.isEmpty()) continue;
        DataShape shape = DataShape.fromFacts(
            facts.value("shape"), facts.value("boxes"),
            facts.value("maxSinkPixels"), facts.value("sinks"));
        if (shape != null) out.put(key(id, form), shape);
      }
    }
    return out;
  }

  /**
   * The family each state ends up with, decided by {@link PlayerLayer#family} from what was
   * detected, what the data says and what the player listed.
   */
  public static Map<Integer, SurfaceFamily> families(Map<Integer, SurfaceFamily> detected,
      Map<Integer, SurfaceFamily> listed, Map<Integer, String> data) {
    Set<Integer> states = new HashSet<>(detected.keySet());
    states.addAll(listed.keySet());
    states.addAll(data.keySet());
    // Sized at twice the count so the default 0.75 load factor never forces a rehash.
    Map<Integer, SurfaceFamily> out = new HashMap<>(states.size() * 2);
    for (Integer state : states) {
      SurfaceFamily found = detected.get(state);
      SurfaceFamily player = listed.get(state);
      String fromData = data.get(state);
      // a listing that only repeats detection does not outvote the data
      if (player != null && fromData != null && player == found) player = null;
      String answer = PlayerLayer.family(found == null ? null : found.key(), fromData,
          player == null ? null : player.key(), false, null);
      SurfaceFamily family = answer == null ? null : SurfaceFamily.byKey(answer);
      if (family != null) out.put(state, family);
    }
    return out;
  }

  static Map<String, String> properties(Names names, int id, int form) {
    try {
      return names.properties(id, form);
    } catch (RuntimeException | LinkageError awkward) {
      return null;
    }
  }

  static Collection<String> tags(Names names, int id) {
    try {
      Collection<String> found = names.tags(id);
      return found == null ? null : new LinkedHashSet<>(found);
    } catch (RuntimeException | LinkageError awkward) {
      return null;
    }
  }

  /**
   * The states the data gives a built family, leaving out base-game blocks whose built family is
   * the one they have on their own.
   */
  public static Set<Integer> brought(Map<Integer, SurfaceFamily> built, Map<Integer, SurfaceFamily> own,
      Map<Integer, String> data, Vanilla vanilla) {
    Set<Integer> out = new HashSet<>();
    for (Integer state : data.keySet()) {
      SurfaceFamily family = built.get(state);
      // && binds tighter than ||. A state is left out when it has no built family, or when it is
      // both base-game and built the way it already is. The shift assumes state is a packed key()
      // value.
      if (family == null || own.get(state) == family && vanilla.isVanilla(state >> 4)) continue;
      out.add(state);
    }
    return out;
  }

  /** As above, measuring the non-shipped data families against what the shipped ones build. */
  public static Set<Integer> brought(Map<Integer, SurfaceFamily> built, Map<Integer, SurfaceFamily> found,
      Map<Integer, SurfaceFamily> listed, Read data, Vanilla vanilla) {
    // Shipped entries build the baseline, and only the rest are tested against it. A state named
    // only by this mod's jar is never counted as brought.
    Map<Integer, String> others = new HashMap<>(data.family);
    others.keySet().removeAll(data.shipped.keySet());
    return brought(built, families(found, listed, data.shipped), others, vanilla);
  }

  /**
   * The union of what was detected or listed and every state the data names, whatever its cover
   * value.
   */
  public static Set<Integer> cover(Set<Integer> detectedAndListed, Map<Integer, String> data) {
    Set<Integer> out = new HashSet<>(detectedAndListed);
    out.addAll(data.keySet());
    return out;
  }

  /**
   * The covered states that hold: a player listing holds, else the data's cover value decides,
   * else detection. A listing that only repeats detection gives way to the data.
   */
  public static Set<Integer> holds(Set<Integer> cover, Set<Integer> detected, Set<Integer> listed,
      Map<Integer, String> data) {
    Set<Integer> out = new HashSet<>();
    for (Integer state : cover) {
      boolean found = detected.contains(state);
      boolean player = listed.contains(state);
      String fromData = data.get(state);
      // Same rule as in families(): a listing that only repeats detection gives way when the data
      // has a say.
      if (player && fromData != null && found) player = false;
      boolean held;
      if (player) {
        held = true;
      } else if (fromData != null) {
        held = "holds".equals(fromData);
      } else {
        held = found;
      }
      if (held) out.add(state);
    }
    return out;
  }

  /** The data's resistances above 1, overridden by the listed ones. */
  public static Map<Integer, Float> resistance(Map<Integer, Float> data, Map<Integer, Float> listed) {
    Map<Integer, Float> out = new HashMap<>();
    for (Map.Entry<Integer, Float> each : data.entrySet()) {
      // Data values of 1 or less are dropped, but listed values always go in, even those of 1 or
      // less.
      if (each.getValue() > 1.0f) out.put(each.getKey(), each.getValue());
    }
    out.putAll(listed);
    return out;
  }

  /** The form-0 entries of a map keyed by {@link #key}, re-keyed by block id. */
  public static <T> Map<Integer, T> byBlock(Map<Integer, T> byForm) {
    Map<Integer, T> out = new HashMap<>();
    for (Map.Entry<Integer, T> each : byForm.entrySet()) {
      int packed = each.getKey();
      // Only form 0 survives. Later forms of the same block are discarded, not merged.
      if ((packed & 0xF) == 0) out.put(packed >> 4, each.getValue());
    }
    return out;
  }

  /**
   * True if the block has an entry at any form from 0 to FORMS - 1.
   */
  static boolean decidedAnywhere(Map<Integer, String> data, int blockId) {
    for (int form = 0; form < FORMS; form++) {
      if (data.containsKey(key(blockId, form))) return true;
    }
    return false;
  }

  public static String[] repairWith(Map<Integer, String[]> repair, int blockId, int form) {
    String[] found = repair.get(key(blockId, form));
    // Gives a new empty array each time, so callers may keep it without sharing.
    return found == null ? new String[0] : found;
  }

  /** The family's entries followed by the data's; either alone when the other is empty. */
  public static String[] joined(String[] family, String[] data) {
    // When one side is empty the other array itself is returned, not a copy. If both are null,
    // null is returned.
    if (data == null || data.length == 0) return family;
    if (family == null || family.length == 0) return data;
    String[] out = new String[family.length + data.length];
    System.arraycopy(family, 0, out, 0, family.length);
    System.arraycopy(data, 0, out, family.length, data.length);
    return out;
  }

  /**
   * Mixes a data hash into a table hash; no data leaves the table hash as it is, and a mix that
   * comes out as 0 reads 1.
   */
  public static long withData(long table, long data) {
    if (data == 0L) return table;
    long hash = table;
    hash ^= data;
    // 1099511628211 is the 64-bit FNV prime. Multiplication wraps modulo 2^64, and the extra shift
    // folds in the data's high bits.
    hash *= 1099511628211L;
    hash ^= data >>> 29;
    hash *= 1099511628211L;
    // 0 is turned into 1 so a mixed hash never equals 0.
    return hash == 0L ? 1L : hash;
  }

}

package com.pelnolor.apihost;

import com.pelnolor.api.GroundRule;
import com.pelnolor.api.Registrar;
import com.pelnolor.api.TrmtrPlugin;
import com.pelnolor.api.Wear;
import com.pelnolor.api.WearContext;
import com.pelnolor.api.WearDraw;
import com.pelnolor.api.WearListener;
import com.pelnolor.api.WearRenderer;
import com.pelnolor.api.WearerRule;
import com.pelnolor.data.Selector;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the plugins that were loaded, and answers a wear's questions for them.
 *
 * <p>A plugin that will not load is switched off and the rest load; a hook that throws is switched off and the
 * wear goes on; a depth that would run away is cut off; a plugin may describe only its own blocks, and a change
 * that lands while a chunk loads is held and told on the tick.
 */
public final class PluginHost {

    /** What the host's warnings and reports start with. */
    public static final String PREFIX = "TRMTR API: ";

    /** How many distinct warnings the host will speak; past them it says nothing more. */
    public static final int MOST_SAID = 1024;

    /** How deep a plugin's callbacks may run back into TRMTR before the host will not call again. */
    public static final int MOST_DEPTH = 4;

    /** The most a plugin's wear or multiplier hook may return. */
    public static final float MOST_AMOUNT = 1_000_000F;

    /** How many changes are held for a tick at most; past that they are not told. */
    public static final int MOST_HELD = 65_536;

    /** How many held changes one tick may tell, before it leaves the rest for the next. */
    public static final int MOST_TOLD_A_TICK = 4_096;

    /** Where the host warns and reports. */
    public interface Log {

        /** A line a pack-maker must do something about: a plugin that will not load, a hook that threw. */
        void warn(String line, Throwable cause);

        /** A line that only tells: a plugin that is in. */
        void info(String line);
    }

    /** One plugin as the host knows it. */
    public static final class Plugin {

        public final String className;
        public final String modId;
        public final String namespace;
        public final String where;

        /** Whether it failed to load, so the host answers its questions for it no more. */
        volatile boolean off;

        Plugin(String className, String modId, String namespace, String where) {
            this.className = className;
            this.modId = modId == null ? "unknown" : modId;
            this.namespace = namespace == null ? "" : namespace;
            this.where = where == null ? "" : where;
        }

        public boolean off() {
            return off;
        }
    }

    /** A hook on the wear written down under the plugin that registered it, so a failure names whose it is. */
    static final class Hook<T> {

        final Plugin owner;
        final T hook;
        final String kind;

        volatile boolean off;

        Hook(Plugin owner, T hook, String kind) {
            this.owner = owner;
            this.hook = hook;
            this.kind = kind;
        }

        String name() {
            return hook.getClass().getName();
        }
    }

    private static final class Drawer {

        final Selector selector;
        final Hook<WearRenderer> hook;

        Drawer(Selector selector, Hook<WearRenderer> hook) {
            this.selector = selector;
            this.hook = hook;
        }
    }

    /**
     * One data file a plugin gave: its path, and its contents.
     */
    public static final class Data {

        public final String modId;
        public final String path;
        public final String text;

        Data(String modId, String path, String text) {
            this.modId = modId;
            this.path = path;
            this.text = text;
        }
    }

    private final Log log;

    private final List<Plugin> plugins = new ArrayList<>();

    /** Each list is replaced whole, never edited, so a reader never sees half of a plugin's hooks. */
    private volatile List<Hook<WearListener>> listeners = Collections.emptyList();
    private volatile List<Hook<GroundRule>> groundRules = Collections.emptyList();
    private volatile List<Hook<WearerRule>> wearerRules = Collections.emptyList();
    private volatile Map<String, Hook<WearRenderer>> renderers = Collections.emptyMap();
    private volatile List<Drawer> drawers = Collections.emptyList();
    private volatile List<Data> data = Collections.emptyList();

    private final Set<String> said = new HashSet<>();

    private final ThreadLocal<int[]> depth = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() {
            return new int[1];
        }
    };

    private final ThreadLocal<int[]> loads = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() {
            return new int[1];
        }
    };

    /** The changes a listener hears of on the tick, because they landed while a chunk loaded. */
    private final ArrayDeque<Change> held = new ArrayDeque<>();

    private volatile int heldCount;

    /** One change a listener is owed, held until a tick it may ask on. */
    private static final class Change {

        final Object level;
        final int x, y, z;
        final Wear before;
        final Wear after;

        Change(Object level, int x, int y, int z, Wear before, Wear after) {
            this.level = level;
            this.x = x;
            this.y = y;
            this.z = z;
            this.before = before;
            this.after = after;
        }
    }

    public PluginHost(Log log) {
        this.log = log;
    }

    /**
     * The plugin a class promised: found, checked, made, let register, and kept. It returns the record either
     * way, and says whether or not the plugin got in.
     *
     * <p>A mod that shades trmtr-api into its own jar leaves a second {@link TrmtrPlugin} in the game, which is
     * not assignable to this one; that case is told apart by name, so the warning says the mod shaded the API
     * rather than only that the class does not implement it.
     */
    public Plugin load(String className, String modId, String namespace, String where, ClassLoader loader) {
        Plugin plugin;
        // The record is added before the class is touched, so a second load of the same class
        // name, even mid-load on another thread or after a failure, gets this record back and the
        // class is not tried again.
        synchronized (this) {

            // A class loaded before is not loaded again.
            for (Plugin known : plugins) {
                if (known.className.equals(className)) return known;
            }
            plugin = new Plugin(className, modId, namespace, where);
            plugins.add(plugin);
        }

        TrmtrPlugin instance;
        try {
            // Initialising the class runs its static code; an error thrown there arrives as a
            // LinkageError and is caught below.
            Class<?> type = Class.forName(className, true, loader);
            if (!TrmtrPlugin.class.isAssignableFrom(type)) {
                switchOff(plugin, carriesItsOwnApi(type)
                                ? "implements a copy of TrmtrPlugin that is not TRMTR's: the mod has shaded trmtr-api "
                                        + "into its jar, which it must not"
                                : "does not implement " + TrmtrPlugin.class.getName(),
                        null);
                return plugin;
            }
            instance = (TrmtrPlugin) type.getConstructor().newInstance();
        } catch (ClassNotFoundException missing) {
            switchOff(plugin, "is not in the game: no class " + className + " was found", null);
            return plugin;
        } catch (NoSuchMethodException noMaker) {
            switchOff(plugin, "has no public constructor without parameters", null);
            return plugin;
        } catch (Exception | LinkageError | AssertionError | StackOverflowError broken) {
            switchOff(plugin, "could not be made", unwrap(broken));
            return plugin;
        }

        Opening opening = new Opening(plugin);
        try {
            instance.register(opening);
        } catch (Exception | LinkageError | AssertionError | StackOverflowError thrown) {

            // keep() has not run, so everything this plugin registered stays with the plugin and not with TRMTR.
            opening.open = false;
            switchOff(plugin, "threw from its register, so nothing it registered is kept", thrown);
            return plugin;
        }

        // A Registrar is valid during register() only: a plugin that saved it and called later is told so.
        opening.open = false;
        // keep() runs under the host's lock once register() has returned, so the plugin's hooks
        // appear all at once or not at all.
        keep(opening);
        log.info("TRMTR API: loaded the plugin " + className + " of mod " + plugin.modId + " (trmtr-api 1.0.1)");
        return plugin;
    }

    private static Throwable unwrap(Throwable thrown) {
        // A constructor that throws comes back inside the reflection that called it.
        return thrown instanceof InvocationTargetException && thrown.getCause() != null
                ? thrown.getCause()
                : thrown;
    }

    /**
     * Whether the class carries a TrmtrPlugin of its own: an interface, on the class or one of its supers,
     * whose name is TRMTR's but whose identity is not, because a mod shaded the API into itself.
     */
    private static boolean carriesItsOwnApi(Class<?> type) {
        // Only the interfaces each class in the chain declares directly are checked; one inherited
        // through another interface is not seen.
        for (Class<?> at = type; at != null; at = at.getSuperclass()) {
            for (Class<?> each : at.getInterfaces()) {
                if (each.getName().equals(TrmtrPlugin.class.getName()) && each != TrmtrPlugin.class) {
                    return true;
                }
            }
        }
        return false;
    }

    private void switchOff(Plugin plugin, String why, Throwable thrown) {
        plugin.off = true;
        log.warn(PREFIX + "did not load the plugin " + plugin.className + " of mod " + plugin.modId
                + (plugin.where.isEmpty() ? "" : " (" + plugin.where + ")") + ": it " + why + ". The game goes on"
                + " without it - report this to that mod", thrown);
    }

    /** Adds one plugin's opening to new lists and maps, each set in one assignment so no reader sees it half made. */
    private synchronized void keep(Opening opening) {

        listeners = joined(listeners, opening.listeners);
        groundRules = joined(groundRules, opening.groundRules);
        wearerRules = joined(wearerRules, opening.wearerRules);

        if (!opening.renderers.isEmpty()) {
            // A later plugin's renderer under the same canonical selector replaces the earlier
            // one, and keeps the earlier one's place in the order.
            Map<String, Hook<WearRenderer>> next = new LinkedHashMap<>(renderers);
            next.putAll(opening.renderers);
            renderers = Collections.unmodifiableMap(next);

            // Parsed once, here, so the dispatch on the client's frame only asks; an unreadable selector draws
            // nothing.
            List<Drawer> parsed = new ArrayList<>();
            // Rebuilt from the whole map, not just this plugin's part, so drawers follows the
            // map's order, which settles ties in draw.
            for (Map.Entry<String, Hook<WearRenderer>> each : next.entrySet()) {
                Selector selector = Selector.block(each.getKey());
                if (selector != null) parsed.add(new Drawer(selector, each.getValue()));
            }
            drawers = Collections.unmodifiableList(parsed);
        }

        if (!opening.data.isEmpty()) {
            List<Data> next = new ArrayList<>(data);
            next.addAll(opening.data);
            data = Collections.unmodifiableList(next);
        }
    }

    private static <T> List<Hook<T>> joined(List<Hook<T>> held, List<Hook<T>> more) {
        // With nothing new, the same list object is kept, so readers holding it see no change.
        if (more.isEmpty()) return held;
        List<Hook<T>> next = new ArrayList<>(held);
        next.addAll(more);
        return Collections.unmodifiableList(next);
    }

    /**
     * What register() draws onto. It knows the plugin it serves, so every hook knows whose it is and every
     * refusal names that plugin.
     */
    private final class Opening implements Registrar {

        final Plugin plugin;

        /** Whether register() is still running. Once it has returned, nothing a plugin sends lands. */
        boolean open = true;

        final List<Hook<WearListener>> listeners = new ArrayList<>();
        final List<Hook<GroundRule>> groundRules = new ArrayList<>();
        final List<Hook<WearerRule>> wearerRules = new ArrayList<>();
        final Map<String, Hook<WearRenderer>> renderers = new LinkedHashMap<>();
        final List<Data> data = new ArrayList<>();

        Opening(Plugin plugin) {
            this.plugin = plugin;
        }

        @Override
        public void wearListener(WearListener listener) {
            if (refused("wearListener", listener)) return;
            listeners.add(new Hook<>(plugin, listener, "WearListener"));
        }

        @Override
        public void groundRule(GroundRule rule) {
            if (refused("groundRule", rule)) return;
            groundRules.add(new Hook<>(plugin, rule, "GroundRule"));
        }

        @Override
        public void wearerRule(WearerRule rule) {
            if (refused("wearerRule", rule)) return;
            wearerRules.add(new Hook<>(plugin, rule, "WearerRule"));
        }

        @Override
        public void renderer(String blockSelector, WearRenderer renderer) {
            if (refused("renderer", renderer)) return;

            // A plugin draws its own namespace's blocks and no one else's.
            String why = notOwn(blockSelector, plugin.namespace, plugin.modId);
            if (why != null) {
                sayOnce("renderer|" + plugin.className + "|" + blockSelector, PREFIX
                        + "refused the renderer the plugin of mod " + plugin.modId + " registered for "
                        + blockSelector + ": " + why + " - report this to that mod");
                return;
            }
            // notOwn already refused a selector that does not parse, so block() is not null here.
            // Within one plugin, a second renderer for the same canonical selector replaces the
            // first.
            renderers.put(Selector.block(blockSelector).canonical(), new Hook<>(plugin, renderer, "WearRenderer"));
        }

        @Override
        public void data(String name, String json) {
            if (refused("data", name) || refused("data", json)) return;

            // Backslashes become slashes first, so a name written with backslashes meets the same
            // checks. Any name holding two dots in a row is refused, even inside a file name.
            String clean = name.replace('\\', '/');
            if (clean.startsWith("/") || clean.contains("..")) {
                sayOnce("data|" + plugin.className + "|" + name, PREFIX
                        + "refused the data file " + name + " the plugin of mod " + plugin.modId
                        + " gave: a name is a path under trmtr/, such as families/loam.json - report this to that"
                        + " mod");
                return;
            }
            // For namespace foo, families/loam.json is kept as
            // assets/foo/trmtr/families/loam.json.
            data.add(new Data(plugin.modId, "assets/" + plugin.namespace + "/trmtr/" + clean, json));
        }

        /** Refuses a call made after register returned, or one given null, and says so once. */
        private boolean refused(String method, Object given) {
            // Lateness is tested before null, so a late call given null is reported as late. Each
            // key carries the class and method, so a plugin is warned of once per method for each
            // kind.
            if (!open) {
                sayOnce("late|" + plugin.className + "|" + method, PREFIX + "ignored Registrar." + method
                        + " from the plugin of mod " + plugin.modId + ": it was called after register had returned,"
                        + " and a Registrar is only valid during that call - report this to that mod");
                return true;
            }
            if (given == null) {
                sayOnce("null|" + plugin.className + "|" + method, PREFIX + "ignored Registrar." + method
                        + " from the plugin of mod " + plugin.modId + ": it was given null - report this to that"
                        + " mod");
                return true;
            }
            return false;
        }
    }

    /**
     * Whether a block selector names a block of its plugin's own namespace or mod, and the reason in words when
     * it does not; null when it does.
     */
    public static String notOwn(String blockSelector, String namespace, String modId) {
        Selector selector = Selector.block(blockSelector);
        if (selector == null) return "it is not a block selector";
        String of = selector.namespace;
        // Compared without regard to case, and a selector of the mod id is accepted as well as one
        // of the namespace.
        if (of.equalsIgnoreCase(namespace) || (modId != null && of.equalsIgnoreCase(modId))) return null;
        return "it is of namespace " + of + ", and a plugin draws only its own namespace's blocks ("
                + (namespace == null || namespace.isEmpty() ? modId : namespace) + ")";
    }

    /**
     * Whether any hook must be asked before a wear: listeners and ground rules are the two that are.
     */
    public boolean asksBeforeWear() {
        return !listeners.isEmpty() || !groundRules.isEmpty();
    }

    public boolean listens() {
        return !listeners.isEmpty();
    }

    public boolean rulesWearers() {
        return !wearerRules.isEmpty();
    }

    // ------------------------------------------------------------------
    // The hooks the wear asks. Each owns the depth guard and the breaker,
    // as a plugin's code runs inside the wear.
    // ------------------------------------------------------------------

    /**
     * Whether the wear may go on at all. A rule only takes a wear off: one that says yes leaves the answer to
     * the rest. Inside a chunk load no wear is allowed; a hook that throws is switched off and forbids nothing.
     */
    public boolean mayWear(Object level, int x, int y, int z, String block, Object entity) {
        // Inside a load the answer is no wear; past the depth limit it is yes, with no rule asked.
        if (notAsked("GroundRule.mayWear")) return false;
        if (!enter()) return true;
        try {
            for (Hook<GroundRule> rule : groundRules) {
                if (rule.off) continue;
                try {
                    // The first no ends the loop, so later rules are not asked.
                    if (!rule.hook.mayWear(level, x, y, z, block, entity)) return false;
                } catch (Exception | LinkageError | AssertionError | StackOverflowError thrown) {
                    failed(rule, "mayWear", null, thrown);
                }
            }
            return true;
        } finally {
            leave();
        }
    }

    /**
     * The amount the wear will do, passed through every listener's hand. A negative answer becomes nothing and
     * ends the wear, one above {@link #MOST_AMOUNT} is held to it, and a listener that answers NaN or an
     * infinity is switched off.
     */
    public float beforeWear(WearContext context, float amount) {
        // Inside a load the amount is nothing; past the depth limit it passes through untouched.
        if (notAsked("WearListener.beforeWear")) return 0F;
        if (!enter()) return amount;
        try {
            float now = amount;
            for (Hook<WearListener> listener : listeners) {
                if (listener.off) continue;
                try {
                    float answer = listener.hook.beforeWear(context, now);
                    if (Float.isNaN(answer) || Float.isInfinite(answer)) {
                        failed(listener, "beforeWear", "returned " + answer + ", which is no amount", null);
                        continue;
                    }
                    // Each listener gets the previous one's answer. Example: 5 becomes 3 after one
                    // listener and 0 after a second that answers -1, and the rest are not asked.
                    // An answer of 2,000,000 goes on as 1,000,000.
                    now = answer < 0F ? 0F : held(listener, "beforeWear", answer);
                    if (now == 0F) return 0F;
                } catch (Exception | LinkageError | AssertionError | StackOverflowError thrown) {
                    failed(listener, "beforeWear", null, thrown);
                }
            }
            return now;
        } finally {
            leave();
        }
    }

    /**
     * The multiplier the wear for that entity is multiplied by: each rule is given the answer of the one before
     * it. A negative answer is held at nothing, one above {@link #MOST_AMOUNT} is held to it, and a rule that
     * answers NaN or an infinity is switched off for the session.
     */
    public float multiplier(Object entity, String entityId, float current) {
        // Unlike beforeWear, a load or the depth limit leaves the multiplier as given rather than
        // making it nothing.
        if (notAsked("WearerRule.multiplier")) return current;
        if (!enter()) return current;
        try {
            float now = current;
            for (Hook<WearerRule> rule : wearerRules) {
                if (rule.off) continue;
                try {
                    float answer = rule.hook.multiplier(entity, entityId, now);
                    if (Float.isNaN(answer) || Float.isInfinite(answer)) {
                        failed(rule, "multiplier", "returned " + answer + ", which is no multiplier", null);
                        continue;
                    }
                    // A multiplier of zero does not end the chain; later rules may raise it again.
                    now = answer < 0F ? 0F : held(rule, "multiplier", answer);
                } catch (Exception | LinkageError | AssertionError | StackOverflowError thrown) {
                    failed(rule, "multiplier", null, thrown);
                }
            }
            return now;
        } finally {
            leave();
        }
    }

    // ------------------------------------------------------------------
    // Loading, and the ticks a listener hears of held changes on.
    // ------------------------------------------------------------------

    /**
     * Marks this thread as loading a chunk: while it does, the hooks are not asked, and changes are held to be
     * told on the tick.
     */
    public void enterLoading() {
        // Each enterLoading must be paired with a leaveLoading on the same thread, or this thread
        // stays loading and its hooks are never asked again.
        loads.get()[0]++;
    }

    public void leaveLoading() {
        loads.get()[0]--;
    }

    public boolean loading() {
        return loads.get()[0] > 0;
    }

    public int heldChanges() {
        return heldCount;
    }

    /**
     * A change worth a listener's hearing landed. It is told now, unless this thread is loading a chunk or
     * changes are already waiting outside any hook; then it is held for the tick.
     */
    public void afterChange(Object level, int x, int y, int z, Wear before, Wear after) {
        if (listeners.isEmpty()) return;
        // Outside any hook, a change that lands while others wait is queued behind them, so
        // listeners hear them in order. Inside a hook, including one telling held changes, it is
        // told at once.
        if (!loading() && (heldCount <= 0 || depth.get()[0] != 0)) tell(level, x, y, z, before, after);
        else hold(new Change(level, x, y, z, before, after));
    }

    private void tell(Object level, int x, int y, int z, Wear before, Wear after) {
        // Past the depth limit the change is neither told nor held.
        if (!enter()) return;
        try {
            for (Hook<WearListener> listener : listeners) {
                if (listener.off) continue;
                try {
                    listener.hook.afterChange(level, x, y, z, before, after);
                } catch (Exception | LinkageError | AssertionError | StackOverflowError thrown) {
                    failed(listener, "afterChange", null, thrown);
                }
            }
        } finally {
            leave();
        }
    }

    private void hold(Change change) {
        boolean full;
        synchronized (held) {
            // Once the queue is full, further changes are dropped, and the warning is spoken only
            // once a session for all of them.
            full = held.size() >= MOST_HELD;
            if (!full) {
                held.add(change);
                heldCount = held.size();
            }
        }
        if (full) sayOnce("held", PREFIX + "more than " + MOST_HELD + " changes were waiting for a tick, so the"
                + " listeners are not told of those past that many");
    }

    /**
     * Tells up to {@link #MOST_TOLD_A_TICK} held changes, unless this thread is loading a chunk. Returns how
     * many were told.
     */
    public int deliverHeld() {
        if (heldCount == 0 || loading()) return 0;
        int told = 0;
        // Example: 10,000 held changes are told over three ticks, 4,096, 4,096, then 1,808.
        while (told < MOST_TOLD_A_TICK) {
            Change next;
            // Polled under the lock and told outside it, so listeners never run while the queue is
            // locked.
            synchronized (held) {
                next = held.poll();
                heldCount = held.size();
            }
            if (next == null) break;
            tell(next.level, next.x, next.y, next.z, next.before, next.after);
            told++;
        }
        return told;
    }

    /** The server stops: whatever was held for the tick is dropped. Returns how much. */
    public int dropHeld() {
        int dropped;
        synchronized (held) {
            dropped = held.size();
            held.clear();
            heldCount = 0;
        }
        if (dropped > 0) log.info(PREFIX + "dropped " + dropped + " change(s) held for the next tick, as the server"
                + " stopped");
        return dropped;
    }

    public boolean draws() {
        // Checks hook.off, because failed() prunes only the three hook lists and leaves drawers as
        // they are.
        for (Drawer each : drawers) if (!each.hook.off) return true;
        return false;
    }

    /**
     * Lets the plugin renderer that matches the block draw it, and answers what it answered; false if none
     * matched or it threw.
     *
     * <p>The one that wins is the one whose selector is the most particular of those that match: a tag is least,
     * a block more, and each of a meta and a property adds one. Two that are equal run by the order their
     * plugins were loaded, the first winning.
     */
    public boolean draw(String blockId, int meta, Map<String, String> state, Collection<String> tags, WearDraw draw) {
        Hook<WearRenderer> chosen = null;
        int best = -1;
        for (Drawer each : drawers) {
            Hook<WearRenderer> hook = each.hook;
            if (hook.off) continue;
            Selector selector = each.selector;
            if (!selector.matches(blockId, meta, state, tags)) continue;
            // Example: a block selector with a meta and two properties scores 1 + 1 + 2 = 4; any
            // tag scores 0.
            int particular = selector.tag ? 0 : (1 + (selector.meta != -1 ? 1 : 0) + selector.properties.size());
            // Strictly greater, so of equal scores the first in drawers order keeps the win.
            if (particular > best) {
                best = particular;
                chosen = hook;
            }
        }
        // A failed enter() did not step deeper, so this returns before the try and leave() is not
        // run.
        if (chosen == null || !enter()) return false;
        try {
            return chosen.hook.draw(draw);
        } catch (Exception | LinkageError | AssertionError | StackOverflowError thrown) {
            failed(chosen, "draw", null, thrown);
            return false;
        } finally {
            leave();
        }
    }

    /** The data files the plugins gave, in the order they were loaded. */
    public List<Data> data() {
        // The list is unmodifiable, or the shared empty list, so callers are handed it without a
        // copy.
        return data;
    }

    /** The plugins' renderers that are still on, by the selector they draw. */
    public Map<String, WearRenderer> renderers() {
        // Filtered on each call, since switched-off renderers stay in the map.
        Map<String, WearRenderer> out = new LinkedHashMap<>();
        for (Map.Entry<String, Hook<WearRenderer>> each : renderers.entrySet()) {
            if (!each.getValue().off) out.put(each.getKey(), each.getValue().hook);
        }
        return Collections.unmodifiableMap(out);
    }

    public synchronized String summary() {
        // Null when no plugin was ever named to load.
        if (plugins.isEmpty()) return null;
        int loaded = 0;
        for (Plugin plugin : plugins) if (!plugin.off) loaded++;
        // Plugins that failed count in "not". The renderer count includes any switched off, as
        // failed() prunes only the three hook lists.
        return PREFIX + "trmtr-api 1.0.1: " + count(loaded, "plugin") + " loaded, "
                + (plugins.size() - loaded) + " not; " + count(listeners.size(), "listener") + ", "
                + count(groundRules.size(), "ground rule") + ", " + count(wearerRules.size(), "wearer rule") + ", "
                + count(renderers.size(), "renderer") + ", " + count(data.size(), "data file");
    }

    private static String count(int n, String what) {
        return n + " " + what + (n == 1 ? "" : "s");
    }

    /** Speak a warning once. Returns false if it has been said, or the allowance is spent, and says nothing. */
    public boolean sayOnce(String key, String line) {
        synchronized (said) {
            // A repeated key is checked before the cap; once MOST_SAID distinct keys have been
            // spoken, no new warning is heard. The log call is made outside the lock.
            if (said.contains(key)) return false;
            if (said.size() >= MOST_SAID) return false;
            said.add(key);
        }
        log.warn(line, null);
        return true;
    }

    public static boolean atLeast(String version, int major, int minor) {
        if (version == null) return false;
        // Example: "1.7.10" reads as 1.7, so atLeast("1.7.10", 1, 7) is true; "1" or "1.x" answers
        // false.
        String[] parts = version.split("\\.");
        if (parts.length < 2) return false;
        try {
            int ownMajor = Integer.parseInt(parts[0]);
            int ownMinor = Integer.parseInt(parts[1]);
            return ownMajor > major || (ownMajor == major && ownMinor >= minor);
        } catch (NumberFormatException unread) {
            return false;
        }
    }

    /** If every meta of a block is in one family, that family, else null. */
    public static String sharedFamily(String[] byMeta) {
        if (byMeta == null || byMeta.length == 0) return null;
        String first = byMeta[0];
        for (String each : byMeta) {
            // Null entries count as a family too: all null answers null, the same as a mixed
            // block, which mixedFamilies tells apart.
            if (first == null ? each != null : !first.equals(each)) return null;
        }
        return first;
    }

    public static boolean mixedFamilies(String[] byMeta) {
        if (byMeta == null || byMeta.length == 0) return false;
        String first = byMeta[0];
        for (String each : byMeta) if (first == null ? each != null : !first.equals(each)) return true;
        return false;
    }

    /**
     * What a question about a block with mixed families is told, so it learns how to ask properly.
     */
    public static String formsLine(String block) {
        return PREFIX + "familyOf was asked about the block " + block + ", whose metadata values are not all in one"
                + " family, so it answered null. Ask about one value with its metadata, familyOf(\"" + block + ":0\")"
                + " to familyOf(\"" + block + ":15\"), or where the block stands, with familyAt and chainLengthAt";
    }

    // ------------------------------------------------------------------
    // The breaker and the depth guard.
    // ------------------------------------------------------------------

    /**
     * Steps one deeper into the hooks on this thread, or answers false and warns once when a plugin has called
     * back into TRMTR {@link #MOST_DEPTH} deep already.
     */
    private boolean enter() {
        int[] held = depth.get();
        // Example with MOST_DEPTH 4: four nested hook calls run, and the fifth is refused.
        if (held[0] >= MOST_DEPTH) {
            sayOnce("depth", PREFIX + "a plugin's hook called back into TRMTR more than " + MOST_DEPTH + " deep;"
                    + " calls past that depth are not hooked again");
            return false;
        }
        held[0]++;
        return true;
    }

    private void leave() {
        depth.get()[0]--;
    }

    /**
     * Switches a hook off for the session, drops it from the lists, and warns once, naming its mod.
     */
    private void failed(Hook<?> hook, String method, String why, Throwable thrown) {
        synchronized (this) {
            // Checked and set under the lock, so a hook that fails on two threads is switched off
            // and warned of once.
            if (hook.off) return;
            hook.off = true;
            // A reader mid-loop keeps its old list and skips the hook by its off flag.
            listeners = without(listeners);
            groundRules = without(groundRules);
            wearerRules = without(wearerRules);
        }
        // why is given when nothing was thrown; otherwise the thrown class is named.
        log.warn(PREFIX + "switched off the " + hook.kind + " " + hook.name() + " of mod " + hook.owner.modId
                + " for this session: it " + (why != null ? why : "threw " + thrown.getClass().getName())
                + " in " + method + ". The mod's other hooks go on - report this to that mod", thrown);
    }

    private static <T> List<Hook<T>> without(List<Hook<T>> held) {
        List<Hook<T>> next = new ArrayList<>(held.size());
        for (Hook<T> each : held) if (!each.off) next.add(each);
        // The same list comes back when nothing was dropped, so an unchanged list is not
        // republished.
        return next.size() == held.size() ? held : Collections.unmodifiableList(next);
    }

    /** Holds an answer to {@link #MOST_AMOUNT}, warning once when it was more. */
    private float held(Hook<?> hook, String method, float answer) {
        // An answer of exactly MOST_AMOUNT passes without a warning.
        if (answer <= MOST_AMOUNT) return answer;
        sayOnce("most|" + hook.owner.className + "|" + hook.name() + "|" + method, PREFIX + "held the " + hook.kind
                + " " + hook.name() + " of mod " + hook.owner.modId + " to " + MOST_AMOUNT + ": it returned "
                + answer + " from " + method + ", more than any wear or multiplier may be - report this to that mod");
        return MOST_AMOUNT;
    }

    private boolean notAsked(String hook) {
        if (!loading()) return false;
        sayOnce("loading|" + hook, PREFIX + hook + " was reached inside a chunk load and was not asked, as a hook"
                + " that reads the world there would wait for ever for the chunk it stands on; no wear lands inside"
                + " a load");
        return true;
    }
}

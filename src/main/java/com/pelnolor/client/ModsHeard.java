package com.pelnolor.client;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Reads the sound a worn square asks for through Presence Footsteps, by reflection, so whichever shape the loaded
 * version gives its query is found when it is read.
 */
public final class ModsHeard {
    private ModsHeard() {
    }

    /** The set that asks what the square sounds like. */
    public static final String SET = "sound";

    /** The mod's main class. */
    public static final String MOD = "eu.ha3.presencefootsteps.PresenceFootsteps";

    /**
     * The query's name; which of its argument lists is used is decided by the parameter types.
     */
    public static final String ASK = "findAssociation";

    /**
     * The ground the ghost itself sounds as.
     */
    public static final String GHOST = "gravel";

    /**
     * The keys the mod answers when it hears nothing at a square.
     */
    static final String[] NOTHING = {"NOT_EMITTER", "UNASSIGNED"};

    /** The log line: what was asked, at which stage, and the key that came back. */
    public static final String LINE = "Spike walk: mods - heard %s stage=%d = %s";

    /** Tells whether this set asks the mod what the square sounds like. */
    public static boolean asks(String set) {
        return SET.equals(set);
    }

    /** Shapes the log line. */
    public static String line(String selector, int stage, String key) {
        return String.format(Locale.ROOT, LINE, selector, stage, key);
    }

    /**
     * The key the mod answers for the square: through its instance, its engine and the engine's solver.
     */
    public static String heard(Class<?> mod, Object level, Object player, Object pos, Object mutable, Object box)
            throws ReflectiveOperationException {
        // getInstance is called statically. The engine is then looked up on its declared return
        // type, so the getter or field found there must be public.
        Method getInstance = mod.getMethod("getInstance");
        Object instance = getInstance.invoke(null);
        if (instance == null) {
            throw new IllegalStateException(mod.getName() + ".getInstance() is null: not started");
        }
        Object engine = engineOf(getInstance.getReturnType(), instance);
        if (engine == null) {
            throw new IllegalStateException("Presence Footsteps has no sound engine yet");
        }
        Object solver = solverOf(engine);
        if (solver == null) {
            throw new IllegalStateException("Presence Footsteps' engine has no solver yet");
        }
        return keyOf(ask(solver, engine, level, player, pos, mutable, box));
    }

    /** The engine off an instance: a getter where the version has one, the field where it does not. */
    static Object engineOf(Class<?> type, Object instance) throws ReflectiveOperationException {
        try {
            // When neither getEngine nor a public engine field exists, NoSuchFieldException
            // propagates.
            return type.getMethod("getEngine").invoke(instance);
        } catch (NoSuchMethodException older) {
            return type.getField("engine").get(instance);
        }
    }

    /** The solver off an engine: its own in the version that has one, the isolator's in the one that does not. */
    static Object solverOf(Object engine) throws ReflectiveOperationException {
        try {
            // getMethod sees only public methods of the engine's runtime class.
            return engine.getClass().getMethod("getSolver").invoke(engine);
        } catch (NoSuchMethodException older) {
            Method getIsolator = engine.getClass().getMethod("getIsolator");
            Object isolator = getIsolator.invoke(engine);
            return isolator == null ? null
                    : getIsolator.getReturnType().getMethod("getSolver").invoke(isolator);
        }
    }

    /**
     * Runs the first query of the solver's class or its superclasses whose parameters this side can fill.
     */
    static Object ask(Object solver, Object engine, Object level, Object player, Object pos,
                      Object mutable, Object box) throws ReflectiveOperationException {
        // getDeclaredMethods includes private ones, hence setAccessible, but interfaces are not
        // searched. Declared methods come in no fixed order, so if two overloads both fit, which
        // one runs is not fixed.
        for (Class<?> type = solver.getClass(); type != null; type = type.getSuperclass()) {
            for (Method each : type.getDeclaredMethods()) {
                if (!ASK.equals(each.getName())) {
                    continue;
                }
                Object[] with = arguments(each.getParameterTypes(), engine, level, player, pos, mutable, box);
                if (with != null) {
                    each.setAccessible(true);
                    return each.invoke(solver, with);
                }
            }
        }
        throw new NoSuchMethodException(solver.getClass().getName() + " has no " + ASK
                + " of a square and a box in any shape read from the jars");
    }

    /**
     * The argument list a query's parameters ask for, or null where they ask for what none of this knows: the box
     * last, and either the level or player with the square, or a pool, the player and the mutable square.
     */
    static Object[] arguments(Class<?>[] takes, Object engine, Object level, Object player,
                              Object pos, Object mutable, Object box) throws ReflectiveOperationException {
        int count = takes.length;
        // isInstance is false for null, so a null box matches no shape, and a null level or player
        // skips the shapes that need it.
        if (count < 3 || !takes[count - 1].isInstance(box)) {
            return null;
        }
        // With three parameters the level shape is tried before the player shape.
        if (count == 3 && takes[1].isInstance(pos)) {
            if (takes[0].isInstance(level)) {
                return new Object[]{level, pos, box};
            }
            if (takes[0].isInstance(player)) {
                return new Object[]{player, pos, box};
            }
            return null;
        }
        if (count == 4 && takes[1].isInstance(player) && takes[2].isInstance(mutable)) {
            // A new pool is built on every query.
            return new Object[]{poolOf(takes[0], player, engine), player, mutable, box};
        }
        return null;
    }

    /** A sound pool built of its walker and its engine, through the constructor that takes them. */
    static Object poolOf(Class<?> pool, Object player, Object engine)
            throws ReflectiveOperationException {
        for (Constructor<?> each : pool.getConstructors()) {
            Class<?>[] takes = each.getParameterTypes();
            // The first public constructor of (walker, engine) is taken; constructor order is not
            // fixed either.
            if (takes.length == 2 && takes[0].isInstance(player) && takes[1].isInstance(engine)) {
                return each.newInstance(player, engine);
            }
        }
        throw new NoSuchMethodException(pool.getName() + " is not made of a walker and an engine");
    }

    /**
     * The answer's key: its acoustic name where the version has one, else the raw name of its dry key.
     */
    static String keyOf(Object found) throws ReflectiveOperationException {
        if (found == null) {
            return null;
        }
        Class<?> type = found.getClass();
        try {
            // getAcousticName is tried first. If neither it nor dry() exists,
            // NoSuchMethodException propagates.
            Object name = type.getMethod("getAcousticName").invoke(found);
            return name == null ? null : name.toString();
        } catch (NoSuchMethodException newer) {
            Method dry = type.getMethod("dry");
            Object key = dry.invoke(found);
            if (key == null) {
                return null;
            }
            Object raw = dry.getReturnType().getMethod("raw").invoke(key);
            return raw == null ? null : raw.toString();
        }
    }

    /**
     * The fault in what was heard at the square, or null when it was heard as its worn ground.
     */
    public static String fault(boolean ghost, boolean wornAsGravel, String key) {
        // Checks run in order: no key, a nothing key, an unworn square, then gravel. The nothing
        // keys are compared after the comma part is cut.
        String ground = ground(key);
        if (ground == null || ground.isEmpty()) {
            return "Presence Footsteps answered no key at the square";
        }
        for (String nothing : NOTHING) {
            if (nothing.equals(ground)) {
                return "Presence Footsteps heard nothing at the square (" + key
                        + "): not asked as a step asks";
            }
        }
        if (!ghost) {
            return "the square is not worn in this client, so no worn square was heard";
        }
        // Gravel is a fault only when the worn ground is not itself gravel.
        if (GHOST.equals(ground) && !wornAsGravel) {
            return "heard as gravel, the ghost's own sound: the mod was handed the ghost, not its ground";
        }
        return null;
    }

    /**
     * The ground a key names: the part before its first comma, trimmed.
     */
    static String ground(String key) {
        if (key == null) {
            return null;
        }
        // "gravel, wet" gives "gravel". An empty key gives "", which fault treats as no key.
        int comma = key.indexOf(',');
        return (comma < 0 ? key : key.substring(0, comma)).trim();
    }
}

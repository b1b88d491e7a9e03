// Host stand-in: boots Mixin as a loader does (service, configs, phase DEFAULT, MixinExtras) and
// runs a start's main class inside the game class loader, so the mixins apply to the classes it loads.
package host.mixin;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class MixinBoot {
    private MixinBoot() {}

    /** Makes the game class loader; Mixin takes its classes from it. */
    public static ClassLoader loader(boolean client) {
        if (HostMixinService.loader == null) {
            HostMixinService.loader = new GameClassLoader(MixinBoot.class.getClassLoader());
            HostSideAgent.side = client ? "CLIENT" : "SERVER";
        }
        return HostMixinService.loader;
    }

    /** What a loader reads from the mods, outside the game class loader: the mixin configs they name. */
    public interface Configs {
        List<String> read(ClassLoader game) throws Exception;
    }

    /**
     * A start's main: Mixin boots with the configs the mods name, then the start's {@code run(String[])} runs inside the
     * game class loader, the log on standard out; so no game class loads before Mixin can apply to it.
     */
    public static void start(Class<?> start, String[] args, Configs configs) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        ClassLoader game = loader(List.of(args).contains("--client"));
        Thread.currentThread().setContextClassLoader(game);
        boot(configs.read(game));
        run(game, start.getName(), args);
    }

    /**
     * Runs a start's {@code run(String[])} inside a game class loader, which is the thread's while it runs; Mixin has
     * booted already, and its one transformer serves every game class loader.
     */
    static void run(ClassLoader game, String start, String[] args) throws Exception {
        ClassLoader was = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(game);
        try {
            Class.forName(start, true, game).getMethod("run", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException failed) {
            throw failed.getCause() instanceof Exception e ? e : failed;
        } finally {
            Thread.currentThread().setContextClassLoader(was);
        }
    }

    /** Boots Mixin with the named configs and moves it to the DEFAULT phase. */
    private static void boot(List<String> configs) throws ReflectiveOperationException {
        MixinBootstrap.init();
        for (String config : configs) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        MixinExtrasBootstrap.init();
    }
}

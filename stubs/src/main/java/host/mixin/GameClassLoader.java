// Host stand-in: the class loader of the game and its mods, which hands each class to Mixin's
// transformer before defining it (as a loader's own class loader does). Libraries load from the parent.
package host.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class GameClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.",
        "org.spongepowered.", "org.objectweb.asm.", "com.llamalad7.mixinextras.", "org.slf4j.",
        "com.google.", "it.unimi.dsi.", "io.netty.", "org.joml.", "net.neoforged.bus.", "net.jodah.",
        "org.apache.", "org.junit.", "org.opentest4j.", "org.jspecify.", "host.mixin."};

    static {
        registerAsParallelCapable();
    }

    /** Mixin's one transformer, which every game class loader of the process hands its classes to. */
    private static volatile IMixinTransformer transformer;
    /** The packages of the stand-in mods that are absent: a mod that is not installed offers no classes. */
    private final java.util.Set<String> absent = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** The mods' jars a loader found in the game folder's mods/: their classes and files come after the class path's. */
    private volatile URLClassLoader jars = new URLClassLoader(new URL[0], null);

    public GameClassLoader(ClassLoader parent) {
        super("game", parent);
    }

    void use(IMixinTransformer transformer) {
        GameClassLoader.transformer = transformer;
    }

    public void absent(String modPackage) {
        absent.add(modPackage);
    }

    static boolean parentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** A mod's jar joins the game, as a loader adds the mods it finds in the game folder. */
    public void addJar(Path jar) throws IOException {
        List<URL> urls = new ArrayList<>(List.of(jars.getURLs()));
        urls.add(jar.toUri().toURL());
        jars = new URLClassLoader(urls.toArray(new URL[0]), null);
    }

    @Override
    protected URL findResource(String name) {
        return jars.findResource(name);
    }

    @Override
    protected Enumeration<URL> findResources(String name) throws IOException {
        return jars.findResources(name);
    }

    /** The class file's bytes as they stand on the class path or in a mod's jar, or null. */
    byte[] rawBytes(String name) throws IOException {
        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (parentFirst(name)) {
            return super.loadClass(name, resolve);
        }
        for (String modPackage : absent) {
            if (name.startsWith(modPackage)) {
                throw new ClassNotFoundException(name + " (its mod is not loaded)");
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes;
                try {
                    bytes = rawBytes(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                IMixinTransformer mixins = transformer;
                if (mixins != null) {
                    bytes = mixins.transformClassBytes(name, name, bytes);
                }
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }
}

// Host stand-in: the class loader of the game and its mods, which hands each class to Mixin's
// transformer before defining it (as a loader's own class loader does). Libraries load from the parent.
package host.mixin;

import java.io.IOException;
import java.io.InputStream;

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

    public GameClassLoader(ClassLoader parent) {
        super("game", parent);
    }

    void use(IMixinTransformer transformer) {
        GameClassLoader.transformer = transformer;
    }

    static boolean parentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The class file's bytes as they stand on the class path, or null. */
    byte[] rawBytes(String name) throws IOException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (parentFirst(name)) {
            return super.loadClass(name, resolve);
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

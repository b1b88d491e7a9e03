// Stand-in for Fabric Loader's FabricLoader: only what this mod and the start call.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    boolean isModLoaded(String id);

    Optional<ModContainer> getModContainer(String id);

    Collection<ModContainer> getAllMods();

    Path getConfigDir();

    boolean isDevelopmentEnvironment();

    <T> List<T> getEntrypoints(String key, Class<T> type);
}

// Stand-in for FML's ModList: only what this mod calls.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.neoforgespi.language.IModFileInfo;

/** The loaded mods by id and the files they came in; the start fills it. */
public final class ModList {
    private static volatile ModList instance;

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final List<IModFileInfo> files;

    public ModList(List<ModContainer> mods, List<IModFileInfo> files) {
        for (ModContainer mod : mods) {
            this.mods.putIfAbsent(mod.getModId(), mod);
        }
        this.files = List.copyOf(files);
        instance = this;
    }

    public static ModList get() {
        return instance;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public List<IModFileInfo> getModFiles() {
        return files;
    }
}

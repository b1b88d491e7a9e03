package com.pelnolor.client;

import com.pelnolor.Trmt;
import com.pelnolor.apiload.ApiLoad;
import com.pelnolor.dataload.DataFiles;
import com.pelnolor.dataload.DataLoad;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/**
 * Has the resource packs' own data files read into the TRMTR reader.
 *
 * <p>
 * They are read after every resource reload, and once before the stitch. A
 * failed read leaves the last read in use.
 */
public final class PackData {
    /** True once the reload listener is hooked, so it is hooked only once. */
    private static boolean listening;

    private PackData() {
    }

    /** Hooks a reload listener that reads the packs after each reload. */
    public static void start() {
        Minecraft mc = Minecraft.getInstance();
        // A manager that cannot reload leaves listening false, so a later call can still hook.
        if (listening || mc == null || !(mc.getResourceManager() instanceof ReloadableResourceManager)) {
            return;
        }
        listening = true;
        ((ReloadableResourceManager) mc.getResourceManager())
                .registerReloadListener((ResourceManagerReloadListener) resources -> {
            // A failure is caught, so the reload goes on and the last read stays in use.
            try {
                DataLoad.packsRead(collect(resources));
            } catch (RuntimeException | LinkageError unexpected) {
                Trmt.LOG.warn("TRMTR data: the resource packs' data files could not be read after this reload;"
                        + " the last read stays in use", unexpected);
            }
        });
    }

    /**
     * Called before the stitch: reads the reader's own files if still unread,
     * starts the API load, and reads the packs.
     */
    public static void beforeStitch() {
        try {
            // A failure in any step skips the steps after it, the pack read included.
            DataLoad.readIfUnread();
            ApiLoad.start();

            Minecraft mc = Minecraft.getInstance();
            // With no client, an empty list is still handed on.
            DataLoad.packsRead(collect(mc == null ? null : mc.getResourceManager()));
        } catch (RuntimeException | LinkageError unexpected) {
            Trmt.LOG.warn("TRMTR data: the resource packs' data files could not be read for this stitch;"
                    + " the last read stays in use", unexpected);
        }
    }

    /** The data files the packs hold; none without a resource manager. */
    static List<DataFiles.Found> collect(ResourceManager resources) {
        if (resources == null) {
            // A new list, so the caller may add to it.
            return new ArrayList<>();
        }
        return DataFiles.fromPacks(resources, false, DataLoad.problems());
    }
}

package com.pelnolor.dataload;

import java.util.List;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Reads the data files from the server's data packs on each data-pack reload
 * and hands them to {@link DataLoad}.
 */
public class DataPackListener
        extends SimplePreparableReloadListener<List<DataFiles.Found>> {

    /** This listener's id. */
    public static final String ID = "pelnolor:data_files";

    @Override
    protected List<DataFiles.Found> prepare(final ResourceManager manager,
            final ProfilerFiller profiler) {
        // Files are read in prepare, which the reload runs off the game thread. apply only hands
        // the list on, under DataLoad's lock.
        return DataFiles.fromPacks(manager, true, DataLoad.problems());
    }

    @Override
    protected void apply(final List<DataFiles.Found> found,
            final ResourceManager manager, final ProfilerFiller profiler) {
        DataLoad.dataPacksRead(found);
    }
}

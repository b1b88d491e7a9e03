package com.pelnolor.neoforge;

import com.pelnolor.Trmt;
import com.pelnolor.dataload.DataFiles;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.PackResources;
import net.neoforged.fml.ModList;
import net.neoforged.fml.jarcontents.JarContents;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;

/**
 * NeoForge's mod files, as the data reader sees them.
 */
final class NeoForgeData
{
    /**
     * Packs that NeoForge makes from mod files have ids that begin with this prefix.
     */
    private static final String MOD_PACK_ID = "mod/";

    private NeoForgeData() { }

    /**
     * Every mod file NeoForge lists, with its contents and the ids of the mods in it.
     */
    static List<DataFiles.ModFile> modFiles()
    {
        List<DataFiles.ModFile> out = new ArrayList<>();
        for (IModFileInfo info : ModList.get().getModFiles())
        {
            try
            {
                IModFile file = info.getFile();
                // A listing with no file behind it is skipped.
                if (file == null)
                {
                    continue;
                }

                // A file can hold several mods; all their ids are kept.
                List<String> ids = new ArrayList<>();
                for (IModInfo mod : file.getModInfos())
                {
                    ids.add(mod.getModId());
                }
                // The contents are only wrapped here; nothing is read until a visit.
                out.add(new DataFiles.ModFile(file.getFileName(), new Asked(file.getContents()), ids));
            }
            catch (RuntimeException | LinkageError unread)
            {
                // A file that cannot be read is skipped.
                Trmt.LOG.debug("TRMTR data: a mod file NeoForge listed could not be read", unread);
            }
        }
        return out;
    }

    /**
     * NeoForge's content view, adapted to the data reader.
     */
    private static final class Asked implements DataFiles.Contents
    {
        private final JarContents contents;

        Asked(JarContents contents)
        {
            this.contents = contents;
        }

        @Override
        public void visit(String folder, DataFiles.Visitor visitor)
        {
            // Each file is handed over as an opener, so a file is opened only if the visitor asks
            // for it.
            contents.visitContent(folder, (path, resource) -> visitor.file(path, resource::open));
        }

        @Override
        public boolean contains(String path)
        {
            return contents.containsFile(path);
        }
    }

    /**
     * Whether a pack is one NeoForge made from a mod file, judged by its id.
     */
    static boolean modPack(Object pack)
    {
        return pack instanceof PackResources && ((PackResources) pack).packId().startsWith(MOD_PACK_ID);
    }
}

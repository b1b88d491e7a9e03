package com.pelnolor.fabric;

import com.pelnolor.Trmt;
import com.pelnolor.dataload.DataFiles;
import com.pelnolor.dataload.DataLoad;
import com.pelnolor.dataload.DataPackListener;
import com.pelnolor.server.ServerEvents;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ModResourcePack;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

/**
 * Connects the data file loading to Fabric: the mods Fabric Loader lists, its
 * mod packs, and the server's data pack reloads.
 */
@SuppressWarnings("deprecation")
final class FabricData {
	private FabricData() {}

	/**
	 * Hands the shared data loader Fabric's mod list and its test for packs that come from mods.
	 */
	static void open() {
		DataLoad.useMods(FabricData::modFiles);
		DataFiles.useModPacks(FabricData::modPack);

		// Reads the data files with the server's data packs, and reports a
		// reload once it has finished successfully.
		ResourceManagerHelper.get(PackType.SERVER_DATA).registerReloadListener(new Listener());

		// A failed reload reports nothing.
		ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success)->{
			if (success) {
				ServerEvents.dataReloaded();
			}
		});
	}

	private static final class Listener extends DataPackListener implements IdentifiableResourceReloadListener {
		private static final Identifier FABRIC_ID = Identifier.parse("pelnolor:data_files");

		@Override
		public Identifier getFabricId() {
			return FABRIC_ID;
		}
	}

	static List<DataFiles.ModFile> modFiles() {
		List<DataFiles.ModFile> out = new ArrayList<>();

		for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
			try {
				String id = mod.getMetadata().getId();
				List<Path> roots = rootsOf(mod);

				// Filed under the mod's jar name where it has one, otherwise its
				// id, and answering to its id.
				out.add(new DataFiles.ModFile(nameOf(roots, id), roots, Collections.singletonList(id)));
			} catch (RuntimeException | LinkageError unread) {
				// One mod's metadata being unreadable should not cost the rest
				// their data.
				Trmt.LOG.debug("TRMTR data: a mod Fabric Loader listed could not be read", unread);
			}
		}
		return out;
	}

	/**
	 * Where a mod's files lie: every root from getRootPaths when the loader
	 * offers it, looked up by reflection, otherwise the single root path.
	 */
	private static List<Path> rootsOf(ModContainer mod) {
		// A result other than a List, or any failure, gives the single root path. This includes a
		// loader without getRootPaths.
		try {
			@SuppressWarnings("JavaReflectionMemberAccess")
			Method all = mod.getClass().getMethod("getRootPaths");
			Object roots = all.invoke(mod);

			if (roots instanceof List) {
				return (List<Path>)roots;
			}
		} catch (ReflectiveOperationException | RuntimeException | LinkageError unread) {
			// Falls back to the single root below.
		}
		return Collections.singletonList(mod.getRootPath());
	}

	/**
	 * The name a mod's files are filed under: the jar's file name when the
	 * first root lies in a jar, otherwise the mod id.
	 */
	private static String nameOf(List<Path> roots, String id) {
		try {
			// With no roots, or a null first root, the mod is filed under its id.
			if (roots.isEmpty() || roots.get(0) == null) {
				return id;
			}
			// This relies on the jar file system's text ending in the jar's path. Both '/' and the
			// platform separator are searched, so "/mods/example.jar" and "C:\mods\example.jar"
			// both give "example.jar".
			String filesystem = roots.get(0).getFileSystem().toString();
			int slash = Math.max(filesystem.lastIndexOf('/'), filesystem.lastIndexOf(File.separatorChar));

			if (!filesystem.endsWith(".jar") || slash < 0) {
				return id;
			}
			return filesystem.substring(slash + 1);
		} catch (RuntimeException | LinkageError unread) {
			return id;
		}
	}

	/**
	 * Whether a pack comes from a mod: a Fabric mod resource pack, or one of
	 * the Fabric resource loader's own packs.
	 */
	static boolean modPack(Object pack) {
		if (pack instanceof ModResourcePack) {
			return true;
		}
		// Loader packs are matched by their class's package prefix, and null answers false.
		return pack != null && pack.getClass().getName().startsWith("net.fabricmc.fabric.impl.resource.loader.");
	}
}

// Stand-in for NeoForge's IModFile: only what this mod calls.
package net.neoforged.neoforgespi.locating;

import java.util.List;

import net.neoforged.fml.jarcontents.JarContents;
import net.neoforged.neoforgespi.language.IModInfo;

public interface IModFile {
    List<IModInfo> getModInfos();

    String getFileName();

    JarContents getContents();
}

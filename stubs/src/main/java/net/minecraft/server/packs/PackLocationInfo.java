// Stand-in for the game's PackLocationInfo: only what this mod calls.
package net.minecraft.server.packs;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackSource;

/** Where a pack comes from: its id, title and source. */
public record PackLocationInfo(String id, Component title, PackSource source, Optional<Object> knownPackInfo) {
}

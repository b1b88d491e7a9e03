// Stand-in for The One Probe mod itself: holds the providers the mods register and, for a
// probed block or entity, asks each in turn and gives back their lines with {*key*} translated.
package mcjty.theoneprobe;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mcjty.theoneprobe.api.IProbeHitEntityData;
import mcjty.theoneprobe.api.IProbeInfo;
import mcjty.theoneprobe.api.IProbeInfoEntityProvider;
import mcjty.theoneprobe.api.IProbeInfoProvider;
import mcjty.theoneprobe.api.ITheOneProbe;
import mcjty.theoneprobe.api.ProbeMode;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class TheOneProbe implements ITheOneProbe {
    private static final Pattern MARKED = Pattern.compile("\\{\\*(.*?)\\*\\}");

    private final List<IProbeInfoProvider> providers = new ArrayList<>();
    private final List<IProbeInfoEntityProvider> entityProviders = new ArrayList<>();

    @Override
    public void registerProvider(IProbeInfoProvider provider) {
        providers.add(provider);
    }

    @Override
    public void registerEntityProvider(IProbeInfoEntityProvider provider) {
        entityProviders.add(provider);
    }

    /** The IMC message {@code getTheOneProbe}: the sender's function is called with the API. */
    public void getTheOneProbe(Function<ITheOneProbe, Void> sender) {
        sender.apply(this);
    }

    /** The lines every provider gives for the block a player looks at. */
    public List<String> probeBlock(Player player, Level level, BlockPos pos) {
        Info info = new Info();
        for (IProbeInfoProvider provider : providers) {
            provider.addProbeInfo(ProbeMode.NORMAL, info, player, level, level.getBlockState(pos), () -> pos);
        }
        return info.lines;
    }

    /** The lines every entity provider gives for the entity a player looks at. */
    public List<String> probeEntity(Player player, Level level, Entity entity) {
        Info info = new Info();
        for (IProbeInfoEntityProvider provider : entityProviders) {
            provider.addProbeEntityInfo(ProbeMode.NORMAL, info, player, level, entity, new IProbeHitEntityData() {});
        }
        return info.lines;
    }

    /** The read-out, each line's {*key*} parts put into the viewer's language. */
    private static final class Info implements IProbeInfo {
        final List<String> lines = new ArrayList<>();

        @Override
        public IProbeInfo text(Component text) {
            Matcher marked = MARKED.matcher(text.getString());
            StringBuilder line = new StringBuilder();
            while (marked.find()) {
                marked.appendReplacement(line, Matcher.quoteReplacement(Language.getInstance().getOrDefault(marked.group(1))));
            }
            lines.add(marked.appendTail(line).toString());
            return this;
        }
    }
}

// Host stand-in: tells Mixin which side the start runs, so a config's client mixins apply only on a client.
package host.mixin;

import java.util.Collection;
import java.util.List;

import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;

public final class HostSideAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
    /** "CLIENT" or "SERVER"; set before Mixin boots. */
    static volatile String side = "SERVER";

    @Override
    public void init() {}

    @Override
    public String getSideName() {
        return side;
    }

    @Override
    public Collection<IContainerHandle> getMixinContainers() {
        return List.of();
    }
}

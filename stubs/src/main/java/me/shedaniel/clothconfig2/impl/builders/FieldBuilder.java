// Stand-in for Cloth Config's FieldBuilder: only what this mod calls.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** What every row builder takes: default, tooltip, saving, refusal and whether a restart is needed. */
@SuppressWarnings("unchecked")
public abstract class FieldBuilder<T, SELF extends FieldBuilder<T, SELF>> {
    protected final Component name;
    protected final T value;
    protected T defaultValue;
    protected Component[] tooltip;
    protected Consumer<T> saveConsumer;
    protected Function<T, Optional<Component>> errorSupplier = any -> Optional.empty();
    protected boolean requireRestart;

    protected FieldBuilder(Component name, T value) {
        this.name = name;
        this.value = value;
    }

    public SELF setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return (SELF) this;
    }

    public SELF setTooltip(Component... tooltip) {
        this.tooltip = tooltip;
        return (SELF) this;
    }

    public SELF setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return (SELF) this;
    }

    public SELF setErrorSupplier(Function<T, Optional<Component>> errorSupplier) {
        this.errorSupplier = errorSupplier;
        return (SELF) this;
    }

    public SELF requireRestart(boolean requireRestart) {
        this.requireRestart = requireRestart;
        return (SELF) this;
    }
}

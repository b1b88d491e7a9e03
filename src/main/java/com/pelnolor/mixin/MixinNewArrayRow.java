/*
 * After the config GUI adds a new array row, replaces that row with an instance of the class
 * ArrayRows.ownRowClass chooses for the element's entry class and type, built with an empty string
 * as its value.
 */
package com.pelnolor.mixin;

import com.pelnolor.client.gui.ArrayRows;

import cpw.mods.fml.client.config.GuiEditArray;
import cpw.mods.fml.client.config.GuiEditArrayEntries;
import cpw.mods.fml.client.config.IConfigElement;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GuiEditArrayEntries.class, remap = false)
public abstract class MixinNewArrayRow {

    @Shadow
    private GuiEditArray owningGui;

    @Shadow
    public IConfigElement configElement;

    @Shadow
    public List<GuiEditArrayEntries.IArrayEntry> listEntries;

    @Inject(method = "addNewEntry", at = @At("RETURN"), require = 0)
    private void trmt$addOwnRow(int index, CallbackInfo info) {
        Class<?> own = ArrayRows.ownRowClass(configElement.getArrayEntryClass(), configElement.getType());
        // A null class or an index outside listEntries keeps the row the game made.
        if (own == null || index < 0 || index >= listEntries.size()) return;
        try {
            // Needs a public constructor that takes exactly these four types; the (Object) cast
            // lets the mixin instance be passed as the GuiEditArrayEntries it is applied to.
            GuiEditArrayEntries.IArrayEntry made = (GuiEditArrayEntries.IArrayEntry) own.getConstructor(
                            GuiEditArray.class, GuiEditArrayEntries.class, IConfigElement.class, Object.class)
                    .newInstance(owningGui, (GuiEditArrayEntries) (Object) this, configElement, "");
            listEntries.set(index, made);
        } catch (Throwable e) {
            // the row the game added stays
        }
    }
}

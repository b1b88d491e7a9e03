// Stand-in for the game's ItemStack: only what this mod calls.
package net.minecraft.world.item;

/** Some of one item. */
public final class ItemStack {
    /** Nothing held. */
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private final int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    /** One of the block's item. */
    public ItemStack(net.minecraft.world.level.block.Block block) {
        this(block.asItem(), 1);
    }

    public ItemStack(net.minecraft.core.Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** The item; air for an empty stack. */
    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    /** Wears the stack as a use does; no job here reaches it, and the stand-in's items take no damage. */
    public void hurtAndBreak(int amount, net.minecraft.world.entity.LivingEntity user,
            net.minecraft.world.entity.EquipmentSlot slot) {
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    /** The name shown for the stack: its item's, translated from {@code item.<namespace>.<path>}. */
    public net.minecraft.network.chat.Component getHoverName() {
        net.minecraft.resources.Identifier id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(getItem());
        return net.minecraft.network.chat.Component.translatable(
                id == null ? "item.unknown" : "item." + id.getNamespace() + "." + id.getPath());
    }
}

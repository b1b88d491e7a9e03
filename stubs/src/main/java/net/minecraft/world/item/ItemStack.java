// Stand-in for the game's ItemStack: only what this mod calls.
package net.minecraft.world.item;

/** Some of one item. */
public final class ItemStack {
    /** Nothing held. */
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    /** A stack as a saved tag: its item's id and its count. */
    public static final com.mojang.serialization.Codec<ItemStack> CODEC = com.mojang.serialization.Codec.of(stack -> {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putString("id", String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem())));
        tag.putInt("count", stack.count);
        return tag;
    }, encoded -> {
        net.minecraft.nbt.CompoundTag tag = (net.minecraft.nbt.CompoundTag) encoded;
        Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(
                net.minecraft.resources.Identifier.parse(tag.getStringOr("id", "minecraft:air")));
        return item == null ? EMPTY : new ItemStack(item, tag.getIntOr("count", 1));
    });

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

    public int getCount() {
        return isEmpty() ? 0 : count;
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

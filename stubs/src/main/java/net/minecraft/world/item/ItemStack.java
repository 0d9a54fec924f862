// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);
    private static final int TAG_COMPOUND = 10;

    @Nullable
    private final Item item;
    private int count;
    private int damage;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
        this.components = new LinkedHashMap<>(this.item.defaultComponents());
    }

    private ItemStack(@Nullable Void unused) {
        this.item = null;
        this.count = 0;
        this.components = new LinkedHashMap<>();
    }

    public boolean isEmpty() {
        return this == EMPTY || this.item == null || this.item == Items.AIR || this.count <= 0;
    }

    public Item getItem() {
        return this.isEmpty() ? Items.AIR : this.item;
    }

    public int getCount() {
        return this.isEmpty() ? 0 : this.count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        this.setCount(this.count + amount);
    }

    public void shrink(int amount) {
        this.grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, this.getCount());
        ItemStack part = this.copyWithCount(taken);
        this.shrink(taken);
        return part;
    }

    public int getMaxStackSize() {
        // Read from the item only; the game reads the stack's own max-stack-size component, which
        // a single stack can change, and getMaxDamage likewise.
        return this.getItem().getMaxStackSize();
    }

    public boolean is(Item item) {
        return this.getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        return ItemTags.members(tag).contains(BuiltInRegistries.ITEM.getKey(this.getItem()));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) this.components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = this.get(type);
        return value != null ? value : defaultValue;
    }

    // Sets (null removes) a component; returns the previous value.
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (this == EMPTY) {
            return null;
        }
        return (T) (value == null ? this.components.remove(type) : this.components.put(type, value));
    }

    public ItemEnchantments getEnchantments() {
        return this.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public boolean isDamageableItem() {
        // The game also counts a stack with the unbreakable component as not damageable; this stub
        // does not check for it.
        return !this.isEmpty() && this.getItem().getMaxDamage() > 0;
    }

    public int getMaxDamage() {
        return this.getItem().getMaxDamage();
    }

    public int getDamageValue() {
        return Math.max(0, Math.min(this.damage, this.getMaxDamage()));
    }

    public void setDamageValue(int damage) {
        if (this != EMPTY) {
            this.damage = Math.max(0, Math.min(damage, this.getMaxDamage()));
        }
    }

    // Wears the item; it breaks (stack shrinks) when the damage reaches the maximum. Creative players take no wear.
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!this.isDamageableItem() || amount <= 0 || entity.level().isClientSide()) {
            return;
        }
        if (entity instanceof Player player && player.getAbilities().instabuild) {
            return;
        }
        // Unbreaking is not applied and breaking plays no sound or particles; the game does both.
        int newDamage = this.getDamageValue() + amount;
        this.setDamageValue(newDamage);
        if (newDamage >= this.getMaxDamage()) {
            this.shrink(1);
        }
    }

    public Component getHoverName() {
        // A custom name on the stack is ignored; the game shows it in place of the item's name.
        return this.getItem().getName(this);
    }

    public ItemStack copy() {
        if (this.isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(this.item, this.count);
        copy.components.clear();
        copy.components.putAll(this.components);
        copy.damage = this.damage;
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        if (this.isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = this.copy();
        copy.setCount(count);
        return copy;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) {
            return false;
        }
        if (a.isEmpty() && b.isEmpty()) {
            return true;
        }
        return a.getDamageValue() == b.getDamageValue() && Objects.equals(a.components, b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) {
            return true;
        }
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // {id, count, components:{minecraft:damage, minecraft:enchantments, minecraft:potion_contents}} as the game writes it.
    public Tag save(HolderLookup.Provider registries) {
        if (this.isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        // Only damage, enchantments and potion contents are written, and parse reads only these;
        // the game saves every component that differs from the item's defaults, so others, such as
        // a custom name, survive there but are lost here.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(this.item).toString());
        tag.putInt("count", this.count);
        CompoundTag components = new CompoundTag();
        if (this.getDamageValue() > 0) {
            components.putInt("minecraft:damage", this.getDamageValue());
        }
        ItemEnchantments enchantments = this.get(DataComponents.ENCHANTMENTS);
        if (enchantments != null && !enchantments.isEmpty()) {
            CompoundTag levels = new CompoundTag();
            for (ResourceLocation id : enchantments.keySet()) {
                levels.putInt(id.toString(), enchantments.getLevel(id.toString()));
            }
            CompoundTag enchantmentsTag = new CompoundTag();
            enchantmentsTag.put("levels", levels);
            components.put("minecraft:enchantments", enchantmentsTag);
        }
        PotionContents potion = this.get(DataComponents.POTION_CONTENTS);
        if (potion != null && !potion.equals(this.item.defaultComponents().get(DataComponents.POTION_CONTENTS))) {
            components.put("minecraft:potion_contents", savePotion(potion));
        }
        if (!components.getAllKeys().isEmpty()) {
            tag.put("components", components);
        }
        return tag;
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return this.isEmpty() ? new CompoundTag() : this.save(registries);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound) || !compound.contains("id")) {
            return Optional.empty();
        }
        Item item;
        try {
            item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(compound.getString("id")));
        } catch (RuntimeException e) {
            return Optional.empty();
        }
        if (item == null || item == Items.AIR) {
            return Optional.empty();
        }
        // Any count is accepted, even zero or above 99; the game's codec rejects counts outside 1
        // to 99, so such a tag gives no stack there.
        ItemStack stack = new ItemStack(item, compound.contains("count") ? compound.getInt("count") : 1);
        if (compound.contains("components")) {
            CompoundTag components = compound.getCompound("components");
            if (components.contains("minecraft:damage")) {
                stack.setDamageValue(components.getInt("minecraft:damage"));
            }
            if (components.contains("minecraft:enchantments")) {
                CompoundTag levels = components.getCompound("minecraft:enchantments").getCompound("levels");
                ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
                for (String id : levels.getAllKeys()) {
                    enchantments.set(id, levels.getInt(id));
                }
                stack.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
            }
            if (components.contains("minecraft:potion_contents")) {
                stack.set(DataComponents.POTION_CONTENTS, loadPotion(components.getCompound("minecraft:potion_contents")));
            }
        }
        return Optional.of(stack);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.getAllKeys().isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    private static CompoundTag savePotion(PotionContents contents) {
        CompoundTag tag = new CompoundTag();
        contents.potion().ifPresent(potion -> tag.putString("potion", BuiltInRegistries.POTION.getKey(potion.value()).toString()));
        contents.customColor().ifPresent(color -> tag.putInt("custom_color", color));
        if (!contents.customEffects().isEmpty()) {
            ListTag effects = new ListTag();
            for (MobEffectInstance effect : contents.customEffects()) {
                CompoundTag effectTag = new CompoundTag();
                effectTag.putString("id", BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value()).toString());
                effectTag.putInt("amplifier", effect.getAmplifier());
                effectTag.putInt("duration", effect.getDuration());
                effectTag.putBoolean("ambient", effect.isAmbient());
                effectTag.putBoolean("show_particles", effect.isVisible());
                effectTag.putBoolean("show_icon", effect.showIcon());
                effects.add(effectTag);
            }
            tag.put("custom_effects", effects);
        }
        return tag;
    }

    private static PotionContents loadPotion(CompoundTag tag) {
        PotionContents contents = PotionContents.EMPTY;
        if (tag.contains("potion")) {
            Optional<Holder<Potion>> potion = BuiltInRegistries.POTION.getHolder(ResourceLocation.parse(tag.getString("potion")))
                    .map(reference -> (Holder<Potion>) reference);
            contents = new PotionContents(potion, Optional.empty(), List.of());
        }
        if (tag.contains("custom_color")) {
            contents = new PotionContents(contents.potion(), Optional.of(tag.getInt("custom_color")), contents.customEffects());
        }
        ListTag effects = tag.getList("custom_effects", TAG_COMPOUND);
        for (int i = 0; i < effects.size(); i++) {
            CompoundTag effectTag = (CompoundTag) effects.get(i);
            Optional<Holder<MobEffect>> effect = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(effectTag.getString("id")))
                    .map(reference -> (Holder<MobEffect>) reference);
            if (effect.isPresent()) {
                boolean particles = !effectTag.contains("show_particles") || effectTag.getBoolean("show_particles");
                boolean icon = effectTag.contains("show_icon") ? effectTag.getBoolean("show_icon") : particles;
                contents = contents.withEffectAdded(new MobEffectInstance(effect.get(), effectTag.getInt("duration"),
                        effectTag.getInt("amplifier"), effectTag.getBoolean("ambient"), particles, icon));
            }
        }
        return contents;
    }

    @Override
    public String toString() {
        return this.getCount() + " " + this.getItem();
    }
}

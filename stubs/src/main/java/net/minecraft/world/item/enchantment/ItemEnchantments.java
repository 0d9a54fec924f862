// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

// Enchantments are data-driven in 1.21.1; here they are kept by id ("minecraft:silk_touch") with their level.
public class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of(), true);

    /**
     * Keyed by parsed enchantment id, where the game keys by Holder<Enchantment>, so getLevel and
     * Mutable.set take id strings such as "minecraft:silk_touch".
     */
    private final Map<ResourceLocation, Integer> enchantments;
    private final boolean showInTooltip;

    ItemEnchantments(Map<ResourceLocation, Integer> enchantments, boolean showInTooltip) {
        this.enchantments = Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
        this.showInTooltip = showInTooltip;
    }

    // Each id at level 1.
    public static ItemEnchantments of(String... ids) {
        // The game's class has no such factory; here each id goes through Mutable.set at level 1,
        // so a repeated id keeps one entry.
        Mutable mutable = new Mutable(EMPTY);
        for (String id : ids) {
            mutable.set(id, 1);
        }
        return mutable.toImmutable();
    }

    public int getLevel(String id) {
        return this.enchantments.getOrDefault(ResourceLocation.parse(id), 0);
    }

    public Set<ResourceLocation> keySet() {
        return this.enchantments.keySet();
    }

    public boolean isEmpty() {
        return this.enchantments.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ItemEnchantments that
                && this.showInTooltip == that.showInTooltip && this.enchantments.equals(that.enchantments);
    }

    @Override
    public int hashCode() {
        return this.enchantments.hashCode() * 31 + (this.showInTooltip ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("ItemEnchantments{enchantments={");
        boolean first = true;
        for (Map.Entry<ResourceLocation, Integer> entry : this.enchantments.entrySet()) {
            if (!first) {
                text.append(", ");
            }
            text.append(entry.getKey()).append("=>").append(entry.getValue());
            first = false;
        }
        return text.append("}, showInTooltip=").append(this.showInTooltip).append('}').toString();
    }

    public static class Mutable {
        private final Map<ResourceLocation, Integer> enchantments;
        private final boolean showInTooltip;

        public Mutable(ItemEnchantments enchantments) {
            this.enchantments = new LinkedHashMap<>(enchantments.enchantments);
            this.showInTooltip = enchantments.showInTooltip;
        }

        // Level 0 or less removes the enchantment.
        public void set(String id, int level) {
            ResourceLocation key = ResourceLocation.parse(id);
            if (level <= 0) {
                this.enchantments.remove(key);
            } else {
                this.enchantments.put(key, Math.min(level, 255));
            }
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(this.enchantments, this.showInTooltip);
        }
    }
}

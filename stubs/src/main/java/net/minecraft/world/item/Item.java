// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    private final Map<DataComponentType<?>, Object> components;
    @Nullable
    private String descriptionId;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.components = new LinkedHashMap<>();
        this.components.put(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        this.components.putAll(properties.components);
    }

    @Override
    public Item asItem() {
        return this;
    }

    public int getMaxStackSize() {
        return this.maxStackSize;
    }

    public int getMaxDamage() {
        return this.maxDamage;
    }

    // The components every new stack of this item starts with (FOOD, ENCHANTMENTS, POTION_CONTENTS...).
    Map<DataComponentType<?>, Object> defaultComponents() {
        return this.components;
    }

    // Eats a food at once (the game takes 32 ticks): its nutrition and effects go to the player and one is used up.
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        FoodProperties food = stack.get(DataComponents.FOOD);
        // A food the player cannot eat passes here; the game returns fail.
        if (food == null || !player.canEat(food.canAlwaysEat())) {
            return InteractionResultHolder.pass(stack);
        }
        if (!level.isClientSide()) {
            player.getFoodData().eat(food);
            for (FoodProperties.PossibleEffect effect : food.effects()) {
                if (level.getRandom().nextFloat() < effect.probability()) {
                    player.addEffect(effect.effect());
                }
            }
        }
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // Attack damage the item adds to its holder's hit (the game keeps it in the item's attribute modifiers).
    public float getAttackDamageBonus() {
        return 0.0F;
    }

    public String getDescriptionId() {
        if (this.descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
            this.descriptionId = id == null ? "item.unregistered_sadface" : "item." + id.getNamespace() + "." + id.getPath();
        }
        return this.descriptionId;
    }

    // English name made from the id path: "diamond_sword" -> "Diamond Sword".
    public Component getName(ItemStack stack) {
        // The game shows the translated name instead, so results can differ: "tnt" gives "Tnt"
        // here but "TNT" in the game.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        if (id == null) {
            return Component.literal(this.getDescriptionId());
        }
        StringBuilder name = new StringBuilder();
        String[] words = id.getPath().split("_");
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (word.isEmpty()) {
                continue;
            }
            if (name.length() > 0) {
                name.append(' ');
            }
            boolean minor = i > 0 && (word.equals("of") || word.equals("the") || word.equals("on") || word.equals("and"));
            name.append(minor ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        return Component.literal(name.toString());
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "[unregistered]" : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        // A damageable item never stacks.
        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties food(FoodProperties food) {
            return this.component(DataComponents.FOOD, food);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            this.components.put(type, value);
            return this;
        }
    }
}

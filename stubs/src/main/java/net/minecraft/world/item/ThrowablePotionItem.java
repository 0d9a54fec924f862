// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.level.Level;

public class ThrowablePotionItem extends PotionItem {
    public ThrowablePotionItem(Item.Properties properties) {
        super(properties);
    }

    // Throws the potion where the player looks (20 degrees above the view, speed 0.5, inaccuracy 1).
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            ThrownPotion potion = new ThrownPotion(level, player);
            potion.setItem(stack.copyWithCount(1));
            double toRad = Math.PI / 180.0;
            double xRot = player.getXRot() * toRad;
            double yRot = player.getYRot() * toRad;
            double x = -Math.sin(yRot) * Math.cos(xRot);
            double y = -Math.sin(xRot - 20.0 * toRad);
            double z = Math.cos(yRot) * Math.cos(xRot);
            // Unlike vanilla shootFromRotation, the thrower's own motion is not added to the
            // potion's velocity.
            potion.shoot(x, y, z, 0.5F, 1.0F);
            level.addFreshEntity(potion);
        }
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}

/*
 * Opens the partner talent tree screen when the item is used, and reports a successful use on both
 * the client and the server.
 */
package com.fenranor.girlfriend.item;

import com.fenranor.girlfriend.client.ClientGuiOpener;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class HeartAmuletItem extends Item {
    public HeartAmuletItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the client can open a screen, so on the server the same use call just returns the
        // result below.
        if (level.isClientSide()) {
            ClientGuiOpener.openPartnerTalentTree();
        }
        // sidedSuccess gives SUCCESS on the client, which makes the hand swing, and CONSUME on the
        // server. The stack itself is returned untouched.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }
}

// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity.npc;

import net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

// A villager with a few trades; right-clicking it opens its trading menu.
public class Villager extends AbstractVillager {
    private final Brain<Villager> brain = new Brain<>();
    private final MerchantOffers offers = new MerchantOffers();

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        // The same three trades for every villager; the game draws them from profession and level.
        offers.add(new MerchantOffer(new ItemStack(Items.WHEAT, 20), ItemStack.EMPTY, new ItemStack(Items.EMERALD), 16, 2, 0.05F));
        offers.add(new MerchantOffer(new ItemStack(Items.EMERALD), ItemStack.EMPTY, new ItemStack(Items.BREAD, 6), 16, 1, 0.05F));
        offers.add(new MerchantOffer(new ItemStack(Items.EMERALD, 5), new ItemStack(Items.BOOK, 2), new ItemStack(Items.NAME_TAG), 12, 5, 0.2F));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5D).add(Attributes.FOLLOW_RANGE, 48.0D);
    }

    public Brain<Villager> getBrain() {
        return brain;
    }

    public MerchantOffers getOffers() {
        return offers;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Opens trading for any villager, babies included; the game refuses babies and villagers
        // without a job, and first sends an open-screen packet.
        if (!level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            MerchantMenu menu = new MerchantMenu(serverPlayer.nextContainerCounter(), offers, 1, 0);
            serverPlayer.containerMenu = menu;
            serverPlayer.connection.send(new ClientboundMerchantOffersPacket(menu.containerId, offers, 1, 0, true, true));
        }
        return InteractionResult.SUCCESS;
    }
}

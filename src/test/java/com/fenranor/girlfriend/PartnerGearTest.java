/*
 * Tests moving gear between the player's inventory and the companion through commands, each
 * checked for its refusal message and then for where the item ends up. Weapons can come from the
 * main hand or a slot, a pickaxe and armor only from slots, and each goes back to a chosen slot.
 * It also covers the Heart Bloom heal with its refusals and cooldown, and a mining trip from start
 * through a night delay to her return.
 */
package com.fenranor.girlfriend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.entity.GirlfriendEntity;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

// Her weapon, pickaxe and armor from the player's inventory, the Heart Bloom heal and the mining trip.
class PartnerGearTest {
    private final TestWorld world = new TestWorld();

    @Test
    void weaponGoesFromTheHandOrASlotToHerAndBack() {
        GirlfriendEntity girl = world.partner();
        // The sword lands in slot 0 and dirt in slot 1, and holding slot 1 puts dirt in hand for
        // the first refusal.
        world.run("give iron_sword", "give dirt", "hold 1");

        assertTrue(world.text("/girlfriend equipweapon").endsWith("Place a sword or axe in your hand first."));
        world.run("hold 0", "/girlfriend equipweapon");
        // equipweapon takes the sword out of the main hand and leaves it empty; unequipweapon puts
        // it back there.
        assertTrue(girl.getPartnerWeapon().is(Items.IRON_SWORD) && world.game.player.getMainHandItem().isEmpty());
        world.run("/girlfriend unequipweapon");
        assertTrue(world.game.player.getMainHandItem().is(Items.IRON_SWORD) && !girl.hasPartnerWeapon());

        // The slot forms take from inventory slot 0 and give back into the named slot 7.
        world.run("/girlfriend equipweaponslot 0", "/girlfriend unequipweaponslot 7");
        assertTrue(world.game.player.getInventory().getItem(7).is(Items.IRON_SWORD) && !girl.hasPartnerWeapon());
    }

    @Test
    void pickaxeGoesFromASlotToHerAndBack() {
        GirlfriendEntity girl = world.partner();
        world.run("give iron_sword", "give iron_pickaxe");

        // Slot 0 holds the sword, so the command refuses it; slot 1 holds the pickaxe and is
        // emptied when she takes it.
        assertTrue(world.text("/girlfriend equippickaxeslot 0").endsWith("Drop a pickaxe on the pickaxe slot."));
        world.run("/girlfriend equippickaxeslot 1");
        assertTrue(girl.getPartnerPickaxe().is(Items.IRON_PICKAXE) && world.game.player.getInventory().getItem(1).isEmpty());
        world.run("/girlfriend unequippickaxeslot 5");
        assertTrue(world.game.player.getInventory().getItem(5).is(Items.IRON_PICKAXE) && !girl.hasPartnerPickaxe());
    }

    @Test
    void armorGoesOnlyToItsOwnSlotAndBackToAnEmptyInventorySlot() {
        GirlfriendEntity girl = world.partner();
        world.run("give iron_helmet", "give dirt");

        // The first number is her armor slot and the second an inventory slot: the helmet is
        // refused for slot 3 and goes on her head for slot 0.
        assertTrue(world.text("/girlfriend equiparmorslot 3 0").endsWith("That armor piece does not fit this slot."));
        world.run("/girlfriend equiparmorslot 0 0");
        assertTrue(girl.getItemBySlot(EquipmentSlot.HEAD).is(Items.IRON_HELMET));
        // Taking it back into slot 1 is refused because the dirt fills it; slot 9 is empty and
        // takes the helmet.
        assertTrue(world.text("/girlfriend unequiparmorslot 0 1").endsWith("Choose an empty inventory slot first."));
        world.run("/girlfriend unequiparmorslot 0 9");
        assertTrue(world.game.player.getInventory().getItem(9).is(Items.IRON_HELMET) && girl.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
    }

    @Test
    void heartBloomHealsAHurtCompanionOnceAMinute() {
        GirlfriendEntity girl = world.partner();
        world.run("give heart_bloom 3");

        // A companion at full health is refused the heal.
        assertTrue(world.text("use girlfriend").endsWith("She doesn't need healing right now."));
        world.run("attack girlfriend", "use girlfriend");
        assertEquals(girl.getMaxHealth(), girl.getHealth());
        // One hit then one use restores full health and uses one of the three blooms, leaving 2.
        assertEquals(2, world.game.player.getMainHandItem().getCount());

        world.run("tick 20", "attack girlfriend");
        // 20 ticks after the heal it is refused as recharging; after 1200 more ticks, a minute at
        // 20 ticks a second, it heals again.
        assertTrue(world.text("use girlfriend").endsWith("Heart Bloom is still recharging."));
        world.run("tick 1200", "use girlfriend");
        assertEquals(girl.getMaxHealth(), girl.getHealth());
    }

    @Test
    void miningTripEndsWithOresThrownToTheOwnerAndAWornPickaxe() {
        GirlfriendEntity girl = world.partner();
        // Mining is refused while she has no pickaxe.
        assertTrue(world.text("/girlfriend mining").endsWith("I need a pickaxe before I can mine."));

        world.run("give iron_pickaxe", "/girlfriend equippickaxeslot 0", "/girlfriend mining", "tick 400");
        // 400 ticks into the trip she is hidden and more than 40 blocks from the owner.
        assertTrue(girl.isMiningHidden() && girl.distanceTo(world.game.player) > 40.0F);
        world.run("time night");
        // Asked to finish at night, she puts off her return until day.
        assertTrue(world.text("/girlfriend miningfinish", "tick 100").endsWith("She will wait until daytime to come back."));
        String back = world.text("time day", "tick 400");

        // By day she returns with her line, and the output names coal among the materials thrown
        // to the owner.
        assertTrue(back.contains("I'm back. I found some materials for us.") && back.contains("minecraft:coal"), back);
        assertTrue(!girl.isMining() && girl.getPartnerPickaxe().getDamageValue() > 0);

        // Reset right after a start ends the trip at once.
        world.run("/girlfriend mining", "/girlfriend miningreset");
        assertTrue(!girl.isMining());
    }
}

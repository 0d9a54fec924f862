package com.fenranor.girlfriend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.entity.GirlfriendEntity;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

// GirlfriendEquipmentScreen (640x360 GUI: hotbar slot n at 245+18n,285; weapon 335,119; pickaxe 365,119;
// armor slot i at 330+24i,182). An item is picked up with a click on its slot and put down with a click on hers.
class ClientEquipmentTest {
    private final TestWorld world = new TestWorld();

    @Test
    void itemsClickedOntoHerSlotsAreEquippedAndTakenBack() {
        GirlfriendEntity girl = world.partner();
        // The three items land in hotbar slots 0, 1 and 2. Sneaking and using her opens the
        // Partner menu.
        world.run("give iron_sword", "give iron_pickaxe", "give iron_chestplate", "sneak on", "use girlfriend", "press Equipment");

        // x 245 is hotbar slot 0 (245 + 18·0).
        assertTrue(world.text("click 245 285", "click 335 119").contains("[command] /girlfriend equipweaponslot 0"));
        assertTrue(girl.getPartnerWeapon().is(Items.IRON_SWORD) && world.game.player.getInventory().getItem(0).isEmpty());
        // Clicking her weapon slot picks the sword up again, and the hotbar click puts it back.
        assertTrue(world.text("click 335 119", "click 245 285").contains("[command] /girlfriend unequipweaponslot 0"));
        assertTrue(girl.getPartnerWeapon().isEmpty() && world.game.player.getInventory().getItem(0).is(Items.IRON_SWORD));

        // x 263 is hotbar slot 1 (245 + 18·1).
        assertTrue(world.text("click 263 285", "click 365 119").contains("[command] /girlfriend equippickaxeslot 1"));
        assertTrue(girl.getPartnerPickaxe().is(Items.IRON_PICKAXE));

        // x 281 is hotbar slot 2, and x 354 is armor slot 1 (330 + 24·1).
        assertTrue(world.text("click 281 285", "click 354 182").contains("[command] /girlfriend equiparmorslot 1 2"));
        assertEquals(Items.IRON_CHESTPLATE, girl.getItemBySlot(EquipmentSlot.CHEST).getItem());
    }
}

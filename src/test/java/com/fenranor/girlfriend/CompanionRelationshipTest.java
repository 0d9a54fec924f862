/*
 * Checks friendship changes on the server through text actions: gifts by right-click, hand-ins
 * through /girlfriend giveall, and hits, each followed by enough ticks for her to be hurt again.
 * Numbers are read exactly with getFriendshipExact or rounded with getFriendship, and the
 * inventory dump shows what each action took.
 */
package com.fenranor.girlfriend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.entity.GirlfriendEntity;

import net.minecraft.core.registries.BuiltInRegistries;

import org.junit.jupiter.api.Test;

// Gifts, mission hand-ins and hurting her.
class CompanionRelationshipTest {
    private final TestWorld world = new TestWorld();

    private String inventory() {
        return world.text("inventory");
    }

    // Hits her n times, letting her hurt cooldown run out between hits.
    private String hit(int times) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < times; i++) {
            out.append(world.text("attack girlfriend", "tick 11")).append('\n');
        }
        return out.toString();
    }

    @Test
    void aGiftUsesOneItemRaisesFriendshipAndShowsTheChange() {
        GirlfriendEntity girl = world.spawnGirl();

        world.run("give golden_apple 2", "use girlfriend", "tick 1");

        // One of the two apples is taken and adds exactly 1.5, which the HUD rounds to 2.
        assertEquals(1.5F, girl.getFriendshipExact());
        assertTrue(inventory().contains("1 minecraft:golden_apple"));
        assertTrue(world.run("hud").contains("2/100"));
    }

    @Test
    void giftsStopAt84AndAreNotTakenFrom85() {
        GirlfriendEntity girl = world.spawnGirl();
        girl.setFriendship(83.5F);

        // Of three apples, the use at 83.5 reaches the cap of 84, and the use at 84 still takes an
        // apple but adds nothing. At 85 nothing is taken, so one apple is left.
        world.run("give golden_apple 3", "use girlfriend", "use girlfriend");
        assertEquals(84.0F, girl.getFriendshipExact());

        girl.setFriendship(85.0F);
        world.run("use girlfriend");
        assertEquals(85.0F, girl.getFriendshipExact());
        assertTrue(inventory().contains("1 minecraft:golden_apple"));
    }

    @Test
    void giveallHandsInMissionItemsAndTheGatewayItemsLeadToPartner() {
        GirlfriendEntity girl = world.spawnGirl();
        girl.setFriendship(25.0F);
        GirlfriendEntity.SierraTask task = girl.getActiveTask();
        String item = BuiltInRegistries.ITEM.getKey(task.item()).toString();

        // One item short of the task amount only advances progress; the last item completes the
        // task and raises friendship from 25 to 30.
        world.run("give " + item + " " + (task.amount() - 1), "/girlfriend giveall");
        assertEquals(task.amount() - 1, girl.getActiveTaskProgress());
        world.run("give " + item, "/girlfriend giveall");
        assertEquals(30.0F, girl.getFriendshipExact());

        // At 84 the dragon head lifts her to 85 and the status Girlfriend; the nether star then
        // makes her a Partner.
        girl.setFriendship(84.0F);
        world.run("give dragon_head", "/girlfriend giveall");
        assertEquals("Girlfriend", girl.getRelationshipStatus());
        assertEquals(85, girl.getFriendship());
        world.run("give nether_star", "/girlfriend giveall");
        assertEquals("Partner", girl.getRelationshipStatus());
    }

    @Test
    void hittingHerMakesHerAngryAndCostsPatience() {
        GirlfriendEntity girl = world.spawnGirl();
        girl.setFriendship(60.0F);

        assertTrue(hit(1).contains("Ow... why did you do that? I need some space."));
        assertTrue(girl.isAngryAtOwner());
        assertTrue(hit(1).contains("Please stop. I don't want to fight with you."));
        // Two hits leave her patience at 80.
        assertEquals(80, girl.getPatience());
    }

    @Test
    void patienceRunsOutToABreakupAndFurtherHitsLockHerForGood() {
        GirlfriendEntity girl = world.spawnGirl();
        girl.setFriendship(60.0F);

        // Six hits at 60 friendship use up her patience: the breakup drops friendship to 50 and
        // ends her anger. Five more hits lock the relationship at 0, after which a gift is refused
        // and the apple stays in the inventory.
        assertTrue(hit(6).contains("I'm done. I can't do this anymore. We're just friends now."));
        assertFalse(girl.isAngryAtOwner());
        assertEquals(50, girl.getFriendship());

        assertTrue(hit(5).contains("I don't want anything to do with you anymore."));
        assertTrue(girl.isRelationshipLocked());
        assertEquals(0, girl.getFriendship());

        world.run("give golden_apple", "use girlfriend");
        assertEquals(0, girl.getFriendship());
        assertTrue(inventory().contains("1 minecraft:golden_apple"));
    }
}

/*
 * Checks talent effects in a live world: partnerWith makes the companion a Partner and buys the
 * listed talents, then each test acts through text commands and reads the player's health,
 * effects, hunger and inventory. Talents that roll a chance are retried by until or by counting
 * loops, so one unlucky roll does not fail a test. The trade test also reads the open
 * MerchantMenu's offers directly.
 */
package com.fenranor.girlfriend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.entity.GirlfriendEntity;

import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

// Companionship, support and adventure talents near the Partner, and the trade debug.
class TalentEffectsTest {
    private final TestWorld world = new TestWorld();
    private final ServerPlayer player = world.game.player;

    /**
     * Gives exactly one point per talent and unlocks them in the order given, so the list must be
     * ascending: a node whose earlier nodes are missing stays locked and its point is left over,
     * and the command output is not checked.
     */
    private GirlfriendEntity partnerWith(String branch, int... talents) {
        GirlfriendEntity girl = world.partner();
        world.run("/girlfriend talentpointsset " + talents.length);
        for (int talent : talents) {
            world.run("/girlfriend talentunlock " + branch + " " + talent);
        }
        return girl;
    }

    // Repeats the actions until the condition holds (for the talents that roll a chance), at most the given times.
    private void until(BooleanSupplier done, int tries, String... actions) {
        // The condition is checked before each round, so nothing runs when it already holds; the
        // assertion fails if every try passes without it.
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            world.run(actions);
        }
        assertTrue(done.getAsBoolean());
    }

    private int count(Item item) {
        return player.getInventory().items.stream().filter(stack -> stack.is(item)).mapToInt(stack -> stack.getCount()).sum();
    }

    @Test
    void companionshipTalentsSoftenAFallHealAndShortenPoison() {
        partnerWith("companionship", 1, 2, 3, 4);
        // From y 82 the message expects 15 fall damage; cut by a fifth that is 12, leaving 20 − 12
        // = 8 health.
        world.run("/girlfriend stay", "tp 0.5 82 0.5", "tick 30");
        assertEquals(8.0F, player.getHealth(), "15 fall damage cut by a fifth");
        assertTrue(player.hasEffect(MobEffects.REGENERATION));
        assertTrue(player.hasEffect(MobEffects.ABSORPTION), "at 4 hearts");

        // Food 10 lets the spider eye be eaten; its vanilla poison lasts 100 ticks, so an
        // unshortened effect would still have 59 left after 41 ticks.
        player.getFoodData().setFoodLevel(10);
        world.run("give spider_eye", "hold 0", "useitem", "tick 41");
        assertTrue(player.getEffect(MobEffects.POISON).getDuration() < 100 - 41);
    }

    @Test
    void trueCompanionAtOneHeartAndProtectiveRageAgainstThreeAttackers() {
        GirlfriendEntity girl = partnerWith("companionship", 1, 2, 3, 4, 5, 6);
        world.run("/girlfriend stay", "tp 0.5 90 0.5", "tick 30");
        assertEquals(20.0F, player.getHealth());
        assertEquals(10.0F, girl.getHealth());

        // Three skeletons in turn, once his fall no longer shields him: each one goes for the player beside her (a zombie
        // may pick her, a villager, instead) and hits him before she has backed off far, then he kills it.
        world.run("give netherite_sword", "hold 0", "tick 20");
        for (int i = 0; i < 3; i++) {
            world.run("tp " + girl.getX() + " 64 " + girl.getZ(), "summon skeleton 1 0");
            Mob skeleton = (Mob) world.game.entity("skeleton");
            skeleton.setTarget(player);
            // Waits at most 200 ticks for this skeleton to be the last mob that hurt him; a
            // timeout does not fail here, only the Strength check at the end would.
            for (int t = 0; t < 200 && player.getLastHurtByMob() != skeleton; t++) {
                world.run("tick 1");
            }
            while (skeleton.isAlive()) {
                world.run("attack " + skeleton.getId(), "tick 11");
            }
            world.run("tick 20");
        }
        // Amplifier 1 is Strength II; amplifier 0 would be level I.
        assertEquals(1, player.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
    }

    @Test
    void supportTalentsBringACarePackageAPotionAndEaseHunger() {
        partnerWith("support", 1, 2, 3);
        world.run("/girlfriend stay");
        // Up to 20 rounds of resetting cooldowns and waiting 120 ticks, until any item turns up in
        // his inventory.
        until(() -> player.getInventory().items.stream().anyMatch(stack -> !stack.isEmpty()), 20, "/girlfriend talentcooldownsreset", "tick 120");
        world.run("tick 120");
        assertFalse(player.getActiveEffects().isEmpty(), "her splash potion");

        world.run("summon pillager 2 0", "attack pillager", "tick 1");
        // Vanilla charges 0.1 exhaustion per attack; 0.075 is that cut by a quarter.
        assertEquals(0.075F, player.getFoodData().getExhaustionLevel(), 1.0E-4F);
    }

    @Test
    void supportTalentsHealAfterAMealAndAddLootAndOre() {
        partnerWith("support", 1, 2, 3, 4, 5, 6);
        player.getAbilities().invulnerable = true;
        // Food 17 is under the 18 that vanilla needs for natural healing, so the 10 health only
        // rises once the meal is eaten.
        player.getFoodData().setFoodLevel(17);
        player.setHealth(10.0F);
        world.run("/girlfriend stay", "give netherite_sword", "give cooked_beef", "hold 1", "tick 1", "useitem", "tick 81");
        assertEquals(12.0F, player.getHealth(), "two hearts' worth of healing in 80 ticks instead of one");

        world.run("hold 0");
        // Up to 40 pillagers, each hit four times, until an emerald comes from the extra loot
        // roll.
        until(() -> count(Items.EMERALD) > 0, 40, "summon pillager 1 0", "attack pillager", "tick 11", "attack pillager", "tick 11",
                "attack pillager", "tick 11", "attack pillager", "tick 15");
        int ores = 0;
        // Each round breaks one iron ore and ores counts the rounds; with no Fortune vanilla gives
        // one raw iron per ore, so the loop stops once the total is ahead, e.g. 4 raw iron after 3
        // ores, or after 50 ores.
        while (ores < 50 && count(Items.RAW_IRON) <= ores) {
            world.run("setblock 1 64 0 minecraft:iron_ore", "break 1 64 0", "tick 25");
            ores++;
        }
        assertTrue(count(Items.RAW_IRON) > ores);
    }

    @Test
    void adventureTalentsOnTheWay() {
        partnerWith("adventure", 1, 2, 3, 4, 5, 6);
        // She keeps pace while he sprints 60 blocks straight ahead, then climbs a dirt slope 25 blocks up beside him.
        world.run("/girlfriend follow", "sprint on");
        for (int step = 1; step <= 240; step++) {
            // 0.25 blocks a tick covers 60 blocks in 240 ticks, ending at x 60.5.
            world.run("tp " + (0.5 + step * 0.25) + " 64 0.5", "tick 1");
        }
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SPEED), "after sprinting 50 blocks");
        world.run("sprint off");
        for (int x = 61; x <= 85; x++) {
            // A stair of single dirt blocks: the block at x sits at y x + 3, rising from 64 at x
            // 61 to 88 at x 85.
            world.run("setblock " + x + " " + (x + 3) + " 0 minecraft:dirt");
        }
        for (int step = 1; step <= 100; step++) {
            double x = 60.5 + step * 0.25;
            // He stands on the block under him at y floor(x) + 4; the last step, x 85.5, puts him
            // at y 89, 25 above the start.
            world.run("tp " + x + " " + ((int) x + 4) + " 0.5", "tick 1");
        }
        assertTrue(player.hasEffect(MobEffects.JUMP), "after climbing 20 blocks");

        world.run("setblock 85 89 0 minecraft:water", "tick 1");
        assertTrue(player.hasEffect(MobEffects.WATER_BREATHING));
        world.run("tp 0.5 -5 0.5", "tick 25");
        assertTrue(player.hasEffect(MobEffects.NIGHT_VISION));

        world.run("tp 0.5 64 0.5", "summon zombie 4 0", "tick 30");
        assertTrue(((LivingEntity) world.game.entity("zombie")).getHealth() < 20.0F, "hit by her Monster Remedy");

        // A strip over the row of chests at y 70, z 3, x 0 to 99; any item entity in it counts as
        // a find.
        AABB chests = new AABB(0.0D, 70.0D, 3.0D, 100.0D, 72.0D, 4.0D);
        for (int x = 0; x < 100 && player.serverLevel().getEntitiesOfClass(ItemEntity.class, chests).isEmpty(); x++) {
            world.run("setblock " + x + " 70 3 minecraft:chest", "open " + x + " 70 3");
        }
        assertFalse(player.serverLevel().getEntitiesOfClass(ItemEntity.class, chests).isEmpty(), "a Rare Find on one of the chests");
    }

    @Test
    void tradedebugShowsSweetNegotiatorDiscountsOnTheOpenTrade() {
        partnerWith("support", 1, 2);
        world.run("summon villager 0 3", "use villager");
        String out = world.text("/girlfriend tradedebug");

        assertTrue(out.contains("Sweet Negotiator Debug:"), out);
        assertTrue(out.contains("merchantMenu=true, offers=3."), out);
        assertTrue(out.contains("First A 20 -> 16"), out);

        MerchantOffers offers = ((MerchantMenu) player.containerMenu).getOffers();
        out = world.text("tick 1", "/girlfriend tradedebug");
        assertTrue(out.contains("costA=16,") && !out.contains("Sweet Negotiator: checked"), "the discount holds while the trade is open: " + out);
        assertTrue(offers.get(2).getResult().is(Items.NAME_TAG) && offers.get(2).getCostB().getCount() == 1, "the second cost is cut, not the result");
        // Closing the trade restores the original counts, 20 for the first cost and 2 for the name
        // tag's second cost.
        world.run("esc", "tick 1");
        assertEquals(20, offers.get(0).getCostA().getCount());
        assertEquals(2, offers.get(2).getCostB().getCount());
    }
}

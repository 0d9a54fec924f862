/*
 * Checks how a companion comes to exist and gets claimed: natural spawning near a village after a
 * wait, the command that turns that spawning off and on, the two spawn eggs, and claiming by a
 * first use. Each test drives its own TestWorld with script steps through run and text, then reads
 * the resulting entities back through all.
 */
package com.fenranor.girlfriend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.entity.BestFriendEntity;
import com.fenranor.girlfriend.entity.GirlfriendEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

// Getting a companion.
class CompanionSpawnTest {
    /**
     * JUnit makes a new instance per test, so each test gets a world of its own and no entities
     * carry over.
     */
    private final TestWorld world = new TestWorld();

    /**
     * Searches a box reaching 32 blocks past the player's bounding box on every side; the
     * predicate accepts everything, so only the class and that distance filter the result.
     */
    private <T extends Entity> List<T> all(Class<T> type) {
        return world.game.player.serverLevel().getEntitiesOfClass(type, world.game.player.getBoundingBox().inflate(32.0D), e -> true);
    }

    private void buildVillage() {
        // Two beds and a villager make up the village that the natural spawn needs.
        world.run("setblock 5 64 5 white_bed", "setblock 8 64 5 white_bed", "summon villager 3 3");
    }

    @Test
    void aVillageNearThePlayerGetsOneUnownedCompanionWithThatHome() {
        buildVillage();
        // None at 199 ticks but exactly one after the next tick plus 400 more, so the spawn falls
        // due at tick 200 and adds no second companion over the following 400 ticks.
        world.run("tick 199");
        assertTrue(all(GirlfriendEntity.class).isEmpty());

        world.run("tick 1", "tick 400");

        List<GirlfriendEntity> girls = all(GirlfriendEntity.class);
        assertEquals(1, girls.size());
        assertFalse(girls.get(0).isOwnedBy(world.game.player));
        // Her home is recorded as (6, 64, 5), which is neither bed's block.
        assertEquals(new BlockPos(6, 64, 5), girls.get(0).getHomeVillagePos());
    }

    @Test
    void spawnrandomOffStopsVillageSpawnsAndOnResumesThem() {
        // Spawning is turned off before the village exists, so 400 ticks must pass with no spawn
        // at all.
        world.run("/girlfriend spawnrandom off");
        buildVillage();
        world.run("tick 400");
        assertTrue(all(GirlfriendEntity.class).isEmpty());
        assertTrue(world.text("/girlfriend spawnstatus").contains("Natural girl spawn: OFF."));

        // Once spawning is back on, 200 ticks give exactly one companion, the same wait as in the
        // first test.
        world.run("/girlfriend spawnrandom on", "tick 200");
        assertEquals(1, all(GirlfriendEntity.class).size());
    }

    @Test
    void bothSpawnEggsSpawnTheirEntityOnTheClickedBlock() {
        // Slot 0 holds the girlfriend egg and slot 1 the best friend egg; each is used on a block
        // at y 63.
        world.run("give girlfriend_spawn_egg", "give best_friend_spawn_egg", "open 3 63 3", "hold 1", "open -3 63 3");

        // Each entity stands one block above the clicked block, and the empty inventory afterwards
        // shows each egg was used up.
        assertEquals(new BlockPos(3, 64, 3), all(GirlfriendEntity.class).get(0).blockPosition());
        assertEquals(new BlockPos(-3, 64, 3), all(BestFriendEntity.class).get(0).blockPosition());
        assertTrue(world.text("inventory").isEmpty());
    }

    @Test
    void theFirstRightClickOnAnUnownedCompanionClaimsHer() {
        // A summoned companion starts unowned, and a single use is enough to make the player her
        // owner.
        world.run("summon girlfriend");
        GirlfriendEntity girl = all(GirlfriendEntity.class).get(0);
        assertFalse(girl.isOwnedBy(world.game.player));

        world.run("use girlfriend");

        assertTrue(girl.isOwnedBy(world.game.player));
    }
}

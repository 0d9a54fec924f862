/*
 * Tests how an owned partner behaves around a zombie. Unarmed she runs off and punches, armed with
 * a sword she fights for her owner while following or for her spot while staying, and a monster
 * she hits while following turns on the owner. Each test summons one zombie and looks it up
 * through zombie().
 */
package com.fenranor.girlfriend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.entity.GirlfriendEntity;

import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

// She flees and punches unarmed, fights armed, and sends her chasers to the owner.
class PartnerCombatTest {
    private final TestWorld world = new TestWorld();

    /**
     * Casts the world's lookup of the summoned zombie; each test summons only one.
     */
    private Zombie zombie() {
        return (Zombie) world.game.entity("zombie");
    }

    @Test
    void unarmedSheFleesAndPunchesWhenCornered() {
        GirlfriendEntity girl = world.partner();
        world.run("summon zombie 1 2", "tick 1");
        Zombie zombie = zombie();
        // At 18 of a zombie's 20 health after one tick, she has already landed one 2-point punch.
        assertEquals(18.0F, zombie.getHealth());

        world.run("tick 20");
        // After 20 more ticks she must be over 3 blocks from the zombie and at x below -2.
        assertTrue(girl.distanceTo(zombie) > 3.0F && girl.getX() < -2.0D, "ran away to " + girl.position());
    }

    @Test
    void armedAndFollowingSheFightsTheMonsterThatHitsHerOwner() {
        GirlfriendEntity girl = world.partner();
        // The sword from inventory slot 0 goes to her, and follow puts her beside the owner when
        // the zombie comes.
        world.run("give iron_sword", "/girlfriend equipweaponslot 0", "/girlfriend follow", "summon zombie 3 2");
        Zombie zombie = zombie();

        world.run("tick 150");

        // All three must hold: the zombie is gone, her sword has taken wear, and the owner
        // survived.
        assertTrue(zombie.isRemoved() && girl.getPartnerWeapon().getDamageValue() > 0 && world.game.player.isAlive());
    }

    @Test
    void stayingArmedSheDefendsHerSpot() {
        GirlfriendEntity girl = world.partner();
        Vec3 spot = girl.position();
        // The owner is sent far off so the fight happens with her staying and on her own.
        world.run("give iron_sword", "/girlfriend equipweaponslot 0", "/girlfriend stay", "tp 100 64 0.5", "summon zombie -95 6");
        Zombie zombie = zombie();

        world.run("tick 200");

        assertTrue(zombie.isRemoved() && girl.isAlive());
        // Chasing the zombie may take her away, but she must end within 2 blocks of where she
        // started.
        assertTrue(girl.position().distanceTo(spot) < 2.0D, "back at her spot: " + girl.position());
    }

    @Test
    void whileFollowingAMonsterSheHitTurnsOnTheOwner() {
        world.partner();
        world.run("/girlfriend follow", "summon zombie 1 2", "tick 2");
        Zombie zombie = zombie();

        // Two ticks after her hit, the zombie's last attacker and its target are both the player,
        // not her.
        assertTrue(zombie.getHealth() < 20.0F);
        assertSame(world.game.player, zombie.getLastHurtByMob());
        assertSame(world.game.player, zombie.getTarget());
    }
}

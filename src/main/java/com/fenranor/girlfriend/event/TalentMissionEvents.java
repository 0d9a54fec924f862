/*
 * Static handlers that pass NeoForge events about a server player to that player's nearest owned
 * companion. Each handler first looks up a partner and returns quietly if none qualifies. Two
 * lookups differ in reach and requirement. Kills use a 256-block box and need
 * canUseTalentMissions. Block breaks, block right-clicks and damage use a 10-block radius and need
 * canUseTalentSystem. Damage is handled in two phases: Pre may change the amount before it
 * applies, and Post reports the final amount to the partner.
 */
package com.fenranor.girlfriend.event;

import com.fenranor.girlfriend.entity.GirlfriendEntity;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class TalentMissionEvents {

    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity killed = event.getEntity();
        DamageSource source = event.getSource();
        if (source == null) return;
        Entity attacker = source.getEntity();
        // getEntity is the responsible entity rather than the direct one, so a kill by a player's
        // projectile still counts.
        if (!(attacker instanceof ServerPlayer player)) return;
        GirlfriendEntity partner = findOwnedPartnerForTalentMissions(player);
        if (partner == null) return;
        // The kill is recorded for missions before any lucky drop is applied for the same victim.
        partner.recordTalentMissionKill(player, killed);
        partner.applySupportLuckyMobDrop(player, killed);
    }

    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        GirlfriendEntity partner = findOwnedPartnerForTalentEffects(player);
        if (partner == null) return;
        BlockState state = event.getState();
        BlockPos pos = event.getPos();
        partner.applySupportOreFortune(player, state, pos);
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        GirlfriendEntity partner = findOwnedPartnerForTalentEffects(player);
        if (partner == null) return;
        BlockPos pos = event.getPos();
        // The block state is read from the level at the clicked position.
        BlockState state = player.level().getBlockState(pos);
        partner.applyAdventureRareFind(player, state, pos);
    }

    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        GirlfriendEntity partner = findOwnedPartnerForTalentEffects(player);
        if (partner == null) return;
        float modified = partner.modifyIncomingCompanionshipTalentDamage(player, event.getSource(), event.getNewDamage());
        // The event is left untouched when the partner returns the amount unchanged.
        if (modified != event.getNewDamage()) {
            event.setNewDamage(modified);
        }
    }

    public static void onLivingDamagePost(LivingDamageEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        GirlfriendEntity partner = findOwnedPartnerForTalentEffects(player);
        if (partner == null) return;
        // In the Post phase getNewDamage is the amount after any Pre-phase changes, including this
        // class's own.
        partner.onOwnerDamagedForCompanionshipTalents(player, event.getSource(), event.getNewDamage());
    }

    public static void onServerTick(ServerTickEvent.Post event) {
    }

    /**
     * Inflating the one-block box by 256 on every side gives a 513-block cube. The nearest match
     * by squared distance wins, and the result is null when nothing matches.
     */
    private static GirlfriendEntity findOwnedPartnerForTalentMissions(ServerPlayer player) {
        return player.serverLevel().getEntitiesOfClass(
                        GirlfriendEntity.class,
                        new AABB(player.blockPosition()).inflate(256.0),
                        entity -> entity.isAlive()
                                && entity.isOwnedBy(player)
                                && entity.canUseTalentMissions()
                ).stream()
                .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(player)))
                .orElse(null);
    }

    /**
     * The 12-block inflation gives a 25-block cube that just contains the 10-block sphere checked
     * below. For example, a companion 11 blocks along x is inside the box but fails the distance
     * test, since 121 is greater than 100.
     */
    private static GirlfriendEntity findOwnedPartnerForTalentEffects(ServerPlayer player) {
        return player.serverLevel().getEntitiesOfClass(
                        GirlfriendEntity.class,
                        new AABB(player.blockPosition()).inflate(12.0),
                        entity -> entity.isAlive()
                                && entity.isOwnedBy(player)
                                && entity.canUseTalentSystem()
                                && entity.distanceToSqr(player) <= 100.0
                ).stream()
                .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(player)))
                .orElse(null);
    }
}

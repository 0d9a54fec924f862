/*
 * Builds the /girlfriend command tree for Brigadier and sends each subcommand to a static handler
 * that acts on a companion entity near the calling player. Most handlers follow the same path:
 * resolve the ServerPlayer, find the nearest GirlfriendEntity it owns within a 64-block box or the
 * nearest living BestFriendEntity within a 16-block box, check preconditions in a fixed order,
 * then delegate to one method on that entity. A failed check usually sends a chat line through
 * ModChat and returns 0, and success returns 1 as the command result. The class keeps no state,
 * and debugging subcommands are gated at permission level 2.
 */
package com.fenranor.girlfriend.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.fenranor.girlfriend.entity.BestFriendEntity;
import com.fenranor.girlfriend.entity.GirlfriendEntity;
import com.fenranor.girlfriend.init.ModEntities;
import com.fenranor.girlfriend.util.ModChat;
import com.fenranor.girlfriend.world.VillageCompanionSpawner;

import java.util.Comparator;
import java.util.Random;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Every member is static and there are no fields, so handlers share nothing through this class;
 * all lasting state lives in the entities and in VillageCompanionSpawner.
 */
public class GirlfriendCommands {

    /**
     * Permission level 2 is the vanilla operator level used by commands such as /give. Players
     * below it can neither run nor see the subcommands that use this predicate.
     */
    private static boolean hasCommandPermission(CommandSourceStack source) {
        return source.hasPermission(2);
    }

    /**
     * Hangs every subcommand under one literal root. Brigadier tests each requires predicate
     * before running a node, and the server also leaves failing nodes out of the command tree it
     * sends to the player. Numeric arguments are range-checked while parsing, and the handlers do
     * not check them again. For example, talentmissionsset 5 or doubtset 101 fails with a parse
     * error and the handler is never called. Subcommands without their own requires are open to
     * any player, such as talentunlock, talentmissionsreroll, talentstatus, tradedebug,
     * partnergiftslot and the equip and unequip commands.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

        // The root requirement rejects any source whose entity is not a ServerPlayer, such as the
        // server console or a command block, so the whole tree is closed to them. spawnrandom has
        // no executes of its own, so it needs on or off after it. doubtreset and suspicionreset
        // reuse the setters with a fixed 0. The six partnergiftslot arguments are nested, so that
        // command runs only when all of them are given. Its requestId uses word(), which accepts
        // letters, digits, underscore, hyphen, dot and plus, so a hyphenated UUID string fits in
        // one token.
        dispatcher.register(Commands.literal("girlfriend")
                .requires(source -> source.getEntity() instanceof ServerPlayer)

                .then(Commands.literal("follow")
                        .executes(ctx -> setMode(ctx.getSource(), false))
                )

                .then(Commands.literal("stay")
                        .executes(ctx -> setMode(ctx.getSource(), true))
                )

                .then(Commands.literal("mining")
                        .executes(ctx -> miningPreview(ctx.getSource()))
                )

                .then(Commands.literal("miningreset")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> miningReset(ctx.getSource()))
                )

                .then(Commands.literal("miningfinish")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> miningFinish(ctx.getSource()))
                )

                .then(Commands.literal("giveall")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> giveAll(ctx.getSource()))
                )

                .then(Commands.literal("spawngirl")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> spawnGirl(ctx.getSource()))
                )

                .then(Commands.literal("spawnstatus")
                        .executes(ctx -> spawnStatus(ctx.getSource()))
                )

                .then(Commands.literal("spawnrandom")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .then(Commands.literal("on")
                                .executes(ctx -> spawnRandomSet(ctx.getSource(), true))
                        )
                        .then(Commands.literal("off")
                                .executes(ctx -> spawnRandomSet(ctx.getSource(), false))
                        )
                )

                .then(Commands.literal("bestfriendconfront")
                        .executes(ctx -> bestFriendConfront(ctx.getSource()))
                )

                .then(Commands.literal("maletellleave")
                        .executes(ctx -> maleTellLeave(ctx.getSource()))
                )

                .then(Commands.literal("partneraskmaleleave")
                        .executes(ctx -> partnerAskMaleLeave(ctx.getSource()))
                )

                .then(Commands.literal("maleignoresuspicion")
                        .executes(ctx -> maleIgnoreSuspicion(ctx.getSource()))
                )


                .then(Commands.literal("doubttruth")
                        .executes(ctx -> doubtTruth(ctx.getSource()))
                )

                .then(Commands.literal("doubttruthnow")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> doubtTruthNow(ctx.getSource()))
                )

                .then(Commands.literal("talentmissionscomplete")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> talentMissionsComplete(ctx.getSource()))
                )

                .then(Commands.literal("talentmissionscooldownskip")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> talentMissionsCooldownSkip(ctx.getSource()))
                )

                .then(Commands.literal("talentmissionsreset")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> talentMissionsReset(ctx.getSource()))
                )

                .then(Commands.literal("talentmissionsnew")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> talentMissionsNew(ctx.getSource()))
                )

                .then(Commands.literal("talentmissionsreroll")
                        .executes(ctx -> talentMissionsReroll(ctx.getSource()))
                )

                .then(Commands.literal("talentmissionsset")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .then(Commands.argument("set", IntegerArgumentType.integer(1, 4))
                                .executes(ctx -> talentMissionsSet(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "set")))
                        )
                )

                .then(Commands.literal("talentmissiondebug")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> talentMissionDebug(ctx.getSource()))
                )

                .then(Commands.literal("talentunlockedset")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .then(Commands.argument("value", IntegerArgumentType.integer(0, 18))
                                .executes(ctx -> talentUnlockedSet(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "value")))
                        )
                )

                .then(Commands.literal("talentpointsset")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .then(Commands.argument("value", IntegerArgumentType.integer(0, 99))
                                .executes(ctx -> talentPointsSet(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "value")))
                        )
                )

                .then(Commands.literal("talentmissionadd")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .then(Commands.argument("slot", IntegerArgumentType.integer(1, 4))
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1, 10000))
                                        .executes(ctx -> talentMissionAdd(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "slot"), IntegerArgumentType.getInteger(ctx, "amount")))
                                )
                        )
                )

                .then(Commands.literal("talentunlock")
                        .then(Commands.argument("branch", StringArgumentType.word())
                                .then(Commands.argument("talent", IntegerArgumentType.integer(1, 6))
                                        .executes(ctx -> talentUnlock(ctx.getSource(), StringArgumentType.getString(ctx, "branch"), IntegerArgumentType.getInteger(ctx, "talent")))
                                )
                        )
                )

                .then(Commands.literal("talentstatus")
                        .executes(ctx -> talentStatus(ctx.getSource()))
                )

                .then(Commands.literal("tradedebug")
                        .executes(ctx -> tradeDebug(ctx.getSource()))
                )

                .then(Commands.literal("talentsreset")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> talentsReset(ctx.getSource()))
                )


                .then(Commands.literal("talentall")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> talentAll(ctx.getSource()))
                )

                .then(Commands.literal("talentcooldownsreset")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> talentCooldownsReset(ctx.getSource()))
                )

                .then(Commands.literal("partnergiftslot")
                        .then(Commands.argument("entityId", IntegerArgumentType.integer(0))
                                .then(Commands.argument("giftSlot", IntegerArgumentType.integer(0, 2))
                                        .then(Commands.argument("playerSlot", IntegerArgumentType.integer(0, 35))
                                                .then(Commands.argument("expectedItemId", IntegerArgumentType.integer(0))
                                                        .then(Commands.argument("expectedCount", IntegerArgumentType.integer(1))
                                                                .then(Commands.argument("requestId", StringArgumentType.word())
                                                                        .executes(ctx -> partnerGiftSlot(
                                                                                ctx.getSource(),
                                                                                IntegerArgumentType.getInteger(ctx, "entityId"),
                                                                                IntegerArgumentType.getInteger(ctx, "giftSlot"),
                                                                                IntegerArgumentType.getInteger(ctx, "playerSlot"),
                                                                                IntegerArgumentType.getInteger(ctx, "expectedItemId"),
                                                                                IntegerArgumentType.getInteger(ctx, "expectedCount"),
                                                                                StringArgumentType.getString(ctx, "requestId")
                                                                        ))
                                                                )
                                                        )
                                                )
                                        )
                                )
                        )
                )

                .then(Commands.literal("doubtreset")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> doubtSet(ctx.getSource(), 0))
                )

                .then(Commands.literal("doubtset")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .then(Commands.argument("value", IntegerArgumentType.integer(0, 100))
                                .executes(ctx -> doubtSet(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "value")))
                        )
                )

                .then(Commands.literal("malevisitstart")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> maleVisitStart(ctx.getSource()))
                )

                .then(Commands.literal("malefirstspawnskip")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> maleFirstSpawnSkip(ctx.getSource()))
                )

                .then(Commands.literal("malecooldownskip")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> maleCooldownSkip(ctx.getSource()))
                )

                .then(Commands.literal("malestatus")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> maleStatus(ctx.getSource()))
                )

                .then(Commands.literal("maleconfrontready")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> maleConfrontReady(ctx.getSource()))
                )

                .then(Commands.literal("maleresetcycle")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> maleResetCycle(ctx.getSource()))
                )

                .then(Commands.literal("suspicionreset")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .executes(ctx -> suspicionSet(ctx.getSource(), 0))
                )

                .then(Commands.literal("suspicionset")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .then(Commands.argument("value", IntegerArgumentType.integer(0, 100))
                                .executes(ctx -> suspicionSet(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "value")))
                        )
                )

                .then(Commands.literal("suspicionadd")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .then(Commands.argument("amount", IntegerArgumentType.integer(-100, 100))
                                .executes(ctx -> suspicionAdd(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount")))
                        )
                )

                .then(Commands.literal("malevisitprogress")
                        .requires(GirlfriendCommands::hasCommandPermission)
                        .then(Commands.argument("value", IntegerArgumentType.integer(0, 10))
                                .executes(ctx -> maleVisitProgress(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "value")))
                        )
                )

                .then(Commands.literal("equipweapon")
                        .executes(ctx -> equipWeapon(ctx.getSource()))
                )

                .then(Commands.literal("equipweaponslot")
                        .then(Commands.argument("slot", IntegerArgumentType.integer(0, 35))
                                .executes(ctx -> equipWeaponSlot(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "slot")))
                        )
                )

                .then(Commands.literal("unequipweapon")
                        .executes(ctx -> unequipWeapon(ctx.getSource()))
                )

                .then(Commands.literal("unequipweaponslot")
                        .then(Commands.argument("slot", IntegerArgumentType.integer(0, 35))
                                .executes(ctx -> unequipWeaponSlot(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "slot")))
                        )
                )

                .then(Commands.literal("equippickaxeslot")
                        .then(Commands.argument("slot", IntegerArgumentType.integer(0, 35))
                                .executes(ctx -> equipPickaxeSlot(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "slot")))
                        )
                )

                .then(Commands.literal("unequippickaxeslot")
                        .then(Commands.argument("slot", IntegerArgumentType.integer(0, 35))
                                .executes(ctx -> unequipPickaxeSlot(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "slot")))
                        )
                )

                .then(Commands.literal("equiparmorslot")
                        .then(Commands.argument("armor", IntegerArgumentType.integer(0, 3))
                                .then(Commands.argument("slot", IntegerArgumentType.integer(0, 35))
                                        .executes(ctx -> equipArmorSlot(
                                                ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "armor"),
                                                IntegerArgumentType.getInteger(ctx, "slot")
                                        ))
                                )
                        )
                )

                .then(Commands.literal("unequiparmorslot")
                        .then(Commands.argument("armor", IntegerArgumentType.integer(0, 3))
                                .then(Commands.argument("slot", IntegerArgumentType.integer(0, 35))
                                        .executes(ctx -> unequipArmorSlot(
                                                ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "armor"),
                                                IntegerArgumentType.getInteger(ctx, "slot")
                                        ))
                                )
                        )
                )
        );
    }

    /**
     * Creates a GirlfriendEntity from the registered entity type, places it near the caller, makes
     * the caller its owner, gives it a random profile and adds it to the level. Because the caller
     * becomes owner, later handlers that search with findOwnedSierra can find this entity while it
     * is within their 64-block box.
     */
    private static int spawnGirl(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        // Returns 0 with no message when the source has no player, because there is nobody to send
        // a chat line to.
        if (player == null) return 0;

        ServerLevel level = player.serverLevel();

        // create returns null when the entity cannot be made. That path tells the player and
        // returns 0 before anything is positioned or added.
        GirlfriendEntity girlfriend = ModEntities.GIRLFRIEND.get().create(level);
        if (girlfriend == null) {
            ModChat.auto(player, "Could not create companion.");
            return 0;
        }

        // Placement comes from findManualCompanionSpawnPos, which falls back to the player's own
        // block when no nearby spot passes the checks, so a position is always returned.
        BlockPos pos = findManualCompanionSpawnPos(player);

        // Adding 0.5 to X and Z stands the entity in the middle of the chosen block instead of on
        // its corner; block (10, 64, -3) becomes (10.5, 64, -2.5). The entity takes the player's
        // yaw and a level pitch of 0.
        girlfriend.moveTo(
                pos.getX() + 0.5D,
                pos.getY(),
                pos.getZ() + 0.5D,
                player.getYRot(),
                0.0F
        );
        // Owner and profile are set before addFreshEntity, so the entity enters the world already
        // owned and configured.
        girlfriend.setOwner(player.getUUID(), player.getName().getString());
        // The profile gets its own java.util.Random seeded from one nextLong draw of the level's
        // random source. Each spawn therefore takes exactly one value from the level random,
        // however many values the profile code draws.
        girlfriend.setRandomCompanionProfile(new Random(level.getRandom().nextLong()));

        // The handler reports 1 once the entity has been passed to the level.
        level.addFreshEntity(girlfriend);
        return 1;
    }


    /**
     * Reports the natural spawning state as text from VillageCompanionSpawner for the caller's
     * level. It needs no nearby companion and returns 1 whenever a player is resolved.
     */
    private static int spawnStatus(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        ServerLevel level = player.serverLevel();

        ModChat.auto(player, "Natural girl spawn: " + VillageCompanionSpawner.getNaturalSpawnStatusText(level) + ". Manual spawn: commands enabled only. Press H to open the spawn menu.");

        return 1;
    }

    /**
     * Stores the on or off choice through VillageCompanionSpawner for the caller's current level.
     * This handler sends no confirmation line of its own.
     */
    private static int spawnRandomSet(CommandSourceStack source, boolean enabled) {
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        ServerLevel level = player.serverLevel();

        VillageCompanionSpawner.setNaturalCompanionSpawningEnabled(level, enabled);
        return 1;
    }

    /**
     * Looks for a standable block around a point two blocks ahead of the player. It tests square
     * rings of growing radius around that point and returns the first position that passes
     * isSafeManualCompanionSpawnPos. At most 49 cells at 3 heights are tested, which is 147
     * positions, before it falls back to the player's block.
     */
    private static BlockPos findManualCompanionSpawnPos(ServerPlayer player) {
        ServerLevel level = player.serverLevel();

        // Only the X and Z parts of the look vector are used, and Y stays at the player's feet.
        // Those parts shrink as the player looks up or down, so looking straight down puts the
        // forward point on the player's own block. Looking level toward east gives (x + 2, y, z).
        Vec3 look = player.getLookAngle();
        BlockPos forward = BlockPos.containing(
                player.getX() + look.x * 2.0D,
                player.getY(),
                player.getZ() + look.z * 2.0D
        );

        // Radius 0 tests only the forward block, and each larger radius tests only the ring added
        // at that distance. Within a radius the heights one below, level and one above are tried
        // in that order before the search widens. A spot one block lower or higher therefore wins
        // over a level spot farther away.
        for (int radius = 0; radius <= 3; radius++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // Skips interior cells that a smaller radius already tested; a cell is on
                        // the ring only when |dx| or |dz| equals the radius. Radius 1 keeps 8 of
                        // the 9 cells in its 3x3 square, radius 2 keeps 16 of 25, and radius 3
                        // keeps 24 of 49.
                        if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) {
                            continue;
                        }

                        BlockPos candidate = forward.offset(dx, dy, dz);
                        // The first passing cell is returned, so within one ring and height the
                        // lowest dx wins, and then the lowest dz.
                        if (isSafeManualCompanionSpawnPos(level, candidate)) {
                            return candidate.immutable();
                        }
                    }
                }
            }
        }

        // Used when every candidate fails. The player's current block is returned without running
        // the safety checks on it.
        return player.blockPosition().immutable();
    }

    /**
     * Returns false at the first failing check, so a position is accepted only when all six
     * conditions hold.
     */
    private static boolean isSafeManualCompanionSpawnPos(ServerLevel level, BlockPos pos) {
        // Candidates can lie up to five blocks from the player horizontally, which can take them
        // past the world border when the player stands near it.
        if (!level.getWorldBorder().isWithinBounds(pos)) {
            return false;
        }

        // Two stacked air blocks are required: the chosen block and the one above it.
        if (!level.getBlockState(pos).isAir()) {
            return false;
        }

        if (!level.getBlockState(pos.above()).isAir()) {
            return false;
        }

        // The block underneath must not be air, so the entity has something to stand on and does
        // not start in mid-air.
        if (level.getBlockState(pos.below()).isAir()) {
            return false;
        }

        // Keeps the feet block free of any fluid state.
        if (!level.getFluidState(pos).isEmpty()) {
            return false;
        }

        // A fluid underneath, such as a water or lava source, is not air and so passes the check
        // above. It is rejected here because it gives no footing.
        if (!level.getFluidState(pos.below()).isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Asks the nearest owned companion to begin the doubt-truth consequence. The entity's true or
     * false becomes 1 or 0, and this handler adds no message of its own when the answer is false.
     */
    private static int doubtTruth(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        return girlfriend.startDoubtTruthConsequence(player) ? 1 : 0;
    }


    /**
     * Permission-gated counterpart of doubttruth that calls forceDoubtTruthTalkNow. Like
     * doubttruth, it maps the entity's boolean straight to the result.
     */
    private static int doubtTruthNow(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        return girlfriend.forceDoubtTruthTalkNow(player) ? 1 : 0;
    }

    /**
     * The talent mission handlers that follow share one shape: find the nearest owned companion in
     * the 64-block box, report when there is none, then pass the player to one entity method. That
     * method's boolean becomes 1 or 0.
     */
    private static int talentMissionsComplete(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        return girlfriend.forceCompleteTalentMissionSet(player) ? 1 : 0;
    }

    /**
     * Gated at level 2 and delegates to forceSkipTalentMissionCooldown. Any refusal text is left
     * to the entity method.
     */
    private static int talentMissionsCooldownSkip(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        return girlfriend.forceSkipTalentMissionCooldown(player) ? 1 : 0;
    }

    /**
     * Gated at level 2 and delegates to forceResetTalentMissionProgress on the nearest owned
     * companion only. Other owned companions farther away are not touched.
     */
    private static int talentMissionsReset(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        return girlfriend.forceResetTalentMissionProgress(player) ? 1 : 0;
    }

    /**
     * Gated at level 2 and delegates to forceGenerateTalentMissionSet.
     */
    private static int talentMissionsNew(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        return girlfriend.forceGenerateTalentMissionSet(player) ? 1 : 0;
    }

    /**
     * The only talent mission command with no permission gate, so any player with an owned
     * companion nearby can ask for a reroll.
     */
    private static int talentMissionsReroll(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        return girlfriend.rerollTalentMissionSet(player) ? 1 : 0;
    }

    /**
     * The set number arrives already limited to 1 through 4 by its argument type and is passed
     * unchanged. talentmissionadd, by contrast, converts its slot to a zero-based index.
     */
    private static int talentMissionsSet(CommandSourceStack source, int set) {
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        return girlfriend.debugSetTalentMissionRerollSet(set, player) ? 1 : 0;
    }

    /**
     * sendTalentMissionDebug returns nothing, so the command reports 1 whenever a companion is
     * found.
     */
    private static int talentMissionDebug(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        girlfriend.sendTalentMissionDebug(player);
        return 1;
    }

    /**
     * The value is limited to 0 through 18 by the argument type before it reaches
     * debugSetTalentsUnlockedTotal.
     */
    private static int talentUnlockedSet(CommandSourceStack source, int value) {
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        return girlfriend.debugSetTalentsUnlockedTotal(value, player) ? 1 : 0;
    }

    /**
     * The value is limited to 0 through 99 by the argument type before it reaches
     * debugSetTalentPoints.
     */
    private static int talentPointsSet(CommandSourceStack source, int value) {
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        return girlfriend.debugSetTalentPoints(value, player) ? 1 : 0;
    }

    /**
     * Players type mission slots 1 through 4 and the entity receives them as 0 through 3; slot 1
     * becomes index 0 and slot 4 becomes index 3. The amount, 1 through 10000, is passed as typed.
     */
    private static int talentMissionAdd(CommandSourceStack source, int slot, int amount) {
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        return girlfriend.debugAddTalentMissionProgress(slot - 1, amount, player) ? 1 : 0;
    }

    /**
     * Only the talent number is range-checked, to 1 through 6, by the argument type. The branch is
     * free text from word(), and unlockTalent decides whether it is accepted through its boolean.
     */
    private static int talentUnlock(CommandSourceStack source, String branch, int talent) {
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        return girlfriend.unlockTalent(branch, talent, player) ? 1 : 0;
    }

    /**
     * Open to any player. It sends the entity's talent unlock report and returns 1 whenever an
     * owned companion is found.
     */
    private static int talentStatus(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        girlfriend.sendTalentUnlockDebug(player);
        return 1;
    }

    /**
     * Open to any player. Like talentstatus, it returns 1 whenever an owned companion is found,
     * because sendSweetNegotiatorDebug returns nothing.
     */
    private static int tradeDebug(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        girlfriend.sendSweetNegotiatorDebug(player);
        return 1;
    }

    /**
     * Gated at level 2; the outcome is whatever debugResetTalents reports.
     */
    private static int talentsReset(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        return girlfriend.debugResetTalents(player) ? 1 : 0;
    }

    /**
     * Gated at level 2; the outcome is whatever debugUnlockAllTalents reports.
     */
    private static int talentAll(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        return girlfriend.debugUnlockAllTalents(player) ? 1 : 0;
    }

    /**
     * Gated at level 2; the outcome is whatever debugResetCompanionshipTalentCooldowns reports.
     */
    private static int talentCooldownsReset(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) return 0;

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        return girlfriend.debugResetCompanionshipTalentCooldowns(player) ? 1 : 0;
    }

    /**
     * Starts mining only after five checks in a fixed order. The first failing check sends its
     * line and ends the command. For example, an upset companion whose friendship is also below
     * the maximum gets only the upset message.
     */
    private static int miningPreview(CommandSourceStack source) {
        ServerPlayer player;
        // Resolves the player inline instead of through getPlayer. Both ways end with 0 and no
        // message when the source has no player.
        try {
            player = source.getPlayerOrException();
        } catch (Exception ignored) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        if (girlfriend.isRelationshipLocked()) {
            ModChat.auto(player, "She refuses your help.");
            return 0;
        }

        if (girlfriend.isAngryAtOwner()) {
            ModChat.auto(player, "Don't talk to me right now. I'm upset.");
            return 0;
        }

        // Friendship must equal or exceed GirlfriendEntity.MAX_FRIENDSHIP. Any lower value is
        // refused before the equipment is looked at.
        if (girlfriend.getFriendship() < GirlfriendEntity.MAX_FRIENDSHIP) {
            ModChat.auto(player, "Mining is only available when she is your Partner.");
            return 0;
        }

        // Mining needs a pickaxe and no weapon, so a companion holding both is refused until the
        // weapon is removed.
        if (!girlfriend.hasPartnerPickaxe()) {
            ModChat.auto(player, "I need a pickaxe before I can mine.");
            return 0;
        }

        if (girlfriend.hasPartnerWeapon()) {
            ModChat.auto(player, "Remove her weapon first.");
            return 0;
        }

        // Returns 1 after startMining, because that call returns nothing this handler could test.
        girlfriend.startMining(player);
        return 1;
    }

    /**
     * Stops mining without the relationship, friendship or equipment checks that the mining
     * command applies. It therefore acts even on a locked or upset companion.
     */
    private static int miningReset(CommandSourceStack source) {
        ServerPlayer player;
        try {
            player = source.getPlayerOrException();
        } catch (Exception ignored) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        girlfriend.stopMining(player);
        return 1;

    }

    /**
     * Gated at level 2. It calls skipMiningWorkForTest unconditionally once an owned companion is
     * found and always reports 1.
     */
    private static int miningFinish(CommandSourceStack source) {
        ServerPlayer player;
        try {
            player = source.getPlayerOrException();
        } catch (Exception ignored) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        girlfriend.skipMiningWorkForTest(player);
        return 1;
    }


    /**
     * The assigned-male debug handlers that follow use the "No owned Partner" wording for a
     * missing companion. Each calls one entity method that returns nothing and then reports 1.
     */
    private static int maleVisitStart(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned Partner found nearby.");
            return 0;
        }

        girlfriend.debugAssignedMaleVisitStart(player);
        return 1;
    }

    private static int maleFirstSpawnSkip(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned Partner found nearby.");
            return 0;
        }

        // Delegates to debugAssignedMaleFirstSpawnSkip on the nearest owned companion.
        girlfriend.debugAssignedMaleFirstSpawnSkip(player);
        return 1;
    }

    private static int maleCooldownSkip(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned Partner found nearby.");
            return 0;
        }

        // Delegates to debugAssignedMaleCooldownSkip on the nearest owned companion.
        girlfriend.debugAssignedMaleCooldownSkip(player);
        return 1;
    }

    /**
     * Unlike the other assigned-male debug handlers, this one sends the chat line itself, using
     * the text built by getAssignedMaleStatusText.
     */
    private static int maleStatus(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned Partner found nearby.");
            return 0;
        }

        ModChat.auto(player, girlfriend.getAssignedMaleStatusText());
        return 1;
    }

    private static int maleConfrontReady(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned Partner found nearby.");
            return 0;
        }

        // Delegates to debugAssignedMaleConfrontReady on the nearest owned companion.
        girlfriend.debugAssignedMaleConfrontReady(player);
        return 1;
    }

    private static int maleResetCycle(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned Partner found nearby.");
            return 0;
        }

        // Delegates to debugResetAssignedMaleCycle on the nearest owned companion.
        girlfriend.debugResetAssignedMaleCycle(player);
        return 1;
    }

    /**
     * Prefers an owned companion: when one is in range, the value goes to her assigned-male
     * suspicion, and the nearest BestFriendEntity is not used. Only when no owned companion is
     * found does the handler fall back to the nearest living male within the 16-block box, which
     * need not belong to anyone.
     */
    private static int suspicionSet(CommandSourceStack source, int value) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend != null) {
            girlfriend.debugSetAssignedMaleSuspicion(value, player);
            // The partner's value is written first and then read back through
            // getAssignedMaleVisibleSuspicion. The active male therefore receives the partner's
            // stored result rather than the raw command argument.
            BestFriendEntity active = girlfriend.findActiveAssignedMale();
            if (active != null) {
                // Keep the active male in sync with the partner's visible suspicion value.
                active.setSuspicionForDebug(girlfriend.getAssignedMaleVisibleSuspicion());
            }
            return 1;
        }

        // Fallback path; it is reached only when findOwnedSierra returned null.
        BestFriendEntity bestFriend = findNearestBestFriend(player);
        if (bestFriend == null) {
            ModChat.auto(player, "No owned Partner or male character found nearby.");
            return 0;
        }

        bestFriend.setSuspicionForDebug(value);
        // The confirmation reads getSuspicion back after the write, so it shows the value the
        // entity actually holds rather than the typed argument.
        ModChat.auto(player, bestFriend.getBestFriendName() + " Suspicious set to " + bestFriend.getSuspicion() + "/100.");
        return 1;
    }

    /**
     * Same routing as suspicionSet, but it adds a signed amount from -100 to 100 instead of
     * replacing the value.
     */
    private static int suspicionAdd(CommandSourceStack source, int amount) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend != null) {
            girlfriend.debugAddAssignedMaleSuspicion(amount, player);
            BestFriendEntity active = girlfriend.findActiveAssignedMale();
            if (active != null) {
                // Keep the active male in sync with the partner's visible suspicion value.
                active.setSuspicionForDebug(girlfriend.getAssignedMaleVisibleSuspicion());
            }
            return 1;
        }

        BestFriendEntity bestFriend = findNearestBestFriend(player);
        if (bestFriend == null) {
            ModChat.auto(player, "No owned Partner or male character found nearby.");
            return 0;
        }

        // The fallback path computes the new total here before the setter sees it. With a current
        // value of 90 and an amount of 30, setSuspicionForDebug receives 120, and the message then
        // reports whatever getSuspicion returns afterward.
        bestFriend.setSuspicionForDebug(bestFriend.getSuspicion() + amount);
        ModChat.auto(player, bestFriend.getBestFriendName() + " Suspicious is now " + bestFriend.getSuspicion() + "/100.");
        return 1;
    }

    /**
     * The progress value is limited to 0 through 10 by the argument type and passed unchanged.
     */
    private static int maleVisitProgress(CommandSourceStack source, int value) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned Partner found nearby.");
            return 0;
        }

        girlfriend.debugSetAssignedMaleVisitProgress(value, player);
        return 1;
    }

    /**
     * Returns null instead of throwing when the source has no player, so callers can end with 0.
     * Exception is caught broadly, so any failure from getPlayerOrException follows the same path.
     */
    private static ServerPlayer getPlayer(CommandSourceStack source) {
        try {
            return source.getPlayerOrException();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Starts a confrontation with the nearest living male within the 16-block box, whoever owns
     * him. Four checks run in order, and each failure names the male in its message.
     */
    private static int bestFriendConfront(CommandSourceStack source) {
        ServerPlayer player;
        try {
            player = source.getPlayerOrException();
        } catch (Exception ignored) {
            return 0;
        }

        BestFriendEntity bestFriend = findNearestBestFriend(player);
        if (bestFriend == null) {
            ModChat.auto(player, "No male character found nearby.");
            return 0;
        }

        // Only a suspicion of 100 or more passes; 99 is refused as not suspicious enough.
        if (bestFriend.getSuspicion() < 100) {
            ModChat.auto(player, bestFriend.getBestFriendName() + " is not suspicious enough to confront yet.");
            return 0;
        }

        // Refuses when a confrontation is already running or the male is escaping from one, so
        // startConfrontation is not entered twice.
        if (bestFriend.isConfrontationMode() || bestFriend.isConfrontationEscaping()) {
            ModChat.auto(player, bestFriend.getBestFriendName() + " is already in confrontation state.");
            return 0;
        }

        // Checked after the suspicion and confrontation checks, so a locked male with low
        // suspicion gets the suspicion message.
        if (bestFriend.isInteractionLocked()) {
            ModChat.auto(player, bestFriend.getBestFriendName() + " is not ready to talk right now.");
            return 0;
        }

        bestFriend.startConfrontation(player);
        return 1;
    }

    /**
     * Asks the nearest male to leave. canBeAskedToLeave must pass first, and
     * askAssignedMaleToLeave then decides the result through its boolean.
     */
    private static int maleTellLeave(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }

        BestFriendEntity bestFriend = findNearestBestFriend(player);
        if (bestFriend == null) {
            ModChat.auto(player, "No male character found nearby.");
            return 0;
        }

        if (!bestFriend.canBeAskedToLeave()) {
            ModChat.auto(player, bestFriend.getBestFriendName() + " cannot be asked to leave right now.");
            return 0;
        }

        return bestFriend.askAssignedMaleToLeave(player, false) ? 1 : 0;
    }

    /**
     * Routes the same goal through the owned companion instead. The player asks her, and
     * askPartnerToScareAssignedMaleAway reports whether it worked.
     */
    private static int partnerAskMaleLeave(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned Partner found nearby.");
            return 0;
        }

        return girlfriend.askPartnerToScareAssignedMaleAway(player) ? 1 : 0;
    }

    /**
     * Targets the nearest male in the 16-block box and requires canIgnoreSuspicion before calling
     * ignoreSuspicion. The two refusal paths differ: this check sends a message, while a false
     * result from ignoreSuspicion returns 0 silently here.
     */
    private static int maleIgnoreSuspicion(CommandSourceStack source) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }

        BestFriendEntity bestFriend = findNearestBestFriend(player);
        if (bestFriend == null) {
            ModChat.auto(player, "No male character found nearby.");
            return 0;
        }

        if (!bestFriend.canIgnoreSuspicion()) {
            ModChat.auto(player, bestFriend.getBestFriendName() + " cannot be ignored right now.");
            return 0;
        }

        return bestFriend.ignoreSuspicion(player) ? 1 : 0;
    }

    /**
     * Hands one item stack from the player's inventory to a specific companion as a gift. The
     * companion is chosen by numeric entity id instead of by proximity search.
     */
    private static int partnerGiftSlot(CommandSourceStack source, int entityId, int giftSlot, int playerSlot, int expectedItemId, int expectedCount, String requestIdText) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }

        // Looks the target up by id in the caller's current level, so this handler applies no
        // distance limit. An unknown id, or an id that belongs to another entity type, ends with 0
        // and no message.
        if (!(player.serverLevel().getEntity(entityId) instanceof GirlfriendEntity girlfriend)) {
            return 0;
        }

        // Ownership is checked before the request id is parsed, so a bad id aimed at someone
        // else's companion still produces the ownership message.
        if (!girlfriend.isOwnedBy(player)) {
            ModChat.auto(player, "This Partner is not yours.");
            return 0;
        }

        // The request id must be text that UUID.fromString accepts. Anything else ends the command
        // with 0 and no message.
        UUID requestId;
        try {
            requestId = UUID.fromString(requestIdText);
        } catch (IllegalArgumentException ignored) {
            return 0;
        }

        // Gift slot 0 to 2, player slot 0 to 35, the expected item id and count, and the parsed
        // UUID are passed through unchanged. Whether the gift is accepted is decided by the
        // entity's boolean.
        return girlfriend.acceptPlayerRelationshipGiftFromInventorySlot(player, giftSlot, playerSlot, expectedItemId, expectedCount, requestId) ? 1 : 0;
    }

    /**
     * Shared by doubtset and doubtreset, which passes 0. The value is limited to 0 through 100 by
     * the argument type.
     */
    private static int doubtSet(CommandSourceStack source, int value) {
        ServerPlayer player = getPlayer(source);
        if (player == null) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned Partner found nearby.");
            return 0;
        }

        girlfriend.debugSetDoubt(value, player);
        return 1;
    }

    /**
     * Gated at level 2; it calls giveAllForActiveTask on the nearest owned companion and reports
     * 1.
     */
    private static int giveAll(CommandSourceStack source) {
        ServerPlayer player;

        try {
            player = source.getPlayerOrException();
        } catch (Exception ignored) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        girlfriend.giveAllForActiveTask(player);
        return 1;
    }

    /**
     * Equips the item in the caller's main hand as the companion's weapon. Equipping requires
     * canUseRelationshipMenu, and a refusal shows the entity's getRelationshipMessage.
     */
    private static int equipWeapon(CommandSourceStack source) {
        ServerPlayer player;

        try {
            player = source.getPlayerOrException();
        } catch (Exception ignored) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        if (!girlfriend.canUseRelationshipMenu()) {
            ModChat.auto(player, girlfriend.getRelationshipMessage());
            return 0;
        }

        girlfriend.equipPartnerWeaponFrom(player, InteractionHand.MAIN_HAND);
        return 1;
    }

    /**
     * Same gate as equipweapon, but the item comes from an inventory slot. Slots 0 through 35
     * cover the player's 36 main inventory slots, hotbar included.
     */
    private static int equipWeaponSlot(CommandSourceStack source, int slot) {
        ServerPlayer player;

        try {
            player = source.getPlayerOrException();
        } catch (Exception ignored) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        if (!girlfriend.canUseRelationshipMenu()) {
            ModChat.auto(player, girlfriend.getRelationshipMessage());
            return 0;
        }

        girlfriend.equipPartnerWeaponFromInventorySlot(player, slot);
        return 1;
    }

    /**
     * Taking the weapon back is not gated by canUseRelationshipMenu, so it runs for any nearby
     * owned companion.
     */
    private static int unequipWeapon(CommandSourceStack source) {
        ServerPlayer player;

        try {
            player = source.getPlayerOrException();
        } catch (Exception ignored) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        girlfriend.unequipPartnerWeaponTo(player);
        return 1;
    }

    /**
     * Returns the weapon into a chosen inventory slot from 0 to 35. Like unequipweapon, it has no
     * relationship gate.
     */
    private static int unequipWeaponSlot(CommandSourceStack source, int slot) {
        ServerPlayer player;

        try {
            player = source.getPlayerOrException();
        } catch (Exception ignored) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        girlfriend.unequipPartnerWeaponToInventorySlot(player, slot);
        return 1;
    }

    /**
     * The pickaxe uses the same relationship gate as the weapon equip commands, and mining
     * afterwards needs this pickaxe in place.
     */
    private static int equipPickaxeSlot(CommandSourceStack source, int slot) {
        ServerPlayer player;

        try {
            player = source.getPlayerOrException();
        } catch (Exception ignored) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        if (!girlfriend.canUseRelationshipMenu()) {
            ModChat.auto(player, girlfriend.getRelationshipMessage());
            return 0;
        }

        girlfriend.equipPartnerPickaxeFromInventorySlot(player, slot);
        return 1;
    }

    /**
     * Returns the pickaxe to a chosen slot without the relationship gate.
     */
    private static int unequipPickaxeSlot(CommandSourceStack source, int slot) {
        ServerPlayer player;

        try {
            player = source.getPlayerOrException();
        } catch (Exception ignored) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        girlfriend.unequipPartnerPickaxeToInventorySlot(player, slot);
        return 1;
    }

    /**
     * armorIndex 0 through 3 selects one of the companion's four armor pieces and playerSlot 0
     * through 35 selects the source slot; both are range-checked by the argument types. The
     * relationship gate applies before equipping.
     */
    private static int equipArmorSlot(CommandSourceStack source, int armorIndex, int playerSlot) {
        ServerPlayer player;

        try {
            player = source.getPlayerOrException();
        } catch (Exception ignored) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        if (!girlfriend.canUseRelationshipMenu()) {
            ModChat.auto(player, girlfriend.getRelationshipMessage());
            return 0;
        }

        girlfriend.equipPartnerArmorFromInventorySlot(player, armorIndex, playerSlot);
        return 1;
    }

    /**
     * Moves an armor piece back to the player's slot without the relationship gate.
     */
    private static int unequipArmorSlot(CommandSourceStack source, int armorIndex, int playerSlot) {
        ServerPlayer player;

        try {
            player = source.getPlayerOrException();
        } catch (Exception ignored) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);
        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        girlfriend.unequipPartnerArmorToInventorySlot(player, armorIndex, playerSlot);
        return 1;
    }

    /**
     * A block's box inflated by 16 on every side is 33 blocks wide, so a male near a corner of
     * that cube can be roughly 28 blocks away. Only living entities count, ownership is ignored,
     * and the one with the smallest squared distance wins. Null means none was found.
     */
    private static BestFriendEntity findNearestBestFriend(ServerPlayer player) {
        return player.level().getEntitiesOfClass(
                        BestFriendEntity.class,
                        new AABB(player.blockPosition()).inflate(16.0D),
                        entity -> entity.isAlive()
                ).stream()
                .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(player)))
                .orElse(null);
    }

    /**
     * Searches a 129-block-wide box around the player's block and keeps only companions that
     * isOwnedBy reports as the caller's. When several qualify, the nearest by squared distance is
     * returned, so commands always act on the closest one.
     */
    private static GirlfriendEntity findOwnedSierra(ServerPlayer player) {
        return player.level().getEntitiesOfClass(
                        GirlfriendEntity.class,
                        new AABB(player.blockPosition()).inflate(64.0D),
                        entity -> entity.isOwnedBy(player)
                ).stream()
                .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(player)))
                .orElse(null);
    }

    /**
     * Toggles staying or following for the nearest owned companion. Four refusal checks run first,
     * in a fixed order.
     */
    private static int setMode(CommandSourceStack source, boolean stay) {
        ServerPlayer player;

        try {
            player = source.getPlayerOrException();
        } catch (Exception ignored) {
            return 0;
        }

        GirlfriendEntity girlfriend = findOwnedSierra(player);

        if (girlfriend == null) {
            ModChat.auto(player, "No owned companion found nearby.");
            return 0;
        }

        // A mining companion refuses with her own busy message, sent through
        // sendMiningBusyMessage, before any other check.
        if (girlfriend.isMining()) {
            girlfriend.sendMiningBusyMessage(player);
            return 0;
        }

        // Doubt conversation-only mode refuses silently. It returns 0 with no chat line, unlike
        // the other refusals in this method.
        if (girlfriend.isConversationOnlyDoubtMode()) {
            return 0;
        }

        // The relationship gate comes last, so a companion that is mining or in conversation-only
        // mode never shows the relationship message.
        if (!girlfriend.canUseRelationshipMenu()) {
            ModChat.auto(player, girlfriend.getRelationshipMessage());
            return 0;
        }

        // Each mode toggles only its own flag. Running stay twice sets staying and then clears it,
        // and this method never touches the following flag in the stay branch, nor the staying
        // flag in the follow branch.
        if (stay) {
            if (girlfriend.isStaying()) {
                girlfriend.setStaying(false);
                ModChat.girl(player, girlfriend.getCompanionName(), "I'll start moving again.");
            } else {
                girlfriend.setStaying(true);
                ModChat.girl(player, girlfriend.getCompanionName(), "I'm staying here.");
            }
        } else {
            // Like stay, follow flips on each call. Replies go through ModChat.girl under the
            // companion's name instead of the plain ModChat.auto channel.
            if (girlfriend.isFollowing()) {
                girlfriend.setFollowing(false);
                ModChat.girl(player, girlfriend.getCompanionName(), "I'll stop following you.");
            } else {
                girlfriend.setFollowing(true);
                ModChat.girl(player, girlfriend.getCompanionName(), "I will follow you.");
            }
        }

        return 1;
    }
}

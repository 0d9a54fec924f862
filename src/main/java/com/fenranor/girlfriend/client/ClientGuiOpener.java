/*
 * Client-side helpers that open the mod's screens by passing a new screen object to
 * Minecraft.setScreen. Most of them hand entity data straight to a screen constructor. The talent
 * tree helper instead searches the loaded level for the nearest eligible partner. If it finds
 * none, it shows a rate-limited chat notice, and the timestamp of that notice is the only shared
 * state.
 */
package com.fenranor.girlfriend.client;

import com.fenranor.girlfriend.client.gui.BestFriendConversationScreen;
import com.fenranor.girlfriend.client.gui.BestFriendMenuScreen;
import com.fenranor.girlfriend.client.gui.GirlfriendConversationScreen;
import com.fenranor.girlfriend.client.gui.GirlfriendEquipmentScreen;
import com.fenranor.girlfriend.client.gui.GirlfriendRadialScreen;
import com.fenranor.girlfriend.client.gui.GirlfriendSpawnControlScreen;
import com.fenranor.girlfriend.client.gui.PartnerTalentTreeScreen;
import com.fenranor.girlfriend.entity.BestFriendEntity;
import com.fenranor.girlfriend.entity.GirlfriendEntity;

import java.util.Comparator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;

public class ClientGuiOpener {
    /**
     * Wall-clock milliseconds of the last "need a Partner" notice. It starts at 0, so the first
     * failure always prints.
     */
    private static long lastTalentNoPartnerMessageMillis = 0L;

    /**
     * Overload for callers that have only the summary values, not the entity itself.
     */
    public static void openGirlfriendMenu(String companionName, int friendship, boolean staying, boolean following) {
        Minecraft.getInstance().setScreen(new GirlfriendRadialScreen(companionName, friendship, staying, following));
    }

    public static void openGirlfriendMenu(GirlfriendEntity companion) {
        Minecraft.getInstance().setScreen(new GirlfriendRadialScreen(companion));
    }

    public static void openConversation(GirlfriendEntity sierra) {
        Minecraft.getInstance().setScreen(new GirlfriendConversationScreen(sierra));
    }

    public static void openEquipmentMenu(GirlfriendEntity companion) {
        Minecraft.getInstance().setScreen(new GirlfriendEquipmentScreen(companion));
    }

    public static void openBestFriendMenu(BestFriendEntity bestFriend, String partnerName) {
        Minecraft.getInstance().setScreen(new BestFriendMenuScreen(bestFriend, partnerName));
    }

    public static void openBestFriendConversation(BestFriendEntity bestFriend, String partnerName) {
        Minecraft.getInstance().setScreen(new BestFriendConversationScreen(bestFriend, partnerName));
    }

    public static void openSpawnControlMenu() {
        Minecraft.getInstance().setScreen(new GirlfriendSpawnControlScreen());
    }

    /**
     * An eligible partner must pass canUseTalentSystem and be either owned by this player or at
     * MAX_FRIENDSHIP or higher; the closest one by squared distance wins.
     */
    public static void openPartnerTalentTree() {
        var mc = Minecraft.getInstance();
        // Both the player and the level are needed for the search below, and either can be null
        // when no world is loaded.
        if (mc.player == null || mc.level == null) return;

        // The box is the player's one-block cell grown by 96 blocks on every side, so the search
        // covers a cube about 193 blocks wide around the player.
        GirlfriendEntity partner = mc.level.getEntitiesOfClass(
                        GirlfriendEntity.class,
                        new AABB(mc.player.blockPosition()).inflate(96.0D),
                        entity -> entity.canUseTalentSystem()
                                && (entity.isOwnedBy(mc.player) || entity.getFriendship() >= GirlfriendEntity.MAX_FRIENDSHIP)
                ).stream()
                .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(mc.player)))
                .orElse(null);

        if (partner == null) {
            long now = System.currentTimeMillis();
            // Prints at most once every two seconds: if the last notice was at 10000 ms, retries
            // at 11500 and 12000 stay silent, while one at 12001 prints.
            if (now - lastTalentNoPartnerMessageMillis > 2000L) {
                lastTalentNoPartnerMessageMillis = now;
                // The final false puts the notice in chat rather than the action bar.
                mc.player.displayClientMessage(
                        Component.literal("◆ ").withStyle(ChatFormatting.DARK_GRAY)
                                .append(Component.literal("System").withStyle(ChatFormatting.DARK_GRAY))
                                .append(Component.literal(" » ").withStyle(ChatFormatting.DARK_GRAY))
                                .append(Component.literal("You need a Partner to open talents.").withStyle(ChatFormatting.GRAY)),
                        false
                );
            }
            return;
        }

        mc.setScreen(new PartnerTalentTreeScreen(partner));
    }
}

/*
 * Draws a client-side panel in the top-right corner showing one companion meter (friendship,
 * patience, suspicion or doubt) as a number and a 0–100 bar. The show methods store the value,
 * name, mode flags and a tick countdown in static fields. Every client tick shortens that
 * countdown. If the player is looking at a qualifying entity, the tick handler then overwrites the
 * fields with that entity's current values for a short window. The render handler reads the same
 * fields and draws only while the countdown is positive; each setter leaves at most one mode flag
 * true.
 */
package com.fenranor.girlfriend.client;

import com.fenranor.girlfriend.entity.BestFriendEntity;
import com.fenranor.girlfriend.entity.GirlfriendEntity;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "girlfriend", value = Dist.CLIENT)
public class RelationshipHud {
    /**
     * Kept in 0–100 by the public show methods; the look-target paths copy the entity getters as
     * they are.
     */
    private static int value = 0;
    private static int delta = 0;
    /**
     * The panel is drawn while this is positive: 85 ticks for a change, 120 for patience, 10 for a
     * look target. The look target is refreshed each tick while the player keeps looking.
     */
    private static int ticksLeft = 0;
    private static String companionName = "Sierra";
    private static boolean patienceMode = false;
    private static boolean suspicionMode = false;
    private static boolean doubtMode = false;
    /**
     * Counts down only while patience mode is on and the panel is still showing, so the "Calms in"
     * timer freezes once the panel hides.
     */
    private static int patienceAngryTicksLeft = 0;
    private static boolean lookMode = false;

    public static void show(int value) {
        showChange(value, 0, "Sierra");
    }

    public static void showChange(int value, int change) {
        showChange(value, change, "Sierra");
    }

    /**
     * Resets every mode flag, so this always shows the friendship layout. A value of 130 shows as
     * 100, but the change is stored unclamped. A null or blank name falls back to "Sierra".
     */
    public static void showChange(int value, int change, String name) {
        RelationshipHud.value = Math.max(0, Math.min(100, value));
        RelationshipHud.delta = change;
        RelationshipHud.companionName = name == null || name.isBlank() ? "Sierra" : name;
        RelationshipHud.patienceMode = false;
        RelationshipHud.suspicionMode = false;
        RelationshipHud.doubtMode = false;
        RelationshipHud.patienceAngryTicksLeft = 0;
        RelationshipHud.lookMode = false;
        ticksLeft = 85;
    }

    public static void showPatience(int patience, int change, String name) {
        showPatience(patience, change, name, 0);
    }

    /**
     * A negative angry time is clamped to zero and shows as "Calms in: 0:00".
     */
    public static void showPatience(int patience, int change, String name, int angryTicksLeft) {
        RelationshipHud.value = Math.max(0, Math.min(100, patience));
        RelationshipHud.delta = change;
        RelationshipHud.companionName = name == null || name.isBlank() ? "Sierra" : name;
        RelationshipHud.patienceMode = true;
        RelationshipHud.suspicionMode = false;
        RelationshipHud.doubtMode = false;
        RelationshipHud.patienceAngryTicksLeft = Math.max(0, angryTicksLeft);
        RelationshipHud.lookMode = false;
        ticksLeft = 120;
    }

    /**
     * An angry companion shows patience with its own angry-tick timer; otherwise it shows
     * friendship. The delta is cleared so no +/- text appears for a look target.
     */
    private static void showLookTarget(GirlfriendEntity companion) {
        companionName = companion.getCompanionName();
        if (companion.isAngryAtOwner()) {
            value = companion.getPatience();
            patienceMode = true;
            suspicionMode = false;
            doubtMode = false;
            patienceAngryTicksLeft = companion.getAngryTicks();
        } else {
            value = companion.getFriendship();
            patienceMode = false;
            suspicionMode = false;
            doubtMode = false;
            patienceAngryTicksLeft = 0;
        }
        delta = 0;
        lookMode = true;
        ticksLeft = 10;
    }

    private static void showLookTarget(BestFriendEntity bestFriend) {
        companionName = bestFriend.getBestFriendName();
        if (companionName == null || companionName.isBlank()) companionName = "Best Friend";
        boolean assignedDoubt = bestFriend.isAssignedDoubtActive();
        // Active assigned doubt replaces suspicion as the value, and the flags below pick the
        // matching colors and label.
        value = assignedDoubt ? bestFriend.getAssignedDoubt() : bestFriend.getSuspicion();
        delta = 0;
        patienceMode = false;
        suspicionMode = !assignedDoubt;
        doubtMode = assignedDoubt;
        patienceAngryTicksLeft = 0;
        lookMode = true;
        ticksLeft = 10;
    }

    @SubscribeEvent
    public static void clientTick(ClientTickEvent.Post event) {
        // The countdown runs before the screen check, so a pushed change still expires while a
        // menu is open.
        if (ticksLeft > 0) {
            if (patienceMode && patienceAngryTicksLeft > 0) {
                patienceAngryTicksLeft = Math.max(0, patienceAngryTicksLeft - 1);
            }

            ticksLeft--;
        }

        Minecraft mc = Minecraft.getInstance();
        // No look refresh while a screen is open or no world is loaded.
        if (mc.player == null || mc.level == null || mc.screen != null) return;
        Entity lookedEntity = getLookedHudEntity(mc);
        // If nothing qualifying is looked at, the fields are left alone. A pushed change keeps
        // showing until its countdown ends, but looking at an entity replaces it at once.
        if (lookedEntity instanceof GirlfriendEntity companion) {
            showLookTarget(companion);
        } else if (lookedEntity instanceof BestFriendEntity bestFriend) {
            showLookTarget(bestFriend);
        }
    }

    /**
     * Uses the crosshair hit first. A mining-hidden companion or a dead best friend under the
     * crosshair returns null immediately, with no ray fallback. Otherwise it casts a 6-block ray
     * from the eye against enlarged boxes and picks the nearest entry point. Companions are
     * scanned first, and a best friend replaces one only when strictly closer, so ties go to the
     * companion.
     */
    private static Entity getLookedHudEntity(Minecraft mc) {
        HitResult hit = mc.hitResult;
        if (hit instanceof EntityHitResult entityHit) {
            Entity entity = entityHit.getEntity();
            if (entity instanceof GirlfriendEntity companion) {
                return companion.isMiningHidden() ? null : companion;
            }
            if (entity instanceof BestFriendEntity bestFriend) {
                return bestFriend.isAlive() ? bestFriend : null;
            }
        }

        if (mc.player == null || mc.level == null) return null;

        double reach = 6.0D;
        Vec3 eye = mc.player.getEyePosition(1.0F);
        Vec3 look = mc.player.getViewVector(1.0F);
        Vec3 end = eye.add(look.scale(reach));
        Entity best = null;
        double bestDistance = Double.MAX_VALUE;

        // Stretches the player's box along the look direction by the reach, then grows it by 1.25
        // so entities just beside the ray are still candidates.
        AABB searchBox = mc.player.getBoundingBox()
                .expandTowards(look.scale(reach))
                .inflate(1.25D);

        for (GirlfriendEntity companion : mc.level.getEntitiesOfClass(
                GirlfriendEntity.class,
                searchBox,
                candidate -> candidate.isAlive() && !candidate.isMiningHidden()
        )) {
            // Enlarging the box by 0.45 horizontally and 0.35 vertically makes a looser target
            // than the exact crosshair. The clip returns the entry point, and squared distance is
            // enough because only the ordering matters.
            AABB wideBox = companion.getBoundingBox().inflate(0.45D, 0.35D, 0.45D);
            Optional<Vec3> hitPos = wideBox.clip(eye, end);
            if (hitPos.isEmpty()) continue;
            double distance = eye.distanceToSqr(hitPos.get());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = companion;
            }
        }

        for (BestFriendEntity bestFriend : mc.level.getEntitiesOfClass(
                BestFriendEntity.class,
                searchBox,
                Entity::isAlive
        )) {
            AABB wideBox = bestFriend.getBoundingBox().inflate(0.45D, 0.35D, 0.45D);
            Optional<Vec3> hitPos = wideBox.clip(eye, end);
            if (hitPos.isEmpty()) continue;
            double distance = eye.distanceToSqr(hitPos.get());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = bestFriend;
            }
        }

        return best;
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        if (ticksLeft <= 0) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.font;

        int w = mc.getWindow().getGuiScaledWidth();
        int panelW = 190;
        // Patience mode needs 10 extra pixels for the timer row.
        int panelH = patienceMode ? 60 : 50;
        // Right-aligned with a 14-pixel margin; for example, a scaled width of 480 gives x = 480 -
        // 190 - 14 = 276.
        int x = w - panelW - 14;
        int y = 14;

        // Precedence is doubt, then suspicion, then patience, then friendship, matching the title
        // color, status and icon choices below.
        int accent = doubtMode ? getDoubtAccent(value) : suspicionMode ? getSuspicionAccent(value) : patienceMode ? 0xFFFFAA44 : getFriendshipAccent(value);
        int titleColor = doubtMode ? 0xFFFFA8C6 : suspicionMode ? 0xFFFFD27A : patienceMode ? 0xFFFFD18A : 0xFFFFA6C9;
        int barColor = getBarColor();

        // Three nested fills draw an outer shadow, a one-pixel border and the body, then two-pixel
        // accent stripes go on top and bottom.
        g.fill(x - 2, y - 2, x + panelW + 2, y + panelH + 2, 0xCC050507);
        g.fill(x - 1, y - 1, x + panelW + 1, y + panelH + 1, 0xFF3B2A35);
        g.fill(x, y, x + panelW, y + panelH, 0xDD141014);
        g.fill(x, y, x + panelW, y + 2, accent);
        g.fill(x, y + panelH - 2, x + panelW, y + panelH, accent);

        String status = doubtMode ? "Doubt" : suspicionMode ? "Suspicious" : patienceMode ? "Patience" : getStatus(value);
        String icon = doubtMode ? "?" : suspicionMode ? "!" : patienceMode ? "!" : "❤";
        String title = companionName + " " + icon + " " + status;
        String valueText = value + "/100";
        // Zero gives no text; a negative number already carries its minus sign.
        String deltaText = delta > 0 ? "+" + delta : (delta < 0 ? String.valueOf(delta) : "");

        g.drawString(font, title, x + 8, y + 8, titleColor, true);
        g.drawString(font, valueText, x + panelW - font.width(valueText) - 8, y + 8, 0xFFFFFFFF, true);

        if (patienceMode) {
            String timerText = "Calms in: " + formatTicksAsTime(patienceAngryTicksLeft);
            g.drawString(font, timerText, x + 8, y + 21, 0xFFFFD8A8, true);
        }

        if (!deltaText.isEmpty()) {
            int color = delta < 0 ? 0xFFFF6666 : 0xFF66FF99;
            // In patience mode this shares the timer row at y+21, right-aligned so the two do not
            // overlap.
            int dy = patienceMode ? y + 21 : y + 20;
            g.drawString(font, deltaText, x + panelW - font.width(deltaText) - 8, dy, color, true);
        }

        int barX = x + 8;
        int barY = patienceMode ? y + 42 : y + 32;
        int barW = panelW - 16;
        int barH = 8;

        g.fill(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, 0xFF000000);
        g.fill(barX, barY, barX + barW, barY + barH, 0xFF302A30);
        // The bar is 174 pixels wide, so a value of 50 fills (int)(174 * 0.5) = 87 pixels.
        int fillW = (int) (barW * (value / 100.0F));
        g.fill(barX, barY, barX + fillW, barY + barH, barColor);
        // A translucent white two-pixel strip gives the filled part a highlight.
        g.fill(barX, barY, barX + fillW, barY + 2, 0x44FFFFFF);
    }

    private static int getBarColor() {
        if (doubtMode) return getDoubtAccent(value);
        if (suspicionMode) return getSuspicionAccent(value);
        if (patienceMode) {
            // Patience is red at 20 or below, orange up to 60, and amber above.
            if (value <= 20) return 0xFFFF4444;
            if (value <= 60) return 0xFFFF8844;
            return 0xFFFFB347;
        }
        return getFriendshipAccent(value);
    }

    private static int getFriendshipAccent(int value) {
        if (value >= 100) return 0xFFFF73B3;
        if (value >= 85) return 0xFFFF5FA2;
        if (value >= 65) return 0xFFFF91C4;
        if (value >= 50) return 0xFF77DD88;
        if (value >= 25) return 0xFF77AADD;
        return 0xFF999999;
    }

    private static int getSuspicionAccent(int value) {
        if (value >= 75) return 0xFFFF4444;
        if (value >= 50) return 0xFFFF8844;
        if (value >= 25) return 0xFFFFC266;
        return 0xFFAAAAAA;
    }

    private static int getDoubtAccent(int value) {
        if (value >= 75) return 0xFFFF4D92;
        if (value >= 50) return 0xFFFF6FA3;
        if (value >= 25) return 0xFFFF9BC1;
        return 0xFFB9879C;
    }

    private static String formatTicksAsTime(int ticks) {
        // Adding 19 before dividing rounds up to whole seconds: 21 ticks gives 40/20 = 2, shown as
        // "0:02", and 1200 ticks gives "1:00".
        int totalSeconds = Math.max(0, (ticks + 19) / 20);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }

    private static String getStatus(int value) {
        // Uses the same thresholds as the friendship accent, so each status has its own bar color.
        if (value >= 100) return "Partner";
        if (value >= 85) return "Girlfriend";
        if (value >= 65) return "Close Friend";
        if (value >= 50) return "Friend";
        if (value >= 25) return "Acquaintance";
        return "Stranger";
    }
}

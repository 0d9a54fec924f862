/*
 * Each check ticks so a frame is drawn, then reads the render dispatcher's list of that frame's
 * lines, each prefixed by an entity id, or the renderer's model for a pose. The server entity's id
 * is used to find its line and its client copy.
 */
package com.fenranor.girlfriend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenranor.girlfriend.client.GirlfriendRenderer;
import com.fenranor.girlfriend.entity.BestFriendEntity;
import com.fenranor.girlfriend.entity.GirlfriendEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

// Renderers with skins by skin id each frame, hidden while mining, the punch pose;
// the mod's items in their creative tabs; the amulet opens the Partner talent tree.
class ClientRenderTest {
    private final TestWorld world = new TestWorld();
    /**
     * The same shared client instance that the game session drives.
     */
    private final Minecraft mc = Minecraft.getInstance();

    private List<String> frame() {
        return mc.getEntityRenderDispatcher().renderedLastFrame();
    }

    @Test
    void bothRenderersDrawEverySkinEachFrameAndSheIsHiddenWhileMining() {
        GirlfriendEntity girl = world.partner();
        world.run("summon best_friend 0 -2", "tick 1");
        BestFriendEntity male = (BestFriendEntity) world.game.entity("best_friend");
        String[] girlSkins = {"girlfriend", "luna", "mia", "sofia", "emma", "valentina", "camila", "isabella", "ava", "zoe"};
        // There are twelve skin ids but ten girl textures: through Math.min, ids above 9 use the
        // last one, zoe, while the best friend has a texture for each id from 0 to 11.
        for (int skin = 0; skin < 12; skin++) {
            girl.setCompanionProfile(girl.getCompanionName(), skin);
            // His skin id is set by a save and load round trip with SkinId changed.
            CompoundTag tag = male.saveWithoutId(new CompoundTag());
            tag.putInt("SkinId", skin);
            male.load(tag);

            assertFalse(world.text("tick 1").contains("Missing texture"));
            assertTrue(frame().contains("#" + girl.getId() + " texture girlfriend:textures/entity/" + girlSkins[Math.min(skin, 9)] + ".png"), frame().toString());
            assertTrue(frame().contains("#" + male.getId() + " texture girlfriend:textures/entity/best_friend/best_friend_" + skin + ".png"), frame().toString());
        }

        world.run("give iron_pickaxe", "/girlfriend equippickaxeslot 0", "/girlfriend mining");
        // Ticks one at a time, up to 400 ticks, until she is hidden while mining; once hidden she
        // draws no line in the frame.
        for (int i = 0; i < 400 && !girl.isMiningHidden(); i++) {
            world.run("tick 1");
        }
        assertTrue(girl.isMiningHidden());
        assertTrue(frame().stream().noneMatch(line -> line.startsWith("#" + girl.getId() + " ")), frame().toString());
    }

    @Test
    void aDefensivePunchRaisesHerRightArm() {
        GirlfriendEntity girl = world.spawnGirl();
        world.run("summon zombie 1 2", "tick 1");

        GirlfriendEntity copy = (GirlfriendEntity) mc.level.getEntity(girl.getId());
        assertTrue(copy.getPunchAnimationTicks() > 0);
        // An x rotation below -0.5 radians on the right arm means it is raised forward for the
        // punch.
        assertTrue(((GirlfriendRenderer) mc.getEntityRenderDispatcher().getRenderer(copy)).getModel().rightArm.xRot < -0.5F);
    }

    @Test
    void creativeTabsListTheModsItems() {
        // Each entry prints as a count and an item id, and the spawn eggs are expected in the
        // order shown.
        assertEquals("1 girlfriend:heart_amulet", world.text("creative tools_and_utilities"));
        assertEquals("1 girlfriend:heart_bloom", world.text("creative ingredients"));
        assertEquals("1 girlfriend:girlfriend_spawn_egg\n1 girlfriend:best_friend_spawn_egg", world.text("creative spawn_eggs"));
    }
}

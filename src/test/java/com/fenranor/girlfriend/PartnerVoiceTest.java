/*
 * Checks, from the text printed over 720 idle ticks, that an owned partner says hi_there three
 * times and then giggles, and that hits give the hurt and then the death sound.
 */
package com.fenranor.girlfriend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// "hi there" three times then a giggle while idle; hurt and death sounds.
class PartnerVoiceTest {
    private final TestWorld world = new TestWorld();

    @Test
    void idleVoiceThenHurtAndDeathSounds() {
        world.partner();

        String idle = world.text("tick 720");
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is how
        // often hi_there occurs, which must be exactly 3.
        assertEquals(3, idle.split("entity.girlfriend.hi_there", -1).length - 1, idle);
        assertTrue(idle.endsWith("entity.girlfriend.giggle at (0.5, 64.0, 2.5)"), idle);

        world.run("give netherite_axe");
        assertTrue(world.text("attack girlfriend").contains("[sound] girlfriend:entity.girlfriend.hurt"));
        // With the netherite axe, the second hit 10 ticks after the first kills her.
        assertTrue(world.text("tick 10", "attack girlfriend").contains("[sound] girlfriend:entity.girlfriend.death"));
    }
}

// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

// Per-player item cooldowns, counted in the player's ticks.
public class ItemCooldowns {
    private final Map<Item, CooldownInstance> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        return this.getCooldownPercent(item, 0.0F) > 0.0F;
    }

    public float getCooldownPercent(Item item, float partialTick) {
        CooldownInstance cooldown = this.cooldowns.get(item);
        if (cooldown == null) {
            return 0.0F;
        }
        float total = cooldown.endTime - cooldown.startTime;
        float left = cooldown.endTime - (this.tickCount + partialTick);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    public void tick() {
        this.tickCount++;
        this.cooldowns.values().removeIf(cooldown -> cooldown.endTime <= this.tickCount);
    }

    public void addCooldown(Item item, int ticks) {
        // Nothing reaches the client here; in the game a server player's cooldown start and end
        // are sent as packets.
        this.cooldowns.put(item, new CooldownInstance(this.tickCount, this.tickCount + ticks));
    }

    private record CooldownInstance(int startTime, int endTime) {
    }
}

// Stand-in for NeoForge 21.1 written for the girlfriend mod.
package net.neoforged.neoforge.client.event;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;

// Fired on the mod bus with the client's options; registered mappings receive key presses.
public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping key) {
        KeyMapping[] mappings = Arrays.copyOf(this.options.keyMappings, this.options.keyMappings.length + 1);
        mappings[mappings.length - 1] = key;
        this.options.keyMappings = mappings;
    }
}

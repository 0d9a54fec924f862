// Stand-in for NeoForge 21.1 written for the girlfriend mod.
package net.neoforged.bus.api;

public abstract class Event {
    protected Event() {
    }
}

// Stand-in for NeoForge 21.1 written for the girlfriend mod.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}

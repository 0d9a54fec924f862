// Stand-in for Mojang's Brigadier written for the girlfriend mod.
package com.mojang.brigadier;

public interface Message {
    String getString();
}

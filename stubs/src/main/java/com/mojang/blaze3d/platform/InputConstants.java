// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

// GLFW key codes and the game's key names ("key.keyboard.h").
public class InputConstants {
    public static final int KEY_0 = 48, KEY_1 = 49, KEY_2 = 50, KEY_3 = 51, KEY_4 = 52,
            KEY_5 = 53, KEY_6 = 54, KEY_7 = 55, KEY_8 = 56, KEY_9 = 57;
    public static final int KEY_A = 65, KEY_B = 66, KEY_C = 67, KEY_D = 68, KEY_E = 69, KEY_F = 70, KEY_G = 71,
            KEY_H = 72, KEY_I = 73, KEY_J = 74, KEY_K = 75, KEY_L = 76, KEY_M = 77, KEY_N = 78, KEY_O = 79,
            KEY_P = 80, KEY_Q = 81, KEY_R = 82, KEY_S = 83, KEY_T = 84, KEY_U = 85, KEY_V = 86, KEY_W = 87,
            KEY_X = 88, KEY_Y = 89, KEY_Z = 90;
    public static final int KEY_SPACE = 32, KEY_ESCAPE = 256, KEY_RETURN = 257, KEY_TAB = 258, KEY_BACKSPACE = 259,
            KEY_RIGHT = 262, KEY_LEFT = 263, KEY_DOWN = 264, KEY_UP = 265, KEY_NUMPADENTER = 335,
            KEY_LSHIFT = 340, KEY_LCONTROL = 341, KEY_LALT = 342;
    public static final int KEY_F1 = 290;
    public static final Key UNKNOWN = new Key(-1, "key.keyboard.unknown");

    private static final Map<String, Key> BY_NAME = new HashMap<>();
    private static final Map<Integer, Key> BY_CODE = new HashMap<>();

    static {
        // Only letters, digits, F1 to F12 and the thirteen keys below get names, so getKey(String)
        // throws for names the game accepts, such as "key.keyboard.keypad.0". The game's own table
        // names every GLFW key.
        for (int c = KEY_A; c <= KEY_Z; c++) {
            add(c, String.valueOf((char) Character.toLowerCase(c)));
        }
        for (int c = KEY_0; c <= KEY_9; c++) {
            add(c, String.valueOf((char) c));
        }
        for (int i = 0; i < 12; i++) {
            add(KEY_F1 + i, "f" + (i + 1));
        }
        add(KEY_SPACE, "space");
        add(KEY_ESCAPE, "escape");
        add(KEY_RETURN, "enter");
        add(KEY_TAB, "tab");
        add(KEY_BACKSPACE, "backspace");
        add(KEY_RIGHT, "right");
        add(KEY_LEFT, "left");
        add(KEY_DOWN, "down");
        add(KEY_UP, "up");
        add(KEY_NUMPADENTER, "keypad.enter");
        add(KEY_LSHIFT, "left.shift");
        add(KEY_LCONTROL, "left.control");
        add(KEY_LALT, "left.alt");
    }

    private static void add(int code, String shortName) {
        Key key = new Key(code, "key.keyboard." + shortName);
        BY_NAME.put(key.getName(), key);
        BY_CODE.put(code, key);
    }

    // name like "key.keyboard.h"
    public static Key getKey(String name) {
        Key key = BY_NAME.get(name);
        if (key == null) {
            throw new IllegalArgumentException("Unknown key name: " + name);
        }
        return key;
    }

    public static Key getKey(int keyCode) {
        return BY_CODE.getOrDefault(keyCode, keyCode == -1 ? UNKNOWN : new Key(keyCode, "key.keyboard." + keyCode));
    }

    public static final class Key {
        private final int value;
        private final String name;

        private Key(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return this.value;
        }

        public String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}

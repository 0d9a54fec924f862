// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public interface DataComponentType<T> {
    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /**
     * Unlike the game's builder, this one takes no codecs, so built types carry none.
     */
    class Builder<T> {
        public DataComponentType<T> build() {
            return new Simple<>();
        }
    }

    class Simple<T> implements DataComponentType<T> {
        @Override
        public String toString() {
            ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
            return id != null ? id.toString() : "DataComponentType@" + Integer.toHexString(System.identityHashCode(this));
        }
    }
}

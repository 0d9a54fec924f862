// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

// Holds an entity's synced values. A client copy of an entity shares the server entity's values (see share).
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> COUNTS = new HashMap<>();

    private Object[] values;

    private SynchedEntityData(Object[] values) {
        this.values = values;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
            if (COUNTS.containsKey(c)) {
                id = COUNTS.get(c);
                break;
            }
        }
        id = Math.max(id, COUNTS.getOrDefault(owner, id));
        COUNTS.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        Object value = values[accessor.id()];
        if (value == null) {
            throw new IllegalStateException("Data accessor " + accessor.id() + " was never defined");
        }
        return (T) value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        get(accessor);
        values[accessor.id()] = value;
    }

    public void share(SynchedEntityData source) {
        this.values = source.values;
    }

    public static class Builder {
        private final Object[] values = new Object[256];

        public Builder(SyncedDataHolder holder) {
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values[accessor.id()] != null) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            }
            values[accessor.id()] = value;
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(values);
        }
    }
}
// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

// Holds an entity's synced values. A client copy of an entity takes the server entity's values as they change (see share);
// its own writes stay on the client until the server changes that value, as the game sends only changed values.
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> COUNTS = new HashMap<>();

    private Object[] values;
    private SynchedEntityData server;
    private Object[] seen;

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
        if (server != null && !Objects.equals(server.values[accessor.id()], seen[accessor.id()])) {
            seen[accessor.id()] = server.values[accessor.id()];
            values[accessor.id()] = seen[accessor.id()];
        }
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
        this.server = source;
        this.values = source.values.clone();
        this.seen = source.values.clone();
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
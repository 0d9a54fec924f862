// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// Ids are numbered 0.. in registration order. With a default key (ITEM, BLOCK) it behaves as vanilla's DefaultedMappedRegistry.
public class MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable
    private final ResourceLocation defaultKey;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<Holder.Reference<T>, Integer> ids = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    /**
     * There is no freezing here, so entries can be added at any time, while the game's registries
     * refuse registration once frozen.
     */
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (value == null) {
            throw new NullPointerException("Cannot register a null value as " + entryKey.location() + " in " + key.location());
        }
        if (byLocation.containsKey(entryKey.location())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey.location() + "' to registry " + key.location());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        }
        Holder.Reference<T> reference = new Holder.Reference<>(entryKey, value);
        ids.put(reference, byId.size());
        byId.add(reference);
        byLocation.put(entryKey.location(), reference);
        byValue.put(value, reference);
        return reference;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public ResourceLocation getDefaultKey() {
        return defaultKey;
    }

    @Nullable
    private T defaultValue() {
        if (defaultKey == null) {
            return null;
        }
        Holder.Reference<T> reference = byLocation.get(defaultKey);
        return reference == null ? null : reference.value();
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference != null ? reference.key().location() : defaultKey;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference == null ? Optional.empty() : Optional.of(reference.key());
    }

    @Override
    public int getId(@Nullable T value) {
        Holder.Reference<T> reference = value == null ? null : byValue.get(value);
        if (reference == null) {
            T fallback = defaultValue();
            return fallback != null && fallback != value ? getId(fallback) : -1;
        }
        return ids.get(reference);
    }

    @Override
    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).value() : defaultValue();
    }

    @Override
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> reference = id == null ? null : byLocation.get(id);
        return reference != null ? reference.value() : defaultValue();
    }

    @Override
    public T get(@Nullable ResourceKey<T> entryKey) {
        return entryKey == null ? defaultValue() : get(entryKey.location());
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    @Override
    public int size() {
        return byId.size();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return getHolder(entryKey.location());
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference != null ? reference : Holder.direct(value);
    }

    @Override
    public Iterator<T> iterator() {
        List<T> values = new ArrayList<>(byId.size());
        for (Holder.Reference<T> reference : byId) {
            values.add(reference.value());
        }
        return values.iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + " (" + byId.size() + " entries)]";
    }
}

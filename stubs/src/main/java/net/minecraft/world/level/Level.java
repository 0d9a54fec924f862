// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.level;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

// A dimension: flat terrain with placed blocks over it, the entities in it, and its clock.
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    private static final Map<ResourceLocation, Boolean> SOUNDS = new ConcurrentHashMap<>();

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    protected final RandomSource random = RandomSource.create();
    private final Map<Long, BlockState> placedBlocks = new HashMap<>();
    private int highestPlacedY = Integer.MIN_VALUE;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final DamageSources damageSources = new DamageSources();
    private final WorldBorder worldBorder = new WorldBorder();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Nullable
    public MinecraftServer getServer() {
        // Always null in this stub; in the game a server-side level returns the server it runs on.
        return null;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    // Time

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    private boolean hasFixedTime() {
        return dimension != OVERWORLD;
    }

    public boolean isDay() {
        long time = Math.floorMod(dayTime, 24000L);
        // Decided by the clock alone, so ticks 0 to 12541 and 23461 to 23999 of each day are day
        // whatever the weather; the game instead uses sky darkness, which rain and thunder also
        // lower.
        return !hasFixedTime() && (time < 12542L || time > 23460L);
    }

    public boolean isNight() {
        return !hasFixedTime() && !isDay();
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    public boolean isRaining() {
        return raining;
    }

    // Blocks

    public int getMinBuildHeight() {
        return dimension == OVERWORLD ? -64 : 0;
    }

    public int getMaxBuildHeight() {
        return dimension == OVERWORLD ? 320 : 256;
    }

    // The flat terrain: bedrock at the bottom, then stone (deepslate under y 0), dirt and grass up to y 63.
    protected BlockState terrainAt(int y) {
        // The same column at every x and z, unlike the game's generated terrain.
        if (y < getMinBuildHeight() || y > 63) {
            return Blocks.AIR.defaultBlockState();
        }
        if (y == getMinBuildHeight()) {
            return Blocks.BEDROCK.defaultBlockState();
        }
        if (dimension == NETHER) {
            return Blocks.NETHERRACK.defaultBlockState();
        }
        if (dimension == END) {
            return Blocks.END_STONE.defaultBlockState();
        }
        if (y < 0) {
            return Blocks.DEEPSLATE.defaultBlockState();
        }
        if (y < 60) {
            return Blocks.STONE.defaultBlockState();
        }
        return y < 63 ? Blocks.DIRT.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState placed = placedBlocks.get(pos.asLong());
        return placed != null ? placed : terrainAt(pos.getY());
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * The flags are ignored and the call returns true even when the state is unchanged, whereas
     * the game returns false then and uses the flags for neighbour updates and client sync.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) {
            return false;
        }
        BlockState old = getBlockState(pos);
        placedBlocks.put(pos.asLong(), state);
        highestPlacedY = Math.max(highestPlacedY, pos.getY());
        onBlockStateChange(pos.immutable(), old, state);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /**
     * Always leaves air and ignores isMoving; the game puts back the fluid the position held, so
     * removing a waterlogged block leaves water there.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    // Breaks the block and, if asked, drops its item where it stood.
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        removeBlock(pos, false);
        // One item from Block.asItem at the block's centre replaces the game's loot-table drops,
        // experience and break effects.
        Item drop = state.getBlock().asItem();
        if (dropBlock && !isClientSide && drop != Items.AIR) {
            addFreshEntity(new ItemEntity(this, pos.getX() + 0.5D, pos.getY() + 0.25D, pos.getZ() + 0.5D, new ItemStack(drop)));
        }
        return true;
    }

    protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    /**
     * The heightmap type is ignored: every type gives one above the top block with collision or
     * fluid, so an untouched overworld column gives 64 from the grass at 63.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = Math.max(63, highestPlacedY); y >= getMinBuildHeight(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            if (!state.getCollisionShape(this, pos).isEmpty() || !state.getFluidState().isEmpty()) {
                return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    // Entities

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        entity.onAddedToLevel();
        // Always accepted here; the game's server level refuses an entity whose UUID is already
        // present.
        return true;
    }

    // Takes the entity out of this level without killing it (it moves to another dimension).
    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
    }

    @Nullable
    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                T cast = type.cast(entity);
                if (predicate.test(cast)) {
                    found.add(cast);
                }
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public abstract List<? extends Player> players();

    @Nullable
    public Player getNearestPlayer(Entity entity, double maxDistance) {
        Player nearest = null;
        double best = maxDistance < 0.0D ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (Player player : players()) {
            double distance = player.distanceToSqr(entity);
            if (player != entity && !player.isSpectator() && distance < best) {
                best = distance;
                nearest = player;
            }
        }
        return nearest;
    }

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    protected void tickEntities() {
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved() && entity.level() == this) {
                entity.tick();
            }
        }
        entities.values().removeIf(Entity::isRemoved);
    }

    // Effects seen and heard by players

    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    // A sound reaches the players' speakers; one the sound manager cannot find in sounds.json or on disk is logged once.
    protected static void announceSound(SoundEvent sound, double x, double y, double z) {
        SOUNDS.computeIfAbsent(sound.getLocation(), Level::findSound);
        System.out.println("[sound] " + sound.getLocation() + " at " + at(x, y, z));
    }

    // The game's own sounds ship with it; a mod's are read from its assets.
    private static boolean findSound(ResourceLocation event) {
        // Sounds of the minecraft namespace count as found without any lookup.
        if (ResourceLocation.DEFAULT_NAMESPACE.equals(event.getNamespace())) {
            return true;
        }
        String json = "";
        try (InputStream in = Level.class.getClassLoader().getResourceAsStream("assets/" + event.getNamespace() + "/sounds.json")) {
            if (in != null) {
                json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Matcher entry = Pattern.compile("\"" + Pattern.quote(event.getPath()) + "\"\\s*:\\s*\\{[^}]*\"sounds\"\\s*:\\s*\\[([^\\]]*)]").matcher(json);
        if (!entry.find()) {
            System.out.println("Unable to play unknown soundEvent: " + event);
            return false;
        }
        boolean found = true;
        Matcher name = Pattern.compile("\"([^\"]+)\"").matcher(entry.group(1));
        while (name.find()) {
            ResourceLocation file = ResourceLocation.parse(name.group(1));
            String path = "assets/" + file.getNamespace() + "/sounds/" + file.getPath() + ".ogg";
            if (Level.class.getClassLoader().getResource(path) == null) {
                System.out.println("File " + path + " does not exist, cannot add it to event " + event);
                found = false;
            }
        }
        return found;
    }

    protected static String at(double x, double y, double z) {
        return String.format("(%.1f, %.1f, %.1f)", x, y, z);
    }
}

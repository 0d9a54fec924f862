// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private boolean onGround;
    private RemovalReason removalReason;
    private Component customName;
    private boolean customNameVisible;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean sprinting;
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    public float fallDistance;
    public double xo;
    public double yo;
    public double zo;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0D, 0.0D, 0.0D);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    /**
     * This stub always gives the empty registry access, whereas Minecraft returns the level's
     * registry access.
     */
    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    // Position and movement

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getY(double scale) {
        return y + getBbHeight() * scale;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float half = type.getWidth() / 2.0F;
        this.bb = new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void teleportTo(double x, double y, double z) {
        this.moveTo(x, y, z, yRot, xRot);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    /**
     * Partial ticks are ignored here and in getViewVector, so both give the current position and
     * rotation, whereas Minecraft interpolates from the previous tick's values.
     */
    public Vec3 getEyePosition(float partialTicks) {
        return new Vec3(x, getEyeY(), z);
    }

    public Vec3 getViewVector(float partialTicks) {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    /**
     * Any non-empty fluid in the feet block counts, lava included, whereas Minecraft tracks water
     * contact each tick.
     */
    public boolean isInWater() {
        return !level.getFluidState(blockPosition()).isEmpty();
    }

    public boolean isUnderWater() {
        return !level.getFluidState(BlockPos.containing(x, getEyeY(), z)).isEmpty();
    }

    // Moves by the delta movement, with gravity, steps of one block and the ground of the terrain.
    public void move(Vec3 delta) {
        // Unlike Minecraft's collision, a solid feet block either lifts the entity a full block,
        // when the two above it are free, or cancels the whole horizontal move; Minecraft allows
        // only its step height and slides along each axis.
        double nx = x + delta.x;
        double nz = z + delta.z;
        double ny = y + delta.y;
        BlockPos feet = BlockPos.containing(nx, y + 0.01D, nz);
        if (isSolid(feet)) {
            if (!isSolid(feet.above()) && !isSolid(feet.above(2))) {
                ny = Math.max(ny, feet.getY() + 1.0D);
            } else {
                nx = x;
                nz = z;
            }
        }
        BlockPos below = BlockPos.containing(nx, ny - 0.001D, nz);
        onGround = false;
        if (ny < y + 0.001D && isSolid(below)) {
            ny = below.getY() + 1.0D;
            onGround = true;
            if (fallDistance > 0.0F) {
                checkFallDamage(fallDistance);
                fallDistance = 0.0F;
            }
        } else if (ny < y) {
            fallDistance += (float) (y - ny);
        }
        setPos(nx, ny, nz);
    }

    protected void checkFallDamage(float distance) {
    }

    private boolean isSolid(BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    // Life cycle

    public void tick() {
        // This only records the previous position and counts ticks; Minecraft's base tick also
        // updates fire, water and portal state.
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.tickCount++;
    }

    public void onAddedToLevel() {
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        this.removalReason = reason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public void handleEntityEvent(byte id) {
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public boolean isPassenger() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean hasPermissions(int level) {
        return false;
    }

    // Flags and name

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public void sendSystemMessage(Component message) {
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // There is no silent check here, unlike Minecraft, which plays no sound for silent
        // entities.
        level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    // Saving

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Coordinates and rotations go under separate keys and the name as plain text, not
        // Minecraft's Pos and Rotation lists and JSON name, so these tags do not match the game's
        // format.
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        tag.putUUID("UUID", uuid);
        if (customName != null) {
            tag.putString("CustomName", customName.getString());
        }
        tag.putBoolean("CustomNameVisible", customNameVisible);
        tag.putBoolean("Invisible", invisible);
        addAdditionalSaveData(tag);
        return tag;
    }

    public boolean save(CompoundTag tag) {
        // This always reports success, whereas Minecraft returns false and saves nothing for
        // passengers and for entities removed in a way that is not saved.
        tag.putString("id", EntityType.getKey(type).toString());
        saveWithoutId(tag);
        return true;
    }

    public void load(CompoundTag tag) {
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.getFloat("YRot"), tag.getFloat("XRot"));
        uuid = tag.getUUID("UUID");
        customName = tag.contains("CustomName") ? Component.literal(tag.getString("CustomName")) : null;
        customNameVisible = tag.getBoolean("CustomNameVisible");
        invisible = tag.getBoolean("Invisible");
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return String.format("%s['%s'/%d, x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(), getName().getString(), id, x, y, z);
    }

    /**
     * Minecraft also has unloading reasons, which this stub lacks.
     */
    public enum RemovalReason {
        KILLED,
        DISCARDED,
        CHANGED_DIMENSION
    }
}

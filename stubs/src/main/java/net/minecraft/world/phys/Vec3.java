// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;
import net.minecraft.util.Mth;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0.0, 0.0, 0.0);
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vec3 atCenterOf(Vec3i pos) {
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    // Unit look vector for a pitch (xRot) and yaw (yRot) in degrees: yaw 0 faces +Z (south), yaw 90 faces -X (west).
    public static Vec3 directionFromRotation(float xRot, float yRot) {
        float cosYaw = Mth.cos(-yRot * Mth.DEG_TO_RAD - Mth.PI);
        float sinYaw = Mth.sin(-yRot * Mth.DEG_TO_RAD - Mth.PI);
        float cosPitch = -Mth.cos(-xRot * Mth.DEG_TO_RAD);
        float sinPitch = Mth.sin(-xRot * Mth.DEG_TO_RAD);
        return new Vec3(sinYaw * cosPitch, sinPitch, cosYaw * cosPitch);
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    public double z() {
        return z;
    }

    public Vec3 add(Vec3 other) {
        return add(other.x, other.y, other.z);
    }

    public Vec3 add(double dx, double dy, double dz) {
        return new Vec3(x + dx, y + dy, z + dz);
    }

    public Vec3 subtract(Vec3 other) {
        return subtract(other.x, other.y, other.z);
    }

    public Vec3 subtract(double dx, double dy, double dz) {
        return add(-dx, -dy, -dz);
    }

    public Vec3 scale(double factor) {
        return multiply(factor, factor, factor);
    }

    public Vec3 multiply(Vec3 other) {
        return multiply(other.x, other.y, other.z);
    }

    public Vec3 multiply(double fx, double fy, double fz) {
        return new Vec3(x * fx, y * fy, z * fz);
    }

    public Vec3 normalize() {
        double length = Math.sqrt(x * x + y * y + z * z);
        return length < 1.0E-5 ? ZERO : new Vec3(x / length, y / length, z / length);
    }

    public Vec3 cross(Vec3 other) {
        return new Vec3(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x);
    }

    public double length() {
        return Math.sqrt(lengthSqr());
    }

    public double lengthSqr() {
        return x * x + y * y + z * z;
    }

    public double distanceTo(Vec3 other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Vec3 other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = px - x;
        double dy = py - y;
        double dz = pz - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean closerThan(Vec3 other, double distance) {
        return distanceToSqr(other) < distance * distance;
    }

    public Vec3 lerp(Vec3 to, double delta) {
        return new Vec3(Mth.lerp(delta, x, to.x), Mth.lerp(delta, y, to.y), Mth.lerp(delta, z, to.z));
    }

    public Vec3 xRot(float angle) {
        float cos = Mth.cos(angle);
        float sin = Mth.sin(angle);
        return new Vec3(x, y * cos + z * sin, z * cos - y * sin);
    }

    public Vec3 yRot(float angle) {
        float cos = Mth.cos(angle);
        float sin = Mth.sin(angle);
        return new Vec3(x * cos + z * sin, y, z * cos - x * sin);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(x);
        int h = (int) (bits ^ bits >>> 32);
        bits = Double.doubleToLongBits(y);
        h = 31 * h + (int) (bits ^ bits >>> 32);
        bits = Double.doubleToLongBits(z);
        return 31 * h + (int) (bits ^ bits >>> 32);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}

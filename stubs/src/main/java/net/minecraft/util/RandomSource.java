// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.util;

public interface RandomSource {
    static RandomSource create() {
        // Seeds from nano time and thread id; Minecraft seeds through
        // RandomSupport.generateUniqueSeed instead.
        return new JavaRandomSource(System.nanoTime() ^ 0x5DEECE66DL * Thread.currentThread().getId());
    }

    static RandomSource create(long seed) {
        return new JavaRandomSource(seed);
    }

    RandomSource fork();

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    default int nextInt(int origin, int bound) {
        if (origin >= bound) {
            throw new IllegalArgumentException("bound - origin is non positive");
        }
        return origin + nextInt(bound - origin);
    }

    default int nextIntBetweenInclusive(int min, int max) {
        return nextInt(max - min + 1) + min;
    }

    default double triangle(double center, double spread) {
        return center + spread * (nextDouble() - nextDouble());
    }
}

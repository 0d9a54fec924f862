// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.util;

import java.util.Random;

// The same linear congruential generator as vanilla's LegacyRandomSource (java.util.Random's).
class JavaRandomSource implements RandomSource {
    /**
     * java.util.Random tolerates use from several threads, whereas the game's legacy source
     * reports concurrent use as an error.
     */
    private final Random random;

    JavaRandomSource(long seed) {
        this.random = new Random(seed);
    }

    @Override
    public RandomSource fork() {
        return new JavaRandomSource(random.nextLong());
    }

    @Override
    public void setSeed(long seed) {
        random.setSeed(seed);
    }

    @Override
    public int nextInt() {
        return random.nextInt();
    }

    @Override
    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    @Override
    public long nextLong() {
        return random.nextLong();
    }

    @Override
    public boolean nextBoolean() {
        return random.nextBoolean();
    }

    @Override
    public float nextFloat() {
        return random.nextFloat();
    }

    @Override
    public double nextDouble() {
        return random.nextDouble();
    }

    @Override
    public double nextGaussian() {
        return random.nextGaussian();
    }
}

// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

// Keeps only translations: the stand-in draws nothing that needs rotation or scale.
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        this.poses.addLast(new Pose(0.0F, 0.0F, 0.0F));
    }

    public void pushPose() {
        Pose last = this.last();
        this.poses.addLast(new Pose(last.x, last.y, last.z));
    }

    public void popPose() {
        // Throws when only the base pose is left, where Minecraft's popPose removes the last entry
        // without this check.
        if (this.poses.size() == 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        this.poses.removeLast();
    }

    public void translate(float x, float y, float z) {
        Pose last = this.last();
        last.x += x;
        last.y += y;
        last.z += z;
    }

    public void translate(double x, double y, double z) {
        this.translate((float) x, (float) y, (float) z);
    }

    public Pose last() {
        return this.poses.getLast();
    }

    public boolean clear() {
        return this.poses.size() == 1;
    }

    public static final class Pose {
        private float x;
        private float y;
        private float z;

        Pose(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public float x() {
            return this.x;
        }

        public float y() {
            return this.y;
        }

        public float z() {
            return this.z;
        }
    }
}

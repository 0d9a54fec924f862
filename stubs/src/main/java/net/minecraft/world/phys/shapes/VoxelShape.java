// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.phys.shapes;

import java.util.Collections;
import java.util.List;
import net.minecraft.world.phys.AABB;

// A shape made of boxes in block-local coordinates (0..1).
public abstract class VoxelShape {
    protected VoxelShape() {
    }

    public abstract List<AABB> toAabbs();

    public boolean isEmpty() {
        return toAabbs().isEmpty();
    }

    public AABB bounds() {
        List<AABB> boxes = toAabbs();
        if (boxes.isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        AABB bounds = boxes.get(0);
        for (AABB box : boxes) {
            bounds = bounds.minmax(box);
        }
        return bounds;
    }

    /**
     * Minecraft's VoxelShape has no such factory.
     */
    static VoxelShape of(List<AABB> boxes) {
        List<AABB> fixed = Collections.unmodifiableList(boxes);
        return new VoxelShape() {
            @Override
            public List<AABB> toAabbs() {
                return fixed;
            }
        };
    }
}

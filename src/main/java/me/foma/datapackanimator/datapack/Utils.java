/*
 * Static helpers that build a UUID from four ints and turn a 16-float transformation array into a
 * JOML matrix for Display entities.
 */
package me.foma.datapackanimator.datapack;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

public class Utils {
    /**
     * Expects at least four ints, most significant first. Masking the low half stops sign
     * extension, so [0, -1, 0, 2] gives msb 0xFFFFFFFF rather than -1.
     */
    public static UUID parseProfileId(int[] id) {
        long msb = (((long) id[0]) << 32) | (id[1] & 0xFFFFFFFFL);
        long lsb = (((long) id[2]) << 32) | (id[3] & 0xFFFFFFFFL);
        return new UUID(msb, lsb);
    }

    // The array is row-major; Matrix4f's constructor takes values column by column.
    public static @NotNull Matrix4f getTransformationMatrix(float[] transformation) {
        return new Matrix4f(
                transformation[0], transformation[4], transformation[8], transformation[12],
                transformation[1], transformation[5], transformation[9], transformation[13],
                transformation[2], transformation[6], transformation[10], transformation[14],
                transformation[3], transformation[7], transformation[11], transformation[15]
        );
    }
}

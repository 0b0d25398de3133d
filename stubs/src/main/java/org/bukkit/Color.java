// Stand-in for Paper's org.bukkit.Color.
package org.bukkit;

/**
 * There is no equals or hashCode here, so two colors with the same ARGB compare unequal, unlike
 * Paper's Color.
 */
public final class Color {
    private final int argb;

    private Color(int argb) {
        this.argb = argb;
    }

    public static Color fromARGB(int argb) {
        return new Color(argb);
    }

    public int asARGB() {
        return argb;
    }

    @Override
    public String toString() {
        return String.format("#%08X", argb);
    }
}

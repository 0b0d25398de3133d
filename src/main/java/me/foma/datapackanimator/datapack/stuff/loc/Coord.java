package me.foma.datapackanimator.datapack.stuff.loc;

/**
 * One coordinate of a command: relative ("~v", added to the origin) or absolute.
 */
public class Coord {

    public final boolean relative;
    public final double value;

    public Coord(boolean relative, double value) {
        this.relative = relative;
        this.value = value;
    }

    @Override
    public String toString() {
        return relative ? "~" + value : String.valueOf(value);
    }
}

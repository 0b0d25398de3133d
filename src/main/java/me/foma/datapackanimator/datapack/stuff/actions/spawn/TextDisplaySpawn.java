package me.foma.datapackanimator.datapack.stuff.actions.spawn;

import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

public class TextDisplaySpawn extends SpawnAction {

    public final Component component;
    /**
     * Both ints are stored as given, with no range check.
     */
    public final int background;
    public final int opacity;
    public final float[] transformation;

    public TextDisplaySpawn(String displayEntityId, float[] transformation, String text, String color, boolean bold, boolean italic, boolean underlined, boolean strikethrough, boolean obfuscated, String font, int opacity, int background) {
        super(displayEntityId);
        this.transformation = transformation;
        this.background = background;
        this.opacity = opacity;

        Set<TextDecoration> decorations = new HashSet<>();
        if (bold) decorations.add(TextDecoration.BOLD);
        if (italic) decorations.add(TextDecoration.ITALIC);
        if (underlined) decorations.add(TextDecoration.UNDERLINED);
        if (strikethrough) decorations.add(TextDecoration.STRIKETHROUGH);
        if (obfuscated) decorations.add(TextDecoration.OBFUSCATED);
        // Only the chosen decorations are set to true. The others are left unset rather than
        // false, so they can inherit. A missing color, or one that is not valid hex, gives a null,
        // uncolored text; a missing text gives an empty one.
        this.component = Component.text(text == null ? "" : text, color == null ? null : TextColor.fromHexString(color), decorations);
    }

}

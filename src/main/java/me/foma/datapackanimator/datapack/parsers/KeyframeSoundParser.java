package me.foma.datapackanimator.datapack.parsers;

import java.util.List;

import me.foma.datapackanimator.datapack.stuff.KeyFrame;
import me.foma.datapackanimator.datapack.stuff.actions.PlaySoundAction;
import me.foma.datapackanimator.datapack.stuff.loc.BaseLocation;
import me.foma.datapackanimator.datapack.stuff.loc.Coord;

/**
 * Reads the keyframes' sound functions: each playsound becomes a PlaySoundAction whose location is
 * an offset from the instance's base.
 */
public class KeyframeSoundParser {
    public static List<KeyFrame> parseAll(List<String> contents) {
        return KeyframeParser.parseAll(contents, KeyframeSoundParser::parsePlaySound);
    }

    /**
     * playsound <sound> <source> <targets> [x y z [volume [pitch]]]; volume and pitch default to 1.
     */
    private static PlaySoundAction parsePlaySound(List<String> words) {
        if (words.size() < 4 || !words.getFirst().equals("playsound")) return null;
        BaseLocation location = new BaseLocation(coordAt(words, 4), coordAt(words, 5), coordAt(words, 6));
        float volume = words.size() > 7 ? Float.parseFloat(words.get(7)) : 1f;
        float pitch = words.size() > 8 ? Float.parseFloat(words.get(8)) : 1f;
        return new PlaySoundAction(words.get(1), words.get(2), location, volume, pitch);
    }

    // A coordinate left out is ~, the base itself.
    private static Coord coordAt(List<String> words, int i) {
        return CreateFunctionParser.parseCoordToken(i < words.size() ? words.get(i) : "~");
    }
}

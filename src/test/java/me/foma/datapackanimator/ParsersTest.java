/*
 * Runs the datapack parsers on literal command text and checks what comes back: SNBTParser's typed
 * values, CreateFunctionParser's base location and passenger spawns, KeyframeParser's merge and
 * pause actions, and KeyframeSoundParser's playsound actions. Some frame text comes from
 * ServerTestBase's demo constants, and results are compared by class, by field or by toString.
 */
package me.foma.datapackanimator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import me.foma.datapackanimator.datapack.parsers.CreateFunctionParser;
import me.foma.datapackanimator.datapack.parsers.KeyframeParser;
import me.foma.datapackanimator.datapack.parsers.KeyframeSoundParser;
import me.foma.datapackanimator.datapack.parsers.SNBTParser;
import me.foma.datapackanimator.datapack.stuff.KeyFrame;
import me.foma.datapackanimator.datapack.stuff.actions.MergeEntityAction;
import me.foma.datapackanimator.datapack.stuff.actions.PlaySoundAction;
import me.foma.datapackanimator.datapack.stuff.actions.SchedulePauseAction;
import me.foma.datapackanimator.datapack.stuff.actions.spawn.BlockDisplaySpawn;
import me.foma.datapackanimator.datapack.stuff.actions.spawn.ItemDisplaySpawn;
import me.foma.datapackanimator.datapack.stuff.actions.spawn.TextDisplaySpawn;

import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.TextComponent;

import org.junit.jupiter.api.Test;

class ParsersTest extends ServerTestBase {
    /**
     * A row-major identity with 7 at index 7 (row 1, last column), so it is a y translation of 7,
     * which the tests read back as transformation[7].
     */
    private static final String MOVE_UP_7 = "{transformation:[1f,0f,0f,0f,0f,1f,0f,7f,0f,0f,1f,0f,0f,0f,0f,1f]}";

    @Test
    void snbtGivesEachKindOfValue() {
        // One value of each kind: the b, s, L, f and d suffixes, a bare decimal and a bare
        // integer, a boolean, a bare word, quoted keys and strings with escaped quotes, a list,
        // the three typed arrays and an empty compound.
        Map<?, ?> map = (Map<?, ?>) SNBTParser.parseValue("{b:1b,s:2s,i:3,l:4L,f:1.5f,d:2.5d,plain:0.25,t:true,word:none,"
                + "'q':'it\\'s',\"k\":\"a\\\"b\",list:[1, 2],ints:[I;1,-2],bytes:[B;1b,2b],longs:[L;3l],c:{}}");

        // Comparing the key set as a list also checks that the keys keep their source order.
        assertEquals(List.of("b", "s", "i", "l", "f", "d", "plain", "t", "word", "q", "k", "list", "ints", "bytes", "longs", "c"), List.copyOf(map.keySet()));
        // The boxed types must match as well as the numbers, since Byte 1 does not equal Integer
        // 1: b must be a Byte, the bare 3 an Integer, the bare 0.25 a Double and none a String.
        // The arrays are checked separately below, because a List compares arrays by identity.
        assertEquals(List.of((byte) 1, (short) 2, 3, 4L, 1.5f, 2.5d, 0.25, true, "none", "it's", "a\"b", List.of(1, 2), Map.of()),
                List.of(map.get("b"), map.get("s"), map.get("i"), map.get("l"), map.get("f"), map.get("d"), map.get("plain"), map.get("t"),
                        map.get("word"), map.get("q"), map.get("k"), map.get("list"), map.get("c")));
        assertArrayEquals(new int[]{1, -2}, (int[]) map.get("ints"));
        assertArrayEquals(new byte[]{1, 2}, (byte[]) map.get("bytes"));
        assertArrayEquals(new long[]{3}, (long[]) map.get("longs"));
        // An unclosed compound throws instead of returning what was read so far.
        assertThrows(IllegalArgumentException.class, () -> SNBTParser.parseValue("{a:1"));
    }

    @Test
    void createFunctionReadsRelativeAndAbsoluteBases() {
        assertEquals("BaseLocation{x=~0.0,y=~1.5,z=~-2.0}", CreateFunctionParser.parse("summon block_display ~ ~1.5 ~-2 {}").baseLocation().toString());
        // The expected result takes the 2 after the first bare ~ as that axis's offset, so the
        // four tokens give x=~2.0 and the two remaining tildes give y and z.
        assertEquals("BaseLocation{x=~2.0,y=~0.0,z=~0.0}", CreateFunctionParser.parse("summon block_display ~ 2 ~ ~ {}").baseLocation().toString());
        // A leading # line is skipped, and plain numbers give absolute axes.
        assertEquals("BaseLocation{x=10.0,y=64.0,z=-3.0}", CreateFunctionParser.parse("# model\nsummon block_display 10 64 -3 {}").baseLocation().toString());
    }

    @Test
    void createFunctionListsNestedPassengersDepthFirst() {
        String nested = "summon block_display ~ ~ ~ {Passengers:[{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:stone\"},"
                + "Passengers:[{id:\"minecraft:text_display\",text:[{\"text\":\"inner\",\"color\":\"#FFFFFF\"}]}]},"
                + "{id:\"minecraft:item_display\",item:{id:\"minecraft:diamond\"}},"
                + "{id:\"minecraft:text_display\",text:[\"plain\",{\"text\":\"more\"}]},{id:\"minecraft:text_display\",text:[]}]}";

        // There are five spawns for the five passenger compounds, so the summoned root is not
        // listed. Nesting is read depth-first, with the inner text_display coming right after its
        // block_display.
        List<?> spawns = CreateFunctionParser.parse(nested).spawns();
        assertEquals(List.of(BlockDisplaySpawn.class, TextDisplaySpawn.class, ItemDisplaySpawn.class, TextDisplaySpawn.class, TextDisplaySpawn.class),
                spawns.stream().map(Object::getClass).toList());
        // A plain string component is the text; an empty list gives an empty text.
        assertEquals(List.of("plain", ""), spawns.subList(3, 5).stream().map(spawn -> ((TextComponent) ((TextDisplaySpawn) spawn).component).content()).toList());
    }

    @Test
    void keyframeMergesGiveIndexTransformationAndDuration() {
        List<KeyFrame> frames = KeyframeParser.parseAll(List.of(FRAME_1,
                "execute as @a run data merge entity @e[type=item_display,tag=model_12] " + MOVE_UP_7 + "\ndata merge entity @e[tag=plain] " + MOVE_UP_7));

        // The text_opacity merge moves nothing and is passed over.
        assertEquals(List.of(MergeEntityAction.class, SchedulePauseAction.class), frames.get(0).actions().stream().map(Object::getClass).toList());
        MergeEntityAction first = (MergeEntityAction) frames.get(0).actions().get(0);
        // The index is the number that ends the tag, so demo_0 gives 0, and
        // interpolation_duration:5 gives 5.
        assertEquals(List.of("block_display", "demo_0", 0, 5), List.of(first.entityType, first.tag, first.index, first.interpolationDuration));
        MergeEntityAction numbered = (MergeEntityAction) frames.get(1).actions().get(0);
        // The execute prefix does not hide the merge, and the tag model_12 gives index 12.
        assertEquals(List.of("item_display", 12, 7f), List.of(numbered.entityType, numbered.index, numbered.transformation[7]));
        // A merge without interpolation_duration leaves that field null, not 0. The tag plain ends
        // in no number, so its index is also null.
        assertNull(numbered.interpolationDuration);
        assertNull(((MergeEntityAction) frames.get(1).actions().get(1)).index);
    }

    @Test
    void scheduleTimesAreReadAsSeconds() {
        List<KeyFrame> frames = KeyframeParser.parseAll(List.of("schedule function a:b 5t\nschedule function a:b 2s\nschedule function a:b 30 replace"));

        // At 20 ticks a second, 5t is 0.25 s and 2s stays 2.0. The bare 30 before replace counts
        // as ticks, so 30 / 20 = 1.5.
        assertEquals(List.of(0.25, 2.0, 1.5), frames.getFirst().actions().stream().map(a -> ((SchedulePauseAction) a).seconds).toList());
    }

    @Test
    void soundsTakeOffsetsAndDefaults() {
        // Frame 0 holds three sounds: the harp behind execute positioned, a cat sound with a
        // position and a volume, and a bare playsound. Frame 1 is empty text.
        List<KeyFrame> frames = KeyframeSoundParser.parseAll(List.of(SOUND_0 + "playsound minecraft:entity.cat.ambient neutral @a 1 2 3 0.5\nplaysound x:y music @a\n", ""));

        List<PlaySoundAction> sounds = frames.getFirst().actions().stream().map(a -> (PlaySoundAction) a).toList();
        // ~ ~1 ~ gives one block up, 1 2 3 is absolute, and a line with no position gives ~ ~ ~.
        assertEquals(List.of("BaseLocation{x=~0.0,y=~1.0,z=~0.0}", "BaseLocation{x=1.0,y=2.0,z=3.0}", "BaseLocation{x=~0.0,y=~0.0,z=~0.0}"),
                sounds.stream().map(s -> s.location.toString()).toList());
        Sound harp = sounds.get(0).getSound();
        assertEquals(List.of(Sound.Source.MASTER, 1f, 2f), List.of(harp.source(), harp.volume(), harp.pitch()));
        Sound cat = sounds.get(1).getSound();
        // The number after the position, 0.5, is the volume. Pitch defaults to 1, and so do both
        // volume and pitch for the bare line.
        assertEquals(List.of(Sound.Source.NEUTRAL, 0.5f, 1f), List.of(cat.source(), cat.volume(), cat.pitch()));
        Sound bare = sounds.get(2).getSound();
        assertEquals(List.of(1f, 1f), List.of(bare.volume(), bare.pitch()));
        // Empty text still makes a KeyFrame, but it has no actions.
        assertEquals(0, frames.get(1).actions().size());
    }
}

/*
 * Gives every test a fresh temporary plugins folder, a StandInServer whose printed output is kept,
 * and the demo pack's files as text. A test writes files into the plugin's data folder with
 * writeDemoPack or writeAnimationJson, calls enable to load the plugin, and then reads what was
 * printed through output.
 */
package me.foma.datapackanimator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * The stand-in server with a temporary plugins folder, and the example datapack "demo": a text
 * component description, three passengers, two frames five ticks apart, a sound one block above
 * the base on frame 0.
 */
abstract class ServerTestBase {
    /**
     * The tags demo_0 to demo_2 number the three passengers 0 to 2, and their transformations lift
     * them by 0, 1 and 2 on y.
     */
    static final String CREATE = "# demo model\nsummon block_display ~ ~ ~ {Passengers:["
            + "{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:oak_log\",Properties:{axis:\"x\"}},transformation:[1f,0f,0f,0f,0f,1f,0f,0f,0f,0f,1f,0f,0f,0f,0f,1f],Tags:[\"demo_0\"]},"
            + "{id:\"minecraft:item_display\",item:{id:\"minecraft:player_head\",count:1,components:{\"minecraft:profile\":{id:[I;1,2,3,4],properties:[{name:\"textures\",value:\"e30=\"}]}}},item_display:\"none\",transformation:[1f,0f,0f,0f,0f,1f,0f,1f,0f,0f,1f,0f,0f,0f,0f,1f],Tags:[\"demo_1\"]},"
            + "{id:\"minecraft:text_display\",text:[{\"text\":\"Hello\",\"color\":\"#FF0000\",\"bold\":true}],background:0,text_opacity:255,transformation:[1f,0f,0f,0f,0f,1f,0f,2f,0f,0f,1f,0f,0f,0f,0f,1f],Tags:[\"demo_2\"]}]}\n";
    /**
     * Frame 0 lifts demo_0 by 0.5 over 5 ticks and schedules frame 1. Frame 1 puts it back and
     * schedules frame 0, so the two frames loop.
     */
    static final String FRAME_0 = "data merge entity @e[type=block_display,tag=demo_0,distance=..1,limit=1,sort=nearest] {transformation:[1f,0f,0f,0f,0f,1f,0f,0.5f,0f,0f,1f,0f,0f,0f,0f,1f],interpolation_duration:5,start_interpolation:-1}\n"
            + "schedule function demo:k/default/keyframe_1 5t\n";
    static final String FRAME_1 = "data merge entity @e[type=block_display,tag=demo_0,distance=..1,limit=1,sort=nearest] {transformation:[1f,0f,0f,0f,0f,1f,0f,0f,0f,0f,1f,0f,0f,0f,0f,1f],interpolation_duration:5,start_interpolation:-1}\n"
            + "execute as @e[type=text_display,tag=demo_2,limit=1] run data merge entity @s {text_opacity:128}\n"
            + "schedule function demo:k/default/keyframe_0 0.5s\n";
    /**
     * The sound plays one block above the base, at volume 1 and pitch 2.
     */
    static final String SOUND_0 = "execute positioned ~ ~ ~ run playsound minecraft:block.note_block.harp master @a ~ ~1 ~ 1 2\n";
    static final String PACK_MCMETA = "{\"pack\":{\"pack_format\":48,\"description\":{\"text\":\"demo\"}}}";

    /**
     * JUnit gives each test method a new folder and, by default, a new instance, so the server and
     * output are fresh for each test too.
     */
    @TempDir
    Path plugins;
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Autoflush is on, so everything printed reaches output without an explicit flush.
     */
    final StandInServer server = new StandInServer(new PrintStream(output, true, StandardCharsets.UTF_8));

    Path data() {
        return plugins.resolve("DataPackAnimator");
    }

    String output() {
        return output.toString(StandardCharsets.UTF_8);
    }

    DataPackAnimator enable() throws Exception {
        // The test class's loader is the one passed, so the plugin is looked up on the test class
        // path.
        return (DataPackAnimator) server.load(getClass().getClassLoader(), plugins.toFile());
    }

    void writeDemoPack() throws IOException {
        // Keyframes go under k/default and the sound keyframe under k_s/default, which is the
        // layout DataPackManager reads.
        zip(data().resolve("datapacks/demo.zip"), Map.of(
                "pack.mcmeta", PACK_MCMETA,
                "data/demo/function/_/create.mcfunction", CREATE,
                "data/demo/function/k/default/keyframe_0.mcfunction", FRAME_0,
                "data/demo/function/k/default/keyframe_1.mcfunction", FRAME_1,
                "data/demo/function/k_s/default/keyframe_0.mcfunction", SOUND_0));
    }

    // One saved instance "r" of demo at (10, 70, 10), and "g" of a model that is gone.
    void writeAnimationJson() throws IOException {
        // The folder has to be created here because this method may run before enable.
        Files.createDirectories(data());
        Files.writeString(data().resolve("animation.json"), "[{\"self_name\":\"r\",\"anim_name\":\"demo\",\"base_location\":{\"world\":\"world\",\"x\":10,\"y\":70,\"z\":10}},"
                + "{\"self_name\":\"g\",\"anim_name\":\"gone\",\"base_location\":{\"world\":\"world\",\"x\":1,\"y\":2,\"z\":3}}]");
    }

    static void zip(Path file, Map<String, String> entries) throws IOException {
        Files.createDirectories(file.getParent());
        // Entries are written in the map's iteration order. Each putNextEntry closes the previous
        // entry, and the try closes the last entry and the file.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    // A .bdengine file's text: Base64 of the GZIP of the project's JSON.
    static String bdengine(String json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the GZIP stream writes its trailer, so the bytes are read only after this try
        // block ends.
        try (OutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}

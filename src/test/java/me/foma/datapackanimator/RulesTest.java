/*
 * Checks rules outside text parsing: which zips DataPackManager accepts and how it orders frames,
 * how BaseLocation and Utils compute values, what AnimationStorage writes and reads, how the
 * command refuses a sender, and how BDEngineFileParser reads a file. Tests that need the running
 * plugin write the demo pack before calling enable, so the pack is already there when the plugin
 * loads.
 */
package me.foma.datapackanimator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.foma.datapackanimator.datapack.AnimationStorage;
import me.foma.datapackanimator.datapack.DataPackManager;
import me.foma.datapackanimator.datapack.ModelScheduler;
import me.foma.datapackanimator.datapack.Utils;
import me.foma.datapackanimator.datapack.bdengine.BDEngineFileParser;
import me.foma.datapackanimator.datapack.stuff.DatapackInfo;
import me.foma.datapackanimator.datapack.stuff.loc.BaseLocation;
import me.foma.datapackanimator.datapack.stuff.loc.Coord;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class RulesTest extends ServerTestBase {
    @Test
    void inspectRejectsZipsWithoutMetaOrNamespace() throws Exception {
        File noMeta = plugins.resolve("a.zip").toFile();
        // This zip has no pack.mcmeta, although its function layout is otherwise complete.
        zip(noMeta.toPath(), Map.of("data/x/function/_/create.mcfunction", CREATE));
        File noNamespace = plugins.resolve("b.zip").toFile();
        // This zip has pack.mcmeta, but nothing under data/ is a folder, so there is no namespace.
        zip(noNamespace.toPath(), Map.of("pack.mcmeta", PACK_MCMETA, "data/readme.txt", ""));

        assertTrue(DataPackManager.inspectDatapackZip(noMeta).isEmpty());
        assertTrue(DataPackManager.inspectDatapackZip(noNamespace).isEmpty());
    }

    @Test
    void inspectOrdersFramesByTheirNumber() throws Exception {
        File pack = plugins.resolve("m.zip").toFile();
        // Map.of has no fixed iteration order, so the order checked below cannot come from the
        // order of entries in the zip.
        zip(pack.toPath(), Map.of("pack.mcmeta", PACK_MCMETA, "data/m/function/_/create.mcfunction", "create",
                "data/m/function/k/x/keyframe_10.mcfunction", "ten", "data/m/function/k/x/keyframe_2.mcfunction", "two",
                "data/m/function/k_s/x/keyframe_1.mcfunction", "sound"));

        DatapackInfo info = DataPackManager.inspectDatapackZip(pack).orElseThrow();
        assertEquals(List.of("m", "create"), List.of(info.namespace, info.createFunctionContent));
        // Frames are sorted by their number, so 2 comes before 10, where a text sort would put
        // keyframe_10 first. Files under k_s/ go into the sound list.
        assertEquals(List.of("two", "ten"), info.keyframesString);
        assertEquals(List.of("sound"), info.keyframesSoundString);
    }

    @Test
    void baseLocationAddsRelativeAndReplacesAbsoluteAxes() {
        // Relative axes add to the base and absolute axes replace it: x is 10 + 2 = 12, y is 2,
        // and z is 10 - 1 = 9.
        Location at = new BaseLocation(new Coord(true, 2), new Coord(false, 2), new Coord(true, -1)).getLocation(new Location(server.world, 10, 10, 10, 0, 0));

        assertEquals(List.of(12.0, 2.0, 9.0), List.of(at.getX(), at.getY(), at.getZ()));
    }

    @Test
    void utilsReadRowMajorMatricesAndProfileIds() {
        float[] rows = new float[16];
        for (int i = 0; i < 16; i++) rows[i] = i;
        // Setting rows[i] = i makes each element show its own index. JOML names elements
        // m<column><row>, so m01 (column 0, row 1) must be rows[4] = 4.
        Matrix4f matrix = Utils.getTransformationMatrix(rows);

        // Row 0, column 1 is rows[1]; the translation (3, 7, 11) is the last column.
        assertEquals(List.of(1f, 4f, 3f, 7f, 11f), List.of(matrix.m10(), matrix.m01(), matrix.m30(), matrix.m31(), matrix.m32()));
        // The ints 1 and -1 make the high half 0x00000001FFFFFFFF: the -1 fills the low 32 bits
        // instead of being sign-extended over the 1.
        assertEquals(new UUID(0x00000001FFFFFFFFL, 0x0000000200000003L), Utils.parseProfileId(new int[]{1, -1, 2, 3}));
    }

    @Test
    void storageSavesOnlyMarkedSchedulersAndReadsThemBack() throws Exception {
        writeDemoPack();
        enable();
        ModelScheduler kept = ModelScheduler.create("demo", "kept");
        kept.spawn(new Location(server.world, 1, 2, 3, 0, 0));
        kept.setSave(true);
        ModelScheduler unmarked = ModelScheduler.create("demo", "unmarked");
        unmarked.spawn(new Location(server.world, 4, 5, 6, 0, 0));
        // Both schedulers are spawned and passed to save, but only kept was marked, so load must
        // find exactly one entry.
        AnimationStorage.save(List.of(kept, unmarked));

        List<AnimationStorage.SavedAnimation> loaded = AnimationStorage.load();
        assertEquals(1, loaded.size());
        AnimationStorage.SavedAnimation saved = loaded.getFirst();
        assertEquals(List.of("kept", "demo"), List.of(saved.selfName, saved.animName));
        assertEquals(server.world, saved.baseLocation.getWorld());
        assertEquals(List.of(1.0, 2.0, 3.0), List.of(saved.baseLocation.getX(), saved.baseLocation.getY(), saved.baseLocation.getZ()));
    }

    @Test
    void storageLeavesAWorldThatIsNotLoadedEmpty() throws Exception {
        enable();
        // No loaded world is named nether, and the entry has no y or z.
        Files.writeString(data().resolve("animation.json"), "[{\"self_name\":\"n\",\"anim_name\":\"demo\",\"base_location\":{\"world\":\"nether\",\"x\":5}}]");

        Location location = AnimationStorage.load().getFirst().baseLocation;
        // The entry is still loaded, with a null world, and the missing y reads as 0.
        assertNull(location.getWorld());
        assertEquals(List.of(5.0, 0.0), List.of(location.getX(), location.getY()));
    }

    @Test
    void commandRefusesUnknownSubcommandsAndMissingPermissions() throws Exception {
        writeDemoPack();
        enable();
        List<String> said = new ArrayList<>();
        // A sender that has no permissions and records each message it is sent.
        CommandSender guest = new CommandSender() {
            public void sendMessage(String message) {
                said.add(message);
            }

            public String getName() {
                return "guest";
            }

            public boolean hasPermission(String name) {
                return false;
            }
        };
        server.dispatch(guest, "datapackmodels dance");
        server.dispatch(guest, "datapackmodels reload");

        assertEquals(List.of("Subcommand with name \"dance\" not found!", "You don't have permission \"datapackmodels.reload\"!"), said);
        // Splitting on the marker gives one more piece than there are occurrences. Exactly one
        // occurrence means the refused reload did not print the pack's info a second time.
        assertEquals(1, output().split("DatapackInfo\\{namespace=demo").length - 1);
    }

    @Test
    void bdengineFileMayBeQuotedAndRejectsBadBase64() throws Exception {
        File quoted = plugins.resolve("q.bdengine").toFile();
        // The Base64 is surrounded by leading spaces, single quotes and a trailing newline.
        Files.writeString(quoted.toPath(), "  '" + bdengine("[1]") + "'\n");
        File bad = plugins.resolve("bad.bdengine").toFile();
        Files.writeString(bad.toPath(), "\"%%%\"");

        assertEquals("[1]", BDEngineFileParser.parseBdengineFile(quoted).orElseThrow().toString());
        // Text that is not Base64 gives an empty Optional instead of an exception.
        assertTrue(BDEngineFileParser.parseBdengineFile(bad).isEmpty());
    }
}

package me.foma.datapackanimator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.foma.datapackanimator.datapack.DataPackManager;

import net.kyori.adventure.text.TextComponent;

import org.bukkit.Axis;
import org.bukkit.block.data.Orientable;
import org.junit.jupiter.api.Test;

import standin.StandInEntity;
import standin.StandInItems;
import standin.StandInWorld;

/**
 * One test for each job, through the plugin as the stand-in server joins it.
 */
class JobsTest extends ServerTestBase {
    private StandInEntity.DisplayEntity passenger(int main, int k) {
        return (StandInEntity.DisplayEntity) server.world.entities.get(main).passengers.get(k);
    }

    private String lastReply() {
        return server.player.messages.getLast();
    }

    @Test
    void startLoadsPacksAndLoopsSavedInstances() throws Exception {
        writeDemoPack();
        zip(data().resolve("datapacks/broken.zip"), Map.of("data/x/function/a.mcfunction", "say hi"));
        zip(data().resolve("datapacks/format.zip"), Map.of("pack.mcmeta", "{\"pack\":{\"pack_format\":\"new\"}}", "data/x/function/a.mcfunction", "say hi"));
        writeAnimationJson();
        DataPackAnimator plugin = enable();

        assertEquals(List.of("demo"), DataPackManager.getNames());
        assertTrue(output().contains("DatapackInfo{namespace=demo"));
        assertTrue(output().contains("WARNING [DataPackAnimator] Cant parse datapack with name \"broken.zip\""));
        assertTrue(output().contains("WARNING [DataPackAnimator] Cant parse datapack with name \"format.zip\""));
        assertTrue(output().contains("Can't get animation \"gone\""));
        assertEquals(Set.of("r"), plugin.schedulerHashMap.keySet());
        assertEquals(10, server.world.entities.getFirst().location.getX());
        assertEquals(70, server.world.entities.getFirst().location.getY());

        // Looping: frame 0, frame 1 five ticks later, frame 0 again half a second after that.
        server.tick(1);
        assertEquals(0.5f, passenger(0, 0).translation().y);
        server.tick(5);
        assertEquals(0f, passenger(0, 0).translation().y);
        server.tick(10);
        assertEquals(0.5f, passenger(0, 0).translation().y);
    }

    @Test
    void spawnMountsEachDisplayWithItsTransformation() throws Exception {
        writeDemoPack();
        enable();
        server.dispatch(server.player, "datapackmodels spawn demo a");

        assertEquals("Model \"demo\" with scheduler \"a\" successful created!", lastReply());
        assertEquals(4, server.world.entities.size());
        StandInEntity main = server.world.entities.getFirst();
        assertEquals(server.world.entities.subList(1, 4), main.passengers);
        Orientable log = (Orientable) ((StandInEntity.Block) passenger(0, 0)).block;
        assertEquals(Axis.X, log.getAxis());
        StandInItems.Skull head = (StandInItems.Skull) ((StandInEntity.Item) passenger(0, 1)).item.getItemMeta();
        assertEquals("e30=", ((StandInItems.Profile) head.profile).properties.getFirst().getValue());
        assertEquals("Hello", ((TextComponent) ((StandInEntity.Text) passenger(0, 2)).text).content());
        assertEquals(List.of(0f, 1f, 2f), List.of(passenger(0, 0).translation().y, passenger(0, 1).translation().y, passenger(0, 2).translation().y));

        server.dispatch(server.player, "datapackmodels spawn demo");
        assertEquals("Not enough args! Use: /datapackmodels spawn <model_name> <instance_name>", lastReply());
        server.dispatch(server.player, "datapackmodels spawn demo a");
        assertEquals("Animation with name \"a\" already created!", lastReply());
        server.dispatch(server.player, "datapackmodels spawn nope b");
        assertEquals("Model with name \"nope\" not found!", lastReply());
        server.dispatch(server.console, "datapackmodels spawn demo c");
        assertEquals("this command can use only player!", server.console.messages.getLast());
        assertEquals(4, server.world.entities.size());
    }

    @Test
    void animPlaysFramesWithTheirPausesAndSounds() throws Exception {
        writeDemoPack();
        enable();
        server.dispatch(server.player, "datapackmodels spawn demo a");
        server.dispatch(server.player, "datapackmodels anim a start");
        assertEquals("Start animation for \"a\"", lastReply());

        server.tick(1);
        assertEquals(0.5f, passenger(0, 0).translation().y);
        assertEquals(5, passenger(0, 0).interpolationDuration);
        StandInWorld.PlayedSound sound = server.world.sounds.getFirst();
        assertEquals("minecraft:block.note_block.harp", sound.sound().name().asString());
        assertEquals(List.of(0.5, 65.0, 0.5, 2.0), List.of(sound.x(), sound.y(), sound.z(), (double) sound.sound().pitch()));
        server.tick(4);
        assertEquals(0.5f, passenger(0, 0).translation().y);
        server.tick(1);
        assertEquals(0f, passenger(0, 0).translation().y);
        // Played once: no further frame or sound.
        server.tick(40);
        assertEquals(1, server.world.sounds.size());

        // Looping: frame 0 at once and again 5 + 10 ticks later.
        server.dispatch(server.player, "datapackmodels anim a loop");
        server.tick(16);
        assertEquals(3, server.world.sounds.size());
        server.dispatch(server.player, "datapackmodels anim a stop");
        assertEquals("Try to stop animation for \"a\"", lastReply());
        server.tick(40);
        assertEquals(3, server.world.sounds.size());

        server.dispatch(server.player, "datapackmodels anim a");
        assertEquals("Not enough args! Use: /datapackmodels anim <instance_name> <command>", lastReply());
        server.dispatch(server.player, "datapackmodels anim zz start");
        assertEquals("Scheduler with name \"zz\" not found!", lastReply());
    }

    @Test
    void resetSpawnsTheInstanceAgainAtItsBase() throws Exception {
        writeDemoPack();
        DataPackAnimator plugin = enable();
        server.dispatch(server.player, "datapackmodels spawn demo a");
        server.dispatch(server.player, "datapackmodels reset a");

        assertEquals(8, server.world.entities.size());
        assertTrue(server.world.entities.subList(0, 4).stream().allMatch(StandInEntity::isDead));
        StandInEntity main = server.world.entities.get(4);
        assertFalse(main.isDead());
        assertEquals(List.of(0.5, 64.0, 0.5), List.of(main.location.getX(), main.location.getY(), main.location.getZ()));
        assertEquals(3, main.passengers.size());
        assertEquals(Set.of("a"), plugin.schedulerHashMap.keySet());
    }

    @Test
    void killRemovesAndForgetsTheInstance() throws Exception {
        writeDemoPack();
        writeAnimationJson();
        DataPackAnimator plugin = enable();
        server.dispatch(server.player, "datapackmodels kill r");

        assertEquals("Scheduler \"r\" successful killed!", lastReply());
        assertTrue(server.world.entities.stream().allMatch(StandInEntity::isDead));
        assertTrue(plugin.schedulerHashMap.isEmpty());
        server.dispatch(server.player, "datapackmodels kill");
        assertEquals("Not enough args! Use: /datapackmodels kill <instance_name>", lastReply());
        server.dispatch(server.player, "datapackmodels kill r");
        assertEquals("Scheduler with name \"r\" not found!", lastReply());

        server.disable();
        assertEquals("[]", Files.readString(data().resolve("animation.json")));
    }

    @Test
    void reloadForgetsInstancesAndRestoresTheSavedOnes() throws Exception {
        writeDemoPack();
        writeAnimationJson();
        DataPackAnimator plugin = enable();
        server.dispatch(server.player, "datapackmodels spawn demo a");
        server.dispatch(server.console, "datapackmodels reload");

        assertEquals("Successful reloaded!", server.console.messages.getLast());
        assertEquals(Set.of("r"), plugin.schedulerHashMap.keySet());
        assertTrue(server.world.entities.subList(0, 8).stream().allMatch(StandInEntity::isDead));
        assertEquals(12, server.world.entities.size());
        assertEquals(10, server.world.entities.get(8).location.getX());
    }

    @Test
    void tabCompletesSubcommandsModelsInstancesAndActions() throws Exception {
        writeDemoPack();
        enable();
        server.dispatch(server.player, "datapackmodels spawn demo a");

        assertEquals(List.of("spawn", "anim", "reset", "kill", "reload"), server.tabComplete(server.player, "datapackmodels "));
        assertEquals(List.of("demo"), server.tabComplete(server.player, "datapackmodels spawn "));
        assertEquals(List.of("a"), server.tabComplete(server.player, "datapackmodels anim "));
        assertEquals(List.of("a"), server.tabComplete(server.player, "datapackmodels reset "));
        assertEquals(List.of("a"), server.tabComplete(server.player, "datapackmodels kill "));
        assertEquals(List.of("start", "stop", "loop"), server.tabComplete(server.player, "datapackmodels anim a "));
    }

    @Test
    void stopSavesTheRestoredInstancesAndRemovesAll() throws Exception {
        writeDemoPack();
        writeAnimationJson();
        enable();
        server.dispatch(server.player, "datapackmodels spawn demo a");
        server.disable();

        JsonArray saved = JsonParser.parseString(Files.readString(data().resolve("animation.json"))).getAsJsonArray();
        assertEquals(1, saved.size());
        JsonObject entry = saved.get(0).getAsJsonObject();
        assertEquals("r", entry.get("self_name").getAsString());
        assertEquals("demo", entry.get("anim_name").getAsString());
        assertEquals("world", entry.getAsJsonObject("base_location").get("world").getAsString());
        assertEquals(10, entry.getAsJsonObject("base_location").get("x").getAsDouble());
        assertTrue(server.world.entities.stream().allMatch(StandInEntity::isDead));
    }

    @Test
    void bdengineProjectSpawnsItsTextDisplays() throws Exception {
        String text = "{\"isTextDisplay\":true,\"isItemDisplay\":false,\"isBlockDisplay\":false,\"name\":\"%s\",\"options\":{\"color\":\"#FFFFFF\","
                + "\"backgroundColor\":\"%s\",\"alpha\":255,\"bold\":true,\"italic\":false,\"underline\":false,\"strikeThrough\":false,\"obfuscated\":false},"
                + "\"transforms\":[1,0,0,0,0,1,0,%s,0,0,1,0,0,0,0,1]}";
        String project = "[{\"name\":\"sign\",\"transforms\":[1,0,0,0,0,1,0,9,0,0,1,0,0,0,0,1],\"children\":[{\"children\":["
                + text.formatted("Hello", "#FF000000", "1.5") + "," + text.formatted("World", "#80112233", "0.5") + "]}]}]";
        Files.createDirectories(data().resolve("bdengine"));
        Files.writeString(data().resolve("bdengine/sign.bdengine"), bdengine(project));
        Files.writeString(data().resolve("bdengine/bad.bdengine"), "not base64!");
        enable();

        assertTrue(output().contains("Cant parse BDEngine file \"bad.bdengine\""));
        server.dispatch(server.player, "datapackmodels spawn sign s");
        assertEquals(2, server.world.entities.getFirst().passengers.size());
        StandInEntity.Text hello = (StandInEntity.Text) passenger(0, 0);
        StandInEntity.Text world = (StandInEntity.Text) passenger(0, 1);
        assertEquals("World", ((TextComponent) world.text).content());
        assertEquals(List.of(1.5f, 0.5f), List.of(hello.translation().y, world.translation().y));
        assertEquals(List.of(0xFF000000, 0x80112233), List.of(hello.background.asARGB(), world.background.asARGB()));
    }
}

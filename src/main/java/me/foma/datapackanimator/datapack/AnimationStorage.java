/*
 * Persists scheduler instances to animation.json in the plugin data folder and reads them back.
 * save turns each scheduler flagged by needSave into a JSON object holding its instance name,
 * animation name and base location, then overwrites the file with a pretty-printed array. load
 * parses that array into SavedAnimation records, which the plugin's start-up and reload code turn
 * back into schedulers. Both directions use the same field names through locationToJson and
 * jsonToLocation.
 */
package me.foma.datapackanimator.datapack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import me.foma.datapackanimator.DataPackAnimator;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class AnimationStorage {
    /**
     * Pretty printing only changes the file's layout; load parses it the same way either way.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILENAME = "animation.json";

    /**
     * Value holder for one entry read from the file. Any field can be null when its key was
     * missing, and baseLocation can have a null world when the saved world is not loaded.
     */
    public static class SavedAnimation {
        public final String selfName;
        public final String animName;
        public final Location baseLocation;

        public SavedAnimation(String selfName, String animName, Location baseLocation) {
            this.selfName = selfName;
            this.animName = animName;
            this.baseLocation = baseLocation;
        }

        @Override
        public String toString() {
            // Formats the location as world@x,y,z, writes world:null when the world is missing,
            // and leaves out yaw and pitch.
            return "SavedAnimation{" +
                    "selfName='" + selfName + '\'' +
                    ", animName='" + animName + '\'' +
                    ", baseLocation=" + (baseLocation == null ? "null" : ((baseLocation.getWorld() == null) ? "world:null" : baseLocation.getWorld().getName()) + "@" + baseLocation.getX() + "," + baseLocation.getY() + "," + baseLocation.getZ()) +
                    '}';
        }
    }

    // Save only schedulers marked with needSave() == true
    public static void save(List<ModelScheduler> schedulers) {
        // A null list leaves the existing file untouched, while an empty list still overwrites it
        // with an empty array.
        if (schedulers == null) return;
        JsonArray arr = new JsonArray();
        for (ModelScheduler ms : schedulers) {
            // Each scheduler is handled in its own try, so a failure in one is logged and the
            // others are still written.
            try {
                if (!ms.needSave()) continue;

                String selfName = ms.name;
                String animName = ms.getAnimationName();
                Location baseLoc = ms.getBaseLocation();

                JsonObject obj = new JsonObject();
                // Null names are stored as empty strings, so both name properties are present in
                // every object written here.
                obj.addProperty("self_name", selfName != null ? selfName : "");
                obj.addProperty("anim_name", animName != null ? animName : "");
                // A null base location becomes a JSON null, which load skips because it is not an
                // object.
                obj.add("base_location", locationToJson(baseLoc));
                arr.add(obj);
            } catch (Exception ex) {
                DataPackAnimator.getInstance().getLogger().warning("Failed to process ModelScheduler for saving: " + ex.getMessage());
                ex.printStackTrace();
            }
        }

        // Ensure plugin data folder exists
        File file = new File(DataPackAnimator.getInstance().getDataFolder(), FILENAME);
        try {
            // mkdirs creates the whole data folder path on first save. Its result is not checked,
            // so a folder that still does not exist shows up as an IOException when the stream
            // opens.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // The false flag truncates the file, so each save replaces the previous contents
            // completely. The try-with-resources closes the writer even if serialization throws.
            try (Writer w = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8)) {
                GSON.toJson(arr, w);
            }
        } catch (IOException e) {
            DataPackAnimator.getInstance().getLogger().severe("Failed to save animations to " + file + ": " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static List<SavedAnimation> load() {
        List<SavedAnimation> out = new ArrayList<>();
        File file = new File(DataPackAnimator.getInstance().getDataFolder(), FILENAME);
        // When there is no file yet, as on first start, the result is an empty list.
        if (!file.exists()) return out;

        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonElement je = JsonParser.parseReader(r);
            // A top-level value that is not an array, including the JSON null an empty file parses
            // to, yields an empty list.
            if (!je.isJsonArray()) return out;
            JsonArray arr = je.getAsJsonArray();
            for (JsonElement el : arr) {
                // Non-object entries are skipped one by one, and the remaining entries still load.
                if (!el.isJsonObject()) continue;
                JsonObject obj = el.getAsJsonObject();
                // getAsString throws on a JSON null or a non-primitive value. That aborts the
                // loop, and the catch below handles it, so entries already added are kept.
                String selfName = obj.has("self_name") ? obj.get("self_name").getAsString() : null;
                String animName = obj.has("anim_name") ? obj.get("anim_name").getAsString() : null;
                Location loc = null;
                if (obj.has("base_location") && obj.get("base_location").isJsonObject()) {
                    loc = jsonToLocation(obj.getAsJsonObject("base_location"));
                }
                out.add(new SavedAnimation(selfName, animName, loc));
            }
        } catch (Exception ex) {
            // Read and parse errors are logged, and the method still returns whatever was
            // collected before the failure.
            DataPackAnimator.getInstance().getLogger().severe("Failed to load animations from " + file + ": " + ex.getMessage());
            ex.printStackTrace();
        }
        return out;
    }

    private static JsonElement locationToJson(Location loc) {
        JsonObject o = new JsonObject();
        if (loc == null) return JsonNull.INSTANCE;
        // A location without a world stores an empty world name, which jsonToLocation maps back to
        // a null world.
        o.addProperty("world", loc.getWorld() == null ? "" : loc.getWorld().getName());
        o.addProperty("x", loc.getX());
        o.addProperty("y", loc.getY());
        o.addProperty("z", loc.getZ());
        o.addProperty("yaw", loc.getYaw());
        o.addProperty("pitch", loc.getPitch());
        return o;
    }

    private static Location jsonToLocation(JsonObject o) {
        if (o == null) return null;
        String worldName = o.has("world") ? o.get("world").getAsString() : null;
        // Missing coordinates default to zero. For example, {"world":"w","y":64} loads as x=0,
        // y=64, z=0 with yaw and pitch 0.
        double x = o.has("x") ? o.get("x").getAsDouble() : 0.0;
        double y = o.has("y") ? o.get("y").getAsDouble() : 0.0;
        double z = o.has("z") ? o.get("z").getAsDouble() : 0.0;
        float yaw = o.has("yaw") ? o.get("yaw").getAsFloat() : 0f;
        float pitch = o.has("pitch") ? o.get("pitch").getAsFloat() : 0f;
        World w = null;
        // Bukkit.getWorld returns null for a world that is not loaded, so the location is still
        // built but with no world. Empty or absent names skip the lookup.
        if (worldName != null && !worldName.isEmpty()) w = Bukkit.getWorld(worldName);
        return new Location(w, x, y, z, yaw, pitch);
    }
}

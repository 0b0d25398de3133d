/*
 * Loads animation projects from files ending in .bdengine in the plugin's bdengine data folder and
 * registers each one in DataPackManager.datapackInfos. Each file is read as Base64 text,
 * optionally wrapped in one pair of quotes, that decodes to gzip-compressed UTF-8 JSON. init must
 * run first because it sets the shared logger. For each file, parseBdengineFile returns the raw
 * JSON tree and getDataPackInfoFromJson converts the first element of the top-level array. A file
 * that fails at any stage is logged and skipped, and the remaining files are still processed.
 */
package me.foma.datapackanimator.datapack.bdengine;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import me.foma.datapackanimator.DataPackAnimator;
import me.foma.datapackanimator.datapack.DataPackManager;
import me.foma.datapackanimator.datapack.stuff.DatapackInfo;
import me.foma.datapackanimator.datapack.stuff.StartSequence;
import me.foma.datapackanimator.datapack.stuff.actions.spawn.SpawnAction;
import me.foma.datapackanimator.datapack.stuff.actions.spawn.TextDisplaySpawn;
import me.foma.datapackanimator.datapack.stuff.loc.BaseLocation;
import me.foma.datapackanimator.datapack.stuff.loc.Coord;

public class BDEngineFileParser {
    /**
     * Assigned only in init and read only there, so nothing logs before init has run.
     */
    private static Logger logger;

    public static void init() {
        logger = DataPackAnimator.getInstance().getLogger();
        List<File> files = getBDEngineFiles();
        for (File f : files) {
            try {
                Optional<JsonElement> parsed = parseBdengineFile(f);
                if (parsed.isEmpty()) {
                    logger.warning("Cant parse BDEngine file \"" + f.getName() + "\"");
                    continue;
                }
                // The top-level JSON must be a non-empty array whose first element is an object.
                // Gson throws IllegalStateException for a non-array and IndexOutOfBoundsException
                // for an empty one, and the catch below handles both; any later elements are
                // ignored.
                DatapackInfo info = getDataPackInfoFromJson(parsed.get().getAsJsonArray().get(0).getAsJsonObject());
                DataPackManager.datapackInfos.add(info);
                logger.info(info.toString());
            } catch (RuntimeException | IOException e) {
                logger.warning("Cant parse BDEngine file \"" + f.getName() + "\"");
            }
        }
    }

    /**
     * Expects {name, children:[{children:[...]}]} and reads only the first child's list. Every
     * entry needs the three is*Display booleans, or get() returns null and the call fails. Only
     * text displays add an action. The model is named by the project, stands at ~ ~ ~ and has no
     * frames.
     */
    private static DatapackInfo getDataPackInfoFromJson(JsonObject object) {
        String datapackName = object.get("name").getAsString();
        JsonObject project = object.get("children").getAsJsonArray().get(0).getAsJsonObject();
        JsonArray childrens = project.get("children").getAsJsonArray();
        List<SpawnAction> result = new ArrayList<>();
        for (JsonElement el : childrens) {
            JsonObject obj = el.getAsJsonObject();
            boolean isTextDisplay = obj.get("isTextDisplay").getAsBoolean();
            boolean isItemDisplay = obj.get("isItemDisplay").getAsBoolean();
            boolean isBlockDisplay = obj.get("isBlockDisplay").getAsBoolean();

            if(isTextDisplay) {
                // {text=..., type=TEXT_DISPLAY, options={text=..., pivotX=0, pivotY=0, pivotZ=0, color=#FFFFFF, alpha=255, bold=true, obfuscated=false, italic=false, underline=false, strikeThrough=false, outline=false, textAlignment=CENTER, backgroundColor=#FF000000, brightnessBlock=15, brightnessSky=15, renderSide=MODEL_VIEW, billboard=FIXED, shadow=false, seethrough=false, defaultBackground=false, lineWidth=200, shadowRed=255, shadowGreen=255, shadowBlue=255, shadowStrength=5.0, shadowRadius=5.0}}
                String text = obj.get("name").getAsString();
                JsonObject options = obj.get("options").getAsJsonObject();
                String color = options.get("color").getAsString();
                String backgroundColor = options.get("backgroundColor").getAsString();
                int alpha = options.get("alpha").getAsInt();
                boolean bold = options.get("bold").getAsBoolean();
                boolean italic = options.get("italic").getAsBoolean();
                boolean underline = options.get("underline").getAsBoolean();
                boolean strikeThrough = options.get("strikeThrough").getAsBoolean();
                boolean obfuscated = options.get("obfuscated").getAsBoolean();

                // transforms must be an array of JSON numbers; otherwise IllegalArgumentException
                // propagates out of this method to the catch in init.
                float[] transformation = getJsonObjectAsFloatArray(obj, "transforms");

                // Font is fixed to "default" and text opacity to 1 for this format. backgroundColor
                // is #AARRGGBB, the ARGB int that TextDisplaySpawn stores.
                result.add(new TextDisplaySpawn("minecraft:text_display", transformation, text, color, bold, italic, underline, strikeThrough, obfuscated, "default", 1, Integer.parseUnsignedInt(backgroundColor.substring(1), 16)));
            }
        }
        DatapackInfo info = new DatapackInfo(-1, "BDEngine project", null, datapackName, null, null, List.of(), List.of());
        Coord here = new Coord(true, 0);
        // A single relative-zero Coord instance is shared by all three axes of the base location.
        info.setStartSequence(new StartSequence(new BaseLocation(here, here, here), result));
        info.setKeyFrames(List.of());
        info.setKeyFramesSound(List.of());
        return info;
    }

    /**
     * Copies the array under key into a float[] of the same length, converting each element with
     * Number.floatValue; for example, [1, 0.5, -2] becomes {1.0f, 0.5f, -2.0f}, and [] gives an
     * empty array. It throws IllegalArgumentException when json is null, the key is absent, the
     * value is not an array, or an element is not a numeric primitive. A numeric string such as
     * "1" is rejected.
     */
    public static float[] getJsonObjectAsFloatArray(JsonObject json, String key) {
        if (json == null || !json.has(key)) {
            throw new IllegalArgumentException("Нет поля " + key);
        }

        JsonElement el = json.get(key);
        if (!el.isJsonArray()) {
            throw new IllegalArgumentException(key + " не является массивом");
        }

        JsonArray arr = el.getAsJsonArray();
        float[] out = new float[arr.size()];

        for (int i = 0; i < arr.size(); i++) {
            JsonElement e = arr.get(i);
            if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) {
                throw new IllegalArgumentException("Элемент " + i + " не число: " + e);
            }
            Number num = e.getAsNumber();
            out[i] = num.floatValue();
        }

        return out;
    }

    public static List<File> getBDEngineFiles() {
        // The folder is created when absent, so the first run finds no files and returns an empty
        // list.
        File bdengineDir = new File(DataPackAnimator.getInstance().getDataFolder(), "bdengine");
        if (!bdengineDir.exists()) {
            bdengineDir.mkdirs();
        }

        // The extension match ignores case, so X.BDENGINE is accepted. listFiles returns null when
        // the path is not a readable directory, which is mapped to an empty list. Arrays.asList
        // gives a fixed-size list.
        File[] files = bdengineDir.listFiles((dir, name) -> name.toLowerCase().endsWith(".bdengine"));
        if (files == null) return Collections.emptyList();
        return Arrays.asList(files);
    }


    /**
     * Runs in this order: trim, strip one pair of matching quotes, trim again, Base64-decode,
     * gunzip, decode as UTF-8, then parse as JSON. A missing file, blank content, invalid Base64,
     * empty decompressed text or invalid JSON yields Optional.empty. Data that is not gzip makes
     * GZIPInputStream throw ZipException, which is an IOException and goes to the caller.
     */
    public static Optional<JsonElement> parseBdengineFile(File file) throws IOException {
        if (file == null || !file.exists()) return Optional.empty();

        String content = Files.readString(file.toPath()).trim();

        // The length check keeps a lone quote character from matching as both ends. Mismatched
        // quotes such as "abc' are left in place and then fail Base64 decoding.
        if (content.length() >= 2 && ((content.startsWith("\"") && content.endsWith("\"")) || (content.startsWith("'") && content.endsWith("'")))) {
            content = content.substring(1, content.length() - 1);
        }

        content = content.trim();
        if (content.isEmpty()) return Optional.empty();

        byte[] decoded;
        try {
            // The basic decoder rejects line breaks and other whitespace inside the payload, so
            // wrapped Base64 text returns empty here.
            decoded = Base64.getDecoder().decode(content);
        } catch (IllegalArgumentException ex) {
            return Optional.empty();
        }

        try (ByteArrayInputStream bais = new ByteArrayInputStream(decoded);
             GZIPInputStream gis = new GZIPInputStream(bais);
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int read;
            // Copies the decompressed stream in 4096-byte chunks until read reports -1 at the end
            // of the stream.
            while ((read = gis.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
            String jsonText = bos.toString(StandardCharsets.UTF_8).trim();
            if (jsonText.isEmpty()) return Optional.empty();

            try {
                JsonElement element = JsonParser.parseString(jsonText);
                return Optional.of(element);
            } catch (JsonSyntaxException jse) {
                return Optional.empty();
            }
        }
    }

    // Вспомогательный метод — если файл содержит объект, возвращаем JsonObject, иначе оборачиваем в объект {"root": <value>}
    public static Optional<JsonObject> parseBdengineFileAsObject(File file) throws IOException {
        // Uses the same decoding path, so it has the same empty results and the same IOException
        // cases as parseBdengineFile.
        Optional<JsonElement> el = parseBdengineFile(file);
        if (el.isEmpty()) return Optional.empty();
        JsonElement root = el.get();
        if (root.isJsonObject()) return Optional.of(root.getAsJsonObject());
        JsonObject wrapper = new JsonObject();
        wrapper.add("root", root);
        return Optional.of(wrapper);
    }
}

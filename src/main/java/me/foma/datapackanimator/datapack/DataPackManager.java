/*
 * Scans the plugin's datapacks folder for zip files and turns each readable one into a
 * DatapackInfo held in the shared static datapackInfos list, which getByName and getNames read
 * later. init drives everything in two passes. First, inspectDatapackZip pulls pack.mcmeta fields,
 * the create function and the ordered keyframe and keyframe-sound function texts out of each zip.
 * Then, once every zip is in, the parsers turn those texts into a start sequence and keyframe
 * lists. init must run before getDataPacks, because it sets the plugin field that getDataPacks
 * reads the data folder from.
 */
package me.foma.datapackanimator.datapack;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import me.foma.datapackanimator.DataPackAnimator;
import me.foma.datapackanimator.datapack.bdengine.BDEngineFileParser;
import me.foma.datapackanimator.datapack.parsers.CreateFunctionParser;
import me.foma.datapackanimator.datapack.parsers.KeyframeParser;
import me.foma.datapackanimator.datapack.parsers.KeyframeSoundParser;
import me.foma.datapackanimator.datapack.stuff.DatapackInfo;
import me.foma.datapackanimator.datapack.stuff.KeyFrame;
import me.foma.datapackanimator.datapack.stuff.StartSequence;

public class DataPackManager {
    private static DataPackAnimator plugin;
    private static Logger logger;

    /**
     * Holds the registry in the order listFiles returned the zips. Packs that failed inspection
     * are not in it, and init clears and refills it on every call.
     */
    public static List<DatapackInfo> datapackInfos = new ArrayList<>();

    /**
     * Can be called again to reload: the list is cleared first, so entries from the previous run
     * do not pile up.
     */
    public static void init() {
        plugin = DataPackAnimator.getInstance();
        logger = plugin.getLogger();
        datapackInfos.clear();

        List<File> files = getDataPacks();
        for (File file : files) {
            Optional<DatapackInfo> result = inspectDatapackZip(file);
            if (result.isPresent()) {
                datapackInfos.add(result.get());
            } else {
                logger.warning("Cant parse datapack with name \""+file.getName()+"\"");
            }
        }

        // Parsing runs only after the whole folder has been inspected, so a failing zip never
        // leaves a half-filled entry in the list.
        for (DatapackInfo datapackInfo : datapackInfos) {
            StartSequence startSequence = CreateFunctionParser.parse(datapackInfo.createFunctionContent);
            datapackInfo.setStartSequence(startSequence);
            List<KeyFrame> keyFrames = KeyframeParser.parseAll(datapackInfo.keyframesString);
            datapackInfo.setKeyFrames(keyFrames);
            List<KeyFrame> keyFrameSound = KeyframeSoundParser.parseAll(datapackInfo.keyframesSoundString);
            datapackInfo.setKeyFramesSound(keyFrameSound);
            logger.info(datapackInfo.toString());
        }
        // BDEngine project files join the registry after the zips.
        BDEngineFileParser.init();
    }

    /*
     * Get list of .zip files at /datapacks/ folder
     */
    public static List<File> getDataPacks() {
        // Resolves to "datapacks" inside the plugin's data folder, which is created on first use
        // so an empty install still yields a list.
        File datapacksDir = new File(plugin.getDataFolder(), "datapacks");

        if (!datapacksDir.exists()) {
            datapacksDir.mkdirs();
        }

        // The suffix test is case-insensitive, so "Pack.ZIP" is picked up. Subfolders are not
        // searched.
        File[] files = datapacksDir.listFiles((dir, name) -> name.toLowerCase().endsWith(".zip"));
        // listFiles returns null when the path is not a readable directory; that case yields an
        // empty list instead of an exception.
        if (files == null) return Collections.emptyList();
        // The returned list is a fixed-size view of the array, so callers cannot add to or remove
        // from it.
        return Arrays.asList(files);
    }

    /**
     * Returns empty if the file is missing, has no root pack.mcmeta, or has no data/<namespace>/
     * entry. It also returns empty if pack.mcmeta is not a JSON object with a "pack" object, if
     * its pack_format is not a number, or if the zip can't be read. A missing pack_format becomes
     * -1 and a missing description becomes "".
     */
    public static Optional<DatapackInfo> inspectDatapackZip(File zipFile) {
        if (zipFile == null || !zipFile.isFile()) return Optional.empty();

        try (ZipFile zf = new ZipFile(zipFile)) {
            // The exact-case root entry is tried first. The scan below only runs when it is
            // absent, and it compares the whole entry name, so only a root-level file in another
            // case, such as "PACK.MCMETA", qualifies.
            ZipEntry packEntry = zf.getEntry("pack.mcmeta");
            if (packEntry == null) {
                Enumeration<? extends ZipEntry> entries = zf.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry e = entries.nextElement();
                    if (e.getName().equalsIgnoreCase("pack.mcmeta")) {
                        packEntry = e;
                        break;
                    }
                }
                if (packEntry == null) {
                    return Optional.empty();
                }
            }

            Set<String> namespaces = new HashSet<>();
            Enumeration<? extends ZipEntry> namespaceEntries = zf.entries();
            // Only entries whose names start with "data/<name>/" count. A directory entry
            // "data/foo/" or a file "data/foo/x" both add "foo", while a bare "data/foo" does not.
            Pattern nsPattern = Pattern.compile("^data/([^/]+)/");
            while (namespaceEntries.hasMoreElements()) {
                String name = namespaceEntries.nextElement().getName();
                Matcher m = nsPattern.matcher(name);
                if (m.find()) {
                    namespaces.add(m.group(1));
                }
            }
            if (namespaces.isEmpty()) {
                return Optional.empty();
            }

            String packJson;
            try (InputStream is = zf.getInputStream(packEntry)) {
                packJson = readStreamAsString(is);
            }

            JsonElement jsonElement;
            try {
                jsonElement = JsonParser.parseString(packJson);
            } catch (JsonParseException ex) {
                return Optional.empty();
            }

            if (!jsonElement.isJsonObject()) {
                return Optional.empty();
            }
            JsonObject root = jsonElement.getAsJsonObject();
            if (!root.has("pack") || !root.get("pack").isJsonObject()) {
                return Optional.empty();
            }
            JsonObject pack = root.getAsJsonObject("pack");
            int packFormat;
            try {
                packFormat = pack.has("pack_format") ? pack.get("pack_format").getAsInt() : -1;
            } catch (NumberFormatException | UnsupportedOperationException | IllegalStateException ex) {
                // A pack_format that is not a number makes only this pack invalid.
                return Optional.empty();
            }
            // A text-component description (an object or array) is kept as its JSON.
            JsonElement descriptionElement = pack.get("description");
            // A plain string description is used as is, and a numeric one becomes its text, so 5
            // gives "5".
            String description = descriptionElement == null ? "" : descriptionElement.isJsonPrimitive() ? descriptionElement.getAsString() : descriptionElement.toString();

            // Matches a create function at any folder depth under function whose last folder is
            // "_". Both "data/foo/function/_/create.mcfunction" and
            // "data/foo/function/a/b/_/create.mcfunction" give namespace "foo". The first match in
            // zip entry order wins.
            Pattern createPattern = Pattern.compile("^data/([^/]+)/function(?:/.+)?/_/create\\.mcfunction$");
            String foundNamespace = null;
            String foundPath = null;
            Enumeration<? extends ZipEntry> createEntries = zf.entries();
            while (createEntries.hasMoreElements()) {
                ZipEntry e = createEntries.nextElement();
                String name = e.getName();
                Matcher m = createPattern.matcher(name);
                if (m.matches()) {
                    foundNamespace = m.group(1);
                    foundPath = name;
                    break;
                }
            }

            // Exact-case paths win. Only when none exists does a case-insensitive pass accept
            // names like "Function/_/Create.mcfunction".
            if (foundPath == null) {
                Enumeration<? extends ZipEntry> fallbackEntries = zf.entries();
                Pattern createGeneric = Pattern.compile("^data/([^/]+)/function(?:/.+)?/_/create\\.mcfunction$", Pattern.CASE_INSENSITIVE);
                while (fallbackEntries.hasMoreElements()) {
                    ZipEntry e = fallbackEntries.nextElement();
                    String name = e.getName();
                    Matcher m = createGeneric.matcher(name);
                    if (m.matches()) {
                        foundNamespace = m.group(1);
                        foundPath = name;
                        break;
                    }
                }
            }

            String createContent = null;
            if (foundPath != null) {
                // The entry is looked up again by the stored name, and its content stays null when
                // no create function was found.
                ZipEntry createEntry = zf.getEntry(foundPath);
                if (createEntry != null) {
                    try (InputStream is = zf.getInputStream(createEntry)) {
                        createContent = readStreamAsString(is);
                    }
                }
            }

            List<String> keyframesList = new ArrayList<>();
            List<String> keyframeSoundsList = new ArrayList<>();

            // Without a create function, keyframes are searched in an arbitrary namespace from the
            // set, because HashSet order is unspecified. The DatapackInfo still receives the null
            // foundNamespace.
            String nsToUse = foundNamespace != null ? foundNamespace : namespaces.iterator().next();

            if (nsToUse != null) {
                // keyframes
                String regex = "^data/" + Pattern.quote(nsToUse) + "/function(?:/.+)?/k/[^/]+/keyframe_(\\d+)\\.mcfunction$";
                Pattern kfPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

                // Keying by the parsed number sorts numerically, so keyframe_1, keyframe_10 and
                // keyframe_2 come out as 1, 2, 10. Gaps collapse, and when two files share an
                // index the later entry overwrites the earlier.
                TreeMap<Integer, String> keyframesByIndex = new TreeMap<>();
                Enumeration<? extends ZipEntry> keyframeEntries = zf.entries();
                while (keyframeEntries.hasMoreElements()) {
                    ZipEntry e = keyframeEntries.nextElement();
                    String name = e.getName();
                    Matcher mk = kfPattern.matcher(name);
                    if (mk.matches()) {
                        String numStr = mk.group(1);
                        int idx;
                        try {
                            idx = Integer.parseInt(numStr);
                        } catch (NumberFormatException ex) {
                            // A digit run too large for an int makes parseInt fail, and that file
                            // is skipped.
                            continue;
                        }
                        try (InputStream is = zf.getInputStream(e)) {
                            String content = readStreamAsString(is);
                            keyframesByIndex.put(idx, content);
                        } catch (IOException ioe) {
                            // A read failure drops only this one frame; scanning continues with
                            // the remaining entries.
                            ioe.printStackTrace();
                        }
                    }
                }
                if (!keyframesByIndex.isEmpty()) {
                    // Values come out in ascending index order, so list position, not the file
                    // number, becomes the frame position that ModelScheduler uses.
                    for (Map.Entry<Integer, String> entry : keyframesByIndex.entrySet()) {
                        keyframesList.add(entry.getValue());
                    }
                }

                // keyframeSounds
                String regexS = "^data/" + Pattern.quote(nsToUse) + "/function(?:/.+)?/k_s/[^/]+/keyframe_(\\d+)\\.mcfunction$";
                Pattern kfsPattern = Pattern.compile(regexS, Pattern.CASE_INSENSITIVE);

                TreeMap<Integer, String> keyframeSoundsByIndex = new TreeMap<>();
                Enumeration<? extends ZipEntry> keyframeSoundEntries = zf.entries();
                while (keyframeSoundEntries.hasMoreElements()) {
                    ZipEntry e = keyframeSoundEntries.nextElement();
                    String name = e.getName();
                    Matcher ms = kfsPattern.matcher(name);
                    if (ms.matches()) {
                        String numStr = ms.group(1);
                        int idx;
                        try {
                            idx = Integer.parseInt(numStr);
                        } catch (NumberFormatException ex) {
                            continue;
                        }
                        try (InputStream is = zf.getInputStream(e)) {
                            String content = readStreamAsString(is);
                            keyframeSoundsByIndex.put(idx, content);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                }
                if (!keyframeSoundsByIndex.isEmpty()) {
                    for (Map.Entry<Integer, String> entry : keyframeSoundsByIndex.entrySet()) {
                        keyframeSoundsList.add(entry.getValue());
                    }
                }
            }

            // The namespace passed here is foundNamespace, which is null when no create function
            // matched, even if keyframes were read via the fallback namespace.
            DatapackInfo info = new DatapackInfo(packFormat, description, zipFile, foundNamespace, foundPath, createContent, keyframesList, keyframeSoundsList);
            return Optional.of(info);

        } catch (IOException ex) {
            // Any IOException from opening the zip or reading pack.mcmeta or the create file is
            // printed, and the whole pack is reported as unreadable.
            ex.printStackTrace();
            return Optional.empty();
        }
    }

    /**
     * Reads to end of stream in 4 KiB chunks and decodes the bytes as UTF-8. The stream is not
     * closed here; each caller closes it with try-with-resources.
     */
    private static String readStreamAsString(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int read;
        while ((read = is.read(buf)) != -1) {
            baos.write(buf, 0, read);
        }
        return baos.toString(StandardCharsets.UTF_8);
    }

    /**
     * Linear search that returns the first pack whose namespace equals the name, or null.
     * Objects.equals lets a null name match a pack stored with a null namespace.
     */
    public static DatapackInfo getByName(String name) {
        for (DatapackInfo dpi : datapackInfos) {
            if (Objects.equals(dpi.namespace, name)) return dpi;
        }
        return null;
    }

    public static List<String> getNames() {
        // Stream.toList gives an unmodifiable list, which can hold nulls and duplicates when packs
        // share or lack a namespace.
        return datapackInfos.stream().map(datapackInfo -> datapackInfo.namespace).toList();
    }
}

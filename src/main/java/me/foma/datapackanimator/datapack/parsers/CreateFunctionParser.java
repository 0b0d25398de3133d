/*
 * Turns the text of a function file into a StartSequence: a base location plus spawn actions for
 * display entities. parse scans the same text twice, independently. parseBaseLocation takes
 * coordinates from the first line that begins with "summon block_display".
 * parseSummonBlockDisplays finds every "summon block_display" anywhere in the text, cuts out its
 * brace-balanced SNBT compound and hands it to SNBTParser. The resulting map's Passengers tree is
 * walked by buildSpawnActionsFromCompound, which picks item, block or text display actions by id
 * suffix. The summoned root entity itself produces no action; only its passengers do. The small
 * to* helpers map loosely typed SNBT values to defaults instead of failing.
 */
package me.foma.datapackanimator.datapack.parsers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.foma.datapackanimator.datapack.stuff.StartSequence;
import me.foma.datapackanimator.datapack.stuff.actions.spawn.BlockDisplaySpawn;
import me.foma.datapackanimator.datapack.stuff.actions.spawn.ItemDisplaySpawn;
import me.foma.datapackanimator.datapack.stuff.actions.spawn.SpawnAction;
import me.foma.datapackanimator.datapack.stuff.actions.spawn.TextDisplaySpawn;
import me.foma.datapackanimator.datapack.stuff.loc.BaseLocation;
import me.foma.datapackanimator.datapack.stuff.loc.Coord;

public class CreateFunctionParser {
    public static StartSequence parse(String content) {
        // Null input yields a sequence with no base location and no actions. Text without a usable
        // summon line also gets a null base location.
        if (content == null) return new StartSequence(null, Collections.emptyList());

        BaseLocation base = parseBaseLocation(content);
        List<SpawnAction> spawns = parseSummonBlockDisplays(content);

        return new StartSequence(base, spawns);
    }

    private static BaseLocation parseBaseLocation(String content) {
        // Splits on both \n and \r\n line endings.
        String[] lines = content.split("\\r?\\n");

        for (String raw : lines) {
            String line = raw.trim();
            // Lines starting with "execute " never supply the base location, even if they run a
            // summon. The spawn scan below does still pick up their compounds.
            if (line.toLowerCase().startsWith("execute ")) continue;

            if (!line.toLowerCase().startsWith("summon block_display")) continue;

            int idx = lowerIndexOf(line, "summon block_display");
            if (idx < 0) continue;

            // Keeps only the text between the command and the first '{'; for example, "summon
            // block_display ~ ~1 ~ {...}" leaves "~ ~1 ~".
            String after = line.substring(idx + "summon block_display".length()).trim();
            int brace = after.indexOf('{');
            if (brace >= 0) after = after.substring(0, brace).trim();

            List<String> toks = new ArrayList<>(Arrays.asList(after.split("\\s+")));

            // Joins a bare "~" with a following number token, so "~ 1.5 ~ ~" becomes ["~1.5", "~",
            // "~"]. After a merge the index stays put, and the next pass advances because the
            // merged token is no longer "~". The bound size-1 is needed because every check reads
            // the following token.
            for (int i = 0; i < toks.size() - 1; ) {
                if (toks.get(i).equals("~")) {
                    String maybeNum = toks.get(i + 1);
                    if (maybeNum.matches("[-+]?\\d*\\.?\\d+")) {
                        toks.set(i, "~" + maybeNum);
                        toks.remove(i + 1);
                    } else i++;
                } else i++;
            }

            // A line with fewer than three tokens is skipped and the search moves on to the next
            // line; tokens after the third are ignored.
            if (toks.size() < 3) continue;

            Coord x = parseCoordToken(toks.get(0));
            Coord y = parseCoordToken(toks.get(1));
            Coord z = parseCoordToken(toks.get(2));

            return new BaseLocation(x, y, z);
        }

        return null;
    }

    /**
     * "~" gives relative 0, "~2.5" gives relative 2.5 and "~abc" gives relative 0. "10" gives
     * absolute 10, while null or any other non-number, such as "^1", gives absolute 0.
     */
    static Coord parseCoordToken(String tok) {
        if (tok == null) return new Coord(false, 0);
        tok = tok.trim();
        if (tok.startsWith("~")) {
            String rest = tok.length() == 1 ? "0" : tok.substring(1);
            double val;
            try {
                val = Double.parseDouble(rest);
            } catch (NumberFormatException ignored) {
                val = 0.0;
            }
            return new Coord(true, val);
        } else {
            try {
                double v = Double.parseDouble(tok);
                return new Coord(false, v);
            } catch (NumberFormatException ex) {
                return new Coord(false, 0);
            }
        }
    }


    // -------------------- Поиск summon block_display --------------------

    private static int lowerIndexOf(String s, String subLower) {
        // The match ignores case only if subLower is already lowercase, because only s is lowered.
        String sl = s.toLowerCase();
        return sl.indexOf(subLower);
    }

    private static String asString(Object o) {
        if (o == null) return null;
        if (o instanceof String) return (String) o;
        return o.toString();
    }

    private static float toFloat(Object o) {
        if (o == null) return 0f;
        if (o instanceof Number) return ((Number) o).floatValue();
        String s = o.toString();
        // Drops the SNBT float suffix, so "0.5f" parses to 0.5. Anything unparseable becomes 0.
        if (s.endsWith("f") || s.endsWith("F")) s = s.substring(0, s.length() - 1);
        try {
            return Float.parseFloat(s);
        } catch (Exception ex) {
            return 0f;
        }
    }

    private static int toInt(Object o) {
        if (o == null) return 0;
        // Numbers are truncated by intValue. Strings that are not plain integers, such as "1.5" or
        // "2b", give 0.
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return Integer.parseInt(o.toString());
        } catch (Exception ex) {
            return 0;
        }
    }

    private static boolean toBoolean(Object o) {
        if (o == null) return false;
        // Only a value whose string form is "true", in any case, yields true. Every other value,
        // including numbers, yields false.
        if (o instanceof String) return Boolean.parseBoolean(o.toString());
        try {
            return Boolean.parseBoolean(o.toString());
        } catch (Exception ex) {
            return false;
        }
    }

    private static List<SpawnAction> parseSummonBlockDisplays(String content) {
        List<SpawnAction> out = new ArrayList<>();
        // Searching a lowercased copy makes the command match case-insensitive; its indexes are
        // then used on the original text.
        String lower = content.toLowerCase();
        int pos = 0;
        while (true) {
            int idx = lower.indexOf("summon block_display", pos);
            if (idx < 0) break;
            // Takes the first '{' after the match, which may belong to a later line when this
            // command has none.
            int braceIdx = content.indexOf('{', idx);
            if (braceIdx < 0) {
                // When there is no compound, or its braces never close, the search resumes one
                // character past this match, so the loop always moves forward.
                pos = idx + 1;
                continue;
            }
            int endIdx = findMatchingBrace(content, braceIdx);
            if (endIdx < 0) {
                pos = idx + 1;
                continue;
            }

            String nbt = content.substring(braceIdx, endIdx + 1);
            // Only a Map result from SNBTParser is used; any other parse result leaves this summon
            // without actions.
            Object parsed = SNBTParser.parseValue(nbt);
            if (parsed instanceof Map<?, ?> compound) {
                List<SpawnAction> sas = buildSpawnActionsFromCompound((Map<String, Object>) compound);
                if (!sas.isEmpty()) out.addAll(sas);
            }

            // Resuming after the closing brace means "summon block_display" text inside the
            // compound is not scanned a second time.
            pos = endIdx + 1;
        }
        return out;
    }

    /**
     * Counts brace depth from openIdx and returns the index where it falls back to zero; for
     * "{a:{b:1}}" it returns 8. Braces inside double-quoted strings are ignored, and a quote
     * preceded by a backslash does not toggle string mode. Single-quoted strings are not tracked.
     * Unbalanced input returns -1.
     */
    private static int findMatchingBrace(String s, int openIdx) {
        int depth = 0;
        boolean inString = false;
        for (int i = openIdx; i < s.length(); i++) {
            char c = s.charAt(i);
            // The i == 0 test keeps charAt(i - 1) from reading before the start of the string.
            if (c == '"' && (i == 0 || s.charAt(i - 1) != '\\')) inString = !inString;
            if (inString) continue;
            if (c == '{') depth++;
            else if (c == '}') {
                depth--;
                if (depth == 0) return i;
            }
        }
        return -1;
    }

    // -------------------- Конвертация в SpawnAction --------------------

    private static List<SpawnAction> buildSpawnActionsFromCompound(Map<String, Object> compound) {
        // Reads only the compound's Passengers list; any other value gives an empty result.
        // Actions come out in depth-first order, each parent before its own passengers.
        List<SpawnAction> result = new ArrayList<>();
        Object passengersObj = compound.get("Passengers");
        if (!(passengersObj instanceof List)) return result;
        List<Object> passengers = (List<Object>) passengersObj;

        for (Object passengerObj : passengers) {
            if (!(passengerObj instanceof Map)) continue;
            Map<String, Object> passenger = (Map<String, Object>) passengerObj;

            // Each passenger needs an id: a missing one leaves null, and the endsWith calls below
            // then throw NullPointerException.
            String id = asString(passenger.get("id"));

            float[] transformation = null;
            // transformation stays null unless the value is a list, and each element is converted
            // with toFloat.
            Object tr = passenger.get("transformation");
            if (tr instanceof List<?> tlist) {
                transformation = new float[tlist.size()];
                for (int i = 0; i < tlist.size(); i++) transformation[i] = toFloat(tlist.get(i));
            }

            List<String> tags = null;
            Object tagsObj = passenger.get("Tags");
            if (tagsObj instanceof List) {
                tags = new ArrayList<>();
                List<Object> t = (List<Object>) tagsObj;
                for (Object o : t) {
                    String s = asString(o);
                    if (s != null) tags.add(s);
                }
            }

            // Matching by suffix accepts both "minecraft:item_display" and "item_display". Checks
            // run in the order item, block, then text.
            if (id.endsWith("item_display")) {
                String itemId = null;
                int[] profileId = null;

                String textureValue = null;
                Object itemObj = passenger.get("item");
                if (itemObj instanceof Map) {
                    Map<String, Object> itemMap = (Map<String, Object>) itemObj;
                    itemId = asString(itemMap.get("id"));
                    Object components = itemMap.get("components");
                    if (components instanceof Map) {
                        Map<String, Object> comp = (Map<String, Object>) components;
                        Object profile = comp.get("minecraft:profile");
                        if (profile instanceof Map) {
                            Map<String, Object> profileMap = (Map<String, Object>) profile;
                            Object pid = profileMap.get("id");
                            // The profile id may arrive as an int[] or as a list, whose elements
                            // are converted with toInt.
                            if (pid instanceof int[]) profileId = (int[]) pid;
                            else if (pid instanceof List<?> al) {
                                profileId = new int[al.size()];
                                for (int i = 0; i < al.size(); i++) profileId[i] = toInt(al.get(i));
                            }
                            Object properties = profileMap.get("properties");
                            if (properties instanceof List<?> props) {
                                // The first property named "textures" supplies the texture value;
                                // later entries are ignored.
                                for (Object p : props)
                                    if (p instanceof Map<?, ?>) {
                                        Map<String, Object> pm = (Map<String, Object>) p;
                                        String name = asString(pm.get("name"));
                                        if ("textures".equals(name)) {
                                            textureValue = asString(pm.get("value"));
                                            break;
                                        }
                                    }
                            }
                        }
                    }
                }
                result.add(new ItemDisplaySpawn(id, itemId, transformation, profileId, textureValue));
            } else if (id.endsWith("block_display")) {
                String blockName = null;
                String axis = null;
                Object blockObj = passenger.get("block_state");
                if (blockObj instanceof Map) {
                    Map<String, Object> blockState = (Map<String, Object>) blockObj;
                    // Only the block Name and its axis property are kept; other block-state
                    // properties are dropped.
                    blockName = asString(blockState.get("Name"));
                    Object properties = blockState.get("Properties");
                    if (properties instanceof Map) {
                        Map<String, Object> propertyMap = (Map<String, Object>) properties;
                        axis = asString(propertyMap.get("axis"));
                    }
                }
                result.add(new BlockDisplaySpawn(id, transformation, blockName, axis));
            } else if (id.endsWith("text_display")) {
                // A missing text_opacity or background becomes 0 through toInt.
                int text_opacity = toInt(passenger.get("text_opacity"));
                int background = toInt(passenger.get("background"));

                String text = null;
                String color = null;
                String font = null;

                boolean italic = false;
                boolean bold = false;
                boolean underlined = false;
                boolean strikethrough = false;
                boolean obfuscated = false;

                Object textObjs = passenger.get("text");
                if (textObjs instanceof List<?> objectMaps && !objectMaps.isEmpty()) {
                    // Only the first text component is read; later components and their styles are
                    // ignored. A plain string component is its text alone. An empty list leaves no
                    // text.
                    Object first = objectMaps.getFirst();
                    Map<String, Object> objectMap = first instanceof Map ? (Map<String, Object>) first : Map.of("text", first);
                    text = asString(objectMap.get("text"));
                    color = asString(objectMap.get("color"));
                    font = asString(objectMap.get("font"));
                    italic = toBoolean(objectMap.get("italic"));
                    bold = toBoolean(objectMap.get("bold"));
                    underlined = toBoolean(objectMap.get("underlined"));
                    strikethrough = toBoolean(objectMap.get("strikethrough"));
                    obfuscated = toBoolean(objectMap.get("obfuscated"));
                }

                result.add(new TextDisplaySpawn(id, transformation, text, color, bold, italic, underlined, strikethrough, obfuscated, font, text_opacity, background));
            } else {
                // An unrecognised id is printed to standard output and adds no action, but its
                // nested Passengers are still walked below.
                System.out.println("UNKNOW ID: " + id + "\n" + passenger);
            }

            // рекурсивно парсим nested Passengers
            Object innerPassengers = passenger.get("Passengers");
            if (innerPassengers instanceof List) {
                // Wrapping the child list in a new compound lets the same method recurse. For A
                // with passengers [B, C], where B has [D], the order is A, B, D, C.
                Map<String, Object> fakeCompound = new LinkedHashMap<>();
                fakeCompound.put("Passengers", innerPassengers);
                List<SpawnAction> inner = buildSpawnActionsFromCompound(fakeCompound);
                if (!inner.isEmpty()) result.addAll(inner);
            }
        }
        return result;
    }
}

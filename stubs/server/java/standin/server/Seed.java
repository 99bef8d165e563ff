// Stand-in for the app's own backend server, written from the app's callers (AppService, the
// screens that call it and the model classes they parse into). Not derived from any build or
// source of the real server. This file: the read-only catalogue loaded from seed.json.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Seed data: V3 bundles (which are also the catalogue's bricks), menus, topics, config, plans. */
final class Seed {
    final JsonObject root;
    /** Bundle id -> bundle object, in seed order. */
    final Map<Long, JsonObject> bundles = new LinkedHashMap<>();

    Seed(File file) throws IOException {
        root = JsonParser.parseString(Files.readString(file.toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : arr(root, "bundles")) {
            JsonObject b = e.getAsJsonObject();
            validateBundle(b);
            bundles.put(b.get("id").getAsLong(), b);
        }
        if (bundles.isEmpty()) throw new IllegalArgumentException("seed has no bundles");
    }

    /** Checks a bundle has what V3Bundle.fromMap and V3RenderHost need, in plain (enc 0) form. */
    private static void validateBundle(JsonObject b) {
        String where = "bundle " + b.get("id");
        require(b.has("id") && b.get("id").isJsonPrimitive(), where + ": id");
        require(!b.has("enc") || b.get("enc").getAsInt() == 0, where + ": only enc 0 (plain) is served");
        JsonObject scene = b.getAsJsonObject("scene");
        require(scene != null && scene.get("width").getAsDouble() > 0 && scene.get("height").getAsDouble() > 0, where + ": scene width/height");
        JsonObject rc = b.getAsJsonObject("rc");
        require(rc != null && rc.has("cells") && rc.get("cells").isJsonArray(), where + ": rc.cells");
        for (JsonElement c : rc.getAsJsonArray("cells")) {
            JsonElement t = c.getAsJsonObject().get("type");
            require(t != null && !t.getAsString().isBlank(), where + ": every cell needs a type");
        }
        require(!b.has("depends") || b.get("depends").isJsonArray(), where + ": depends must be a list");
        int layout = b.has("layout") ? b.get("layout").getAsInt() : 0;
        require(layout == 22 || layout == 42 || layout == 44, where + ": layout must be 22, 42 or 44");
        require(b.has("updateTime"), where + ": updateTime");
    }

    private static void require(boolean ok, String what) {
        if (!ok) throw new IllegalArgumentException("invalid seed: " + what);
    }

    static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static long num(JsonObject o, String key, long def) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : def;
    }

    JsonObject obj(String key) {
        return root.has(key) && root.get(key).isJsonObject() ? root.getAsJsonObject(key) : new JsonObject();
    }

    JsonObject bundle(long id) {
        return bundles.get(id);
    }

    /** Bundles offered to a widget platform (all when the caller names none). */
    List<JsonObject> bundlesFor(String platform) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : bundles.values()) {
            JsonArray p = arr(b, "platforms");
            boolean ok = platform == null || platform.isBlank() || p.size() == 0;
            for (JsonElement e : p) ok = ok || e.getAsString().equals(platform.trim());
            if (ok) out.add(b);
        }
        return out;
    }

    /** The BrickInfo shape (layout, title, desc, id, platforms, reactVer, price, url). */
    static Map<String, Object> brickInfo(JsonObject b) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("layout", num(b, "layout", 0));
        m.put("title", str(b, "title"));
        m.put("desc", str(b, "desc"));
        m.put("id", num(b, "id", 0));
        m.put("platforms", arr(b, "platforms"));
        m.put("reactVer", num(b, "reactVer", 0));
        m.put("price", num(b, "price", 0));
        m.put("url", str(b, "url"));
        return m;
    }

    /** The V3IndexEntry shape (id, title, type, url, layout, updateTime). */
    static Map<String, Object> indexEntry(JsonObject b) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", num(b, "id", 0));
        m.put("title", str(b, "title"));
        m.put("type", str(b, "type"));
        m.put("url", str(b, "url"));
        m.put("layout", num(b, "layout", 0));
        m.put("updateTime", num(b, "updateTime", 0));
        return m;
    }

    List<Map<String, Object>> bricks(List<Long> ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Long id : ids) if (bundles.containsKey(id)) out.add(brickInfo(bundles.get(id)));
        return out;
    }

    /** Bricks of a category (bundle "type") and/or tag; empty filters match everything. */
    List<Map<String, Object>> bricksBy(String type, String tag) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject b : bundles.values()) {
            boolean typeOk = type == null || type.isBlank() || str(b, "type").equals(type.trim());
            boolean tagOk = tag == null || tag.isBlank();
            for (JsonElement t : arr(b, "tags")) tagOk = tagOk || t.getAsString().equals(tag.trim());
            if (typeOk && tagOk) out.add(brickInfo(b));
        }
        return out;
    }

    /** Case-insensitive keyword match on title and description; a blank keyword finds nothing. */
    List<Map<String, Object>> search(String keyword) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (keyword == null || keyword.isBlank()) return out;
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        for (JsonObject b : bundles.values()) {
            if (str(b, "title").toLowerCase(Locale.ROOT).contains(k) || str(b, "desc").toLowerCase(Locale.ROOT).contains(k)) {
                out.add(brickInfo(b));
            }
        }
        return out;
    }

    JsonObject topic(long id) {
        for (JsonElement e : arr(root, "topics")) {
            if (num(e.getAsJsonObject(), "id", -1) == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** TopicItem / TopicDetail fields of a topic, without its bricks. */
    static Map<String, Object> topicHead(JsonObject t, boolean withUrl) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", num(t, "id", 0));
        for (String k : new String[]{"title", "desc", "url", "img", "imgRatio", "bgColor", "aColor", "bColor", "fontColor"}) {
            if (!k.equals("url") || withUrl) m.put(k, t.has(k) && !t.get(k).isJsonNull() ? t.get(k).getAsString() : null);
        }
        m.put("abHeight", num(t, "abHeight", 0));
        return m;
    }

    static List<Long> ids(JsonObject o, String key) {
        List<Long> out = new ArrayList<>();
        for (JsonElement e : arr(o, key)) out.add(e.getAsLong());
        return out;
    }

    long maxUpdateTime(List<JsonObject> list) {
        return list.stream().mapToLong(b -> num(b, "updateTime", 0)).max().orElse(0);
    }

    List<Map<String, Object>> diff(List<JsonObject> list, long since) {
        List<Map<String, Object>> out = new ArrayList<>();
        list.stream().filter(b -> num(b, "updateTime", 0) > since)
                .sorted(Comparator.comparingLong(b -> num(b, "updateTime", 0)))
                .forEach(b -> out.add(indexEntry(b)));
        return out;
    }

    /** Legacy Brick shape; cells and data go out encrypted as css and x, as the app's AESUtil decrypts them. */
    Map<String, Object> legacyBrick(long id) {
        for (JsonElement e : arr(root, "legacyBricks")) {
            JsonObject b = e.getAsJsonObject();
            if (num(b, "id", -1) != id) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : new String[]{"id", "title", "desc", "layout", "price", "interval", "reactVer", "tag", "type", "url"}) {
                m.put(k, b.get(k));
            }
            m.put("platform", 10);
            m.put("params", List.of());
            m.put("priceForVip", 0);
            m.put("adExp", 0);
            m.put("data", Map.of());
            m.put("cells", List.of());
            m.put("addTime", 0);
            m.put("ubId", id);
            m.put("css", aes(b.get("cells").toString()));
            m.put("x", aes(b.get("data").toString()));
            return m;
        }
        return null;
    }

    /** The Faxian sections with their legacy bricks. */
    List<Map<String, Object>> faxian() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : arr(root, "faxian")) {
            JsonObject f = e.getAsJsonObject();
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : new String[]{"title", "desc", "url"}) m.put(k, str(f, k));
            List<Map<String, Object>> bricks = new ArrayList<>();
            for (Long id : ids(f, "brickIds")) if (legacyBrick(id) != null) bricks.add(legacyBrick(id));
            m.put("bricks", bricks);
            out.add(m);
        }
        return out;
    }

    /** AES/CBC/PKCS5 with the key and IV of the app's unnamed/AESUtil, Base64 without line breaks. */
    static String aes(String text) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("coredata20210220".getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> List<T> page(List<T> all, int pageNum, int pageSize) {
        int size = pageSize < 1 ? 18 : Math.min(pageSize, 100);
        int from = (Math.max(pageNum, 1) - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}

// Stand-in for the platform: reads form/entity metadata from classpath metadata/<id>.json (format in DESIGN.md).
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;

public final class Metadata {
    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> JSONS = new ConcurrentHashMap<>();
    private static final JSONObject NONE = new JSONObject();
    /** Lists of other apps (no file here) and the entity whose records they show. */
    private static final Map<String, String> ALIASES = Map.of("bd_currency_tc", "bd_currency");

    private Metadata() {
    }

    /** The metadata file's content, or null if the id has no file. */
    public static JSONObject json(String id) {
        JSONObject j = JSONS.computeIfAbsent(id, k -> {
            try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("metadata/" + k + ".json")) {
                return in == null ? NONE : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read metadata of " + k, e);
            }
        });
        return j == NONE ? null : j;
    }

    /** Plug-in class names bound to the form, in metadata order. */
    public static List<String> plugins(String id) {
        return names(id, "plugins");
    }

    /** Plug-in class names bound to the entity's list. */
    public static List<String> listPlugins(String id) {
        return names(id, "listPlugins");
    }

    /** The entity whose records an id stands for: the file's "entity" alias (or ALIASES), else the id itself. */
    public static String alias(String id) {
        JSONObject j = json(id);
        return j == null || j.getString("entity") == null ? ALIASES.getOrDefault(id, id) : j.getString("entity");
    }

    /** The main type of an entity (of its alias target); an id without a file gives an open type. */
    public static DynamicObjectType type(String id) {
        if (!alias(id).equals(id)) {
            return type(alias(id));
        }
        DynamicObjectType t = TYPES.get(id);
        if (t == null) {
            JSONObject j = json(id);
            t = new DynamicObjectType(id, false, j == null);
            DynamicObjectType prev = TYPES.putIfAbsent(id, t);
            if (prev != null) {
                return prev;
            }
            if (j != null) {
                addFields(t, j.getJSONObject("fields"));
                JSONObject entries = j.getJSONObject("entries");
                for (String key : entries == null ? List.<String>of() : entries.keySet()) {
                    DynamicObjectType row = new DynamicObjectType(key, true, false);
                    addFields(row, entries.getJSONObject(key));
                    t.addProperty(new EntryProp(key, key, row));
                }
            }
        }
        return t;
    }

    private static void addFields(DynamicObjectType t, JSONObject fields) {
        for (String key : fields == null ? List.<String>of() : fields.keySet()) {
            Object spec = fields.get(key);
            JSONObject o = spec instanceof JSONObject js ? js : new JSONObject();
            String type = spec instanceof String s ? s : o.getString("type");
            int colon = type.indexOf(':');
            String kind = colon < 0 ? type : type.substring(0, colon);
            String ref = colon < 0 ? null : type.substring(colon + 1);
            t.addProperty(kind.equals("integer") ? new IntegerProp(key, o.getString("name"), o.get("default"))
                : new Prop(key, o.getString("name"), kind, ref, o.get("default")));
        }
    }

    private static List<String> names(String id, String key) {
        JSONObject j = json(id);
        JSONArray a = j == null ? null : j.getJSONArray(key);
        List<String> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.size(); i++) {
            list.add(a.getString(i));
        }
        return list;
    }
}

// Stand-in for the platform: a field property read from metadata (kind, caption, default, referenced entity).
package kd.bos.stub;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class Prop implements IDataEntityProperty {
    /** text, integer, long, decimal, boolean, date, datetime, time, combo, basedata, mulbasedata or entry. */
    public final String kind;
    /** Target entity of a basedata/mulbasedata field, else null. */
    public final String ref;
    /** Declared default (already converted), or null. */
    public final Object def;
    /** The type that declares this property (a main type or an entry row type). */
    public DynamicObjectType owner;
    private final String name;
    private final String caption;

    public Prop(String name, String caption, String kind, String ref, Object def) {
        this.name = name;
        this.caption = caption == null ? name : caption;
        this.kind = kind;
        this.ref = ref;
        this.def = def == null ? null : convert(def);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return caption;
    }

    public boolean isCollection() {
        return kind.equals("entry") || kind.equals("mulbasedata");
    }

    /** The value an unset field reads as (collections are made by DynamicObject). */
    public Object defaultValue() {
        if (def != null) {
            return def;
        }
        switch (kind) {
            case "integer": case "time": return 0;
            case "long": return 0L;
            case "decimal": return BigDecimal.ZERO;
            case "boolean": return Boolean.FALSE;
            case "date": case "datetime": case "basedata": case "entry": case "mulbasedata": return null;
            default: return "";
        }
    }

    /** Converts a value given as text, number or the like to this field's stored type. */
    public Object convert(Object v) {
        if (v == null) {
            return null;
        }
        String s = v.toString().trim();
        boolean blank = s.isEmpty();
        switch (kind) {
            case "integer": case "time":
                return blank ? null : v instanceof Integer ? v : (Object) new BigDecimal(s).intValue();
            case "long":
                return blank ? null : v instanceof Long ? v : (Object) new BigDecimal(s).longValue();
            case "decimal":
                return blank ? null : v instanceof BigDecimal ? v : new BigDecimal(s);
            case "boolean":
                return v instanceof Boolean ? v : (Object) (s.equals("1") || s.equalsIgnoreCase("true"));
            case "date": case "datetime":
                if (blank || v instanceof Date) {
                    return blank ? null : v;
                }
                if (v instanceof Number) {
                    return new Date(((Number) v).longValue());
                }
                try {
                    return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
                } catch (ParseException e) {
                    throw new IllegalArgumentException("not a date: " + s, e);
                }
            case "text": case "combo":
                return v instanceof String ? v : s;
            default:
                return v;
        }
    }
}

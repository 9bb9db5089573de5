// Stand-in for the platform's kd.bos.dataentity API: a data object (bill, base-data record, entry row or query row).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.stub.Metadata;
import kd.bos.stub.Prop;
import kd.bos.stub.Store;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** Stand-in machinery: the values that were set (unset fields are absent). */
    public Map<String, Object> values() {
        return values;
    }

    /** The raw value; an unset field reads as its type's default, an unset collection as this object's own empty one. */
    public Object get(String name) {
        Object v = values.get(name);
        if (v != null) {
            return v;
        }
        Prop p = type.getProperty(name);
        if (p == null) {
            return null;
        }
        if (p.isCollection()) {
            DynamicObjectCollection c = newCollection(p);
            values.put(name, c);
            return c;
        }
        return p.defaultValue();
    }

    /** Stores the value converted to the field's type; a pk into a basedata field loads the record; null clears. */
    public void set(String name, Object value) {
        Prop p = type.getProperty(name);
        if (value instanceof Collection<?> src) {
            DynamicObjectCollection c = p != null && p.isCollection() ? newCollection(p)
                : new DynamicObjectCollection(((DynamicObjectCollection) src).getDynamicObjectType());
            for (Object o : src) {
                c.add((DynamicObject) o);
            }
            value = c;
        } else if (p != null && p.kind.equals("basedata") && value != null && !(value instanceof DynamicObject)) {
            value = Store.load(p.ref, value);
        } else if (p != null) {
            value = p.convert(value);
        }
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? "" : v instanceof BigDecimal d ? d.toPlainString() : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        return v instanceof Number n ? n.longValue() : v == null || v.toString().isBlank() ? 0L : Long.parseLong(v.toString().trim());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v instanceof Boolean b ? b : v != null && (v.toString().equals("1") || v.toString().equalsIgnoreCase("true"));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v instanceof BigDecimal d) {
            return d;
        }
        return v == null || v.toString().isBlank() ? BigDecimal.ZERO : new BigDecimal(v.toString().trim());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /** Never null: an unknown name becomes an open entry of this type. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v == null) {
            v = newCollection(type.openEntry(name));
            values.put(name, v);
        }
        return (DynamicObjectCollection) v;
    }

    public Object getPkValue() {
        return get("id");
    }

    private static DynamicObjectCollection newCollection(Prop p) {
        return new DynamicObjectCollection(p instanceof EntryProp e ? e._collectionItemPropertyType : Metadata.type(p.ref));
    }

    /** Saved objects (pk != 0) of the same type are equal by pk; unsaved ones only to themselves. */
    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof DynamicObject d && getLong("id") != 0 && getLong("id") == d.getLong("id")
            && type.getName().equals(d.type.getName());
    }

    @Override
    public int hashCode() {
        long pk = getLong("id");
        return pk == 0 ? System.identityHashCode(this) : Long.hashCode(pk);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}

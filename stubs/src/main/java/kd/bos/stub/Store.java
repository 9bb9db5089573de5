// Stand-in for the platform: the one in-memory data store per JVM, plus the in-memory H2 database behind kd.bos.db.DB.
package kd.bos.stub;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, Map<Long, DynamicObject>> DATA = new HashMap<>();
    private static long nextPk = 100000L;
    private static Connection connection;

    private Store() {
    }

    /** A new object of the entity's main type: defaults, pk 0. */
    public static DynamicObject newObject(String entity) {
        return new DynamicObject(Metadata.type(entity));
    }

    /** Inserts or updates: new headers and entry rows get Long pks, rows get seq 1..n; a deep copy is kept. */
    public static synchronized void save(DynamicObject... objects) {
        for (DynamicObject o : objects) {
            number(o);
            table(o.getDynamicObjectType().getName()).put(o.getLong("id"), copy(o, Store::keep));
        }
    }

    /** A fresh deep copy of the record, references loaded fully; null if there is none. pk: any Number or numeric text. */
    public static synchronized DynamicObject load(String entity, Object pk) {
        String s = pk.toString().trim();
        return s.isEmpty() ? null : load(entity, Long.parseLong(s), new HashMap<>());
    }

    /** Fresh copies of the matching records (filters ANDed, null = all), ordered by "f1 asc, f2 desc" (null = saved order), at most top (<= 0 = all). */
    public static synchronized DynamicObject[] load(String entity, QFilter[] filters, String orderBy, int top) {
        Map<String, DynamicObject> seen = new HashMap<>();
        List<DynamicObject> out = new ArrayList<>();
        for (Long pk : new ArrayList<>(table(entity).keySet())) {
            DynamicObject d = load(entity, pk, seen);
            if (matches(d, filters)) {
                out.add(d);
            }
        }
        if (orderBy != null && !orderBy.isBlank()) {
            Comparator<DynamicObject> cmp = (a, b) -> 0;
            for (String part : orderBy.split(",")) {
                String[] w = part.trim().split("\\s+");
                Comparator<DynamicObject> c = (a, b) -> compare(a.get(w[0]), b.get(w[0]));
                cmp = cmp.thenComparing(w.length > 1 && w[1].equalsIgnoreCase("desc") ? c.reversed() : c);
            }
            out.sort(cmp);
        }
        return (top > 0 && out.size() > top ? out.subList(0, top) : out).toArray(new DynamicObject[0]);
    }

    /** The pks (Long) of the matching records, as load(entity, filters, orderBy, top). */
    public static List<Object> pks(String entity, QFilter[] filters, String orderBy, int top) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject d : load(entity, filters, orderBy, top)) {
            pks.add(d.getPkValue());
        }
        return pks;
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return load(entity, filters, null, 1).length > 0;
    }

    /** Deletes the matching records; returns how many. */
    public static synchronized int delete(String entity, QFilter[] filters) {
        List<Object> pks = pks(entity, filters, null, 0);
        pks.forEach(table(entity)::remove);
        return pks.size();
    }

    /** True when the object matches every filter (null array or null elements match all). */
    private static boolean matches(DynamicObject d, QFilter[] filters) {
        for (int i = 0; filters != null && i < filters.length; i++) {
            if (filters[i] != null && !filters[i].test(d)) {
                return false;
            }
        }
        return true;
    }

    /** Empties the store and drops every table of the H2 database. */
    public static synchronized void reset() {
        DATA.clear();
        if (connection != null) {
            execute("DROP ALL OBJECTS");
        }
    }

    /** A copy with new entry collections and rows; ref maps each referenced record (a value of a non-entry type). */
    public static DynamicObject copy(DynamicObject src, UnaryOperator<DynamicObject> ref) {
        DynamicObject dst = new DynamicObject(src.getDynamicObjectType());
        copyInto(src, dst, ref);
        return dst;
    }

    /** Orders values: null first, dates by time, numbers by value, else text. */
    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date x && b instanceof Date y) {
            return Long.compare(x.getTime(), y.getTime());
        }
        BigDecimal x = number(a), y = number(b);
        return x != null && y != null && (a instanceof Number || b instanceof Number) ? x.compareTo(y) : a.toString().compareTo(b.toString());
    }

    /** The shared connection to the in-memory H2 database. */
    private static synchronized Connection connection() {
        try {
            if (connection == null) {
                connection = DriverManager.getConnection("jdbc:h2:mem:stub;DB_CLOSE_DELAY=-1");
            }
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs SQL on the H2 database (tests create and fill other apps' tables with it); returns the update count. */
    public static int execute(String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            ps.execute();
            return ps.getUpdateCount();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A statement with the parameters bound: an enum by its name, a Date as a timestamp. */
    public static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            Object p = params[i];
            ps.setObject(i + 1, p instanceof Enum<?> e ? e.name() : p instanceof Date d ? new Timestamp(d.getTime()) : p);
        }
        return ps;
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return DATA.computeIfAbsent(Metadata.alias(entity), k -> new LinkedHashMap<>());
    }

    private static DynamicObject load(String entity, long pk, Map<String, DynamicObject> seen) {
        String key = entity + ":" + pk;
        DynamicObject d = seen.get(key);
        DynamicObject s = table(entity).get(pk);
        if (d == null && s != null) {
            d = new DynamicObject(s.getDynamicObjectType());
            seen.put(key, d);
            copyInto(s, d, r -> resolve(r, seen));
        }
        return d;
    }

    // A reference saved in the store loads as the stored record, else as a copy of what was set.
    private static DynamicObject resolve(DynamicObject r, Map<String, DynamicObject> seen) {
        String entity = r.getDynamicObjectType().getName();
        long pk = r.getLong("id");
        return pk != 0 && table(entity).containsKey(pk) ? load(entity, pk, seen) : copy(r, x -> resolve(x, seen));
    }

    private static DynamicObject keep(DynamicObject r) {
        return copy(r, Store::keep);
    }

    private static void number(DynamicObject o) {
        if (o.getLong("id") == 0) {
            o.set("id", nextPk++);
        }
        for (Object v : o.values().values()) {
            if (v instanceof DynamicObjectCollection c && c.getDynamicObjectType().isEntry()) {
                for (int i = 0; i < c.size(); i++) {
                    c.get(i).set("seq", i + 1);
                    number(c.get(i));
                }
            }
        }
    }

    private static void copyInto(DynamicObject src, DynamicObject dst, UnaryOperator<DynamicObject> ref) {
        src.values().forEach((k, v) -> dst.values().put(k, copyValue(v, ref)));
    }

    private static Object copyValue(Object v, UnaryOperator<DynamicObject> ref) {
        if (v instanceof DynamicObject d) {
            return d.getDynamicObjectType().isEntry() ? copy(d, ref) : ref.apply(d);
        }
        if (v instanceof DynamicObjectCollection c) {
            DynamicObjectCollection n = new DynamicObjectCollection(c.getDynamicObjectType());
            c.forEach(e -> n.add((DynamicObject) copyValue(e, ref)));
            return n;
        }
        return v instanceof Date d ? d.clone() : v;
    }

    private static BigDecimal number(Object o) {
        try {
            return o instanceof BigDecimal b ? b : new BigDecimal(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

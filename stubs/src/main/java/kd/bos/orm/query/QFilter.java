// Stand-in for the platform's kd.bos.orm API: a query filter (property path, operator, value) with ANDed parts.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

/**
 * Evaluates filters in memory against DynamicObjects through test, whereas the platform's QFilter
 * is turned into a database query by its ORM; here any operator other than =, !=, <>, in, >, >=, <
 * and <= throws UnsupportedOperationException, and all conditions joined by and must hold.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /** A new filter: this AND (property cp value). */
    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** A new filter: this AND other; neither is changed. */
    public QFilter and(QFilter other) {
        QFilter f = new QFilter(property, cp, value);
        f.ands.addAll(ands);
        f.ands.add(other);
        return f;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * Stand-in machinery: whether the object matches. A dotted path goes through references and entries (any row
     * matches); a reference compares by its pk; a numeric-literal property is a constant.
     */
    public boolean test(DynamicObject d) {
        List<Object> vals = new ArrayList<>();
        if (property.matches("-?\\d+")) {
            vals.add(Long.valueOf(property));
        } else {
            collect(d, property.split("\\."), 0, vals);
        }
        boolean ok = vals.stream().anyMatch(this::matchOne);
        for (int i = 0; ok && i < ands.size(); i++) {
            ok = ands.get(i).test(d);
        }
        return ok;
    }

    private static void collect(Object cur, String[] path, int i, List<Object> out) {
        if (cur instanceof Collection<?> c) {
            c.forEach(e -> collect(e, path, i, out));
        } else if (i == path.length) {
            out.add(cur instanceof DynamicObject d ? d.getPkValue() : cur);
        } else if (cur instanceof DynamicObject d) {
            collect(d.get(path[i]), path, i + 1, out);
        }
    }

    private boolean matchOne(Object v) {
        switch (cp) {
            case "=": return eq(v, value);
            case "!=": case "<>": return !eq(v, value);
            case "in":
                Collection<?> c = value instanceof Object[] a ? Arrays.asList(a) : (Collection<?>) value;
                return c.stream().anyMatch(x -> eq(v, x));
            case ">": return Store.compare(v, value) > 0;
            case ">=": return Store.compare(v, value) >= 0;
            case "<": return Store.compare(v, value) < 0;
            case "<=": return Store.compare(v, value) <= 0;
            default: throw new UnsupportedOperationException("operator " + cp);
        }
    }

    private static boolean eq(Object a, Object b) {
        if (a instanceof Boolean || b instanceof Boolean) {
            return a != null && b != null && bool(a) == bool(b);
        }
        return a == null || b == null ? a == b : Store.compare(a, b) == 0;
    }

    private static boolean bool(Object o) {
        return o instanceof Boolean b ? b : o.toString().equals("1") || o.toString().equalsIgnoreCase("true");
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + (value instanceof Object[] a ? Arrays.toString(a) : value) + (ands.isEmpty() ? "" : " and " + ands);
    }
}

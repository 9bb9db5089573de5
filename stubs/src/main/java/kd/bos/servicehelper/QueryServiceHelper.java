// Stand-in for the platform's kd.bos.servicehelper API: queries on the in-memory store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public final class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return Store.exists(entityName, filters);
    }

    /** One flat row per matching record with the selected header fields (a reference gives its pk). */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectType rowType = new DynamicObjectType(entityName, false, true);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (DynamicObject d : Store.load(entityName, filters, null, 0)) {
            DynamicObject row = rows.addNew();
            // Each selected name is read as one header property of the record, so a dotted path
            // such as a reference's field or an entry's field is not followed here as the
            // platform's query follows it.
            for (String f : selectFields.split(",")) {
                Object v = d.get(f.trim());
                row.values().put(f.trim(), v instanceof DynamicObject r ? r.getPkValue() : v);
            }
        }
        return rows;
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int top) {
        return Store.pks(entityName, filters, orderBy, top);
    }
}

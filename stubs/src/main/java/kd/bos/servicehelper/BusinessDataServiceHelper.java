// Stand-in for the platform's kd.bos.servicehelper API: loading bills and base data from the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public final class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Store.load(entityName, pk);
    }

    /** The first matching record (all fields, whatever is selected), or null. */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] found = Store.load(entityName, filters, null, 1);
        return found.length == 0 ? null : found[0];
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return Store.load(entityName, pk);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return Store.newObject(entityName);
    }
}

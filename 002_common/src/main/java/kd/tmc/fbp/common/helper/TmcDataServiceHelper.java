package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Data access of the treasury apps over the platform services. Loads return complete objects
 * (all fields and entries), whatever the select list names.
 */
public final class TmcDataServiceHelper {

    private TmcDataServiceHelper() {
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName);
    }

    /** The first match, or null. */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] objs = load(entityName, selectProperties, filters, null, 1);
        return objs.length == 0 ? null : objs[0];
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, selectProperties, filters);
    }

    /** All matches (null filters = all records); never null. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null, Integer.MAX_VALUE);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return load(entityName, selectProperties, filters, orderBy, Integer.MAX_VALUE);
    }

    /** At most top matches, ordered by "field asc|desc" when orderBy is given. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy, int top) {
        return QueryServiceHelper.queryPrimaryKeys(entityName, filters, orderBy, top).stream()
                .map(pk -> BusinessDataServiceHelper.loadSingle(pk, entityName)).toArray(DynamicObject[]::new);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return QueryServiceHelper.exists(entityName, filters);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return BusinessDataServiceHelper.newDynamicObject(entityName);
    }
}

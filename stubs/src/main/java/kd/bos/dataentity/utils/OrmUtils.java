// Stand-in for the platform's kd.bos.dataentity API: object cloning.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.stub.Store;

public final class OrmUtils {
    private OrmUtils() {
    }

    /** A deep snapshot: same pk and values, new entry collections and rows, references shared. */
    public static Object clone(Object dataEntity, DynamicObjectType type, boolean b1, boolean b2) {
        return Store.copy((DynamicObject) dataEntity, r -> r);
    }
}

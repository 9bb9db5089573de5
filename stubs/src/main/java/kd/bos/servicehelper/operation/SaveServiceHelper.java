// Stand-in for the platform's kd.bos.servicehelper API: saving to the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public final class SaveServiceHelper {
    private SaveServiceHelper() {
    }

    /** Inserts new objects (pks assigned in place) and updates loaded ones. */
    public static DynamicObject[] save(DynamicObject[] objects) {
        Store.save(objects);
        return objects;
    }
}

// Stand-in for the platform's kd.bos.servicehelper API: deleting from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public final class DeleteServiceHelper {
    private DeleteServiceHelper() {
    }

    /** Deletes every matching record; returns how many. */
    public static int delete(String entityName, QFilter[] filters) {
        return Store.delete(entityName, filters);
    }
}

// Stand-in for the platform's kd.bos.dataentity API: the rows of an entry, or the records of a multi-select reference.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final DynamicObjectType itemType;

    public DynamicObjectCollection(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    /** The item (row) type. */
    public DynamicObjectType getDynamicObjectType() {
        return itemType;
    }

    /** Appends a new row with defaults (pk 0) and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(itemType);
        add(row);
        return row;
    }

    /** A shallow copy: a new list holding the same rows. */
    @Override
    public Object clone() {
        DynamicObjectCollection c = new DynamicObjectCollection(itemType);
        c.addAll(this);
        return c;
    }
}

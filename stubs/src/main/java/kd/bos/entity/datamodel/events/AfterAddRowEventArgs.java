// Stand-in for the platform's kd.bos.entity API: entry rows were added.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.EntryProp;

public class AfterAddRowEventArgs extends EventObject {
    private final EntryProp entryProp;
    private final RowDataEntity[] rows;

    public AfterAddRowEventArgs(Object source, EntryProp entryProp, RowDataEntity[] rows) {
        super(source);
        this.entryProp = entryProp;
        this.rows = rows;
    }

    public EntryProp getEntryProp() {
        return entryProp;
    }

    public RowDataEntity[] getRowDataEntities() {
        return rows;
    }
}

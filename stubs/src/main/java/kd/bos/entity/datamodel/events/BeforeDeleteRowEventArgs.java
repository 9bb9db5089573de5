// Stand-in for the platform's kd.bos.entity API: entry rows are about to be deleted (still present).
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.entity.property.EntryProp;

public class BeforeDeleteRowEventArgs extends EventObject {
    private final EntryProp entryProp;
    private final int[] rowIndexs;

    public BeforeDeleteRowEventArgs(Object source, EntryProp entryProp, int[] rowIndexs) {
        super(source);
        this.entryProp = entryProp;
        this.rowIndexs = rowIndexs;
    }

    public EntryProp getEntryProp() {
        return entryProp;
    }

    public int[] getRowIndexs() {
        return rowIndexs;
    }
}

// Stand-in for the platform's kd.bos.entity API: entry rows were deleted.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.entity.property.EntryProp;

public class AfterDeleteRowEventArgs extends EventObject {
    private final EntryProp entryProp;

    public AfterDeleteRowEventArgs(Object source, EntryProp entryProp) {
        super(source);
        this.entryProp = entryProp;
    }

    public EntryProp getEntryProp() {
        return entryProp;
    }
}

// Stand-in for the platform's kd.bos.entity API: a record was imported into the model.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class ImportDataEventArgs extends EventObject {
    public ImportDataEventArgs(Object source) {
        super(source);
    }
}

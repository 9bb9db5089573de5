// Stand-in for the platform's kd.bos.entity API: one record is about to be imported (its map is live).
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.Map;

public class BeforeImportDataEventArgs extends EventObject {
    private final Map<String, Object> sourceData;
    private final Map<String, Object> option;

    public BeforeImportDataEventArgs(Object source, Map<String, Object> sourceData, Object context, Map<String, Object> option) {
        super(source);
        this.sourceData = sourceData;
        this.option = option;
    }

    public Map<String, Object> getSourceData() {
        return sourceData;
    }

    public Map<String, Object> getOption() {
        return option;
    }
}

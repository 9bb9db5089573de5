package kd.tmc.fbp.formplugin.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * Base of the treasury list plug-ins: reads the list selection as Long primary keys.
 */
public abstract class AbstractTmcListPlugin extends AbstractListPlugin {

    /** The pk of the first selected row, or null when nothing is selected. */
    protected Long getSelectedId() {
        List<Long> ids = getSelectedIdList();
        return ids.isEmpty() ? null : ids.get(0);
    }

    /** The pks of all selected rows, in selection order. */
    protected List<Long> getSelectedIdList() {
        List<Long> ids = new ArrayList<>();
        for (ListSelectedRow row : getSelectedRows()) {
            ids.add(Long.valueOf(String.valueOf(row.getPrimaryKeyValue())));
        }
        return ids;
    }
}

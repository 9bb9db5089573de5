// Stand-in for the platform's kd.bos.entity API: selected list rows, in selection order.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
}

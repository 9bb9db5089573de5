// Stand-in for the platform's kd.bos.form API: the grid of an entry (its key is the entry key).
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public EntryGrid(String key, IFormView view) {
        super(key, view);
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** Host side: the rows the user selected. */
    public void setSelectRows(int[] rows) {
        selectRows = rows.clone();
    }
}

// Stand-in for the platform's kd.bos.algo API: query result rows, read one after another.
package kd.bos.algo;

import java.util.Iterator;

public class DataSet {
    private final Iterator<Row> rows;

    public DataSet(Iterator<Row> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Row next() {
        return rows.next();
    }
}

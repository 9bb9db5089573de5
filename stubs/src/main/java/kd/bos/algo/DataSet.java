// Stand-in for the platform's kd.bos.algo API: query result rows, read one after another.
package kd.bos.algo;

import java.util.Iterator;

public class DataSet implements AutoCloseable {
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

    /** Nothing stays open here: DB read every row at once. */
    @Override
    public void close() {
    }
}

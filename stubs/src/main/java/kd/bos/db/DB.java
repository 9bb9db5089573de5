// Stand-in for the platform's kd.bos.db API: runs the given SQL unchanged on the in-memory H2 database.
package kd.bos.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.stub.Store;

public final class DB {
    private DB() {
    }

    /** Reads all result rows at once (nothing stays open); an enum parameter is bound by its name. */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        List<Row> rows = new ArrayList<>();
        try (PreparedStatement ps = Store.prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 1; i <= n; i++) {
                    row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                }
                rows.add(new Row(row));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return new DataSet(rows.iterator());
    }
}

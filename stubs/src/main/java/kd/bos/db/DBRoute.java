// Stand-in for the platform's kd.bos.db API: names a database route (all routes share one in-memory H2 database).
package kd.bos.db;

public class DBRoute {
    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    @Override
    public String toString() {
        return routeKey;
    }
}

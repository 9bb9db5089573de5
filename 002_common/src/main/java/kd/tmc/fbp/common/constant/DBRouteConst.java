package kd.tmc.fbp.common.constant;

import kd.bos.db.DBRoute;

/**
 * Database routes of the treasury apps.
 */
public final class DBRouteConst {

    /** The treasury database (price rules and their yield rows). */
    public static final DBRoute TC = new DBRoute("tc");

    private DBRouteConst() {
    }
}

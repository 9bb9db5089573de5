package kd.tmc.fbp.common.property;

/**
 * A level of a tree list. Levels compare by identity; the name is the "name#" segment of node ids.
 */
public class TmcTreeNodeTypeProp {

    public enum LeafMode {
        NON_LEAF, LEAF
    }

    public static final TmcTreeNodeTypeProp ROOT = new TmcTreeNodeTypeProp("root", null, LeafMode.NON_LEAF);

    private final String name;
    private final TmcTreeNodeTypeProp parent;
    private final LeafMode leafMode;

    public TmcTreeNodeTypeProp(String name, TmcTreeNodeTypeProp parent, LeafMode leafMode) {
        this.name = name;
        this.parent = parent;
        this.leafMode = leafMode;
    }

    public String getName() {
        return name;
    }

    public LeafMode getLeafMode() {
        return leafMode;
    }
}

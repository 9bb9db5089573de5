package kd.tmc.fbp.common.property;

/**
 * The model of a tree-list node, read from its id "root/name#pk/name#pk/...". Pks made of digits
 * come back as Long, others as String.
 */
public class TmcTreeNodeProp {

    private final String nodeId;
    private final TmcTreeNodeTypeProp nodeType;

    public TmcTreeNodeProp(String nodeId, TmcTreeNodeTypeProp nodeType) {
        this.nodeId = nodeId;
        this.nodeType = nodeType;
    }

    public String getNodeId() {
        return nodeId;
    }

    public TmcTreeNodeTypeProp getNodeType() {
        return nodeType;
    }

    /** The pk of this node; null for the root. */
    public Object getRefEntityPkValue() {
        return getParentRefEntityPkValue(nodeType);
    }

    /** The pk of the deepest node of the given level on this node's path, or null. */
    public Object getParentRefEntityPkValue(TmcTreeNodeTypeProp type) {
        String[] segments = nodeId == null ? new String[0] : nodeId.split("/");
        String prefix = type.getName() + "#";
        for (int i = segments.length - 1; i > 0; i--) {
            if (segments[i].startsWith(prefix)) {
                String pk = segments[i].substring(prefix.length());
                return pk.matches("-?\\d{1,18}") ? (Object) Long.valueOf(pk) : pk;
            }
        }
        return null;
    }
}

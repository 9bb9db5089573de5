package kd.tmc.fbp.common.property;

/**
 * A child node produced by a tree list: its level, label and pk (a type key or a record id).
 */
public class TmcTreeNodeRefProp {

    private String nodeName;
    private TmcTreeNodeTypeProp nodeType;
    private Object refEntityPkValue;

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public TmcTreeNodeTypeProp getNodeType() {
        return nodeType;
    }

    public void setNodeType(TmcTreeNodeTypeProp nodeType) {
        this.nodeType = nodeType;
    }

    public Object getRefEntityPkValue() {
        return refEntityPkValue;
    }

    public void setRefEntityPkValue(Object refEntityPkValue) {
        this.refEntityPkValue = refEntityPkValue;
    }
}

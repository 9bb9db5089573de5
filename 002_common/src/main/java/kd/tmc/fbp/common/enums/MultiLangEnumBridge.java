package kd.tmc.fbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Holds an enum label's default text and resource key; the label is loaded on every call.
 */
public class MultiLangEnumBridge {

    private final String description;
    private final String resourceId;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceId, String systemType) {
        this.description = description;
        this.resourceId = resourceId;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceId, systemType, new Object[0]);
    }
}

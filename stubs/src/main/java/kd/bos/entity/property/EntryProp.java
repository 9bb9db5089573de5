// Stand-in for the platform's kd.bos.entity API: an entry (sub-table) property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.stub.Prop;

public class EntryProp extends Prop {
    public DynamicObjectType _collectionItemPropertyType;

    public EntryProp(String name, String caption, DynamicObjectType itemType) {
        super(name, caption, "entry", null, null);
        _collectionItemPropertyType = itemType;
    }
}

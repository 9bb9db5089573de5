// Stand-in for the platform's kd.bos.dataentity API: the type of an entity (name = entity id) or of an entry row (name = entry key).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DataEntityPropertyCollection;
import kd.bos.entity.property.EntryProp;
import kd.bos.stub.Prop;

public class DynamicObjectType {
    private final String name;
    private final boolean entry;
    private final boolean open;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    /** entry: a row type owned by its parent; open: no metadata file, keeps whatever fields are set. */
    public DynamicObjectType(String name, boolean entry, boolean open) {
        this.name = name;
        this.entry = entry;
        this.open = open;
        addProperty(new Prop("id", "id", "long", null, null));
        if (entry) {
            addProperty(new Prop("seq", "seq", "integer", null, null));
        }
    }

    public String getName() {
        return name;
    }

    public boolean isEntry() {
        return entry;
    }

    public boolean isOpen() {
        return open;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public Prop getProperty(String name) {
        return properties.get(name);
    }

    /** Adds or replaces a property; the property's owner becomes this type. */
    public synchronized void addProperty(Prop p) {
        properties.removeIf(o -> o.getName().equals(p.getName()));
        p.owner = this;
        properties.add(p);
    }

    /** The entry property for a collection name not in the metadata (an open row type). */
    public synchronized Prop openEntry(String key) {
        Prop p = properties.get(key);
        if (p == null) {
            p = new EntryProp(key, key, new DynamicObjectType(key, true, true));
            addProperty(p);
        }
        return p;
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }

    @Override
    public String toString() {
        return name;
    }
}

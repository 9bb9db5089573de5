// Stand-in for the platform's kd.bos.entity API: an integer field property.
package kd.bos.entity.property;

import kd.bos.stub.Prop;

public class IntegerProp extends Prop {
    public IntegerProp(String name, String caption, Object def) {
        super(name, caption, "integer", null, def);
    }
}

// Stand-in for the platform's kd.bos.dataentity API: the properties of a type, in metadata order.
package kd.bos.dataentity.metadata;

import java.util.ArrayList;

import kd.bos.stub.Prop;

public class DataEntityPropertyCollection extends ArrayList<Prop> {
    public Prop get(String name) {
        for (Prop p : this) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }
}

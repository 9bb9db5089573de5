// Stand-in for the platform's kd.bos.dataentity API: a property of an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    String getDisplayName();
}

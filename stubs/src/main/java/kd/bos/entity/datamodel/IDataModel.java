// Stand-in for the platform's kd.bos.entity API: the data model behind a form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IDataModel {
    /** A header field, or an entry field on that entry's current row. */
    Object getValue(String key);

    /** A header field ignores the row; a row past the end reads null. */
    Object getValue(String key, int rowIndex);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int rowIndex);

    DynamicObjectCollection getEntryEntity(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    int getEntryRowCount(String entryKey);

    int createNewEntryRow(String entryKey);

    int insertEntryRow(String entryKey, int rowIndex);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    void deleteEntryData(String entryKey);

    void deleteEntryRows(String entryKey, int[] rowIndexes);

    boolean getDataChanged();

    void setDataChanged(boolean changed);

    IDataEntityProperty getProperty(String key);

    DynamicObject getDataEntity();

    DynamicObjectType getDataEntityType();

    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int rowIndex);

    void beginInit();

    void endInit();
}

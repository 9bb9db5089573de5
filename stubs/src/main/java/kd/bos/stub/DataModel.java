// Stand-in for the platform: the form host's data model (events on real changes, dirty flag, current rows, live entries).
package kd.bos.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;

/**
 * Keeps one bill object in memory and raises the model events on the owning FormView's plug-ins.
 * The dirty flag is set by fill when a stored value really changes, by row adds and deletes, by
 * clearing a non-empty entry, and directly by setDataChanged. While beginInit calls outnumber
 * endInit calls, fill writes values without firing the property events.
 */
public class DataModel implements IDataModel {
    private final FormView view;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;
    private boolean changed;
    private int init;

    public DataModel(FormView view, DynamicObject data) {
        this.view = view;
        this.data = data;
    }

    /** Host: replaces the bound data (open, refresh); clears the dirty flag and the current rows. */
    public void setData(DynamicObject data) {
        this.data = data;
        changed = false;
        currentRows.clear();
    }

    /** A header field, an entry, or a field of any entry; null if unknown. */
    public Prop prop(String key) {
        DynamicObjectType type = data.getDynamicObjectType();
        Prop p = type.getProperty(key);
        for (Iterator<Prop> it = type.getProperties().iterator(); p == null && it.hasNext(); ) {
            if (it.next() instanceof EntryProp e) {
                p = e._collectionItemPropertyType.getProperty(key);
            }
        }
        return p;
    }

    /** The entry key of an entry field, or null for a header field. */
    public String entryOf(String key) {
        Prop p = prop(key);
        return p != null && p.owner != null && p.owner.isEntry() ? p.owner.getName() : null;
    }

    @Override
    public Object getValue(String key) {
        String entry = entryOf(key);
        return entry == null ? data.get(key) : getValue(key, getEntryCurrentRowIndex(entry));
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        String entry = entryOf(key);
        if (entry == null) {
            return data.get(key);
        }
        DynamicObject row = getEntryRowEntity(entry, rowIndex);
        return row == null ? null : row.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        setValue(key, value, entry == null ? 0 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        fill(key, value, rowIndex);
    }

    /**
     * Host: one value into the rows as one change (a batch fill): beforePropertyChanged before anything is written,
     * then one propertyChanged with a change per row whose stored value really changed.
     */
    public void fill(String key, Object value, int... rows) {
        String entry = entryOf(key);
        Prop known = prop(key);
        Prop p = known != null ? known : new Prop(key, key, "text", null, null);
        List<ChangeData> set = new ArrayList<>();
        for (int row : rows) {
            DynamicObject target = entry == null ? data : getEntryEntity(entry).get(row);
            set.add(new ChangeData(entry == null ? 0 : row, target, target.get(key), value));
        }
        if (init == 0) {
            view.fire(pl -> pl.beforePropertyChanged(new PropertyChangedArgs(this, p, set.toArray(new ChangeData[0]))));
        }
        List<ChangeData> done = new ArrayList<>();
        for (ChangeData cd : set) {
            cd.getDataEntity().set(key, value);
            Object now = cd.getDataEntity().get(key);
            if (!same(cd.getOldValue(), now)) {
                done.add(new ChangeData(cd.getRowIndex(), cd.getDataEntity(), cd.getOldValue(), now));
            }
        }
        changed |= !done.isEmpty();
        if (init == 0 && !done.isEmpty()) {
            view.firePropertyChanged(new PropertyChangedArgs(this, p, done.toArray(new ChangeData[0])));
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject x && b instanceof DynamicObject y) {
            // Two references count as the same record when they are one object, or share a pk
            // other than 0 and one type, so re-setting an already saved record fires no
            // propertyChanged.
            return x == y || !Long.valueOf(0L).equals(x.getPkValue()) && Objects.equals(x.getPkValue(), y.getPkValue())
                && x.getDynamicObjectType() == y.getDynamicObjectType();
        }
        if (a instanceof Collection<?> x && b instanceof Collection<?> y) {
            if (x.size() != y.size()) {
                return false;
            }
            Iterator<?> i = x.iterator(), j = y.iterator();
            while (i.hasNext()) {
                if (!same(i.next(), j.next())) {
                    return false;
                }
            }
            return true;
        }
        return Objects.equals(a, b);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return addRows(entryKey, getEntryRowCount(entryKey), 1)[0];
    }

    @Override
    public int insertEntryRow(String entryKey, int rowIndex) {
        return addRows(entryKey, rowIndex, 1)[0];
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        return addRows(entryKey, getEntryRowCount(entryKey), count);
    }

    /** Inserts count new rows (defaults, pk 0) at the index, renumbers seq, then fires afterAddRow. */
    private int[] addRows(String entryKey, int at, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] idx = new int[count];
        RowDataEntity[] added = new RowDataEntity[count];
        for (int i = 0; i < count; i++) {
            DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
            rows.add(at + i, row);
            idx[i] = at + i;
            added[i] = new RowDataEntity(at + i, row);
        }
        renumber(rows);
        changed = true;
        view.fire(p -> p.afterAddRow(new AfterAddRowEventArgs(this, entryProp(entryKey), added)));
        return idx;
    }

    private EntryProp entryProp(String entryKey) {
        getEntryEntity(entryKey);
        return (EntryProp) data.getDynamicObjectType().getProperty(entryKey);
    }

    private static void renumber(DynamicObjectCollection rows) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        changed |= !rows.isEmpty();
        rows.clear();
        currentRows.remove(entryKey);
    }

    /** Removes the rows (indexes before removal, any order) between beforeDeleteRow and afterDeleteRow. */
    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        // Duplicate indexes are dropped and removal runs from the highest index down, so earlier
        // removals do not shift the rows still to be removed.
        int[] idx = Arrays.stream(rowIndexes).distinct().sorted().toArray();
        if (idx.length == 0) {
            return;
        }
        EntryProp ep = entryProp(entryKey);
        view.fire(p -> p.beforeDeleteRow(new BeforeDeleteRowEventArgs(this, ep, idx)));
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (int i = idx.length - 1; i >= 0; i--) {
            rows.remove(idx[i]);
        }
        renumber(rows);
        changed = true;
        view.fire(p -> p.afterDeleteRow(new AfterDeleteRowEventArgs(this, ep)));
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public Prop getProperty(String key) {
        return prop(key);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return data.getDynamicObjectType();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init = Math.max(0, init - 1);
    }
}

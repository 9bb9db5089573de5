// Stand-in for the platform: the form host. A FormView is one open form (bill, dialog or list) with its plug-ins;
// tests open a form with FormView.open(..) and act as the user through its public methods.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.chart.Chart;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.form.field.events.BeforeF7ViewDetailListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;

public class FormView implements IFormView, ITreeListView {
    /** A notification the form showed; kind is tip, success, error or confirm. */
    public record Notice(String kind, String text) {
    }

    private final FormShowParameter param;
    private final FormView parent;
    private final boolean list;
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            if (value == null) {
                cache.remove(key);
            } else {
                cache.put(key, value);
            }
        }
    };
    private final List<Notice> notices = new ArrayList<>();
    private final List<FormView> shown = new ArrayList<>();
    /** Enable state by owner (an entry row, or this view for header fields), so a row's locks move with the row. */
    private final Map<Object, Map<String, Boolean>> enabled = new IdentityHashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final ListSelectedRowCollection selection = new ListSelectedRowCollection();
    private final TreeModel tree = new TreeModel();
    private List<QFilter> treeFilters = new ArrayList<>();
    private DynamicObject[] listRows = new DynamicObject[0];
    private DataModel model;
    private Object returnData;
    private boolean closed;
    private boolean fromList;
    private String f7Key;
    private int f7Row;
    private ConfirmCallBackListener confirm;

    private FormView(FormShowParameter param, FormView parent) {
        this.param = param;
        this.parent = parent;
        this.list = param instanceof ListShowParameter;
        // Custom params travel as JSON: a collection arrives as a JSONArray of JSONObjects keyed by property name.
        param.getCustomParams().replaceAll((k, v) -> JSON.parse(JSON.toJSONString(plain(v))));
    }

    /** Opens a form as the user would (no opener): a ListShowParameter opens the entity's list, anything else the form. */
    public static FormView open(FormShowParameter param) {
        return new FormView(param, null).start(null);
    }

    /** Builds the model, creates the bound plug-ins and runs the open lifecycle; copyFrom gives a copied bill. */
    private FormView start(DynamicObject copyFrom) {
        String id = param.getFormId();
        Object pk = param instanceof BillShowParameter b ? b.getPkId() : null;
        if (param instanceof BillShowParameter b && b.getBillStatus() != null) {
            param.setStatus(OperationStatus.valueOf(b.getBillStatus().name()));
        } else if (!list && param.getStatus() == null) {
            param.setStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        }
        DynamicObject data = copyFrom != null ? copyOf(copyFrom) : !list && pk != null ? Store.load(id, pk) : Store.newObject(id);
        if (data == null) {
            throw new IllegalArgumentException("no " + id + " record with pk " + pk);
        }
        model = new DataModel(this, data);
        for (String cls : list ? Metadata.listPlugins(id) : Metadata.plugins(id)) {
            try {
                IFormPlugin p = (IFormPlugin) Class.forName(cls).getDeclaredConstructor().newInstance();
                p.setView(this);
                plugins.add(p);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + cls + " of " + id, e);
            }
        }
        EventObject e = new EventObject(this);
        fire(p -> p.registerListener(e));
        if (list && plugins.stream().anyMatch(AbstractTreeListPlugin.class::isInstance)) {
            fireAll(AbstractListPlugin.class, p -> p.createTreeListView(new CreateTreeListViewEvent(this)));
            fireAll(AbstractTreeListPlugin.class, p -> p.initializeTree(e));
            TreeNode root = tree.getRoot();
            if (root != null && tree.getCurrentNodeId() == null) {
                tree.setCurrentNodeId(root.getId());
            }
            if (root != null && root.getChildren() == null) {
                refreshNode(root);
            }
        } else if (!list && pk == null) {
            fire(copyFrom != null ? p -> p.afterCopyData(e) : p -> p.afterCreateNewData(e));
        }
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
        if (list) {
            reloadList();
        }
        return this;
    }

    /** A new bill holding a deep copy of src's values, without pks. */
    private static DynamicObject copyOf(DynamicObject src) {
        DynamicObject d = Store.copy(src, r -> r);
        d.set("id", null);
        for (Prop p : d.getDynamicObjectType().getProperties()) {
            if (p instanceof EntryProp) {
                d.getDynamicObjectCollection(p.getName()).forEach(row -> row.set("id", null));
            }
        }
        return d;
    }

    /** DynamicObjects become maps of their property values (with defaults), collections lists. */
    private static Object plain(Object v) {
        if (v instanceof DynamicObject d) {
            Map<String, Object> m = new LinkedHashMap<>();
            DynamicObjectType t = d.getDynamicObjectType();
            if (t.isOpen()) {
                d.values().forEach((k, x) -> m.put(k, plain(x)));
            } else {
                t.getProperties().forEach(p -> m.put(p.getName(), plain(d.get(p.getName()))));
            }
            return m;
        }
        if (v instanceof Collection<?> c) {
            return c.stream().map(FormView::plain).toList();
        }
        return v;
    }

    void fire(Consumer<IFormPlugin> event) {
        fireAll(IFormPlugin.class, event);
    }

    /** Sends an event to every plug-in of the type, in binding order. */
    private <T> void fireAll(Class<T> type, Consumer<T> event) {
        for (IFormPlugin p : new ArrayList<>(plugins)) {
            if (type.isInstance(p)) {
                event.accept(type.cast(p));
            }
        }
    }

    void firePropertyChanged(PropertyChangedArgs e) {
        fire(p -> p.propertyChanged(e));
    }

    // ---- IFormView

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        if (!controls.containsKey(key)) {
            controls.put(key, makeControl(key));
        }
        return (T) controls.get(key);
    }

    /** Controls named in the metadata "controls" map, the list's billlistap, else field and entry controls. */
    private Control makeControl(String key) {
        JSONObject meta = Metadata.json(param.getFormId());
        String kind = meta == null || meta.getJSONObject("controls") == null ? null : meta.getJSONObject("controls").getString(key);
        if (kind != null) {
            return switch (kind) {
                case "tab" -> new Tab(key, this);
                case "chart" -> new Chart(key, this);
                case "button" -> new Button(key, this);
                default -> new Control(key, this);
            };
        }
        if (list && key.equals("billlistap")) {
            return new BillList(key, this, param.getFormId());
        }
        Prop p = model.prop(key);
        if (p == null) {
            return null;
        }
        return switch (p.kind) {
            case "entry" -> new EntryGrid(key, this);
            case "basedata", "mulbasedata" -> new BasedataEdit(key, this);
            case "date", "datetime" -> new DateTimeEdit(key, this);
            case "text" -> new TextEdit(key, this);
            default -> new FieldEdit(key, this);
        };
    }

    @Override
    public DataModel getModel() {
        return model;
    }

    @Override
    public void showForm(FormShowParameter p) {
        FormView child = new FormView(p, this);
        shown.add(child);
        child.start(null);
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            enabled.computeIfAbsent(lockOwner(key, rowIndex), o -> new HashMap<>()).put(key, enable);
        }
    }

    private Object lockOwner(String key, int rowIndex) {
        String entry = model.entryOf(key);
        return entry == null ? this : model.getEntryRowEntity(entry, rowIndex);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void showTipNotification(String msg) {
        notices.add(new Notice("tip", msg));
    }

    @Override
    public void showTipNotification(String msg, Integer delay) {
        showTipNotification(msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        notices.add(new Notice("success", msg));
    }

    @Override
    public void showSuccessNotification(String msg, Integer delay) {
        showSuccessNotification(msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        notices.add(new Notice("error", msg));
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        notices.add(new Notice("confirm", msg));
        confirm = listener;
    }

    /** A list reloads its rows; a bill has nothing to redraw. */
    @Override
    public void updateView() {
        if (list) {
            reloadList();
        }
    }

    /** Redraws one control: the stand-in keeps no separate screen state. */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int rowIndex) {
    }

    /** beforeDoOperation on every plug-in (a cancel stops it), the operation's plain work, then afterDoOperation. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        FormOperate op = new FormOperate(operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op, getSelectedRows());
        fire(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            return result;
        }
        execute(operateKey);
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(op, operateKey, result)));
        return result;
    }

    private void execute(String key) {
        String id = param.getFormId();
        DynamicObject data = model.getDataEntity();
        List<Object> pks = list ? selection.stream().map(ListSelectedRow::getPrimaryKeyValue).toList() : List.of(data.getPkValue());
        switch (key) {
            case "save", "customsave" -> {
                if (!list) {
                    Store.save(data);
                    model.setDataChanged(false);
                }
            }
            case "delete" -> {
                pks.forEach(pk -> Store.delete(id, new QFilter[]{new QFilter("id", "=", pk)}));
                updateView();
            }
            case "enable", "disable" -> {
                for (Object pk : pks) {
                    DynamicObject d = Store.load(id, pk);
                    if (d != null) {
                        setEnableStatus(d, key.equals("enable"));
                        Store.save(d);
                    }
                }
                if (!list) {
                    setEnableStatus(data, key.equals("enable"));
                }
                updateView();
            }
            case "refresh" -> refresh();
            case "close" -> close();
            case "deleteentry" -> {
                for (Control c : new ArrayList<>(controls.values())) {
                    if (c instanceof EntryGrid g && g.getSelectRows().length > 0) {
                        int[] rows = g.getSelectRows();
                        g.setSelectRows(new int[0]);
                        model.deleteEntryRows(g.getKey(), rows);
                    }
                }
            }
            case "copy" -> {
                BillShowParameter p = new BillShowParameter();
                p.setFormId(id);
                p.setStatus(OperationStatus.ADDNEW);
                FormView child = new FormView(p, this);
                shown.add(child);
                child.start(data);
            }
            default -> {
            }
        }
    }

    /** enable/disable: an "enable" field holds "1"/"0", a "billstatus" field AUDIT/SAVE. */
    private static void setEnableStatus(DynamicObject d, boolean on) {
        if (d.getDynamicObjectType().getProperty("enable") != null) {
            d.set("enable", on ? "1" : "0");
        }
        if (d.getDynamicObjectType().getProperty("billstatus") != null) {
            d.set("billstatus", on ? "AUDIT" : "SAVE");
        }
    }

    /** A list reloads its rows; a saved bill reloads from the store; then the bill is bound again. */
    private void refresh() {
        if (list) {
            reloadList();
            return;
        }
        Object pk = model.getDataEntity().getPkValue();
        if (!Long.valueOf(0L).equals(pk)) {
            model.setData(Store.load(param.getFormId(), pk));
        }
        EventObject e = new EventObject(this);
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** Closes the form: the opener's CloseCallBack plug-in hears closedCallBack; a bill opened from a list also raises billClosedCallBack there. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        CloseCallBack cb = param.getCloseCallBack();
        if (parent != null && cb != null) {
            cb.getPlugin().closedCallBack(new ClosedCallBackEvent(parent, cb.getActionId(), returnData));
        }
        if (parent != null && fromList) {
            parent.fireAll(AbstractListPlugin.class, p -> p.billClosedCallBack(new BillClosedCallBackEvent(parent)));
        }
    }

    @Override
    public FormView getParentView() {
        return parent;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    // ---- the user's actions

    private void currentRow(String key, int row) {
        String entry = model.entryOf(key);
        if (entry != null) {
            model.setEntryCurrentRowIndex(entry, row);
        }
    }

    /** Types text into a header field: beforeFieldPostBack with the raw text (null = cleared), then setValue unless cancelled. */
    public void enter(String key, String text) {
        enter(key, 0, text);
    }

    /** Types text into an entry cell (the entry's current row moves there first). */
    public void enter(String key, int row, String text) {
        currentRow(key, row);
        BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(getControl(key), text, row);
        fire(p -> p.beforeFieldPostBack(e));
        if (!e.isCancel()) {
            model.setValue(key, text, row);
        }
    }

    /** Sets a typed value into a header field (a base-data field takes a pk or a record). */
    public void set(String key, Object value) {
        set(key, 0, value);
    }

    public void set(String key, int row, Object value) {
        currentRow(key, row);
        model.setValue(key, value, row);
    }

    /** Clicks a button (its click listeners, then its bound operation) or a text field's button. */
    public void click(String key) {
        click(key, 0);
    }

    public void click(String key, int row) {
        currentRow(key, row);
        Control c = getControl(key);
        EventObject e = new EventObject(c);
        List<ClickListener> ls = c instanceof Button b ? b.getClickListeners() : c instanceof TextEdit t ? t.getButtonClickListeners() : null;
        if (ls == null) {
            throw new IllegalArgumentException(param.getFormId() + " has no button " + key);
        }
        new ArrayList<>(ls).forEach(l -> l.click(e));
        runBoundOperation(key);
    }

    /** Clicks a toolbar item: beforeItemClick (a cancel stops it), itemClick, then the item's bound operation. */
    public void clickItem(String itemKey) {
        Control src = getControl(itemKey) != null ? getControl(itemKey) : new Control(itemKey, this);
        BeforeItemClickEvent before = new BeforeItemClickEvent(src, itemKey);
        fireAll(ItemClickListener.class, p -> p.beforeItemClick(before));
        if (before.isCancel()) {
            return;
        }
        fireAll(ItemClickListener.class, p -> p.itemClick(new ItemClickEvent(src, itemKey)));
        runBoundOperation(itemKey);
    }

    private void runBoundOperation(String key) {
        JSONObject meta = Metadata.json(param.getFormId());
        JSONObject ops = meta == null ? null : meta.getJSONObject("operations");
        if (ops != null && ops.getString(key) != null) {
            invokeOperation(ops.getString(key));
        }
    }

    /** Selects a page of a tab container: its tab-select listeners hear it. */
    public void selectTab(String tabKey, String pageKey) {
        Tab tab = getControl(tabKey);
        if (tab == null) {
            throw new IllegalArgumentException(param.getFormId() + " has no tab " + tabKey);
        }
        TabSelectEvent e = new TabSelectEvent(tab, pageKey);
        for (TabSelectListener l : new ArrayList<>(tab.getTabSelectListeners())) {
            l.tabSelected(e);
        }
    }

    /** Opens the lookup of a base-data field: beforeF7Select to its listeners; returns the list shown, or null if cancelled. */
    public FormView openF7(String key, int row) {
        currentRow(key, row);
        BasedataEdit edit = getControl(key);
        Prop prop = model.prop(key);
        ListShowParameter lp = new ListShowParameter();
        lp.setFormId(prop.ref);
        lp.setLookUp(true);
        lp.setMultiSelect(prop.kind.equals("mulbasedata"));
        lp.getOpenStyle().setShowType(ShowType.Modal);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, prop, row, lp);
        for (BeforeF7SelectListener l : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
            l.beforeF7Select(e);
        }
        if (e.isCancel()) {
            return null;
        }
        FormView child = new FormView(lp, this);
        child.f7Key = key;
        child.f7Row = row;
        shown.add(child);
        return child.start(null);
    }

    /** Asks to open the record a base-data field refers to: beforeF7ViewDetail, then (unless cancelled) the record opens in VIEW. */
    public void viewDetail(String key, int row) {
        currentRow(key, row);
        BasedataEdit edit = getControl(key);
        Object pk = model.getValue(key, row) instanceof DynamicObject d ? d.getPkValue() : null;
        BeforeF7ViewDetailEvent e = new BeforeF7ViewDetailEvent(edit, pk);
        for (BeforeF7ViewDetailListener l : new ArrayList<>(edit.getBeforeF7ViewDetailListeners())) {
            l.beforeF7ViewDetail(e);
        }
        if (!e.isCancel() && pk != null) {
            BaseShowParameter p = new BaseShowParameter();
            p.setFormId(model.prop(key).ref);
            p.setPkId(pk);
            p.setStatus(OperationStatus.VIEW);
            showForm(p);
        }
    }

    /** Adds a row at the end of an entry (afterAddRow) and makes it the current row; returns its index. */
    public int addRow(String entryKey) {
        int row = model.createNewEntryRow(entryKey);
        model.setEntryCurrentRowIndex(entryKey, row);
        return row;
    }

    /** Deletes entry rows as the user does (beforeDeleteRow / afterDeleteRow around the removal). */
    public void deleteRows(String entryKey, int... rows) {
        model.deleteEntryRows(entryKey, rows);
    }

    /** Selects rows of an entry grid; the first becomes the current row. */
    public void selectRows(String entryKey, int... rows) {
        EntryGrid grid = getControl(entryKey);
        grid.setSelectRows(rows);
        if (rows.length > 0) {
            model.setEntryCurrentRowIndex(entryKey, rows[0]);
        }
    }

    /**
     * Imports one record into this form: the model holds the bill with the same billno (option importtype "override")
     * or a new one; beforeImportData (a KDBizException rejects the record: its message is returned), the source map as the
     * plug-ins left it is written in (entries are added as new rows, {number: ..} maps name referenced records),
     * afterImportData, then the bill is saved. Returns null on success.
     */
    public String importData(Map<String, Object> data, Map<String, Object> option) {
        String id = param.getFormId();
        DynamicObject[] old = "override".equals(option.get("importtype")) && data.get("billno") != null
            ? Store.load(id, new QFilter[]{new QFilter("billno", "=", data.get("billno"))}, null, 1) : new DynamicObject[0];
        model.setData(old.length > 0 ? old[0] : Store.newObject(id));
        BeforeImportDataEventArgs before = new BeforeImportDataEventArgs(this, data, null, option);
        try {
            fire(p -> p.beforeImportData(before));
        } catch (KDBizException ex) {
            return ex.getMessage();
        }
        apply(model.getDataEntity(), before.getSourceData());
        fire(p -> p.afterImportData(new ImportDataEventArgs(this)));
        Store.save(model.getDataEntity());
        model.setDataChanged(false);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void apply(DynamicObject target, Map<String, ?> src) {
        src.forEach((key, v) -> {
            Prop p = target.getDynamicObjectType().getProperty(key);
            if (p instanceof EntryProp && v instanceof Collection<?> rows) {
                rows.forEach(r -> apply(target.getDynamicObjectCollection(key).addNew(), (Map<String, ?>) r));
            } else if (!key.equals("id")) {
                target.set(key, p == null ? v : reference(p, v));
            }
        });
    }

    /** An imported {number: ..} map (or a list of them) names referenced records by number. */
    private static Object reference(Prop p, Object v) {
        if (v instanceof Map<?, ?> m && p.ref != null) {
            DynamicObject[] found = Store.load(p.ref, new QFilter[]{new QFilter("number", "=", m.get("number"))}, null, 1);
            return found.length > 0 ? found[0] : null;
        }
        if (v instanceof Collection<?> c && p.ref != null) {
            return c.stream().map(x -> reference(p, x)).filter(x -> x != null).toList();
        }
        return v;
    }

    /** Answers the open confirm box: confirmCallBack on this form's plug-ins. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener l = confirm;
        if (l == null) {
            throw new IllegalStateException("no confirm box is open on " + param.getFormId());
        }
        confirm = null;
        fire(p -> p.confirmCallBack(new MessageBoxClosedEvent(this, l.getCallBackId(), result)));
    }

    // ---- lists

    /** Selects list rows by pk, in this order (billStatus read from the stored record). */
    public void selectListRows(Object... pks) {
        selection.clear();
        for (Object pk : pks) {
            DynamicObject d = Store.load(param.getFormId(), pk);
            selection.add(new ListSelectedRow(pk, d == null ? "" : d.getString("billstatus")));
        }
    }

    /** In a lookup list: picks the rows and closes; the opener gets them (a base-data lookup fills its field). */
    public void returnRows(Object... pks) {
        selectListRows(pks);
        if (f7Key != null && parent != null) {
            Prop p = parent.model.prop(f7Key);
            Object value = p.kind.equals("mulbasedata") ? Arrays.stream(pks).map(pk -> Store.load(p.ref, pk)).toList()
                : pks.length == 0 ? null : pks[0];
            parent.model.setValue(f7Key, value, f7Row);
        }
        returnDataToParent(getSelectedRows());
        close();
    }

    /** Opens a bill of the list's entity (pk null = new) from this list; its close raises billClosedCallBack here. */
    public FormView openBill(Object pk) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(param.getFormId());
        p.setPkId(pk);
        FormView child = new FormView(p, this);
        child.fromList = true;
        shown.add(child);
        return child.start(null);
    }

    /** The selected list rows, in selection order (a copy). */
    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection c = new ListSelectedRowCollection();
        c.addAll(selection);
        return c;
    }

    /** Reloads the list rows: the list filter and the tree node's filters. */
    public void reloadList() {
        List<QFilter> filters = new ArrayList<>(treeFilters);
        if (param instanceof ListShowParameter lp && lp.getListFilterParameter() != null) {
            filters.add(lp.getListFilterParameter().getFilter());
        }
        listRows = Store.load(param.getFormId(), filters.toArray(new QFilter[0]), null, 0);
    }

    public List<DynamicObject> getListRows() {
        return List.of(listRows);
    }

    // ---- tree lists

    public ITreeModel getTreeModel() {
        return tree;
    }

    /** Loads the current node's children if they are null, rebuilds the tree filter and reloads the list. */
    @Override
    public void refreshTreeView() {
        TreeNode root = tree.getRoot();
        Object id = tree.getCurrentNodeId();
        TreeNode node = root == null || id == null ? root : root.getTreeNode(id.toString(), Integer.MAX_VALUE);
        if (node != null && node.getChildren() == null) {
            refreshNode(node);
        }
        BuildTreeListFilterEvent e = new BuildTreeListFilterEvent(this, id == null ? null : id.toString());
        fireAll(AbstractTreeListPlugin.class, p -> p.buildTreeListFilter(e));
        treeFilters = e.getQFilters();
        reloadList();
    }

    private void refreshNode(TreeNode node) {
        RefreshNodeEvent e = new RefreshNodeEvent(this, node.getId());
        fireAll(AbstractTreeListPlugin.class, p -> p.refreshNode(e));
        node.setChildren(e.getChildNodes() == null ? new ArrayList<>() : e.getChildNodes());
    }

    /** Clicks a tree node: it becomes current, treeNodeClick, its children load, the list is filtered by it. */
    public void clickNode(String nodeId) {
        tree.setCurrentNodeId(nodeId);
        fireAll(AbstractTreeListPlugin.class, p -> p.treeNodeClick(new TreeNodeEvent(this, nodeId)));
        refreshTreeView();
    }

    /** Clicks a tree-toolbar button (btnnew, btnedit, btndel). */
    public void clickTreeButton(String key) {
        EventObject e = new EventObject(new Button(key, this));
        fireAll(AbstractTreeListPlugin.class, p -> p.treeToolbarClick(e));
    }

    // ---- what the form showed

    public List<Notice> getNotices() {
        return notices;
    }

    /** The forms this form showed, in order (each a FormView with its parameter). */
    public List<FormView> getShownForms() {
        return shown;
    }

    public boolean isEnabled(String key, int rowIndex) {
        return enabled.getOrDefault(lockOwner(key, rowIndex), Map.of()).getOrDefault(key, true);
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    public boolean isClosed() {
        return closed;
    }

    /** The stand-in's tree model: a root and the current node id. */
    private static final class TreeModel implements ITreeModel {
        private TreeNode root;
        private Object currentNodeId;

        @Override
        public TreeNode getRoot() {
            return root;
        }

        @Override
        public void setRoot(TreeNode root) {
            this.root = root;
        }

        @Override
        public Object getCurrentNodeId() {
            return currentNodeId;
        }

        @Override
        public void setCurrentNodeId(Object nodeId) {
            currentNodeId = nodeId;
        }
    }
}

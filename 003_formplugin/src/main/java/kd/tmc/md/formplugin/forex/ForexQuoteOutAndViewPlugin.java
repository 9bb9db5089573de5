/*
 * Drives a forex quote bill form with four entries: define rows that set how each quote type is
 * priced, quoteinput rows holding entered prices, points and dates, quoteoutput rows derived from
 * them, and quoteview rows laid over a separate date axis. Output is rebuilt by genOutputEntry
 * while the ismodify flag is set, on the custom save, on opening the output tab and after import.
 * It orders define rows, lays out Today, Spot and axis-term rows per quote type, then prices them
 * from input, from yield-curve discount factors or as crosses through a middle currency, finding
 * already generated legs through outIndexMap. The view copies Today and Spot from the output and
 * interpolates other axis dates linearly between neighbouring output dates; single dates can be
 * added through a modal dialog. Import needs the snapshot taken in beforeImportData, and yield
 * curves and their discount-factor tables are cached in fields for the life of the plugin
 * instance.
 */
package kd.tmc.md.formplugin.forex;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.PayFrequeEnum;
import kd.tmc.fbp.common.enums.TcBillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.YieldCurveHelper;
import kd.tmc.fbp.common.helper.business.TradeBusinessHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.TcDateUtils;
import kd.tmc.fbp.common.util.TermUtils;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;
import kd.tmc.md.common.enums.CalMethodEnum;
import kd.tmc.md.common.enums.DateRuleEnum;

/**
 * Form plugin for the quote bill. It listens for tab changes to rebuild the output or view entry
 * and for clicks on the insert-date button, and it keeps an import snapshot and two yield-curve
 * caches as per-instance state.
 */
public class ForexQuoteOutAndViewPlugin extends AbstractTmcBillEdit implements ItemClickListener, TabSelectListener {

    /**
     * Records the elapsed time of each view rebuild and a warning whenever a Today or Spot output
     * row cannot be found.
     */
    private static final Log logger = LogFactory.getLog(ForexQuoteOutAndViewPlugin.class);


    /**
     * Copy of the bill made in beforeImportData through OrmUtils.clone. afterImportData,
     * revertModel and intoForexQuoteH read it, so it is null until an import has started, and
     * those methods must run only after that hook.
     */
    private DynamicObject billModel;

    /**
     * Operation key whose beforeDoOperation regenerates the output entry, so a customsave stores
     * quoteoutput rows built from the current define and input rows whenever ismodify is set.
     */
    private static final String OP_KEY_CUSTOM_SAVE = "customsave";
    /**
     * Action id shared by the close callback of the date dialog and the check in closedCallBack;
     * both sides must use the same value, or the chosen date is ignored.
     */
    private static final String CALLBACKID_DATE_FORM = "callbackid_date_form";

    /**
     * Yield line objects keyed by primary key. loadMdYieldLineFromCache fills it on first use and
     * nothing in this class removes entries, so each curve is loaded once per plugin instance,
     * even when many forward rows and quote types use it.
     */
    private Map<Object, DynamicObject> mdYieldLineCache = new HashMap<>();
    /**
     * Discount-factor tables keyed by yield id followed by the reference time in milliseconds.
     * Each value is the three-element array built by getDateList: date list, date-to-factor map
     * and work calendar array.
     */
    private Map<String, Object[]> dateListCache = new HashMap<>();

    @Override
    public void registerListener(EventObject e) {
        Tab tabap = this.getView().getControl("tabap");
        if (tabap != null) {
            tabap.addTabSelectListener(this);
        }
        addClickListeners("btninsertdate");
        this.addItemClickListeners("btninsertdate");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate source = (FormOperate) args.getSource();
        String operateId = source.getOperateKey();
        if (OP_KEY_CUSTOM_SAVE.equals(operateId)) {
            genOutputEntry();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            case "enable":
            case "disable":
                genViewEntry(false);
                break;
            case "insertdate":
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("md_forexquote_date");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setStatus(OperationStatus.EDIT);
                //设置弹窗关闭回调事件
                CloseCallBack closeCallBack = new CloseCallBack(this, CALLBACKID_DATE_FORM);
                showParameter.setCloseCallBack(closeCallBack);
                getView().showForm(showParameter);
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // A null return means the dialog closed without a date, so nothing is inserted; otherwise
        // the return data must be a Date, as the cast requires.
        if (CALLBACKID_DATE_FORM.equals(closedCallBackEvent.getActionId())) {
            if (closedCallBackEvent.getReturnData() != null) {
                Date date = (Date) closedCallBackEvent.getReturnData();
                insertDataIntoViewPage(date);
            }
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        if (tabKey.equals("viewpage")) {
            genViewEntry(true);
        } else if (tabKey.equals("quoteoutputpage")) {
            boolean dataChanged = getModel().getDataChanged();
            showTips();
            genOutputEntry();
            if (!validatePrice()) {
                getModel().deleteEntryData("quoteoutput");
            }
            getModel().setDataChanged(dataChanged);
        }
    }

    /**
     * Checks every output row except Today, whose price is extrapolated rather than entered, and
     * groups by quote type the terms whose buy price is above the sell price. Rows missing either
     * price are skipped. It shows one message line per quote type and returns false if any row
     * failed, true otherwise.
     */
    private boolean validatePrice() {
        // A LinkedHashMap keeps quote types in the order their first bad row appears, which fixes
        // the line order of the message.
        Map<String, List<String>> map = new LinkedHashMap<>();
        for (int i = 0; i < getModel().getEntryRowCount("quoteoutput"); i++) {
            if (!"Today".equals(getModel().getValue("output_term", i))) {
                if (!EmptyUtil.isAnyoneEmpty(getModel().getValue("output_buyprice", i), getModel().getValue("output_sellprice", i))) {
                    if (((BigDecimal) getModel().getValue("output_buyprice", i)).compareTo(((BigDecimal) getModel().getValue("output_sellprice", i))) > 0) {
                        map.computeIfAbsent((String) getModel().getValue("output_quotetype", i), k -> new ArrayList<>());
                        map.get(getModel().getValue("output_quotetype", i)).add((String) getModel().getValue("output_term", i));
                    }
                }
            }
        }
        if (!map.isEmpty()) {
            int max = 9;
            StringBuilder errorMsgBuilder = new StringBuilder();
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                StringBuilder itemsBuilder = new StringBuilder();
                List<String> items = entry.getValue();
                // With max at 9, the loop shows at most ten terms, indices 0 to 9. For twelve bad
                // terms the text lists ten of them joined by the enumeration comma and then
                // appends an ellipsis, because items.size() exceeds max.
                for (int i = 0; i < items.size() && i <= max; i++) {
                    if (i == 0) {
                        itemsBuilder.append(" ");
                    }
                    itemsBuilder.append(items.get(i));
                    // Each shown term except the last is followed by the separator; the last one,
                    // whether it ends the list or is the tenth term, gets a trailing space
                    // instead.
                    if (i != max && i != items.size() - 1) {
                        itemsBuilder.append("、");
                    } else {
                        itemsBuilder.append(" ");
                    }
                }
                if (items.size() > max) {
                    itemsBuilder.append("... ");
                }
                errorMsgBuilder.append(
                        ResManager.loadResFormat("{0}期限为 {1} 的买入价大于卖出价，数据错误。", "ForexQuoteOutAndViewPlugin_1",
                                "tmc-md-formplugin", entry.getKey(), itemsBuilder.toString()));
                errorMsgBuilder.append("\n");
            }
            // The combined message is shown for 1500 milliseconds before the caller clears the
            // output entry.
            getView().showTipNotification(errorMsgBuilder.toString(), 1500);
            return false;
        }
        return true;
    }

    @Override
    public void beforeImportData(BeforeImportDataEventArgs e) {
        this.billModel = getModel().getDataEntity();
        this.billModel = (DynamicObject) OrmUtils.clone(this.billModel, this.billModel.getDataEntityType(), true, false);
        new ForexQuoteImportService().beforeImportData(e);
    }

    @Override
    public void afterImportData(ImportDataEventArgs e) {
        //移除已存在的旧分录行，只保留导入的行
        getModel().getEntryEntity("define")
                .removeIf(define -> EmptyUtil.isNoEmpty(define.getPkValue()));
        getModel().getEntryEntity("quoteinput").removeIf(input -> EmptyUtil.isNoEmpty(input.getPkValue()));
        // seq must equal row position again, because inputSeqMap and fillYieldCurveForwards use seq - 1
        // as a model row index.
        this.resetSeq("define");
        this.resetSeq("quoteinput");

        getModel().setValue("ismodify", true);
        genOutputEntry();
        // When issavehistorytip is set, the imported define and input rows and the freshly
        // generated output rows are saved as a history bill, and the form goes back to the
        // snapshot. intoForexQuoteH has to run first, because it reads the model before
        // revertModel overwrites it.
        boolean needtip = (Boolean) getModel().getValue("issavehistorytip");
        if (needtip) {
            intoForexQuoteH();
            revertModel();
        }
    }

    @Override
    public void beforePropertyChanged(PropertyChangedArgs e) {
        // The flag is stored in the page cache as the text true or false and read back with
        // Boolean.parseBoolean in propertyChanged, after genViewEntry has changed the model.
        if (e.getProperty().getName().equals("view_dateaxis")) {
            // 记下切换日期轴前的数据更新标识
            getView().getPageCache().put("viewAxisDataChanged", String.valueOf(getModel().getDataChanged()));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        if (propName.equals("view_dateaxis")) {
            genViewEntry(true);
            // The view is derived from the axis, so changing the axis is not treated as an edit:
            // the dirty flag goes back to what it was before the change.
            getModel().setDataChanged(Boolean.parseBoolean(getView().getPageCache().get("viewAxisDataChanged")));
        }
    }

    /**
     * Writes the snapshot's header fields back and rebuilds define, quoteinput and quoteoutput
     * from its rows with seq numbered from 1, so seq again equals row position plus one. The
     * quoteview entry is left as it is, and issavehistorytip is set to false.
     */
    private void revertModel() {
        //恢复为导入前的单据数据
        getModel().setValue("billno", this.billModel.get("billno"));
        getModel().setValue("issuezone", this.billModel.get("issuezone"));
        getModel().setValue("issuetime", this.billModel.get("issuetime"));
        getModel().setValue("desc", this.billModel.get("desc"));
        getModel().setValue("issavehistorytip", false);
        //define
        getModel().deleteEntryData("define");
        DynamicObjectCollection define = getModel().getEntryEntity("define");
        int seq = 1;
        for (DynamicObject defineRow : this.billModel.getDynamicObjectCollection("define")) {
            DynamicObject defineObj = define.addNew();
            defineObj.set("seq", seq);
            copyColumns(defineObj, defineRow, "quotetype", "spotmethod", "dateaxis", "fowardmethod", "fowardquotation",
                    "workcalendar", "dateadjustmethod", "spotdelay", "rateaccuracy", "midcurrency", "lcuryieldcurve", "rcuryieldcurve"
                    , "daterule", "inputcount");
            seq++;
        }
        //quoteinput
        getModel().deleteEntryData("quoteinput");
        DynamicObjectCollection input = getModel().getEntryEntity("quoteinput");
        seq = 1;
        for (DynamicObject inputRow : this.billModel.getDynamicObjectCollection("quoteinput")) {
            DynamicObject inputObj = input.addNew();
            inputObj.set("seq", seq);
            copyColumns(inputObj, inputRow, "input_quotetype", "term", "date", "buyprice", "buypoints", "sellprice", "sellpoints", "midprice", "midpoints");
            seq++;
        }
        //quoteoutput
        getModel().deleteEntryData("quoteoutput");
        DynamicObjectCollection output = getModel().getEntryEntity("quoteoutput");
        seq = 1;
        for (DynamicObject outputRow : this.billModel.getDynamicObjectCollection("quoteoutput")) {
            DynamicObject outputObj = output.addNew();
            outputObj.set("seq", seq);
            copyColumns(outputObj, outputRow, "output_quotetype", "output_term", "output_date", "output_buyprice", "output_sellprice", "output_midprice");
            seq++;
        }
    }

    /**
     * Builds a new md_forexquote_h object marked audited and enabled and copies the header and the
     * three entries from the current model with fresh seq values. It then links the object to the
     * snapshot's primary key through sourcebillid and saves it. Only the listed columns are
     * copied, so define rows leave out the middle currency and yield-curve fields that revertModel
     * copies.
     */
    private void intoForexQuoteH() {
        // The type is taken from a new object of the history entity and is then used to create the
        // object that is actually saved.
        DynamicObjectType forexQuoteHType = BusinessDataServiceHelper.newDynamicObject("md_forexquote_h").getDynamicObjectType();
        DynamicObject forexQuoteH = new DynamicObject(forexQuoteHType);
        forexQuoteH.set("billstatus", TcBillStatusEnum.AUDIT.getValue());
        forexQuoteH.set("enable", "1");
        forexQuoteH.set("billno", getModel().getValue("billno"));
        forexQuoteH.set("issuezone", getModel().getValue("issuezone"));
        forexQuoteH.set("issuetime", getModel().getValue("issuetime"));
        forexQuoteH.set("desc", getModel().getValue("desc"));
        //define
        DynamicObjectCollection defineEntry = (DynamicObjectCollection) forexQuoteH.get("define");
        int seq = 1;
        for (DynamicObject defineRow : getModel().getEntryEntity("define")) {
            DynamicObject defineObj = defineEntry.addNew();
            defineObj.set("seq", seq);
            copyColumns(defineObj, defineRow, "quotetype", "spotmethod", "dateaxis", "fowardmethod", "daterule", "fowardquotation",
                    "workcalendar", "dateadjustmethod", "spotdelay", "rateaccuracy");
            seq++;
        }
        //quoteinput
        DynamicObjectCollection inputEntry = (DynamicObjectCollection) forexQuoteH.get("quoteinput");
        seq = 1;
        for (DynamicObject inputRow : getModel().getEntryEntity("quoteinput")) {
            DynamicObject inputObj = inputEntry.addNew();
            inputObj.set("seq", seq);
            copyColumns(inputObj, inputRow, "input_quotetype", "term", "date", "buyprice", "buypoints", "sellprice", "sellpoints", "midprice", "midpoints");
            seq++;
        }
        //quoteoutput
        DynamicObjectCollection outputEntry = (DynamicObjectCollection) forexQuoteH.get("quoteoutput");
        seq = 1;
        for (DynamicObject outputRow : getModel().getEntryEntity("quoteoutput")) {
            DynamicObject outputObj = outputEntry.addNew();
            outputObj.set("seq", seq);
            copyColumns(outputObj, outputRow, "output_quotetype", "output_term", "output_date", "output_buyprice", "output_sellprice", "output_midprice");
            seq++;
        }
        forexQuoteH.set("sourcebillid", this.billModel.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{forexQuoteH});
    }

    /**
     * Copies each key from source to target under the same name, so the two rows need not share a
     * type, only the listed property names.
     */
    private void copyColumns(DynamicObject target, DynamicObject source, String... keys) {
        for (String key : keys) {
            target.set(key, source.get(key));
        }
    }

    /**
     * Numbers the rows 1, 2, 3 in their current order. inputSeqMap and the seq-based define lookup
     * in fillYieldCurveForwards depend on this after rows have been removed.
     */
    private void resetSeq(String entryKey) {
        int i = 1;
        for (DynamicObject entryRow : getModel().getEntryEntity(entryKey)) {
            entryRow.set("seq", i);
            i++;
        }
    }

    /**
     * Collects two kinds of warning into one text: define rows whose chosen calculation methods
     * lack a needed column, and input rows that have neither a full price triple nor a full points
     * triple, or that have no date. The text is shown for 2500 milliseconds; nothing is blocked,
     * and the caller still generates the output afterwards.
     */
    private void showTips() {
        StringBuilder tipMsg = new StringBuilder();
        //检测是否满足生成条件
        DynamicObjectCollection defineRows = getModel().getEntryEntity("define");
        for (int rowIndex = 0; rowIndex < defineRows.size(); rowIndex++) {
            StringBuilder nullColumnNames = new StringBuilder();
            DynamicObject defineRow = defineRows.get(rowIndex);
            String spotMethod = defineRow.getString("spotmethod");
            String forwardMethod = defineRow.getString("fowardmethod");
            //远期汇率 = 指定值，远期报价方式和日期轴必须输入
            if (forwardMethod.equals(CalMethodEnum.specify.getValue())) {
                // validateMustInput reports only the first empty column of its list, so a specify
                // row missing both columns names only fowardquotation, and a yield-curve row
                // missing both curves names only rcuryieldcurve.
                String columnNames = validateMustInput(rowIndex, "fowardquotation", "dateaxis");
                if (EmptyUtil.isNoEmpty(columnNames)) {
                    nullColumnNames.append(columnNames);
                }
            } else if (forwardMethod.equals(CalMethodEnum.crossExRate.getValue())) {
                //远期汇率 = 交叉汇率计算，定义的日期轴要输入
                String columnNames = validateMustInput(rowIndex, "dateaxis");
                if (EmptyUtil.isNoEmpty(columnNames)) {
                    nullColumnNames.append(columnNames);
                }
            } else if (forwardMethod.equals(CalMethodEnum.ycDeduction.getValue())) {
                //远期汇率 = 收益曲线扣减，曲线必须输入，定义的日期轴要输入
                String columnNames = validateMustInput(rowIndex, "rcuryieldcurve", "lcuryieldcurve", "dateaxis");
                if (EmptyUtil.isNoEmpty(columnNames)) {
                    nullColumnNames.append(columnNames);
                }
            }
            //即期汇率 = 交叉汇率或者远期汇率 = 交叉汇率，中间币别必须输入
            if (spotMethod.equals(CalMethodEnum.crossExRate.getValue())
                    || forwardMethod.equals(CalMethodEnum.crossExRate.getValue())) {
                // The middle-currency check is separate from the forward checks above, so one row
                // can report two names: a cross forward with neither axis nor middle currency
                // names the date axis and then the middle currency.
                String columnNames = validateMustInput(rowIndex, "midcurrency");
                if (EmptyUtil.isNoEmpty(columnNames)) {
                    nullColumnNames.append(columnNames);
                }
            }
            if (nullColumnNames.length() != 0) {
                // Row numbers in the message are 1-based, matching the position the user sees in
                // the define grid.
                tipMsg.append(String.format(ResManager.loadKDString("第%s行定义", "ForexQuoteOutAndViewPlugin_28", "tmc-md-formplugin", new Object[0]), rowIndex + 1));
                tipMsg.append(nullColumnNames);
                tipMsg.append(" ");
                tipMsg.append(ResManager.loadKDString("为空，无法生成对应报价输出行。", "ForexQuoteOutAndViewPlugin_29", "tmc-md-formplugin", new Object[0]));
                tipMsg.append("\n");
            }
        }
        //检查报价输入行的价格、点值和日期是否录入完整
        DynamicObjectCollection inputRows = getModel().getEntryEntity("quoteinput");
        for (int rowIndex = 0; rowIndex < inputRows.size(); rowIndex++) {
            DynamicObject inputRow = inputRows.get(rowIndex);
            // && binds tighter than ||, so a row is flagged when both the price triple and the
            // points triple have a gap, or when the date is empty, whatever the prices. A row with
            // buy and sell prices but no mid price and no points is flagged; the same row with all
            // three points is not.
            if (EmptyUtil.isAnyoneEmpty(inputRow.get("buyprice"), inputRow.get("sellprice"), inputRow.get("midprice")) &&
                    EmptyUtil.isAnyoneEmpty(inputRow.get("buypoints"), inputRow.get("sellpoints"), inputRow.get("midpoints")) ||
                    !EmptyUtil.isNoEmpty(inputRow.get("date"))) {

                tipMsg.append(ResManager.loadResFormat("{0} {1} 行数据未录入完整。", "ForexQuoteOutAndViewPlugin_3",
                        "tmc-md-formplugin", inputRow.get("input_quotetype"), inputRow.get("term")));
                tipMsg.append("\n");
            }
        }
        String seqString = tipMsg.toString();
        if (EmptyUtil.isNoEmpty(seqString)) {
            getView().showTipNotification(seqString, 2500);
        }
    }

    /**
     * Reads each column from the define row at index through the model. It returns the display
     * name of the first empty column, taken from the define entry's item type and prefixed by a
     * space, or null when all columns are filled, which callers treat as nothing to report.
     */
    private String validateMustInput(int index, String... columnKeys) {
        for (String columnKey : columnKeys) {
            if (EmptyUtil.isEmpty(getModel().getValue(columnKey, index))) {
                EntryProp defineProp = (EntryProp) getModel().getDataEntityType().getProperties().get("define");
                return " " + defineProp._collectionItemPropertyType.getProperty(columnKey).getDisplayName();
            }
        }
        return null;
    }

    /**
     * Runs only while the ismodify flag is set and clears the flag at the end, even when nothing
     * was generated, so later tab switches keep the existing output until the flag is set again.
     * In that branch the existing output rows are deleted before generation, and rounding to each
     * quote type's accuracy follows generation.
     */
    private void genOutputEntry() {
        boolean isModify = (Boolean) getModel().getValue("ismodify");
        if (isModify) {
            DynamicObjectCollection defineColl = getModel().getEntryEntity("define");
            DynamicObjectCollection inputColl = getModel().getEntryEntity("quoteinput");
            getModel().deleteEntryData("quoteoutput");
            // With no define rows or no input rows, the output entry stays empty.
            if (!EmptyUtil.isAnyoneEmpty(defineColl, inputColl)) {
                genOutputEntry(defineColl, inputColl);
                setScaleForOutputPageList();
            }
            getModel().setValue("ismodify", false);
        }

    }

    /**
     * Adds a row at the chosen date for every quote type whose forward method is not none and
     * prices it by interpolating that quote type's output rows. It then rebuilds the whole view
     * sorted by define order and date. The term is left empty because the date does not come from
     * an axis point.
     */
    private void insertDataIntoViewPage(Date date) {
        //按指定日期为每个报价品种在报价显示页插入一行
        //创建一个 HashMap 用于存储 quotetype 及其在定义分录中的索引
        Map<String, Integer> map = new HashMap<>(8);
        // If a quote type occurs in several define rows, the later index overwrites the earlier
        // one, and that index drives the sort.
        for (int i = 0; i < getModel().getEntryEntity("define").size(); i++) {
            DynamicObject dynamicObject = getModel().getEntryEntity("define").get(i);
            map.put(dynamicObject.getString("quotetype"), i);
        }
        //存放quoteType和rateaccuracy的关系
        Map<String, Integer> accuracyMap = new HashMap<>();
        // Rate accuracy defaults to 0 when empty. generateViewPrice uses it to round the new rows'
        // prices directly, because these rows never pass through setScaleForViewPageList.
        for (DynamicObject dynamicObject : getModel().getEntryEntity("define")) {
            accuracyMap.put(dynamicObject.getString("quotetype"),
                    dynamicObject.get("rateaccuracy") == null ? 0 : dynamicObject.getInt("rateaccuracy"));
        }
        DynamicObjectCollection quoteViewPageList = getModel().getEntryEntity("quoteview");
        // New rows take their type from the first existing view row, so nothing is inserted while
        // the view is empty.
        if (quoteViewPageList.size() == 0) {
            return;
        }
        // HashMap key order is arbitrary here; sortViewPage sets the final order afterwards.
        for (String quoteType : map.keySet()) {
            //当远期计算方法为不计算时，则不插数据
            if (CalMethodEnum.none.getValue().equals(getForwardMethod(quoteType))) {
                continue;
            }
            DynamicObject row = new DynamicObject(quoteViewPageList.get(0).getDynamicObjectType());
            // With a non-null row, generateViewPrice sets the prices on that detached row, rounded
            // to the accuracy from accuracyMap, instead of writing to a model row.
            generateViewPrice(quoteType, 0, date, row, accuracyMap);
            row.set("view_quotetype", quoteType);
            row.set("view_term", null);
            row.set("view_date", date);
            quoteViewPageList.add(row);
        }
        sortViewPage(map, quoteViewPageList);
    }

    /**
     * Returns the forward method of the first define row with this quote type, or null when no row
     * matches.
     */
    private String getForwardMethod(String quoteType) {
        for (DynamicObject dynamicObject : getModel().getEntryEntity("define")) {
            if (quoteType.equals(dynamicObject.getString("quotetype"))) {
                return dynamicObject.getString("fowardmethod");
            }
        }
        return null;
    }

    /**
     * Sorts a clone of the view rows by the quote type's define index, then by date, treating
     * dates on the same day as equal. It then deletes the view entry and recreates each row in
     * that order. Only quote type, term, date and the three prices are carried over, and every
     * view row's quote type must be a key of map.
     */
    private void sortViewPage(Map<String, Integer> map, DynamicObjectCollection quoteViewPageList) {
        DynamicObjectCollection copyList = (DynamicObjectCollection) quoteViewPageList.clone();
        copyList.sort((row1, row2) -> {
            int i = map.get(row1.getString("view_quotetype")).compareTo(map.get(row2.getString("view_quotetype")));
            if (i != 0) {
                return i;
            }
            Date date1 = row1.getDate("view_date");
            Date date2 = row2.getDate("view_date");
            if (TcDateUtils.isSameDay(date1, date2)) {
                return 0;
            }
            return date1.after(date2) ? 1 : -1;
        });
        getModel().deleteEntryData("quoteview");

        for (DynamicObject dynamicObject : copyList) {
            int rowIndex = getModel().createNewEntryRow("quoteview");
            getModel().setValue("view_quotetype", dynamicObject.get("view_quotetype"), rowIndex);
            getModel().setValue("view_term", dynamicObject.get("view_term"), rowIndex);
            getModel().setValue("view_date", dynamicObject.get("view_date"), rowIndex);
            getModel().setValue("view_buyprice", dynamicObject.get("view_buyprice"), rowIndex);
            getModel().setValue("view_sellprice", dynamicObject.get("view_sellprice"), rowIndex);
            getModel().setValue("view_midprice", dynamicObject.get("view_midprice"), rowIndex);
        }
    }


    /**
     * Maps quote type plus term, joined with no separator, to the row's seq; callers subtract 1 to
     * get the model row index. An input row with quote type USD/CNY, term 1M and seq 3 is stored
     * under USD/CNY1M and read from row 2. When two rows share a key, the later row wins.
     */
    private HashMap<String, Integer> genInputSeqMap(DynamicObjectCollection coll) {
        HashMap<String, Integer> seqMap = new HashMap<>(coll.size());
        for (DynamicObject inputRow : coll) {
            seqMap.put(inputRow.getString("input_quotetype") + inputRow.getString("term"), inputRow.getInt("seq"));
        }
        return seqMap;
    }

    /**
     * The order matters because fillCrossAmount can only read legs that already have output rows.
     * Rows with spot specify plus forward specify, yield curve deduction or none need no other
     * quote type, so they go first. All other rows keep their define order in the second group,
     * so a cross row must still come after any cross row it takes a leg from.
     */
    private LinkedList<DynamicObject> sortDefineList(DynamicObjectCollection defineColl) {
        //将定义行按指定顺序排序，避免最后计算时出现空指针和未预料的结果
        //即期为指定值的定义行排在前面，其余（交叉汇率计算等）排在后面
        LinkedList<DynamicObject> normalList = new LinkedList<>();
        // Each list keeps its group in define order, and the cross list is appended after the
        // other.
        LinkedList<DynamicObject> crossList = new LinkedList<>();
        for (DynamicObject defineRow : defineColl) {
            // valueOf needs the stored text to be exactly a constant name of CalMethodEnum; any
            // other text throws IllegalArgumentException before any new output row is created.
            CalMethodEnum spotEnum = CalMethodEnum.valueOf(defineRow.getString("spotmethod"));
            CalMethodEnum forwardEnum = CalMethodEnum.valueOf(defineRow.getString("fowardmethod"));
            // Only spot specify combined with forward specify, yield-curve deduction or none goes
            // first. Every row with a cross spot, and spot specify with a cross forward, goes to
            // the second group.
            if ((spotEnum == CalMethodEnum.specify && forwardEnum == CalMethodEnum.specify)
                    || (spotEnum == CalMethodEnum.specify && forwardEnum == CalMethodEnum.ycDeduction)
                    || (spotEnum == CalMethodEnum.specify && forwardEnum == CalMethodEnum.none)) {
                normalList.add(defineRow);
            } else {
                crossList.add(defineRow);
            }
        }
        normalList.addAll(crossList);
        return normalList;
    }

    /**
     * For each define row in sorted order, it either writes a single Spot row (forward method
     * none) or appends Today, Spot and one row per axis point, sets their terms and dates, and
     * then prices them. outIndexMap maps quote type plus term to the output row index, so later
     * cross rows can find their legs. Duplicate-date rows are removed only after all quote types
     * are done, so the recorded indices stay valid throughout.
     */
    private void genOutputEntry(DynamicObjectCollection defineColl, DynamicObjectCollection inputColl) {
        LinkedList<DynamicObject> defineList = sortDefineList(defineColl);
        HashMap<String, Integer> inputSeqMap = genInputSeqMap(inputColl);
        //保存已生成的输出行号，便于计算交叉汇率
        HashMap<String, Integer> outIndexMap = new HashMap<>(defineList.size());
        // spotDate carries over between define rows, but calDate ignores it for the Today and Spot
        // rows, and it is replaced at each quote type's Spot row before any forward row uses it.
        Date spotDate = null;
        for (DynamicObject defineRow : defineList) {
            String quoteType = defineRow.getString("quotetype");
            DynamicObject dateAxis = defineRow.getDynamicObject("dateaxis");
            // Define rows without a quote type produce no output.
            if (EmptyUtil.isAnyoneEmpty(quoteType)) {
                continue;
            }
            //即期汇率 = 输入指定值，计算方法 = 不计算，那么取报价输入中的即期
            if (CalMethodEnum.specify.getValue().equals(defineRow.getString("spotmethod"))
                    && CalMethodEnum.none.getValue().equals(defineRow.getString("fowardmethod"))) {
                // Spot specify with forward none gives a single Spot row priced from the input
                // Spot row; no date axis is needed.
                genOutputSpotRow_specify(outIndexMap, inputSeqMap, defineRow);
                continue;
            }
            //即期汇率 = 交叉汇率，计算方法 = 不计算，即期汇率转换，用交叉汇率来计算
            if (CalMethodEnum.crossExRate.getValue().equals(defineRow.getString("spotmethod"))
                    && CalMethodEnum.none.getValue().equals(defineRow.getString("fowardmethod"))) {
                // Spot cross with forward none gives a single Spot row priced as a cross, and its
                // legs must already be in outIndexMap.
                genOutputSpotRow_crossExRate(outIndexMap, defineRow);
                continue;
            }
            // From here on a date axis is required. Without one, the quote type gets no rows at
            // all, and a cross row that later needs it as a leg throws.
            if (EmptyUtil.isAnyoneEmpty(dateAxis)) {
                //远期计算要求必须输入日期轴
                continue;
            }
            // With the specify date rule, dates come from the input rows, and a single input row
            // of this quote type without a date skips the whole quote type.
            boolean isSpecifyDate = DateRuleEnum.specify.getValue().equals(defineRow.getString("daterule"));
            if (isSpecifyDate && existNullDateRow(quoteType)) {
                //指定日期，那么没有输完日期的，跳过，不计算了
                continue;
            }
            DynamicObjectCollection axisPoints = dateAxis.getDynamicObjectCollection("entrys");
            // An axis with the three points 1M, 3M and 6M gives five rows: Today, Spot, 1M, 3M and
            // 6M. A null point collection gives zero rows.
            int outputCount = axisPoints == null ? 0 : axisPoints.size() + 2;//当天、即期两行加日期轴各期限行
            for (int i = 0; i < outputCount; i++) {
                //行号，根据数量生成数量行
                int rowIndex = getModel().createNewEntryRow("quoteoutput");
                getModel().setValue("output_quotetype", quoteType, rowIndex);
                //获取期限
                String term = calTerm(i, axisPoints);
                getModel().setValue("output_term", term, rowIndex);
                // The key is quote type plus term, the same form fillCrossAmount builds for each
                // leg.
                outIndexMap.put(quoteType + term, rowIndex);
                Date date = null;
                // A date found in the input takes precedence over the calculated one; if the input
                // has no date, calDate supplies it.
                if (isSpecifyDate) {
                    //指定日期，那么不考虑日期轴的逻辑，直接从报价输入找日期的值
                    date = findDateFromInputRows(quoteType, term);
                }
                if (date == null) {
                    date = calDate(i, term, defineRow, spotDate);
                }
                // The Spot date is kept so that forward rows are counted from it rather than from
                // the issue time.
                if (i == 1) {
                    spotDate = date;
                }
                // Once every row of this quote type is in place, fillAmount prices them; it relies
                // on these rows being the last ones in the entry.
                getModel().setValue("output_date", date, rowIndex);
            }
            //填充本报价品种各期限行的价格
            fillAmount(outputCount, inputSeqMap, defineRow, outIndexMap);
        }
        //清除重复行
        removeReduplicatedRowsForPage("quoteoutput", true);
    }


    /**
     * Returns the date of the first input row with this quote type and term, or null when no row
     * matches or its date is empty.
     */
    private Date findDateFromInputRows(String quoteType, String term) {
        for (DynamicObject inputRow : getModel().getEntryEntity("quoteinput")) {
            if (quoteType.equals(inputRow.getString("input_quotetype")) && term.equals(inputRow.getString("term"))) {
                return inputRow.getDate("date");
            }
        }
        return null;
    }

    /**
     * Returns true as soon as one input row of this quote type has no date; quote types without
     * input rows give false.
     */
    private boolean existNullDateRow(String quoteType) {
        for (DynamicObject input : getModel().getEntryEntity("quoteinput")) {
            if (quoteType.equals(input.getString("input_quotetype"))) {
                if (EmptyUtil.isEmpty(input.getDate("date"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies every output row of the quote type, in output order, into new view rows with the same
     * term, date and prices. Used for specify-date quote types, whose view ignores the view date
     * axis.
     */
    private void copyOutputToView(String quoteType) {
        for (DynamicObject output : getModel().getEntryEntity("quoteoutput")) {
            if (quoteType.equals(output.getString("output_quotetype"))) {
                int rowIndex = getModel().createNewEntryRow("quoteview");
                getModel().setValue("view_quotetype", quoteType, rowIndex);
                getModel().setValue("view_term", output.get("output_term"), rowIndex);
                getModel().setValue("view_date", output.get("output_date"), rowIndex);
                getModel().setValue("view_buyprice", output.get("output_buyprice"), rowIndex);
                getModel().setValue("view_sellprice", output.get("output_sellprice"), rowIndex);
                getModel().setValue("view_midprice", output.get("output_midprice"), rowIndex);
            }
        }
    }

    /**
     * 生成即期输出行，价格用交叉汇率计算
     */
    private void genOutputSpotRow_crossExRate(HashMap<String, Integer> outIndexMap, DynamicObject defineRow) {
        // The Spot date comes from callSettleDelayDate, given issuetime, the spotdelay count (0
        // when empty) and the define row's work calendar.
        int rowIndex = getModel().createNewEntryRow("quoteoutput");
        String quoteType = defineRow.getString("quotetype");
        String term = "Spot";
        outIndexMap.put(quoteType + term, rowIndex);
        //获取即期日期
        Date spotDate = TradeBusinessHelper.callSettleDelayDate(defineRow.getDynamicObjectCollection("workcalendar"), (Date) getModel().getValue("issuetime"),
                defineRow.get("spotdelay") == null ? 0 : defineRow.getInt("spotdelay"));
        getModel().setValue("output_quotetype", defineRow.getString("quotetype"), rowIndex);
        getModel().setValue("output_term", term, rowIndex);
        getModel().setValue("output_date", spotDate, rowIndex);

        DynamicObject midCurrency = defineRow.getDynamicObject("midcurrency");
        String midCurrencyNumber = midCurrency != null ? midCurrency.getString("number") : null;
        // The quote type is split on the slash into its two currencies. With no middle currency,
        // the number is null, so the leg keys contain the text null, nothing matches and
        // fillCrossAmount throws.
        fillCrossAmount(outIndexMap, quoteType.split("/"), midCurrencyNumber, term, rowIndex);
    }

    /**
     * 生成即期输出行，价格取报价输入中的即期
     */
    private void genOutputSpotRow_specify(HashMap<String, Integer> outIndexMap, HashMap<String, Integer> inputSeqMap, DynamicObject defineRow) {
        // An input row keyed by this quote type and the Spot term must exist, because its seq is
        // unboxed and reduced by 1 to reach the input row whose three prices are copied.
        int rowIndex = getModel().createNewEntryRow("quoteoutput");
        String quoteType = defineRow.getString("quotetype");
        String term = "Spot";
        int inputRowIndex = inputSeqMap.get(quoteType + term) - 1;
        outIndexMap.put(quoteType + term, rowIndex);
        //获取即期日期
        Date spotDate = TradeBusinessHelper.callSettleDelayDate(defineRow.getDynamicObjectCollection("workcalendar"), (Date) getModel().getValue("issuetime"),
                defineRow.get("spotdelay") == null ? 0 : defineRow.getInt("spotdelay"));
        getModel().setValue("output_quotetype", defineRow.getString("quotetype"), rowIndex);
        getModel().setValue("output_term", term, rowIndex);
        getModel().setValue("output_date", spotDate, rowIndex);
        getModel().setValue("output_buyprice", getModel().getValue("buyprice", inputRowIndex), rowIndex);
        getModel().setValue("output_sellprice", getModel().getValue("sellprice", inputRowIndex), rowIndex);
        getModel().setValue("output_midprice", getModel().getValue("midprice", inputRowIndex), rowIndex);
    }

    /**
     * 填充金额
     */

    private void fillAmount(int outputCount, HashMap<String, Integer> inputSeqMap, DynamicObject defineRow, HashMap<String, Integer> outIndexMap) {
        //即期折算计算方法
        CalMethodEnum spotEnum = CalMethodEnum.valueOf(defineRow.getString("spotmethod"));
        //远期折算计算方法
        CalMethodEnum forwardEnum = CalMethodEnum.valueOf(defineRow.getString("fowardmethod"));
        //总行数
        int allCount = getModel().getEntryRowCount("quoteoutput");
        //即期行的行号
        int out2RowIndex = allCount - outputCount + 1;
        //外汇代码
        String quoteType = defineRow.getString("quotetype");
        //点值或者远期价
        boolean isPoint = "point".equals(defineRow.getString("fowardquotation"));
        //中间币别
        DynamicObject midCurrency = defineRow.getDynamicObject("midcurrency");
        // A missing middle currency becomes an empty string here; the cross keys built from it
        // then match no leg, and fillCrossAmount throws.
        String midCurrencyNumber = midCurrency != null ? midCurrency.getString("number") : "";
        //获取即期行的期限
        String term = (String) getModel().getValue("output_term", out2RowIndex);
        // Rows for this quote type were appended last, so out2RowIndex = allCount - outputCount +
        // 1 points at its Spot row and the Today row sits just before it. With allCount 10 and
        // outputCount 5, Today is row 5, Spot is row 6 and the forwards are rows 7 to 9. Each
        // fill method below relies on this layout.
        if (CalMethodEnum.specify == spotEnum) {
            //即期指定值：取报价输入的内容
            int inputRowIndex = inputSeqMap.get(quoteType + term) - 1;
            // A spot specify row reads its prices from the input row at seq minus 1, looked up by
            // quote type plus the Spot term.
            getModel().setValue("output_buyprice", getModel().getValue("buyprice", inputRowIndex), out2RowIndex);
            getModel().setValue("output_sellprice", getModel().getValue("sellprice", inputRowIndex), out2RowIndex);
            getModel().setValue("output_midprice", getModel().getValue("midprice", inputRowIndex), out2RowIndex);
        } else if (CalMethodEnum.crossExRate == spotEnum) {
            //即期交叉汇率：用交叉汇率计算
            fillCrossAmount(outIndexMap, quoteType.split("/"), midCurrencyNumber, term, out2RowIndex);
        }

        // Forward specify takes the forwards from input, and yield-curve deduction discounts them
        // from Spot. Spot specify with a cross forward crosses Today and the forwards but keeps
        // the input Spot; cross with cross recomputes every row, Spot included. Rows with forward
        // none and a specify or cross spot were handled earlier in genOutputEntry and never reach
        // this method.
        if ((spotEnum == CalMethodEnum.specify && forwardEnum == CalMethodEnum.specify)
                || (spotEnum == CalMethodEnum.crossExRate && forwardEnum == CalMethodEnum.specify)) {
            fillSpecifiedForwards(allCount, out2RowIndex, quoteType, inputSeqMap, isPoint);
        } else if ((spotEnum == CalMethodEnum.specify && forwardEnum == CalMethodEnum.ycDeduction)
                || (spotEnum == CalMethodEnum.crossExRate && forwardEnum == CalMethodEnum.ycDeduction)) {
            fillYieldCurveForwards(allCount, out2RowIndex, defineRow);
        } else if ((spotEnum == CalMethodEnum.specify && forwardEnum == CalMethodEnum.crossExRate)) {
            fillCrossForwards(allCount, out2RowIndex, quoteType, outIndexMap, midCurrencyNumber);
        } else if ((spotEnum == CalMethodEnum.crossExRate && forwardEnum == CalMethodEnum.crossExRate)) {
            fillCrossSpotAndForwards(allCount, out2RowIndex, quoteType, outIndexMap, midCurrencyNumber);
        }
    }


    /**
     * Fills the forward rows after Spot from each term's input row. On the first forward row only,
     * it then sets the Today row by extending the line from that forward through Spot back to the
     * issue date. Spot prices must already be filled, because points mode and the Today
     * extrapolation both use them.
     */
    private void fillSpecifiedForwards(int allCount, int out2RowIndex, String quoteType, HashMap<String, Integer> inputSeqMap, boolean isPoint) {
        BigDecimal secBuyPrice = (BigDecimal) getModel().getValue("output_buyprice", out2RowIndex);
        BigDecimal secSellPrice = (BigDecimal) getModel().getValue("output_sellprice", out2RowIndex);
        BigDecimal secMidPrice = (BigDecimal) getModel().getValue("output_midprice", out2RowIndex);
        for (int i = out2RowIndex + 1; i < allCount; i++) {
            String term = (String) getModel().getValue("output_term", i);
            // Each axis term needs an input row with the same quote type and term, otherwise the
            // lookup cannot be unboxed.
            int inputRowIndex = inputSeqMap.get(quoteType + term) - 1;

            BigDecimal buyPrice;
            BigDecimal sellPrice;
            BigDecimal midPrice;
            if (isPoint) {
                // Points mode adds the input points, divided by Constants.TEN_THOUSAND, to the
                // spot price. Outright mode copies the input forward price. Scale 10 and
                // ROUND_HALF_UP apply here.
                buyPrice = secBuyPrice.add(((BigDecimal) getModel().getValue("buypoints", inputRowIndex)).divide(Constants.TEN_THOUSAND, 10, BigDecimal.ROUND_HALF_UP));
                sellPrice = secSellPrice.add(((BigDecimal) getModel().getValue("sellpoints", inputRowIndex)).divide(Constants.TEN_THOUSAND, 10, BigDecimal.ROUND_HALF_UP));
                midPrice = secMidPrice.add(((BigDecimal) getModel().getValue("midpoints", inputRowIndex)).divide(Constants.TEN_THOUSAND, 10, BigDecimal.ROUND_HALF_UP));
            } else {
                buyPrice = (BigDecimal) getModel().getValue("buyprice", inputRowIndex);
                sellPrice = (BigDecimal) getModel().getValue("sellprice", inputRowIndex);
                midPrice = (BigDecimal) getModel().getValue("midprice", inputRowIndex);
            }
            getModel().setValue("output_buyprice", buyPrice, i);
            getModel().setValue("output_sellprice", sellPrice, i);
            getModel().setValue("output_midprice", midPrice, i);

            // Today = Spot - (Forward1 - Spot) / days(Spot to Forward1) × days(Today to Spot).
            // With Today two days before Spot, the first forward 30 days after Spot, spot buy
            // 7.1000 and forward buy 7.1300, the slope is 0.001 a day and the Today buy price
            // becomes 7.0980. Dates are truncated first, so times of day do not change the day
            // counts.
            if (i == out2RowIndex + 1) {
                //按即期与首个远期的差值线性外推当天行的价格
                Date date1 = TcDateUtils.truncateDate((Date) getModel().getValue("output_date", i - 2));
                Date date2 = TcDateUtils.truncateDate((Date) getModel().getValue("output_date", i - 1));
                Date date3 = TcDateUtils.truncateDate((Date) getModel().getValue("output_date", i));
                BigDecimal days1 = new BigDecimal(getDiffDays(date2, date3));
                BigDecimal days2 = new BigDecimal(getDiffDays(date1, date2));
                BigDecimal amount = buyPrice.subtract(secBuyPrice);
                BigDecimal newAmount = secBuyPrice.subtract(amount.divide(days1, 10, BigDecimal.ROUND_HALF_UP).multiply(days2));
                getModel().setValue("output_buyprice", newAmount, i - 2);
                amount = sellPrice.subtract(secSellPrice);
                newAmount = secSellPrice.subtract(amount.divide(days1, 10, BigDecimal.ROUND_HALF_UP).multiply(days2));
                getModel().setValue("output_sellprice", newAmount, i - 2);
                amount = midPrice.subtract(secMidPrice);
                newAmount = secMidPrice.subtract(amount.divide(days1, 10, BigDecimal.ROUND_HALF_UP).multiply(days2));
                getModel().setValue("output_midprice", newAmount, i - 2);
            }
        }
    }

    /**
     * Prices the Today row first: the spot price times the right curve's factor divided by the
     * left curve's factor, both taken at the spot date. Each forward row is then the Today price
     * times the left factor divided by the right factor, taken at the row's own date. Both factors
     * use issuetime as the reference date. If either curve is empty, Today and the forwards get no
     * computed price.
     */
    private void fillYieldCurveForwards(int allCount, int out2RowIndex, DynamicObject defineRow) {
        BigDecimal secBuyPrice = (BigDecimal) getModel().getValue("output_buyprice", out2RowIndex);
        BigDecimal secSellPrice = (BigDecimal) getModel().getValue("output_sellprice", out2RowIndex);
        BigDecimal secMidPrice = (BigDecimal) getModel().getValue("output_midprice", out2RowIndex);
        // The curves are read from the define entry at seq minus 1, which is correct only while
        // seq equals position plus one.
        int defineIndex = defineRow.getInt("seq") - 1;
        //发布时间
        Date issueTime = (Date) getModel().getValue("issuetime");
        // Starting one row above Spot makes Today come first, which the forward rows need, because
        // they read its price from the model.
        for (int i = out2RowIndex - 1; i < allCount; i++) {
            if (i == out2RowIndex) {
                continue;
            }
            Date furDate = null;
            BigDecimal buyAmount = BigDecimal.ZERO;
            BigDecimal sellAmount = BigDecimal.ZERO;
            BigDecimal midAmount = BigDecimal.ZERO;

            if (i == out2RowIndex - 1) {
                //当天行：由即期价格往前折算
                furDate = (Date) getModel().getValue("output_date", out2RowIndex);
                buyAmount = secBuyPrice;
                sellAmount = secSellPrice;
                midAmount = secMidPrice;
            } else if (i > out2RowIndex) {
                furDate = (Date) getModel().getValue("output_date", i);
                buyAmount = (BigDecimal) getModel().getValue("output_buyprice", out2RowIndex - 1);
                sellAmount = (BigDecimal) getModel().getValue("output_sellprice", out2RowIndex - 1);
                midAmount = (BigDecimal) getModel().getValue("output_midprice", out2RowIndex - 1);
            }
            DynamicObject lYcObject = (DynamicObject) getModel().getValue("lcuryieldcurve", defineIndex);
            DynamicObject rYcObject = (DynamicObject) getModel().getValue("rcuryieldcurve", defineIndex);
            if (!EmptyUtil.isAnyoneEmpty(lYcObject, rYcObject)) {
                //获取左侧收益曲线的折现因子
                BigDecimal lDfi = getDfs(lYcObject, issueTime, furDate);
                //获取右侧收益曲线的折现因子
                BigDecimal rDfi = getDfs(rYcObject, issueTime, furDate);
                // Example: spot 7.1000 with a left factor of 0.999 and a right factor of 0.998
                // gives Today 7.1000 × 0.998 / 0.999 ≈ 7.0929. A forward whose factors are 0.99
                // and 0.98 then gets 7.0929 × 0.99 / 0.98 ≈ 7.1653. Each division keeps 10
                // decimals, rounding half up.
                if (i == out2RowIndex - 1) {
                    getModel().setValue("output_buyprice", buyAmount.multiply(rDfi).divide(lDfi, 10, BigDecimal.ROUND_HALF_UP), i);
                    getModel().setValue("output_sellprice", sellAmount.multiply(rDfi).divide(lDfi, 10, BigDecimal.ROUND_HALF_UP), i);
                    getModel().setValue("output_midprice", midAmount.multiply(rDfi).divide(lDfi, 10, BigDecimal.ROUND_HALF_UP), i);
                } else {
                    //远期行：由当天价格往后折算
                    getModel().setValue("output_buyprice", buyAmount.multiply(lDfi).divide(rDfi, 10, BigDecimal.ROUND_HALF_UP), i);
                    getModel().setValue("output_sellprice", sellAmount.multiply(lDfi).divide(rDfi, 10, BigDecimal.ROUND_HALF_UP), i);
                    getModel().setValue("output_midprice", midAmount.multiply(lDfi).divide(rDfi, 10, BigDecimal.ROUND_HALF_UP), i);
                }
            }
        }
    }

    /**
     * Crosses Today and each forward row from the same terms of the leg quote types. The Spot row
     * is skipped, so it keeps the price fillAmount set from input.
     */
    private void fillCrossForwards(int allCount, int out2RowIndex, String quoteType, HashMap<String, Integer> outIndexMap, String midCurrency) {
        String[] quoteTypeArray = quoteType.split("/");
        for (int i = out2RowIndex - 1; i < allCount; i++) {
            if (i == out2RowIndex) {
                continue;
            }
            String term = (String) getModel().getValue("output_term", i);
            //用交叉汇率计算
            fillCrossAmount(outIndexMap, quoteTypeArray, midCurrency, term, i);
        }
    }


    /**
     * Unlike fillCrossForwards, the Spot row is included, so it is computed again as a cross with the same
     * legs.
     */
    private void fillCrossSpotAndForwards(int allCount, int out2RowIndex, String quoteType, HashMap<String, Integer> outIndexMap, String midCurrency) {
        // Every term here, Today and Spot included, must exist for both legs, or fillCrossAmount
        // throws on that row.
        for (int i = out2RowIndex - 1; i < allCount; i++) {
            String term = (String) getModel().getValue("output_term", i);
            //用交叉汇率计算
            fillCrossAmount(outIndexMap, quoteType.split("/"), midCurrency, term, i);
        }
    }

    /**
     * 根据交叉汇率公式，计算价格
     */
    private void fillCrossAmount(HashMap<String, Integer> outIndexMap, String[] quoteTypeArray, String midCurrency, String term, int index) {
        /*
        交叉汇率 A/B 通过中间币别 M 计算，有四种情况：
        　　A/M 与 M/B：A/B = A/M × M/B
        　　A/M 与 B/M：A/B = A/M ÷ B/M
        　　M/A 与 M/B：A/B = M/B ÷ M/A
        　　M/A 与 B/M：A/B = 1 ÷ M/A ÷ B/M
        */
        Integer c1Key1 = outIndexMap.get(quoteTypeArray[0] + "/" + midCurrency + term);
        // For quote EUR/JPY, middle currency USD and term 3M, the four lookups are EUR/USD3M,
        // USD/EUR3M, JPY/USD3M and USD/JPY3M. When several pairs exist, the first matching case in
        // the order below is used.
        Integer c1Key2 = outIndexMap.get(midCurrency + "/" + quoteTypeArray[0] + term);
        Integer c2Key1 = outIndexMap.get(quoteTypeArray[1] + "/" + midCurrency + term);
        Integer c2Key2 = outIndexMap.get(midCurrency + "/" + quoteTypeArray[1] + term);
        int type = -1;
        int c1Index = -1;
        int c2Index = -1;
        if (c1Key1 != null && c2Key2 != null) {
            //情况1： A/M 与 M/B
            type = 1;
            c1Index = c1Key1;
            c2Index = c2Key2;
        } else if (c1Key1 != null && c2Key1 != null) {
            //情况2： A/M 与 B/M
            type = 2;
            c1Index = c1Key1;
            c2Index = c2Key1;
        } else if (c1Key2 != null && c2Key2 != null) {
            //情况3： M/A 与 M/B
            type = 3;
            c1Index = c1Key2;
            c2Index = c2Key2;
        } else if (c1Key2 != null && c2Key1 != null) {
            //情况4： M/A 与 B/M
            type = 4;
            c1Index = c1Key2;
            c2Index = c2Key1;
        }
        // If no pair of legs exists for this term, the KDBizException names the quote type of the
        // row being filled and stops the whole output generation.
        if (c1Index == -1 || c2Index == -1) {
            throw new KDBizException(ResManager.loadKDString("%s交叉汇率计算出错！远期汇率日期轴必须与中间币别对应的远期汇率日期轴一致，请检查。", "ForexQuoteOutAndViewPlugin_4", "tmc-md-formplugin", getModel().getValue("output_quotetype", index)));
        } else {
            BigDecimal sellPrice1 = (BigDecimal) getModel().getValue("output_sellprice", c1Index);
            BigDecimal sellPrice2 = (BigDecimal) getModel().getValue("output_sellprice", c2Index);
            BigDecimal buyPrice1 = (BigDecimal) getModel().getValue("output_buyprice", c1Index);
            BigDecimal buyPrice2 = (BigDecimal) getModel().getValue("output_buyprice", c2Index);
            BigDecimal midPrice1 = (BigDecimal) getModel().getValue("output_midprice", c1Index);
            BigDecimal midPrice2 = (BigDecimal) getModel().getValue("output_midprice", c2Index);
            // When any of the six leg prices is empty, all three target prices are set to zero
            // instead of being computed.
            if (EmptyUtil.isAnyoneEmpty(sellPrice1, sellPrice2, buyPrice1, buyPrice2, midPrice1, midPrice2)) {
                getModel().setValue("output_buyprice", BigDecimal.ZERO, index);
                getModel().setValue("output_sellprice", BigDecimal.ZERO, index);
                getModel().setValue("output_midprice", BigDecimal.ZERO, index);
            } else {
                // Buy and sell are paired so the spread widens: each division uses the opposite
                // side of the other leg. Case 1: EUR/USD 1.1000/1.1002 and USD/JPY 150.00/150.02
                // give EUR/JPY buy 165.000000 and sell 165.052004, not rounded, because products
                // are not rescaled. Case 2: EUR/USD buy 1.1000 and GBP/USD sell 1.2500 give
                // EUR/GBP buy 0.8800000000 at scale 10.
                switch (type) {
                    case 1: //A/M 与 M/B
                        getModel().setValue("output_buyprice", buyPrice1.multiply(buyPrice2), index);
                        getModel().setValue("output_sellprice", sellPrice1.multiply(sellPrice2), index);
                        getModel().setValue("output_midprice", midPrice1.multiply(midPrice2), index);
                        break;
                    case 2://A/M 与 B/M
                        getModel().setValue("output_buyprice", buyPrice1.divide(sellPrice2, 10, BigDecimal.ROUND_HALF_UP), index);
                        getModel().setValue("output_sellprice", sellPrice1.divide(buyPrice2, 10, BigDecimal.ROUND_HALF_UP), index);
                        getModel().setValue("output_midprice", midPrice1.divide(midPrice2, 10, BigDecimal.ROUND_HALF_UP), index);
                        break;
                    case 3://M/A 与 M/B
                        getModel().setValue("output_buyprice", buyPrice2.divide(sellPrice1, 10, BigDecimal.ROUND_HALF_UP), index);
                        getModel().setValue("output_sellprice", sellPrice2.divide(buyPrice1, 10, BigDecimal.ROUND_HALF_UP), index);
                        getModel().setValue("output_midprice", midPrice2.divide(midPrice1, 10, BigDecimal.ROUND_HALF_UP), index);
                        break;
                    case 4://M/A 与 B/M
                        getModel().setValue("output_buyprice", BigDecimal.ONE.divide(sellPrice1, 10, BigDecimal.ROUND_HALF_UP).divide(sellPrice2, 10, BigDecimal.ROUND_HALF_UP), index);
                        getModel().setValue("output_sellprice", BigDecimal.ONE.divide(buyPrice1, 10, BigDecimal.ROUND_HALF_UP).divide(buyPrice2, 10, BigDecimal.ROUND_HALF_UP), index);
                        getModel().setValue("output_midprice", BigDecimal.ONE.divide(midPrice1, 10, BigDecimal.ROUND_HALF_UP).divide(midPrice2, 10, BigDecimal.ROUND_HALF_UP), index);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Loads the yield line and its date and factor table through the caches and takes the first
     * fintool row flagged isforcurve_fin, or null when none is flagged. It then asks
     * YieldCurveHelper for the discount factor at furDate, with both dates truncated and the first
     * and last curve dates as the range. The date list must not be empty, and basis must hold a
     * BasisEnum name, since here it goes straight into valueOf.
     */
    private BigDecimal getDfs(DynamicObject ycObject, Date referDate, Date furDate) {
        DynamicObject yieldInfo = loadMdYieldLineFromCache(ycObject.getPkValue(), "md_yieldline");
        Object[] object = getDateListFromCache(yieldInfo, referDate);
        List<Date> dateList = (List<Date>) object[0];
        Map<Date, BigDecimal> result = (Map<Date, BigDecimal>) object[1];
        DynamicObject[] wc = (DynamicObject[]) object[2];
        DynamicObjectCollection entry_fin = yieldInfo.getDynamicObjectCollection("fintoolentry");
        DynamicObject firstRow = null;
        for (int i = 0; i < entry_fin.size(); i++) {
            if (entry_fin.get(i).getBoolean("isforcurve_fin")) {
                firstRow = entry_fin.get(i);
                break;
            }
        }
        String basis = yieldInfo.getString("basis");
        BasisEnum basisEnum = BasisEnum.valueOf(basis);
        //按远期日期从收益曲线取折现因子
        BigDecimal df = YieldCurveHelper.zero_getDfByDate(dateList.get(0), dateList.get(dateList.size() - 1),
                TcDateUtils.truncateDate(referDate), TcDateUtils.truncateDate(furDate), yieldInfo.getString("interptype"),
                yieldInfo.getString("bonddealtype"), yieldInfo.getDynamicObjectCollection("workcalendar"), wc, firstRow,
                dateList, result, basisEnum);
        return df;
    }


    /**
     * 获取所有期限列表和对应的折现因子
     */
    private Object[] getDateList(DynamicObject yield, Date referdate) {
        // Builds the curve dates and their discount factors with fillAllDFByFintool from the
        // curve's settings and fintool rows, using the truncated reference date. An empty basis or
        // frequency becomes a null enum. The returned array holds, in this order, the date list,
        // the date-to-factor map and the work calendar as an array, and getDfs reads it by index.
        String bootstrap = yield.getString("bootstrap");
        String basis = yield.getString("basis");//天数基准
        String freq = yield.getString("frequency");//支付频率
        String interptype = yield.getString("interptype");//插值方式
        String bonddealtype = yield.getString("bonddealtype");
        //生成所有的估值日期和对应的折现因子
        boolean zerorate = yield.getBoolean("zerorate");
        DynamicObjectCollection workcalendar = yield.getDynamicObjectCollection("workcalendar");//工作日历
        DynamicObjectCollection fintoolEntry = yield.getDynamicObjectCollection("fintoolentry");
        DynamicObject[] wc = workcalendar.toArray(new DynamicObject[workcalendar.size()]);
        Object[] items = new Object[3];
        BasisEnum basisEnum = null;
        if (EmptyUtil.isNoEmpty(basis)) {
            basisEnum = BasisEnum.valueOf(basis);
        }
        PayFrequeEnum payFrequeEnum = null;
        if (EmptyUtil.isNoEmpty(freq)) {
            payFrequeEnum = PayFrequeEnum.valueOf(freq);
        }
        List<Date> dateList = new ArrayList<Date>(fintoolEntry.size());
        HashMap<Date, BigDecimal> result = new HashMap<Date, BigDecimal>(fintoolEntry.size());
        YieldCurveHelper.fillAllDFByFintool(zerorate, bootstrap, TcDateUtils.truncateDate(referdate), basisEnum,
                payFrequeEnum, interptype, bonddealtype, workcalendar, fintoolEntry, dateList, result);
        items[0] = dateList;
        items[1] = result;
        items[2] = wc;
        return items;
    }

    //获取所有期限列表和对应的折现因子
    //若缓存不存在则获取一次并缓存，否则直接使用缓存
    private Object[] getDateListFromCache(DynamicObject yieldInfo, Date referDate) {
        // The key uses the untruncated time, so two reference times on the same day create
        // separate entries, even though getDateList truncates the date. Within one generation
        // every call passes the same issuetime, so each curve's table is built once.
        String key = yieldInfo.getString("id") + referDate.getTime();
        if (dateListCache.containsKey(key)) {
            return dateListCache.get(key);
        }
        Object[] object = getDateList(yieldInfo, referDate);
        dateListCache.put(key, object);
        return object;
    }

    //从缓存中加载收益曲线，如果加载不到则从底层查询一次并放入缓存
    private DynamicObject loadMdYieldLineFromCache(Object pkValue, String entityName) {
        // Because the test uses containsKey rather than a null check, a null result from
        // loadSingle is cached too and returned on later calls.
        if (mdYieldLineCache.containsKey(pkValue)) {
            return mdYieldLineCache.get(pkValue);
        }
        DynamicObject o = TmcDataServiceHelper.loadSingle(pkValue, entityName);
        mdYieldLineCache.put(pkValue, o);
        return o;
    }

    /**
     * Index 0 returns issuetime unchanged, and index 1 the settlement date after spotdelay days (0
     * when empty). Any other index adds the term to the given spot date, or to issuetime when no
     * spot date is known yet. The result is then adjusted through the work calendar with
     * dateadjustmethod, or with forward when that field is blank.
     */
    private Date calDate(int index, String term, DynamicObject defineRow, Date spotDate) {
        DynamicObjectCollection workCalendar = defineRow.getDynamicObjectCollection("workcalendar");
        Date issueTime = (Date) getModel().getValue("issuetime");
        // 第一行 当天
        if (index == 0) {
            return issueTime;
        }
        // 第二行 即期
        if (index == 1) {
            int spotdelay = defineRow.get("spotdelay") == null ? 0 : defineRow.getInt("spotdelay");
            return TradeBusinessHelper.callSettleDelayDate(workCalendar, issueTime, spotdelay);
        }
        // 后几行 远期 按期限从即期日推算并按工作日历调整
        Date date = TermUtils.getDateByTerm(term, spotDate == null ? issueTime : spotDate);
        String adjMethod = defineRow.getString("dateadjustmethod");
        adjMethod = StringUtils.isBlank(adjMethod) ? "forward" : adjMethod;
        return TradeBusinessHelper.callAdjustSettleDate(workCalendar, date, AdjustMethodEnum.getEnumByValue(adjMethod));
    }


    /**
     * From index 2 on, axis point index - 2 supplies the term; with points 1W and 1M the terms are
     * Today, Spot, 1W and 1M.
     */
    private String calTerm(int index, DynamicObjectCollection axisPoints) {
        // 第一行 当天
        if (index == 0) {
            return "Today";
        }
        // 第二行 即期
        if (index == 1) {
            return "Spot";
        }
        //剩余为远期行
        return axisPoints.get(index - 2).getString("point");
    }


    /**
     * Rebuilds the whole view. For each define row with a quote type and a forward method other
     * than none, it either copies that quote type's output rows (specify date rule) or lays out
     * Today, Spot and one row per point of view_dateaxis and prices them with calViewAmount.
     * Duplicate dates are then removed and prices rounded to each quote type's accuracy. Finally
     * the dirty flag saved at the start is restored, so a rebuild alone does not mark the bill as
     * changed.
     */
    private void genViewEntry(boolean showTip) {
        boolean dataChanged = getModel().getDataChanged();
        long start = System.currentTimeMillis();
        //先清空
        getModel().deleteEntryData("quoteview");
        //获取日期轴
        DynamicObject viewDateAxis = (DynamicObject) getModel().getValue("view_dateaxis");
        //获取报价定义信息
        DynamicObjectCollection definePageList = getModel().getEntryEntity("define");
        // With no view axis or no define rows, the view stays empty, though duplicate removal and
        // rounding still run on it.
        if (!EmptyUtil.isAnyoneEmpty(viewDateAxis, definePageList)) {
            //即期的日期
            Date tempSpotDate = null;
            DynamicObjectCollection axisPoints = viewDateAxis.getDynamicObjectCollection("entrys");
            //依次计算每一个报价行
            for (DynamicObject defineRow : definePageList) {
                //计算方法不计算，那么不生成
                if (CalMethodEnum.none.getValue().equals(defineRow.getString("fowardmethod"))) {
                    continue;
                }
                String quoteType = defineRow.getString("quotetype");
                if (EmptyUtil.isEmpty(quoteType)) {
                    //没有定义的行不需要生成
                    continue;
                }
                if (DateRuleEnum.specify.getValue().equals(defineRow.getString("daterule"))) {
                    copyOutputToView(quoteType);
                    continue;
                }
                //生成日期轴
                for (int i = 0; i < axisPoints.size() + 2; i++) {
                    //行号，根据数量生成数量行
                    int rowIndex = getModel().createNewEntryRow("quoteview");
                    getModel().setValue("view_quotetype", quoteType, rowIndex);
                    //获取期限
                    String term = calTerm(i, axisPoints);
                    getModel().setValue("view_term", term, rowIndex);
                    //依次计算每一个期限点的日期
                    Date tempViewDate = calDate(i, term, defineRow, tempSpotDate);
                    if (i == 1) {
                        //第二行日期就是即期日期
                        tempSpotDate = tempViewDate;
                    }
                    getModel().setValue("view_date", tempViewDate, rowIndex);
                }
                // calViewAmount treats the last axis-size-plus-two rows as this quote type's
                // block, which is correct because they were just appended.
                calViewAmount(quoteType, axisPoints.size() + 2);
            }
        }
        //清除重复行
        removeReduplicatedRowsForPage("quoteview", showTip);
        setScaleForViewPageList();
        long end = System.currentTimeMillis();
        logger.info("genViewEntry time expend [" + (end - start) + "ms]");
        getModel().setDataChanged(dataChanged);
    }

    /**
     * Rounds each output row's prices half up to its quote type's rateaccuracy, or to 0 decimals
     * when that is empty; 7.123456 at accuracy 4 becomes 7.1235. Sell is rounded only when buy is
     * present, and mid only when sell is present. Rows whose quote type is not in the define entry
     * are left as they are, and for a repeated quote type the last define row's accuracy applies.
     */
    private void setScaleForOutputPageList() {
        DynamicObjectCollection defineEntity = getModel().getEntryEntity("define");
        Map<String, Integer> map = new HashMap<>();
        for (DynamicObject dynamicObject : defineEntity) {
            map.put(dynamicObject.getString("quotetype"),
                    dynamicObject.get("rateaccuracy") == null ? 0 : dynamicObject.getInt("rateaccuracy"));
        }
        for (int index = 0; index < getModel().getEntryRowCount("quoteoutput"); index++) {
            if (map.get(getModel().getEntryRowEntity("quoteoutput", index).getString("output_quotetype")) != null) {
                int scale = map.get(getModel().getEntryRowEntity("quoteoutput", index).getString("output_quotetype"));
                BigDecimal v = getModel().getEntryRowEntity("quoteoutput", index).getBigDecimal("output_buyprice");
                if (v != null) {
                    getModel().setValue("output_buyprice", v.setScale(scale, BigDecimal.ROUND_HALF_UP), index);
                    v = getModel().getEntryRowEntity("quoteoutput", index).getBigDecimal("output_sellprice");
                    if (v != null) {
                        getModel().setValue("output_sellprice", v.setScale(scale, BigDecimal.ROUND_HALF_UP), index);
                        v = getModel().getEntryRowEntity("quoteoutput", index).getBigDecimal("output_midprice");
                        if (v != null) {
                            getModel().setValue("output_midprice", v.setScale(scale, BigDecimal.ROUND_HALF_UP), index);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the same rounding as setScaleForOutputPageList to the view rows, then refreshes the
     * quoteview control so the rounded values are shown.
     */
    private void setScaleForViewPageList() {
        DynamicObjectCollection defineEntity = getModel().getEntryEntity("define");
        Map<String, Integer> map = new HashMap<>();
        for (DynamicObject dynamicObject : defineEntity) {
            map.put(dynamicObject.getString("quotetype"),
                    dynamicObject.get("rateaccuracy") == null ? 0 : dynamicObject.getInt("rateaccuracy"));
        }
        for (int index = 0; index < getModel().getEntryRowCount("quoteview"); index++) {
            if (map.get(getModel().getEntryRowEntity("quoteview", index).getString("view_quotetype")) != null) {
                int scale = map.get(getModel().getEntryRowEntity("quoteview", index).getString("view_quotetype"));
                BigDecimal v = getModel().getEntryRowEntity("quoteview", index).getBigDecimal("view_buyprice");
                if (v != null) {
                    getModel().setValue("view_buyprice", v.setScale(scale, BigDecimal.ROUND_HALF_UP), index);
                    v = getModel().getEntryRowEntity("quoteview", index).getBigDecimal("view_sellprice");
                    if (v != null) {
                        getModel().setValue("view_sellprice", v.setScale(scale, BigDecimal.ROUND_HALF_UP), index);
                        v = getModel().getEntryRowEntity("quoteview", index).getBigDecimal("view_midprice");
                        if (v != null) {
                            getModel().setValue("view_midprice", v.setScale(scale, BigDecimal.ROUND_HALF_UP), index);
                        }
                    }
                }
            }
        }
        getView().updateView("quoteview");
    }

    /**
     * Within each quote type, forward rows that fall on the same calendar day are reduced to one,
     * keeping the row with the longest term. Today and Spot rows and rows without a date are never
     * removed. Indexes are collected first and deleted in one call, so they still refer to the row
     * positions before deletion.
     */
    private void removeReduplicatedRowsForPage(String pageKey, boolean showTip) {
        int count = getModel().getEntryRowCount(pageKey);
        if (count == 0) {
            return;
        }

        //判断参数
        String termKey;
        String dateKey;
        String quoteTypeKey;
        if ("quoteview".equals(pageKey)) {
            termKey = "view_term";
            dateKey = "view_date";
            quoteTypeKey = "view_quotetype";
        } else if ("quoteoutput".equals(pageKey)) {
            termKey = "output_term";
            dateKey = "output_date";
            quoteTypeKey = "output_quotetype";
        } else {
            return;
        }
        //开始过滤逻辑
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, Map<String, String>> filterData = new HashMap<>();
        List<Integer> deleteIndexList = new ArrayList<>();
        Date currentDate = TcDateUtils.getCurrentDate();
        for (int index = 0; index < count; index++) {
            String term = (String) getModel().getEntryRowEntity(pageKey, index).get(termKey);
            if ("Spot".equals(term) || "Today".equals(term)) {
                //当天和即期数据排除
                continue;
            }
            Date date = (Date) getModel().getEntryRowEntity(pageKey, index).get(dateKey);
            if (date == null) {
                continue;
            }
            String quoteType = (String) getModel().getEntryRowEntity(pageKey, index).get(quoteTypeKey);
            //期限，行坐标
            filterData.computeIfAbsent(quoteType, k -> new HashMap<>());
            Map<String, String> filterMap = filterData.get(quoteType);
            String dateStr = dateFormat.format(date);
            if (!filterMap.containsKey(dateStr)) {
                // Each stored value is the term and the row index joined by a comma; it is split
                // again when a later row falls on the same day.
                filterMap.put(dateStr, term + "," + index);
            } else {
                String[] tempArray = filterMap.get(dateStr).split(",");
                String tempTerm = tempArray[0];
                // Terms are compared by projecting both from today's date: for 1M and 4W on the
                // same day, the term giving the later projected date is kept and the other row's
                // index is queued for deletion. On a tie, the earlier row stays and the current
                // one is deleted.
                if (TermUtils.getDateByTerm(tempTerm, currentDate).compareTo(TermUtils.getDateByTerm(term, currentDate)) < 0) {
                    //把已有的存入的删除
                    deleteIndexList.add(Integer.valueOf(tempArray[1]));
                    filterMap.put(dateStr, term + "," + index);
                } else {
                    //标记当前行需要删除
                    deleteIndexList.add(index);
                }
            }
        }
        // The tip appears for 5000 milliseconds, and only when showTip is true and rows were
        // deleted.
        if (!deleteIndexList.isEmpty()) {
            getModel().deleteEntryRows(pageKey, deleteIndexList.stream().mapToInt(i -> i).toArray());
            if (showTip) {
                getView().showTipNotification(ResManager.loadKDString(
                        "存在相同日期的数据，系统默认保留期限最大的数据。", "ForexQuoteOutAndViewPlugin_0", "tmc-md-formplugin", new Object[0]), 5000);
            }
        }
    }

    /**
     * Prices the last singleViewCount view rows. The first two, Today and Spot, copy the output
     * rows with the same term; the rest are interpolated by date from the quote type's output
     * rows. If the quote type has no output rows, the block stays unpriced.
     */
    private void calViewAmount(String quoteType, int singleViewCount) {
        int allViewCount = getModel().getEntryRowCount("quoteview");
        int startIndex = allViewCount - singleViewCount;
        if (!existOutPutDataForQuoteType(quoteType)) {
            return;
        }
        for (int i = startIndex; i < allViewCount; i++) {
            //当天和即期直接取output的
            if (i < startIndex + 2) {
                DynamicObject todayOrSpotRow = getRowByQuoteTypeAndTerm(quoteType, i == startIndex ? "Today" : "Spot");
                if (todayOrSpotRow != null) {
                    getModel().setValue("view_buyprice", todayOrSpotRow.get("output_buyprice"), i);
                    getModel().setValue("view_sellprice", todayOrSpotRow.get("output_sellprice"), i);
                    getModel().setValue("view_midprice", todayOrSpotRow.get("output_midprice"), i);
                }
            } else {
                Date Dm = (Date) getModel().getValue("view_date", i);
                generateViewPrice(quoteType, i, Dm, null, null);
            }
        }
    }

    private boolean existOutPutDataForQuoteType(String quoteType) {
        DynamicObjectCollection quoteOutputPageList = getModel().getEntryEntity("quoteoutput");
        for (DynamicObject dynamicObject : quoteOutputPageList) {
            if (quoteType.equals(dynamicObject.getString("output_quotetype"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts the quote type's output rows by date, Today and Spot included, and picks the rows
     * around dm. Inside the range it interpolates linearly between the two neighbouring rows; on
     * or before the first date it takes the first row, and after the last date the last row. With
     * no output rows the price stays empty. Prices go to model row i unrounded, or, when row is
     * given, to that detached row rounded with accuracyMap.
     */
    private void generateViewPrice(String quoteType, int i, Date dm, DynamicObject row, Map<String, Integer> accuracyMap) {
        //依次查显示行的日期
        DynamicObjectCollection sortedListForOutputPage = getSortedOutEntry(quoteType);
        if (EmptyUtil.isEmpty(sortedListForOutputPage)) {
            return;
        }
        Date firstDate = sortedListForOutputPage.get(0).getDate("output_date");
        Date endDate = sortedListForOutputPage.get(sortedListForOutputPage.size() - 1).getDate("output_date");

        DynamicObject F1ROW = null;
        DynamicObject F2ROW = null;
        // Inside means strictly after the first date and not after the last one; a dm equal to the
        // first date takes the first row's price directly.
        if (getDiffDays(firstDate, dm) > 0 && getDiffDays(endDate, dm) <= 0) {
            //在数据模型的远期日期范围内，有对应的前一个和后一个日期，那么采用插值方法
            for (int j = 0; j < sortedListForOutputPage.size() - 1; j++) {
                // The first adjacent pair whose dates enclose dm, bounds included, is used; if dm
                // equals a row's date, the interpolation returns that row's price.
                if (getDiffDays(sortedListForOutputPage.get(j).getDate("output_date"), dm) >= 0 &&
                        getDiffDays(sortedListForOutputPage.get(j + 1).getDate("output_date"), dm) <= 0) {
                    F1ROW = sortedListForOutputPage.get(j);
                    F2ROW = sortedListForOutputPage.get(j + 1);
                    break;
                }
            }
        } else if (getDiffDays(firstDate, dm) <= 0) {
            //在模型日期之前，取近期的第一行
            F1ROW = sortedListForOutputPage.get(0);
            F2ROW = null;
        } else {
            //在模型日期之后，取远期的最后一行
            F1ROW = null;
            F2ROW = sortedListForOutputPage.get(sortedListForOutputPage.size() - 1);
        }
        if (F1ROW != null && F2ROW != null) {
            Date D1 = F1ROW.getDate("output_date");
            Date D2 = F2ROW.getDate("output_date");
            BigDecimal F1 = F1ROW.getBigDecimal("output_buyprice");
            BigDecimal F2 = F2ROW.getBigDecimal("output_buyprice");
            BigDecimal buyPrice = calAmount(F1, F2, D1, D2, dm);
            F1 = F1ROW.getBigDecimal("output_sellprice");
            F2 = F2ROW.getBigDecimal("output_sellprice");
            BigDecimal sellPrice = calAmount(F1, F2, D1, D2, dm);
            F1 = F1ROW.getBigDecimal("output_midprice");
            F2 = F2ROW.getBigDecimal("output_midprice");
            BigDecimal midPrice = calAmount(F1, F2, D1, D2, dm);

            if (row == null) {
                getModel().setValue("view_buyprice", buyPrice, i);
                getModel().setValue("view_sellprice", sellPrice, i);
                getModel().setValue("view_midprice", midPrice, i);
            } else {
                row.set("view_buyprice", buyPrice.setScale(accuracyMap.get(quoteType), BigDecimal.ROUND_HALF_UP));
                row.set("view_sellprice", sellPrice.setScale(accuracyMap.get(quoteType), BigDecimal.ROUND_HALF_UP));
                row.set("view_midprice", midPrice.setScale(accuracyMap.get(quoteType), BigDecimal.ROUND_HALF_UP));
            }
        } else if (F1ROW != null) {
            if (row == null) {
                getModel().setValue("view_buyprice", F1ROW.get("output_buyprice"), i);
                getModel().setValue("view_sellprice", F1ROW.get("output_sellprice"), i);
                getModel().setValue("view_midprice", F1ROW.get("output_midprice"), i);
            } else {
                row.set("view_buyprice", ((BigDecimal) F1ROW.get("output_buyprice")).setScale(accuracyMap.get(quoteType), BigDecimal.ROUND_HALF_UP));
                row.set("view_sellprice", ((BigDecimal) F1ROW.get("output_sellprice")).setScale(accuracyMap.get(quoteType), BigDecimal.ROUND_HALF_UP));
                row.set("view_midprice", ((BigDecimal) F1ROW.get("output_midprice")).setScale(accuracyMap.get(quoteType), BigDecimal.ROUND_HALF_UP));
            }
        } else if (F2ROW != null) {
            if (row == null) {
                getModel().setValue("view_buyprice", F2ROW.get("output_buyprice"), i);
                getModel().setValue("view_sellprice", F2ROW.get("output_sellprice"), i);
                getModel().setValue("view_midprice", F2ROW.get("output_midprice"), i);
            } else {
                row.set("view_buyprice", ((BigDecimal) F2ROW.get("output_buyprice")).setScale(accuracyMap.get(quoteType), BigDecimal.ROUND_HALF_UP));
                row.set("view_sellprice", ((BigDecimal) F2ROW.get("output_sellprice")).setScale(accuracyMap.get(quoteType), BigDecimal.ROUND_HALF_UP));
                row.set("view_midprice", ((BigDecimal) F2ROW.get("output_midprice")).setScale(accuracyMap.get(quoteType), BigDecimal.ROUND_HALF_UP));
            }
        }
    }

    /**
     * Returns the first output row with this quote type and term. When none exists, it logs a
     * warning and returns null, and calViewAmount then leaves that view row unpriced.
     */
    private DynamicObject getRowByQuoteTypeAndTerm(String quoteType, String term) {
        for (int i = 0; i < getModel().getEntryRowCount("quoteoutput"); i++) {
            if (quoteType.equals(getModel().getEntryRowEntity("quoteoutput", i).get("output_quotetype")) &&
                    term.equals(getModel().getEntryRowEntity("quoteoutput", i).get("output_term"))) {
                return getModel().getEntryRowEntity("quoteoutput", i);
            }
        }
        logger.warn("quoteType " + quoteType + ",term " + term + " 没有找到指定报价输出行！");
        return null;
    }

    /**
     * Days are counted with getDiffDays. With F1 7.10 at day 0, F2 7.13 at day 30 and Dm at day
     * 10, the result is 7.10 + 0.03 × 10 / 30 = 7.11; the quotient keeps 10 decimals, rounding
     * half up.
     */
    private BigDecimal calAmount(BigDecimal F1, BigDecimal F2, Date D1, Date D2, Date Dm) {
        //F1 + (F2-F1)*(Dm-D1)/(D2-D1)
        BigDecimal param1 = F2.subtract(F1);
        BigDecimal param2 = new BigDecimal(getDiffDays(D1, Dm));
        BigDecimal param3 = new BigDecimal(getDiffDays(D1, D2));
        return F1.add(param1.multiply(param2).divide(param3, 10, BigDecimal.ROUND_HALF_UP));
    }

    /**
     * Filters and sorts the result of clone() rather than the collection returned by
     * getEntryEntity. Rows on the same day compare as equal whatever their time of day.
     */
    private DynamicObjectCollection getSortedOutEntry(String quoteType) {
        DynamicObjectCollection quoteOutputPageList = getModel().getEntryEntity("quoteoutput");
        DynamicObjectCollection copyList = (DynamicObjectCollection) quoteOutputPageList.clone();
        copyList.removeIf(output -> !quoteType.equals(output.getString("output_quotetype")));
        copyList.sort((row1, row2) -> {
            Date date1 = row1.getDate("output_date");
            Date date2 = row2.getDate("output_date");
            if (TcDateUtils.isSameDay(date1, date2)) {
                return 0;
            }
            return date1.after(date2) ? 1 : -1;
        });
        return copyList;
    }

    /**
     * Both dates pass through getDataFormat with true before the days are counted. Callers read
     * the result as the number of days from d1 to d2, positive when d2 is later, as in the
     * interpolation in calAmount.
     */
    private int getDiffDays(Date d1, Date d2) {
        return TcDateUtils.getDiffDays(TcDateUtils.getDataFormat(d1, true), TcDateUtils.getDataFormat(d2, true));
    }

}

/*
 * Drives the edit form of a forex quote bill: a define entry holds one row per currency-pair quote
 * type with its methods, date axis and date rule, and a quoteinput entry holds one block of input
 * rows per define row, in define-row order. Each define row's inputcount is its block size, so
 * calStartIndex finds a block by summing the counts above it. deleteInputRow removes a quote
 * type's rows and returns them, and genInputRow rebuilds the block, copying values back by term.
 * propertyChanged routes edits into these calls, issueTimeChanged and the field-locking helpers,
 * while beforeFieldPostBack checks posted prices, points and dates.
 */
package kd.tmc.md.formplugin.forex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.IntegerProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.helper.business.TradeBusinessHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.TcDateUtils;
import kd.tmc.fbp.common.util.TermUtils;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;
import kd.tmc.md.common.enums.CalMethodEnum;
import kd.tmc.md.common.enums.DateRuleEnum;

public class ForexQuoteEdit extends AbstractTmcBillEdit implements ItemClickListener, BeforeF7SelectListener, TabSelectListener {

    /**
     * Page-cache key: after a successful customsave, afterDoOperation puts "1" under this same
     * text in the parent view's page cache.
     */
    public static final String NEED_REFRESH_LIST = "needRefreshList";

    /**
     * Wires the quote type text button to click, the F7 pickers of the mid currency, both yield
     * curves and the date axis to beforeF7Select, and the view-detail action of both yield curves
     * to beforeF7ViewDetail.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TextEdit edit = this.getView().getControl("quotetype");
        edit.addButtonClickListener(this);
        BasedataEdit midCurrency = this.getView().getControl("midcurrency");
        midCurrency.addBeforeF7SelectListener(this);
        BasedataEdit lCurYieldCurve = this.getView().getControl("lcuryieldcurve");
        lCurYieldCurve.addBeforeF7SelectListener(this);
        lCurYieldCurve.addBeforeF7ViewDetailListener(this::beforeF7ViewDetail);
        BasedataEdit rCurYieldCurve = this.getView().getControl("rcuryieldcurve");
        rCurYieldCurve.addBeforeF7SelectListener(this);
        rCurYieldCurve.addBeforeF7ViewDetailListener(this::beforeF7ViewDetail);
        BasedataEdit dateAxis = this.getView().getControl("dateaxis");
        dateAxis.addBeforeF7SelectListener(this);

        // The tab listener that drives tabSelected is attached only when the tabap control is
        // found.
        Tab tabap = this.getView().getControl("tabap");
        if(tabap != null) {
            tabap.addTabSelectListener(this);
        }
    }

    /**
     * Replaces the default detail view of a chosen yield curve: the platform view is cancelled and
     * the md_yieldline bill with the same primary key opens read-only in a new main tab.
     */
    private void beforeF7ViewDetail(BeforeF7ViewDetailEvent event){
        // 处理收益率曲线控件的查看详情
        Object pkId = event.getPkId();
        BasedataEdit source = (BasedataEdit) event.getSource();
        String key = source.getKey();
        if("lcuryieldcurve".equals(key) || "rcuryieldcurve".equals(key)){
            event.setCancel(true);
            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setFormId("md_yieldline");
            billShowParameter.setPkId(pkId);
            billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            billShowParameter.setStatus(OperationStatus.VIEW);
            getView().showForm(billShowParameter);
        }
    }

    /**
     * After import, the input rows of define rows whose date rule is sys get their dates computed;
     * rows under other rules keep the imported dates.
     */
    @Override
    public void afterImportData(ImportDataEventArgs e) {
        // 处理日期
        this.genInputDate();
    }

    /**
     * Entering the quoteinput page reapplies the price and point column locks from each define
     * row's forward quotation mode, then lists define rows that cannot yield input rows.
     */
    @Override
    public void tabSelected(TabSelectEvent e) {
        if(e.getTabKey().equals("quoteinputpage")){
            this.setEnableForInputPage();
            // 切换到录入页签时展示提示
            this.showTips();
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        this.initControls();
        // initControls may rewrite values, for example a specify date rule switched to sys or
        // disabled fields emptied, so the changed flag is reset afterwards to keep a freshly
        // loaded bill from counting as edited.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // Only the selectPair callback, raised by the currency list that click opens, is handled
        // here; any other action id is left to the base class.
        if (event.getActionId().equals("selectPair")) {
            ListSelectedRowCollection data = (ListSelectedRowCollection) event.getReturnData();
            if (EmptyUtil.isNoEmpty(data) && data.size() > 1) {
                // The first selected currency becomes the buy currency and the second the sell
                // currency, so selection order matters and two rows are required; one sets nothing.
                Object buyCurrencyId = data.get(0).getPrimaryKeyValue();
                // Rows after the second are ignored.
                Object sellCurrencyId = data.get(1).getPrimaryKeyValue();
                this.getModel().setValue("currency", buyCurrencyId);
                this.getModel().setValue("sellcurrency", sellCurrencyId);
                // The id values are read back as currency objects so their number fields can build
                // the quote type, e.g. buy USD and sell JPY give "USD/JPY"; writing quotetype then
                // takes the quotetype branch of propertyChanged, which checks the pair and
                // rebuilds its input rows.
                DynamicObject buyCurrency = (DynamicObject)this.getModel().getValue("currency");
                DynamicObject sellCurrency = (DynamicObject)this.getModel().getValue("sellcurrency");
                // 根据所选货币拼接报价方式
                this.getModel().setValue("quotetype", buyCurrency.getString("number") + "/"+ sellCurrency.getString("number"));
            }

        }

    }

    /**
     * Narrows the F7 lists before they open: yield curves by the currency on their side of the
     * quote type, the mid currency by getMidCurrencyNumbers, and the date axis to a single pick.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent arg) {
        String fieldKey = arg.getProperty().getName();
        int rowIndex  = arg.getRow();
        if("lcuryieldcurve".equals(fieldKey) || "rcuryieldcurve".equals(fieldKey)){
            // Without a quote type on the row there is no currency to filter by, so the pick is
            // cancelled with a tip.
            if(EmptyUtil.isEmpty(this.getModel().getValue("quotetype", rowIndex))){
                arg.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("请选择报价方式。", "ForexQuoteEdit_2", "tmc-md-formplugin" ,new Object[0]));
            }else{
                String[] quoteType = ((String)this.getModel().getValue("quotetype")).split("/");
                // The left curve takes the first currency of the quote type and the right curve
                // the second; for "EUR/USD" the left list shows EUR curves and the right list USD
                // curves.
                String cuNumber = fieldKey.equals("lcuryieldcurve") ? quoteType[0] : quoteType[1];
                QFilter qFilter = new QFilter("currency.number", "=", cuNumber);
                ListShowParameter showParameter = (ListShowParameter)arg.getFormShowParameter();
                showParameter.setMultiSelect(false);
                showParameter.getListFilterParameter().setFilter(qFilter);
            }

        } else if ("midcurrency".equals(fieldKey)) {

            // 中间货币只过滤出与当前报价方式左右货币均有报价的货币
            List<String> currencyList = this.getMidCurrencyNumbers();
            ListShowParameter showParameter = (ListShowParameter)arg.getFormShowParameter();
            // The list is limited to the currency numbers returned; when no other define row links
            // both sides of the pair, that list is empty.
            QFilter qFilter = new QFilter("number", "in", currencyList);
            showParameter.getListFilterParameter().setFilter(qFilter);
            showParameter.setMultiSelect(false);

        } else if ("dateaxis".equals(fieldKey)) {
            // 设置远期汇率日期轴为单选
            ListShowParameter showParameter = (ListShowParameter)arg.getFormShowParameter();
            showParameter.setMultiSelect(false);
        }
    }

    /**
     * Collects, over the other define rows, currencies that form a quote with the left currency
     * and, separately, with the right one, and keeps those found on both sides. Example with
     * current "EUR/USD" and other rows "EUR/JPY", "JPY/USD", "GBP/USD": EUR/JPY adds JPY to the
     * left list, JPY/USD adds JPY to the right list, GBP/USD adds GBP to the right list, so the
     * result is [JPY]. An empty quote type yields an empty list.
     */
    private List<String> getMidCurrencyNumbers(){
        // 遍历定义行，分别记录与左货币、右货币组成报价的货币，取交集
        String quoteType = (String)this.getModel().getValue("quotetype");
        List<String> currencyList = new ArrayList<>();
        if(EmptyUtil.isNoEmpty(quoteType)){
            String[] pair = quoteType.split("/");
            String leftCurrency = pair[0];
            String rightCurrency = pair[1];
            List<String> leftList = new ArrayList<>();
            List<String> rightList = new ArrayList<>();
            for (DynamicObject define : this.getModel().getEntryEntity("define")) {
                String currentQuoteType = define.getString("quotetype");
                // Empty rows and rows equal to the current quote type, which excludes the row
                // being edited, are skipped. The tests run in order: its left equals our left, its
                // left equals our right, its right equals our left, its right equals our right;
                // the first match wins, so each row feeds at most one list.
                if(!EmptyUtil.isEmpty(currentQuoteType) && !currentQuoteType.equals(quoteType)){
                    pair = currentQuoteType.split("/");
                    String currentLeftCurrency = pair[0];
                    String currentRightCurrency = pair[1];
                    if(currentLeftCurrency.equals(leftCurrency)){
                        leftList.add(currentRightCurrency);
                    }else if(currentLeftCurrency.equals(rightCurrency)){
                        rightList.add(currentRightCurrency);
                    }else if(currentRightCurrency.equals(leftCurrency)){
                        leftList.add(currentLeftCurrency);
                    }else if(currentRightCurrency.equals(rightCurrency)){
                        rightList.add(currentLeftCurrency);
                    }
                }
            }

            // 取交集
            for (String left : leftList) {
                if(rightList.contains(left)){
                    currencyList.add(left);
                }
            }
        }

        return currencyList;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        String propName = e.getProperty().getName();
        // Only the first entry of the change set is read, so its row index drives every branch
        // below.
        ChangeData changeData = e.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();

        switch(propName) {
            case "quotetype":
                // 先用旧值删除原有的录入行
                Object oldValue = changeData.getOldValue();
                // By the time this event runs the model already holds the new quote type, so the
                // old block of input rows can only be found by the old value; the removed rows are
                // kept so quotationChangeEvt can restore them if the new pair is rejected.
                List<DynamicObject> oldRows = new ArrayList<>();
                if(EmptyUtil.isNoEmpty(oldValue)){
                    oldRows = this.deleteInputRow((String) oldValue, rowIndex);
                }

                // 报价方式改变事件
                this.quotationChangeEvt(changeData, oldRows);

                break;
            // A change of either method relocks the define row's fields, then rebuilds its input
            // block; prices and points carry over by term, and specified dates are kept because
            // dateRuleChanged is passed as false.
            case "spotmethod":
            case "fowardmethod":
                // 根据即期、远期汇率计算方式设置定义行字段的可编辑性
                this.setEnableByMethod(rowIndex);
                // 重新生成录入行
                this.genInputRow(rowIndex,
                        this.deleteInputRow((String) this.getModel().getValue("quotetype", rowIndex), rowIndex), false);
                // 录入行日期列可编辑性设置
                this.setEnable_dateRule();
                break;
            case "midcurrency":
                // 中间货币改变事件
                this.midCurrencyChangeEvt(changeData);
                break;
            // A new date axis or forward quotation mode changes the terms or which values carry
            // over, so the block is rebuilt the same way.
            case "dateaxis":
            case "fowardquotation":
                // 重新生成录入行
                this.genInputRow(rowIndex,
                        this.deleteInputRow((String) this.getModel().getValue("quotetype", rowIndex), rowIndex), false);
                // 录入行日期列可编辑性设置
                this.setEnable_dateRule();
                break;
            // Price edits refresh the mid price of the changed row from its buy and sell prices;
            // point edits below refresh midpoints the same way.
            case "buyprice": // 买入价
            case "sellprice": // 卖出价

                // 中间价
                this.calMidData(true, rowIndex);

                break;
            case "buypoints":
            case "sellpoints":
                // 计算中间点数
                this.calMidData(false, rowIndex);
                break;
            // These fields need no follow-up here, but the check below still marks the bill
            // modified for them.
            case "date":
            case "midprice":
            case "midpoints":

                break;
            // A new date rule first relocks the calendar fields and, when not specify, resets
            // spotdelay to 2, then rebuilds the block with dateRuleChanged true so old specified
            // dates are dropped rather than copied.
            case "daterule":
                this.dateRuleChanged(rowIndex, false);
                this.genInputRow(rowIndex,
                        this.deleteInputRow((String) this.getModel().getValue("quotetype", rowIndex), rowIndex), true);
                this.setEnable_dateRule();
                break;
            // Any of these settings moves the spot date, so issueTimeChanged recomputes the dates
            // of every define row's block, not just this row's.
            case "issuetime":
            case "spotdelay":
            case "workcalendar":
            case "dateadjustmethod": // 调整方式
                // 发布时间、即期基准天数、工作日历或日期调整方式改变时，触发日期计算
                this.issueTimeChanged();

        }

        // 修改标示
        if("quotetype".equals(propName) || "fowardmethod".equals(propName)|| "spotmethod".equals(propName)
                ||"midcurrency".equals(propName) || "dateaxis".equals(propName) || "fowardquotation".equals(propName)
                ||"buyprice".equals(propName)|| "sellprice".equals(propName)|| "buypoints".equals(propName)|| "sellpoints".equals(propName)
                ||"date".equals(propName)|| "midprice".equals(propName)|| "midpoints".equals(propName)
                ||"daterule".equals(propName)|| "issuetime".equals(propName)|| "rateaccuracy".equals(propName)
                || "dateadjustmethod".equals(propName) || "spotdelay".equals(propName) || "workcalendar".equals(propName)
                || "lcuryieldcurve".equals(propName) || "rcuryieldcurve".equals(propName)){
            // The list also covers rateaccuracy and both yield curves, which have no case in the
            // switch above.
            this.getModel().setValue("ismodify", true);
        }
    }

    @Override
    public void click(EventObject evt) {
        // Clicking the quote type button opens the multi-select currency list bd_currency_tc; its
        // selectPair close callback turns the first two picks into the pair.
        if (evt.getSource() instanceof TextEdit && ((TextEdit)evt.getSource()).getKey().equals("quotetype")) {
            ListShowParameter showParameter = ShowFormHelper.createShowListForm("bd_currency_tc", true);
            showParameter.setCloseCallBack(new CloseCallBack(this, "selectPair"));
            showParameter.setShowTitle(false);
            showParameter.setCustomParam("billFormId", "bd_currency_tc");
            DynamicObject buyCurrency = (DynamicObject)this.getModel().getValue("currency");
            DynamicObject sellCurrency = (DynamicObject)this.getModel().getValue("sellcurrency");
            // An existing pair is preselected only when the quote type and both currencies are
            // set.
            if (EmptyUtil.isNoEmpty(this.getModel().getValue("quotetype")) && buyCurrency != null && sellCurrency != null) {
                showParameter.setSelectedRows(new Object[] {buyCurrency.getLong("id"), sellCurrency.getLong("id")});
            }

            // Only currencies whose enable flag is true are listed.
            QFilter qFilter = new QFilter("enable", "=", Boolean.TRUE);
            showParameter.getListFilterParameter().setFilter(qFilter);
            this.getView().showForm(showParameter);
        }

    }

    /**
     * bar_history opens the history list md_forexquote_h filtered to rows whose sourcebillid is
     * this bill's id.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        if ("bar_history".equals(evt.getItemKey())) {// 进入历史外汇价格表
            ListShowParameter param = ShowFormHelper.createShowListForm("md_forexquote_h", true, 0, false);
            ListFilterParameter filterParameter = new ListFilterParameter();
            QFilter qFilter;
            Long id = (Long) this.getModel().getValue("id");
            if (id.equals(0L)) { // 新增未保存时不存在历史报价，过滤出空数据
                // The condition 1 = 2 never matches, giving an empty list.
                qFilter = new QFilter("1", "=", 2);
            } else { // 否则，筛出该单历史报价
                qFilter = new QFilter("sourcebillid", "=", id);
            }
            filterParameter.setFilter(qFilter);
            param.setListFilterParameter(filterParameter);

            // 存储该单ID
            IAppCache appCache = AppCache.get("md_forexquote_h");
            // The bill id is also stored under sourcebillid in the md_forexquote_h application
            // cache before the list opens.
            appCache.put("sourcebillid", this.getModel().getValue("id"));
            this.getView().showForm(param);
        }
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        // Runs before define rows leave the model, while their quote types can still be read at
        // the current indices, so each one's input block is removed first.
        if (e.getEntryProp().getName().equals("define")) {
            // 删除对应的录入行
            for (int rowIndex : e.getRowIndexs()) {
                this.deleteInputRow((String) this.getModel().getValue("quotetype", rowIndex), rowIndex);
            }
        }
    }

    /**
     * Any define row removal counts as a change for ismodify.
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        if ("define".equals(e.getEntryProp().getName())) {
            this.getModel().setValue("ismodify", true);
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {

        if ("define".equals(e.getEntryProp().getName())) {
            // Only the first added row is handled; its fields are locked by its spot and forward
            // methods.
            int rowIndex = e.getRowDataEntities()[0].getRowIndex();
            this.setEnableByMethod(rowIndex);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // After a successful customsave the changed flag is cleared, the save is reported, the
        // parent list is flagged for refresh and the fields are relocked.
        if ("customsave".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            this.getModel().setDataChanged(false);
            // issavehistorytip picks the message and is reset to false once read, so the history
            // message appears once per setting.
            if((Boolean) this.getModel().getValue("issavehistorytip")){
                this.getModel().setValue("issavehistorytip", false);
                getView().showSuccessNotification(ResManager.loadKDString("保存成功。录入的为历史外汇报价，数据已保存于历史外汇报价列表。",
                        "ForexQuoteEdit_26", "tmc-md-formplugin" ,new Object[0]), 2000);
            }else{
                getView().showSuccessNotification(ResManager.loadKDString("保存成功。",
                        "ForexQuoteEdit_27", "tmc-md-formplugin" ,new Object[0]), 2000);
            }
            // The needRefreshList page-cache entry is set only when the form has a parent view.
            if (getView().getParentView() != null) {
                this.getView().getParentView().getPageCache().put("needRefreshList", "1");
            }

            this.initControls();

            // 定义行均未配置工作日历时，刷新定义分录
            if(!this.getModel().getEntryEntity("define").stream().filter(row ->
                    EmptyUtil.isNoEmpty(row.get("workcalendar"))).findAny().isPresent()){
                this.getView().updateView("define");
            }
        }
    }

    /**
     * Relocks every define row by its methods and date rule with isInit true, so stored spotdelay
     * values are kept, then locks the date column of input rows.
     */
    private void initControls(){
        // 设置定义行各字段的可编辑性
        for (int i = 0; i < this.getModel().getEntryRowCount("define"); i++) {
            this.setEnableByMethod(i);
            // 日期计算规则改变事件
            this.dateRuleChanged(i, true);
        }
        // 录入行日期列可编辑性设置
        this.setEnable_dateRule();
    }

    private void setEnableForInputPage(){
        // 根据定义行中各报价方式的【远期汇率录入方式】，联动设置录入页面的列的可编辑性
        DynamicObjectCollection defineEntity = this.getModel().getEntryEntity("define");
        // Maps each quote type to its forward quotation mode; input rows find their mode through
        // input_quotetype.
        Map<String, String> map = new HashMap<>();
        for (DynamicObject dynamicObject : defineEntity) {
            map.put(dynamicObject.getString("quotetype"), dynamicObject.getString("fowardquotation"));
        }

        boolean priceEnable, pointEnable;
        // 遍历每条录入行，根据其归属的报价方式设置对应的行可编辑性
        for (int i = 0; i < this.getModel().getEntryRowCount("quoteinput"); i++) {
            // Example: a Spot row always has prices editable and points locked; a 1M row under
            // point has points editable and prices locked, under exRate the reverse, and with no
            // mode, which setEnableByMethod clears unless the forward method is specify, both are
            // locked.
            String forwardQuotation = map.get(this.getModel().getEntryRowEntity("quoteinput", i).getString("input_quotetype"));
            // Spot行价格可编辑，其余期限根据对应报价方式中的【远期汇率录入方式】设置价格或点数可编辑
            priceEnable = "Spot".equals(this.getModel().getEntryRowEntity("quoteinput", i).getString("term")) || "exRate".equals(forwardQuotation);
            pointEnable = !"Spot".equals(this.getModel().getEntryRowEntity("quoteinput", i).getString("term")) && "point".equals(forwardQuotation);
            this.getView().setEnable(priceEnable, i, new String[]{"buyprice", "sellprice", "midprice"});
            this.getView().setEnable(pointEnable, i, new String[]{"buypoints", "sellpoints", "midpoints"});
        }

    }

    /**
     * Locks and opens one define row's fields from its forward method, then the mid currency from
     * both methods, then the date rule.
     */
    private void setEnableByMethod(int rowIndex){
        // 即期、远期汇率录入时，该行启用的字段：
        String spotMethod = (String)this.getModel().getEntryRowEntity("define", rowIndex).get("spotmethod");
        String forwardMethod = (String)this.getModel().getEntryRowEntity("define", rowIndex).get("fowardmethod");
        // specify: curves emptied, forward quotation and date axis open. crossExRate: forward
        // quotation and curves emptied, date axis open. ycDeduction: forward quotation emptied,
        // curves and date axis open. Any other value empties all four.
        if (forwardMethod.equals(CalMethodEnum.specify.getValue())) {
            this.disEnableAndClearVal(rowIndex, "rcuryieldcurve", "lcuryieldcurve"); // 不启用收益率曲线（置空）
            this.getView().setEnable(true, rowIndex, new String[]{"fowardquotation", "dateaxis"}); // 远期报价和日期轴启用
        } else if (forwardMethod.equals(CalMethodEnum.crossExRate.getValue())) {
            this.disEnableAndClearVal(rowIndex, "fowardquotation", "rcuryieldcurve", "lcuryieldcurve"); // 不填写录入方式及收益率曲线（置空）
            this.getView().setEnable(true, rowIndex, new String[]{"dateaxis"}); // 日期轴启用
        } else if (forwardMethod.equals(CalMethodEnum.ycDeduction.getValue())) {
            this.disEnableAndClearVal(rowIndex, "fowardquotation");
            this.getView().setEnable(true, rowIndex, new String[]{"rcuryieldcurve","lcuryieldcurve", "dateaxis"});
        } else {
            // Only this branch saves and restores the changed flag around the clearing, so a row
            // with no forward values does not by itself mark the bill changed.
            boolean dataChanged = this.getModel().getDataChanged();
            this.disEnableAndClearVal(rowIndex, "fowardquotation", "rcuryieldcurve", "lcuryieldcurve", "dateaxis");
            this.getModel().setDataChanged(dataChanged); // 恢复数据更新标识的原值

        }

        // The mid currency is open only when either method is crossExRate; otherwise it is locked
        // and emptied.
        if (!spotMethod.equals(CalMethodEnum.crossExRate.getValue()) && !forwardMethod.equals(CalMethodEnum.crossExRate.getValue())) { // 中间货币
            this.disEnableAndClearVal(rowIndex, "midcurrency");
        } else {
            this.getView().setEnable(true, rowIndex, new String[]{"midcurrency"});
        }

        // The date rule stays editable only for a specified spot with specified or no forward; in
        // every other case a specify rule becomes sys and the field is locked.
        if (spotMethod.equals(CalMethodEnum.specify.getValue()) && (forwardMethod.equals(CalMethodEnum.specify.getValue()) || forwardMethod.equals(CalMethodEnum.none.getValue()))) {
            this.getView().setEnable(true, rowIndex, new String[]{"daterule"});
        } else { // 否则，指定的日期计算规则改为【系统计算】，且不可编辑日期计算规则
            if(DateRuleEnum.specify.getValue().equals(this.getModel().getValue("daterule", rowIndex))){
                this.getModel().setValue("daterule", DateRuleEnum.sys.getValue(), rowIndex);
            }
            this.getView().setEnable(false, rowIndex, new String[]{"daterule"});
        }

    }


    /**
     * Since the Spot row comes first in its block, later terms of the same quote type are computed
     * from it.
     */
    private void issueTimeChanged(){
        // 发布时间改变事件，触发各录入行的日期重算
        for (DynamicObject defineRow : this.getModel().getEntryEntity("define")) { // 遍历定义行
            // For each define row not on the specify rule, its block's dates are recomputed in
            // entry order; specify rows lose their dates instead.
            String quoteType = defineRow.getString("quotetype");
            if(!DateRuleEnum.specify.getValue().equals(defineRow.getString("daterule"))){
                // spotDate restarts at null for each define row; until the block's Spot row is
                // met, calDate works out the spot date itself.
                Date spotDate = null;
                for (DynamicObject inputRow : this.getModel().getEntryEntity("quoteinput")) { // 遍历当前报价方式的录入行，重新计算日期并赋值
                    if(!quoteType.equals(inputRow.getString("input_quotetype"))){
                        continue;
                    }
                    String term = inputRow.getString("term");
                    // Dates are set directly on the row objects, and the view is refreshed once
                    // after the loop.
                    inputRow.set("date", this.calDate(term, defineRow, spotDate));
                    if("Spot".equals(term)){
                        spotDate = inputRow.getDate("date");
                    }
                }
            } else { // 清空日期
                this.clearDate(defineRow.getString("quotetype"));
            }
        }
        // Redraws the input grid to show the new dates, then reapplies both lock passes.
        this.getView().updateView("quoteinput");
        // 重置可编辑性
        this.setEnableForInputPage();
        // 录入行日期列可编辑性设置
        this.setEnable_dateRule();
    }

    /**
     * Sets date to null on the input rows of one quote type; it does not refresh the view.
     */
    private void clearDate(String quoteType){
        for (DynamicObject input : this.getModel().getEntryEntity("quoteinput")) {
            if (quoteType.equals(input.getString("input_quotetype"))) {
                input.set("date", null);
            }
        }
    }

    /**
     * Locks or opens workcalendar, dateadjustmethod and spotdelay for one define row according to
     * its date rule.
     */
    private void dateRuleChanged(int rowIndex, boolean isInit){
        // 日期计算规则改变事件
        if(DateRuleEnum.specify.getValue().equals(this.getModel().getValue("daterule", rowIndex))){
            // Under specify the user types the dates, so the calendar fields are locked and
            // emptied.
            this.disEnableAndClearVal(rowIndex, "workcalendar", "dateadjustmethod", "spotdelay");
        }else{// 非指定时，启用工作日历、调整方式及即期基准天数
            // isInit is true from initControls, so loading a bill keeps its stored spotdelay; a
            // user change of rule resets it to 2.
            if(!isInit){
                this.getModel().setValue("spotdelay", 2, rowIndex); // 默认设置为2
            }
            this.getView().setEnable(true, rowIndex, new String[]{"workcalendar", "dateadjustmethod", "spotdelay"});
        }
    }

    /**
     * Locks the named columns on one row and empties any that hold a value: integer properties
     * become 0, others null, written through TmcViewInputHelper rather than plain setValue.
     */
    private void disEnableAndClearVal(int rowIndex, String... columnKeys) {
        // 非启用字段值默认置为0或空
        this.getView().setEnable(false, rowIndex, columnKeys);

        String columnKey;
        for (int i = 0; i < columnKeys.length; i++) {
            columnKey = columnKeys[i];
            // Empty values, null or "", are left alone; an integer 0 is not empty and is written
            // as 0 again.
            if (!this.isValNull(rowIndex, columnKey)) {
                if (this.getModel().getProperty(columnKey) instanceof IntegerProp) {
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), columnKey, 0, rowIndex);
                } else {
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), columnKey, null, rowIndex);
                }
            }
        }
    }

    /**
     * True for null or an empty string, e.g. "" gives true and 0 gives false.
     */
    private boolean isValNull(int rowIndex, String columnKey) {
        Object rowVal = this.getModel().getValue(columnKey, rowIndex);
        return !(rowVal != null && !rowVal.equals(""));
    }

    /**
     * Rejects a quote type that another define row already uses, either the same pair or the
     * reversed one. The old value is restored without firing a change event, and its input rows
     * are rebuilt from the removed ones.
     */
    private void quotationChangeEvt(ChangeData changeData, List<DynamicObject> oldRows){
        // Compares the new pair with every other define row; an empty new value skips the check
        // and goes straight to clearing and rebuilding.
        int rowindex = changeData.getRowIndex();
        String newQuotation = (String) changeData.getNewValue();
        DynamicObjectCollection defineColl = this.getModel().getEntryEntity("define");
        if (EmptyUtil.isNoEmpty(newQuotation)) {
            for (int i = 0; i < defineColl.size(); i++) {
                // The edited row itself is skipped, since it now holds the new value.
                if (rowindex != i) {
                    String currentQuotation = defineColl.get(i).getString("quotetype");
                    if (EmptyUtil.isNoEmpty(currentQuotation)) {
                        // 检查该报价方式是否已存在
                        if (newQuotation.equals(currentQuotation)) { // 已存在，恢复原值
                            this.getView().showTipNotification(ResManager.loadKDString("该货币对已存在报价方式，请重新选择。", "ForexQuoteEdit_3", "tmc-md-formplugin", new Object[0]));
                            // Restores the old value and rebuilds the old block from oldRows, so
                            // prices entered under the old pair return; oldRows is empty when the
                            // old value was empty.
                            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "quotetype",
                                    changeData.getOldValue(), rowindex);
                            this.genInputRow(rowindex, oldRows, false);
                            return;
                        }
                        String[] newQuoArray = newQuotation.split("/");
                        String[] cuQuoArray = currentQuotation.split("/");
                        // Reverse check: "USD/CNY" is rejected when some row holds "CNY/USD",
                        // because both halves swap places.
                        if(newQuoArray[1].equals(cuQuoArray[0]) && newQuoArray[0].equals(cuQuoArray[1])){
                            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "quotetype",
                                    changeData.getOldValue(), rowindex);
                            this.genInputRow(rowindex, oldRows, false);
                            this.getView().showTipNotification(ResManager.loadKDString("该货币对已存在报价方式，请重新选择。", "ForexQuoteEdit_3", "tmc-md-formplugin", new Object[0]));
                            return;
                        }
                    }
                }
            }
        }
        // 报价方式校验通过后，将中间货币、左右货币收益率曲线清空
        this.getModel().setValue("midcurrency", null, rowindex);
        // Values tied to the old pair are dropped; then rows already tagged with the new quote
        // type are removed, the block is generated and the date column locks are reapplied.
        this.getModel().setValue("lcuryieldcurve", null, rowindex);
        this.getModel().setValue("rcuryieldcurve", null, rowindex);

        // 处理录入行
        this.genInputRow(rowindex,
                this.deleteInputRow((String) this.getModel().getValue("quotetype", rowindex), rowindex), false);

        // 重新设置录入行日期列的可编辑性
        this.setEnable_dateRule();
    }

    /**
     * A new mid currency must appear in the quote type of some other define row; otherwise the old
     * value is restored and a tip shown. Clearing to null passes without a check.
     */
    private void midCurrencyChangeEvt(ChangeData changeData){
        if (changeData.getNewValue() != null) {
            DynamicObject midCurrency = (DynamicObject)changeData.getNewValue();
            int rowIndex = changeData.getRowIndex();
            boolean notContains = true;

            // 设置中间货币时，查看该货币是否在其他报价方式中出现；否则，不允许设置。
            for (int i = 0; i < this.getModel().getEntryRowCount("define"); i++) {
                if (rowIndex != i) {
                    String quoteType = (String) this.getModel().getValue("quotetype", i);
                    // The match is a substring test on the quote type text, e.g. mid currency USD
                    // matches "USD/JPY".
                    if (EmptyUtil.isNoEmpty(quoteType) && quoteType.contains(midCurrency.getString("number"))) {
                        notContains = false;
                        break;
                    }
                }
            }

            if (notContains) {
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "midcurrency",
                        changeData.getOldValue(), rowIndex);
                this.getView().showTipNotification(ResManager.loadKDString("该报价方式中的币别缺少与中间币别的报价，请添加。",
                        "ForexQuoteEdit_5", "tmc-md-formplugin", new Object[0]));
            }

        }
    }

    /**
     * Removes every input row tagged with the quote type, refills the input entry from what
     * remains, zeroes the define row's inputcount and returns the removed rows so genInputRow can
     * carry values from them. An empty quote type removes nothing and returns an empty list.
     */
    private List<DynamicObject> deleteInputRow(String quoteType, int rowIndex){
        // 删除录入行，并返回原有的行数据
        if (EmptyUtil.isNoEmpty(quoteType)) {
            DynamicObjectCollection inputColl = this.getModel().getEntryEntity("quoteinput");
            // The matching rows are copied out before removeIf, because removeIf discards them
            // from the collection.
            List<DynamicObject> removedRows = inputColl.stream().filter(
                    inputRow -> quoteType.equals(inputRow.getString("input_quotetype"))).collect(Collectors.toList());
            inputColl.removeIf(inputRow -> quoteType.equals(inputRow.getString("input_quotetype")));
            TmcViewInputHelper.batchFillWithoutPropChg(this.getModel(), this.getView(), "quoteinput", this.transToDataMap(inputColl), true);
            // Zeroing inputcount keeps calStartIndex right for the rows below while this block is
            // absent, until genInputRow writes the new count.
            this.getModel().setValue("inputcount", 0, rowIndex);
            return removedRows;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Builds one define row's block and inserts it at the row's start position in quoteinput: the
     * row count comes from calCount, terms from calTerm, dates from calDate unless the rule is
     * specify, and prices or points from removed rows with the same term. An empty quote type
     * generates nothing.
     */
    private void genInputRow(int defineIndex, List<DynamicObject> removedRows, boolean dateRuleChanged) {
        // Removed rows are keyed by term; Collectors.toMap throws IllegalStateException if two
        // removed rows share a term.
        Map<String, DynamicObject> removedRowsMap = removedRows.stream().collect(Collectors.toMap(row -> row.getString("term"), row -> row));
        DynamicObject defineRow = this.getModel().getEntryRowEntity("define", defineIndex);
        if (EmptyUtil.isNoEmpty(defineRow.getString("quotetype"))) {
            // 取出日期轴（记录）
            DynamicObject dateAxis = defineRow.getDynamicObject("dateaxis");
            // 取出日期计算规则
            String dateRule = defineRow.getString("daterule");
            // 取出定义行的【远期汇率录入方式】
            String forwardQuotation = defineRow.getString("fowardquotation");
            // 取出期限点数量
            int size = 0;
            DynamicObjectCollection pointColl = null;
            // Without a date axis the point count is 0, so calCount and calTerm leave at most a
            // Spot row.
            if (dateAxis != null) {
                pointColl = dateAxis.getDynamicObjectCollection("entrys");
                size = pointColl == null ? 0 : pointColl.size();
            }

            // 计算录入行数量（即：即期与远期的数量总和）
            int inputCount = this.calCount(size, defineRow.getString("spotmethod"), defineRow.getString("fowardmethod"));
            String quoteType = defineRow.getString("quotetype");
            // 计算起始索引
            int startIndex = this.calStartIndex(defineIndex);

            DynamicObjectCollection inputColl = this.getModel().getEntryEntity("quoteinput");
            Date tempSpotDate = null;
            for (int i = 0; i < inputCount; i++) {
                // Example: define rows above with inputcount 6 and 2 give startIndex 8, so this
                // block fills positions 8, 9 and onward in order.
                int rowIndex = i + startIndex;
                // Each row is a fresh instance of the entry's type; only the fields set below
                // carry values.
                DynamicObject inputRow = (DynamicObject) inputColl.getDynamicObjectType().createInstance();
                inputRow.set("input_quotetype", quoteType);
                // 根据行数计算期限：录入行数大于期限点数量时，首行为Spot，其余按照【索引值-1】取期限点，否则按照【索引值】。
                String term = this.calTerm(i, inputCount, pointColl);
                inputRow.set("term", term);
                // Matching is by term, so a term still on the axis keeps its values while a
                // dropped term's values are lost.
                DynamicObject originalRow = removedRowsMap.get(term);
                // 非指定日期时计算日期
                if (!DateRuleEnum.specify.getValue().equals(dateRule)) {
                    Date date = this.calDate(term, defineRow, tempSpotDate);
                    // The Spot row's date is the base for every later term in this block.
                    if("Spot".equals(term)){
                        tempSpotDate = date;
                    }
                    inputRow.set("date", date);
                } else if (!dateRuleChanged && originalRow != null) { // 指定日期且日期规则未改变时，沿用原日期
                    // Under specify the old date of the same term is reused, unless the rule
                    // itself just changed, in which case the date stays empty.
                    inputRow.set("date", originalRow.get("date"));
                }

                // 回填原有行的价格或点数
                if (originalRow != null) {
                    // Prices are copied for the Spot term or under exRate; points are copied for
                    // other terms under point; with no mode a forward term keeps neither.
                    if ("exRate".equals(forwardQuotation) || "Spot".equals(term)) {
                        inputRow.set("buyprice", originalRow.get("buyprice"));
                        inputRow.set("sellprice", originalRow.get("sellprice"));
                        inputRow.set("midprice", originalRow.get("midprice"));
                    } else if("point".equals(forwardQuotation)){
                        inputRow.set("buypoints", originalRow.get("buypoints"));
                        inputRow.set("sellpoints", originalRow.get("sellpoints"));
                        inputRow.set("midpoints", originalRow.get("midpoints"));
                    }
                }

                // 按照顺序，向录入分录中依次插入数据
                inputRow.set("seq", rowIndex + 1);
                // Inserting at increasing positions keeps the block in term order and pushes later
                // blocks down.
                inputColl.add(rowIndex, inputRow);
            }

            // The whole entry is refilled from transToDataMap, then the new block size is stored
            // in inputcount for later calStartIndex calls.
            TmcViewInputHelper.batchFillWithoutPropChg(this.getModel(), this.getView(), "quoteinput", this.transToDataMap(inputColl), true);
            this.getModel().setValue("inputcount",inputCount, defineIndex);
        }
     }

     /**
      * Computes dates only for define rows on the sys rule, walking each block in its current
      * order; the Spot row's date becomes the base for the terms after it.
      */
     private void genInputDate(){
        // 系统计算时，生成日期
        for (DynamicObject defineRow : this.getModel().getEntryEntity("define")) {
            if(!DateRuleEnum.sys.getValue().equals(defineRow.getString("daterule"))){
                continue;
            }
            String quoteType = defineRow.getString("quotetype");
            // Rows are found by input_quotetype across the whole entry, not by block position.
            List<DynamicObject> list = this.getModel().getEntryEntity("quoteinput").stream().filter(
                    row -> quoteType.equals(row.getString("input_quotetype"))).collect(Collectors.toList());
            Date tempSpotDate = null;
            for (DynamicObject inputRow : list) {
                String term = inputRow.getString("term");
                Date date = this.calDate(term, defineRow, tempSpotDate);
                if("Spot".equals(term)){
                    tempSpotDate = date;
                }
                inputRow.set("date", date);
            }
        }
    }

    /**
     * Maps quote type to date rule over define rows having both, then locks the date cell of each
     * input row whose quote type is not mapped to specify; it never unlocks a cell.
     */
    private void setEnable_dateRule(){
        // 设置录入行日期列的可编辑性
        Map<String, String> map = this.getModel().getEntryEntity("define").stream().filter(defineRow ->
                !EmptyUtil.isAnyoneEmpty(new Object[]{defineRow.getString("quotetype"), defineRow.getString("daterule")})).
                collect(Collectors.toMap(defineRow -> defineRow.getString("quotetype"), defineRow -> defineRow.getString("daterule")));
        for (int i = 0; i < this.getModel().getEntryEntity("quoteinput").size(); i++) {
            DynamicObject input = this.getModel().getEntryEntity("quoteinput").get(i);
            // 非指定时，不可编辑日期列
            if (!DateRuleEnum.specify.getValue().equals(map.get(input.getString("input_quotetype")))) {
                this.getView().setEnable(false, i, new String[]{"date"});
            }
        }
    }

    /**
     * A Spot term gives the issue time moved forward by spotdelay working days of the calendar.
     * Any other term is measured from the spot date (computed so when no spot date is known yet)
     * and then adjusted by the row's method.
     */
    private Date calDate(String term, DynamicObject defineRow, Date spotDate){
        Date issueTime = (Date)this.getModel().getValue("issuetime");
        // The define row's work calendar collection feeds both settle-date helper calls.
        DynamicObjectCollection workCalendar = defineRow.getDynamicObjectCollection("workcalendar");
        if("Spot".equals(term)){
            // A null spotdelay counts as 0 working days.
            int spotDelay = defineRow.get("spotdelay") == null ? 0 : defineRow.getInt("spotdelay");
            return TradeBusinessHelper.callSettleDelayDate(workCalendar, issueTime, spotDelay);
        }else{
            // When no spot date is passed, a recursive call with term Spot computes it first, so a
            // block whose first row is not Spot still gets a base.
            Date date = TermUtils.getDateByTerm(term, spotDate == null ? this.calDate("Spot", defineRow, null) : spotDate);
            String adjMethod = defineRow.getString("dateadjustmethod");
            // 调整方式默认按照【向前】处理
            adjMethod = StringUtils.isBlank(adjMethod) ? "forward" : adjMethod;
            return TradeBusinessHelper.callAdjustSettleDate(workCalendar, date, AdjustMethodEnum.getEnumByValue(adjMethod));
        }
    }

    /**
     * Sums inputcount of the define rows above defineIndex and relies on those counts matching the
     * blocks in quoteinput. Example: counts 6, 0 and 2 give a start of 8 for the fourth row.
     */
    private int calStartIndex(int defineIndex){
        int allBeforeCount = 0;
        for (int i = 0; i < defineIndex; i++) {
            int singleCount = (Integer) getModel().getValue("inputcount", i);
            allBeforeCount += singleCount;
        }
        return allBeforeCount;
    }

    /**
     * Example: spot and forward both specify with 5 axis points give 6 rows, Spot plus 5 terms,
     * but with 0 points give 0; spot specify with any other forward gives 1; spot crossExRate with
     * forward not specify gives 0; any other mix, e.g. crossExRate spot with specify forward and 5
     * points, keeps 5.
     */
    private int calCount(int size, String spotMethod, String forwardMethod){
        if (CalMethodEnum.specify.getValue().equals(spotMethod) && CalMethodEnum.specify.getValue().equals(forwardMethod) && size != 0) {
            size += 1; // 即期、远期都为【指定】时，按照期限点的数量+1即可
        } else if(CalMethodEnum.specify.getValue().equals(spotMethod) && !CalMethodEnum.specify.getValue().equals(forwardMethod)){
            // 即期为指定，远期不为指定，只录一行（即spot行）
            size = 1;
        } else if(CalMethodEnum.crossExRate.getValue().equals(spotMethod) && !CalMethodEnum.specify.getValue().equals(forwardMethod)) {
            // 即期为交叉汇率，远期不为指定，数量为0
            size = 0;
        }
        return size;
    }

    /**
     * With 6 rows over 5 points, index 0 is Spot and index i takes point i-1; with as many or more
     * points than rows, index i takes point i; with one row or no axis the term is Spot.
     */
    private String calTerm(int index, int inputCount, DynamicObjectCollection pointColl) {
        if (pointColl != null && inputCount != 1) {
            if (inputCount > pointColl.size()) {
                if (index == 0) {
                    return "Spot";
                } else {
                    return pointColl.get(index - 1).getString("point");
                }
            } else if (pointColl.size() == inputCount) {
                return pointColl.get(index).getString("point");
            } else {
                return pointColl.get(index).getString("point");
            }
        } else {
            return "Spot";
        }
    }

    /**
     * Copies nine fields of each input row into a map, in entry order; seq and any other column
     * are not included.
     */
    private ArrayList<Map<String, Object>> transToDataMap(DynamicObjectCollection inputColl) {
        ArrayList<Map<String, Object>> dataMap = new ArrayList<>(inputColl.size());
        for (DynamicObject inputRow : inputColl) {
            HashMap<String, Object> row = new HashMap<>(8);
            row.put("input_quotetype", inputRow.get("input_quotetype"));
            row.put("term", inputRow.get("term"));
            row.put("date", inputRow.get("date"));
            row.put("buyprice", inputRow.get("buyprice"));
            row.put("buypoints", inputRow.get("buypoints"));
            row.put("sellprice", inputRow.get("sellprice"));
            row.put("sellpoints", inputRow.get("sellpoints"));
            row.put("midprice", inputRow.get("midprice"));
            row.put("midpoints", inputRow.get("midpoints"));

            dataMap.add(row);
        }

        return dataMap;
    }

    /**
     * Collects 1-based numbers of define rows that cannot produce input rows: no quote type; or no
     * date axis while the forward method is not none; or a forward method of specify with a blank
     * forward quotation mode.
     */
    private void showTips() {
        StringBuilder sb = new StringBuilder();
        int rowCount = this.getModel().getEntryRowCount("define");
        for (int i = 0; i < rowCount; i++) {
            boolean valid = true;
            if (EmptyUtil.isEmpty(this.getModel().getValue("quotetype", i))) {
                sb.append(i + 1);
                valid = false;
            } else if (EmptyUtil.isEmpty(this.getModel().getValue("dateaxis", i))) {
                String forwardMethod = (String) this.getModel().getValue("fowardmethod", i);
                if(!CalMethodEnum.none.getValue().equals(forwardMethod)){
                    sb.append(i + 1);
                    valid = false;
                }
            }else if(CalMethodEnum.specify.getValue().equals(this.getModel().getValue("fowardmethod", i))
                    && StringUtils.isBlank(this.getModel().getValue("fowardquotation", i))){
                sb.append(i + 1);
                valid = false;
            }
            // A comma follows each invalid row except the last define row, and the regex strips
            // any trailing one: invalid rows 1 and 3 of 4 give "1,3," and then "1,3".
            if (i < rowCount - 1 && !valid) {
                sb.append(",");
            }
        }
        String seqString = sb.toString().replaceAll(",$", "");
        if (EmptyUtil.isNoEmpty(seqString)) {
            // The row list fills the %s placeholder of the localized text.
            this.getView().showTipNotification(String.format(ResManager.loadKDString(
                    "第%s行定义【货币对报价方式】、【远期汇率录入方式】或【远期汇率日期轴】为空，无法生成对应报价录入行。",
                    "ForexQuoteEdit_6", "tmc-md-formplugin", new Object[0]), seqString));
        }
    }

    /**
     * The mid value is (buy + sell) / 2 at scale 10, rounded HALF_UP. For example,
     * 7.1234 and 7.1238 give 7.1236000000. Both values must be set on the current row.
     */
    private void calMidData(boolean isPrice, int rowIndex) {
        // Buy and sell are read from the current row while the mid value is written at rowIndex;
        // isPrice picks prices or points.
        BigDecimal buyAmount = (BigDecimal)(isPrice ? this.getModel().getValue("buyprice") : this.getModel().getValue("buypoints"));
        BigDecimal sellAmount = (BigDecimal)(isPrice ? this.getModel().getValue("sellprice") : this.getModel().getValue("sellpoints"));
        String midField = isPrice ? "midprice" : "midpoints";
        this.getModel().setValue(midField, buyAmount.add(sellAmount).divide(new BigDecimal("2"), 10, BigDecimal.ROUND_HALF_UP), rowIndex);
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control) e.getSource();
        String key = source.getKey();
        // Checks prices, points, input dates and the issue time before the posted value reaches
        // the model; a cancelled event keeps the old value.
        if ("buyprice".equals(key) || "sellprice".equals(key) || "date".equals(key) ||
                "buypoints".equals(key) || "sellpoints".equals(key) || "issuetime".equals(key)) {
            this.verifyInput(key, e);
        }
    }

    private void verifyInput(String key, BeforeFieldPostBackEvent e) {
        BigDecimal buyAmount;
        BigDecimal sellAmount;
        String dateStr;
        switch (key) {
            case "buypoints":// 买入点，买入点值可以空
                // The posted value arrives as text; null counts as zero.
                BigDecimal buyPoints = e.getValue() == null ? BigDecimal.ZERO : new BigDecimal((String)e.getValue());
                BigDecimal sellPoints = (BigDecimal) this.getModel().getValue("sellpoints");
                // Points are judged against the Spot row's prices in validatePoint, which only
                // warns.
                this.validatePoint(buyPoints, sellPoints);
                break;
            case "sellpoints":
                BigDecimal buyPoints_ = (BigDecimal) this.getModel().getValue("buypoints");
                BigDecimal sellPoints_ = e.getValue() == null ? BigDecimal.ZERO : new BigDecimal((String)e.getValue());
                this.validatePoint(buyPoints_, sellPoints_);
                break;
            case "buyprice": // 买入价不可大于卖出价，值可以空
                buyAmount = e.getValue() == null ? BigDecimal.ZERO : new BigDecimal((String)e.getValue());
                sellAmount = (BigDecimal)this.getModel().getValue("sellprice");
                // Warns without cancelling when buy exceeds sell; a zero sell counts as not yet
                // entered, e.g. buy 7.2 with sell 0 passes, buy 7.2 with sell 7.1 warns.
                if (buyAmount.compareTo(sellAmount) > 0 && BigDecimal.ZERO.compareTo(sellAmount) != 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("买入价大于卖出价，数据错误。",
                            "ForexQuoteEdit_18", "tmc-md-formplugin", new Object[0]), 3000);
                }
                break;
            case "sellprice": // 卖出价不可小于买入价，值可以空
                // Same check with the roles reversed: the posted sell is compared with the stored
                // buy.
                buyAmount = (BigDecimal)this.getModel().getValue("buyprice");
                sellAmount = e.getValue() == null ? BigDecimal.ZERO : new BigDecimal((String)e.getValue());
                if (buyAmount.compareTo(sellAmount) > 0 && BigDecimal.ZERO.compareTo(sellAmount) != 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("买入价大于卖出价，数据错误。",
                            "ForexQuoteEdit_18", "tmc-md-formplugin", new Object[0]), 3000);
                }
                break;
            case "date": // 即期必须在发布时间的+0,1,2个工作日内
                // Dates are checked by their position in the quote type's block; clearing the date
                // to null is accepted.
                int rowIndex = e.getRowIndex();
                dateStr = (String) e.getValue();
                if(dateStr == null){
                    break;
                }
                Date date = TcDateUtils.stringToDate(dateStr, "yyyy-MM-dd");
                String quoteType = (String) this.getModel().getValue("input_quotetype", rowIndex);
                // The first row of a block, at index 0 or below a different quote type, is checked
                // against the issue time; later rows are checked against their neighbours.
                if (rowIndex == 0 || !quoteType.equals(this.getModel().getValue("input_quotetype", rowIndex - 1))) {
                    DynamicObjectCollection workCalendar = this.getModel().getEntryEntity("define").stream().filter(defineRow ->
                            quoteType.equals(defineRow.getString("quotetype"))).findFirst().get().getDynamicObjectCollection("workcalendar");
                    Date issueTime = (Date)this.getModel().getValue("issuetime", rowIndex);
                    // The latest allowed spot date is two working days after the issue time, in
                    // the calendar of the first define row with this quote type.
                    Date maxSpotDate = TradeBusinessHelper.callSettleDelayDate(workCalendar, issueTime, 2);
                    // Only a Spot term is range-checked: a date later than that limit, or earlier
                    // than the issue time as returned by TcDateUtils.getDataFormat, cancels the
                    // input.
                    if ("Spot".equals(this.getModel().getValue("term", rowIndex)) && (maxSpotDate.before(date) || TcDateUtils.getDataFormat(issueTime, true).after(date))) {
                        this.setCancelAndTip(e, ResManager.loadKDString("Spot行输入的日期必须在录入的发布日+0,1,2个工作日内。",
                                "ForexQuoteEdit_30", "tmc-md-formplugin", new Object[0]), "date");
                    }

                    // The next row counts only if it has a date and the same quote type, and then
                    // it must be strictly later.
                    Date nextDate = (Date)this.getModel().getValue("date", rowIndex + 1);
                    if (nextDate != null && !nextDate.after(date) && quoteType.equals(this.getModel().getValue("input_quotetype", rowIndex + 1))) {
                        this.setCancelAndTip(e, ResManager.loadKDString("输入的日期必须小于下一日期。",
                                "ForexQuoteEdit_32", "tmc-md-formplugin", new Object[0]), "date");
                    }
                } else {
                    // A middle row must lie strictly between its neighbours; a block's last row,
                    // or the entry's last row, is checked only against the row above.
                    if (rowIndex != this.getModel().getEntryRowCount("quoteinput") - 1 && quoteType.equals(this.getModel().getValue("input_quotetype", rowIndex + 1))) {
                        Date preDate = (Date)this.getModel().getValue("date", rowIndex - 1);
                        Date nextDate = (Date)this.getModel().getValue("date", rowIndex + 1);
                        if (preDate != null && !date.after(preDate)) {
                            this.setCancelAndTip(e, ResManager.loadKDString("输入的日期必须大于上一日期。",
                                    "ForexQuoteEdit_31", "tmc-md-formplugin", new Object[0]), "date");
                        }

                        if (nextDate != null && !nextDate.after(date)) {
                            this.setCancelAndTip(e, ResManager.loadKDString("输入的日期必须小于下一日期。",
                                    "ForexQuoteEdit_32", "tmc-md-formplugin", new Object[0]), "date");
                        }
                    } else {
                        Date preDate = (Date)this.getModel().getValue("date", rowIndex - 1);
                        if (preDate != null && !date.after(preDate)) {
                            this.setCancelAndTip(e, ResManager.loadKDString("输入的日期必须大于上一日期。",
                                    "ForexQuoteEdit_31", "tmc-md-formplugin", new Object[0]), "date");
                        }
                    }
                }
                break;
            case "issuetime":
                // An empty issue time is refused and the field redrawn with the stored value.
                if(EmptyUtil.isEmpty(e.getValue())){
                    e.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("发布时间不能为空。",
                            "ForexQuoteEdit_33", "tmc-md-formplugin", new Object[0]));
                    this.getView().updateView("issuetime");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Warns, without cancelling, when the Spot row's buy price plus buy points exceeds its sell
     * price plus sell points, each points value divided by Constants.TEN_THOUSAND; nothing is
     * checked if either points value is empty or no Spot row of the current quote type has both
     * prices.
     */
    private void validatePoint(BigDecimal buyPoints, BigDecimal sellPoints){
        // 买入价加买入点不可大于卖出价加卖出点
        if(!EmptyUtil.isAnyoneEmpty(new Object[]{buyPoints, sellPoints})){
            Optional<DynamicObject> first = this.getModel().getEntryEntity("quoteinput").stream()
                    .filter(row -> getModel().getValue("input_quotetype").equals(row.getString("input_quotetype"))
                            && "Spot".equals(row.getString("term"))
                            && EmptyUtil.isNoEmpty(row.get("buyprice"))
                            && EmptyUtil.isNoEmpty(row.get("sellprice"))).findFirst();

            if(first.isPresent()){
                DynamicObject spotRow = first.get();
                if(spotRow.getBigDecimal("buyprice").add(buyPoints.divide(Constants.TEN_THOUSAND))
                        .compareTo(spotRow.getBigDecimal("sellprice").add(sellPoints.divide(Constants.TEN_THOUSAND))) > 0){
                    this.getView().showTipNotification(ResManager.loadResFormat("{0}在{1}期限的买入价大于卖出价，请检查",
                            "ForexQuoteEdit_0", "tmc-md-formplugin", getModel().getValue("input_quotetype"), getModel().getValue("term")), 3000);
                }
            }
        }
    }

    /**
     * Cancels the postback, shows the message and redraws the field on the current quoteinput row,
     * so the rejected text is replaced by the model value.
     */
    private void setCancelAndTip(BeforeFieldPostBackEvent e, String tipMsg, String key) {
        e.setCancel(true);
        this.getView().showTipNotification(tipMsg);
        this.getView().updateView(key, this.getModel().getEntryCurrentRowIndex("quoteinput"));
    }

}

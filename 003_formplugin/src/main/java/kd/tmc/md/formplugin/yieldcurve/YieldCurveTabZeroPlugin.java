/*
 * Fills the zero-rate tab of the yield curve form from the discount factors of the structure rows
 * that are flagged for the curve. The tab is rebuilt when it is selected and when the date axis,
 * work calendar or adjust method changes; the "insertdate" operation instead adds one date through
 * a modal dialog. Both paths read the same header fields, collect the flagged structure dates with
 * their implied discount factors, and take the first financial-tool row flagged for the curve.
 * They then hand all of this to YieldCurveHelper, which returns discount factors and zero rates
 * for the "zeroentry" rows.
 */
package kd.tmc.md.formplugin.yieldcurve;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.login.actions.SerializationUtils;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.PayFrequeEnum;
import kd.tmc.fbp.common.helper.YieldCurveHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 零息收益率曲线
 */
public class YieldCurveTabZeroPlugin extends YieldCurveCommonPlugin implements TabSelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The tab control is looked up by key and the listener is added only when it exists, so a
        // layout without "tabap" simply never triggers tabSelected.
        Tab tabap = this.getView().getControl("tabap");
        if (tabap != null) {
            tabap.addTabSelectListener(this);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // Only these three fields cause a full rebuild of the zero entry; any other property
        // change leaves the existing zero rows untouched.
        switch (key) {
            case "dateaxis":
            case "workcalendar":
            case "adjustmethod":
                buildZeroEntry();
                break;
            default:
                break;
        }
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // Opens the date picker as a modal dialog and passes the reference date to it as JSON. The
        // callback id "insertdate" is what closedCallBack matches to handle the chosen date.
        if (StringUtils.equals("insertdate", formOperate.getOperateKey())) {
            CloseCallBack closeCallBack = new CloseCallBack(this, "insertdate");
            FormShowParameter param = new FormShowParameter();
            param.getOpenStyle().setShowType(ShowType.Modal);
            param.setFormId("md_yieldcurve_date");
            param.setCloseCallBack(closeCallBack);
            param.setCustomParam("referdate",SerializationUtils.toJsonString(getModel().getValue("referdate")));
            this.getView().showForm(param);
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        if ("insertdate".equals(event.getActionId())) {
            Date date = (Date) event.getReturnData();
            // A dialog closed without a date returns null here, and nothing is changed.
            if (EmptyUtil.isEmpty(date)) {
                return;
            }
            DynamicObjectCollection zeroEntry = this.getModel().getEntryEntity("zeroentry");
            Date referdate = (Date) this.getModel().getValue("referdate");
            String basis = (String) this.getModel().getValue("basis");
            String freq = (String) this.getModel().getValue("frequency");
            String interptype = (String) this.getModel().getValue("interptype");
            String bondDealType = (String) this.getModel().getValue("bonddealtype");
            String adjustmethod = (String) this.getModel().getValue("adjustmethod");
            DynamicObjectCollection workcalendar = (DynamicObjectCollection) this.getModel().getValue("workcalendar");
            // The work calendar is passed to the helper both as the collection and as an array;
            // the array is null when no calendar is chosen.
            DynamicObject[] wc;
            if (EmptyUtil.isEmpty(workcalendar)) {
                wc = null;
            } else {
                wc = new DynamicObject[workcalendar.size()];
                wc = workcalendar.toArray(wc);
            }
            BasisEnum basisEnum = null;
            if (EmptyUtil.isNoEmpty(basis)) {
                basisEnum = BasisEnum.valueOf(basis);
            }
            PayFrequeEnum payFrequeEnum = null;
            if (EmptyUtil.isNoEmpty(freq)) {
                payFrequeEnum = PayFrequeEnum.valueOf(freq);
            }
            AdjustMethodEnum adjustMethodEnum = null;
            if (EmptyUtil.isNoEmpty(adjustmethod)) {
                adjustMethodEnum = AdjustMethodEnum.valueOf(adjustmethod);
            }
            DynamicObjectCollection entry_struct = this.getModel().getEntryEntity("structentry");
            List<Date> dateList = new ArrayList<>(entry_struct.size());
            Map<Date, BigDecimal> result = new HashMap<>(entry_struct.size());
            // Only structure rows with isforcurve_struct set become curve points. dateList keeps
            // their entry order, and result maps each date to its implied discount factor.
            for (int i = 0; i < entry_struct.size(); i++) {
                if (entry_struct.get(i).getBoolean("isforcurve_struct")) {
                    Date date_i = entry_struct.get(i).getDate("date_struct");
                    BigDecimal df_i = entry_struct.get(i).getBigDecimal("implieddf_struct");
                    dateList.add(date_i);
                    result.put(date_i, df_i);
                }
            }
            // Interpolation needs at least two curve points, so with fewer the chosen date is
            // dropped silently, before any zero row is created.
            if (EmptyUtil.isEmpty(dateList) || dateList.size() <= 1) {
                return;
            }
            int index = 0;
            // Keeps zero rows in date order and blocks duplicates. With rows d1<d2<d3, a date
            // between d2 and d3 is first before d3, so it is inserted at index 2. A date after d3
            // reaches the last row without being before it, so a row is appended. A date equal to
            // any row ends the method.
            if (!EmptyUtil.isEmpty(zeroEntry)) {
                for (int i = 0; i < zeroEntry.size(); i++) {
                    Date temp = zeroEntry.get(i).getDate("date_zero");
                    if (date.compareTo(temp) == 0) {
                        return;
                    } else if (date.before(temp)) {
                        index = this.getModel().insertEntryRow("zeroentry", i);
                        break;
                    } else if (i == zeroEntry.size() - 1) {
                        index = this.getModel().createNewEntryRow("zeroentry");
                        break;
                    }
                }
            } else {
                index = this.getModel().createNewEntryRow("zeroentry");
            }
            DynamicObjectCollection entry_fin = this.getModel().getEntryEntity("fintoolentry");
            DynamicObject firstRow = null;
            // Only the first financial-tool row flagged for the curve is passed to the helper;
            // null is passed when no row is flagged.
            for (int i = 0; i < entry_fin.size(); i++) {
                if (entry_fin.get(i).getBoolean("isforcurve_fin")) {
                    firstRow = entry_fin.get(i);
                    break;
                }
            }
            this.getModel().setValue("date_zero", date, index);
            // The first and last flagged structure dates are passed as the curve's start and end
            // points, together with the full point map, to interpolate the discount factor for the
            // new date.
            BigDecimal df = YieldCurveHelper.zero_getDfByDate(dateList.get(0), dateList.get(dateList.size() - 1), referdate, date, interptype, bondDealType, workcalendar, wc, firstRow, dateList, result, basisEnum);
            this.getModel().setValue("disfactor_zero", df, index);
            // The zero rate is derived from the discount factor just computed, so it must follow
            // the discount factor step.
            BigDecimal zeroRate = YieldCurveHelper.struct_calZeroRate(referdate, payFrequeEnum, basisEnum, wc, date, df);
            this.getModel().setValue("zerorate_zero", zeroRate, index);
        }
    }

    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // The zero entry is rebuilt only when generateStructEntry returns false; a true result
        // leaves the zero tab as it was.
        if (tabSelectEvent.getTabKey().equals("tabzerorate")) {
            //判断是否重构结构化收益率曲线
            boolean isFail = generateStructEntry();
            if (!isFail) {
                buildZeroEntry();
            }
        }
    }

    protected void buildZeroEntry() {
        // The form's modified flag is saved here and restored on every exit, so rebuilding this
        // computed entry alone does not mark the form as changed.
        boolean dataChanged = this.getModel().getDataChanged();
        DynamicObject dateaxis = (DynamicObject) this.getModel().getValue("dateaxis");
        Date referdate = (Date) this.getModel().getValue("referdate");
        String basis = (String) this.getModel().getValue("basis");
        String freq = (String) this.getModel().getValue("frequency");
        String interptype = (String) this.getModel().getValue("interptype");
        String bondDealType = (String) this.getModel().getValue("bonddealtype");
        String adjustmethod = (String) this.getModel().getValue("adjustmethod");
        // The basis, frequency and interpolation type are copied into their "_a" fields before the
        // date-axis check, so they are mirrored even when no axis is set.
        this.getModel().setValue("basis_a", basis);
        this.getModel().setValue("frequency_a", freq);
        this.getModel().setValue("interptype_a", interptype);

        if (EmptyUtil.isEmpty(dateaxis)) {
            this.getModel().setDataChanged(dataChanged);
            return;
        }
        DynamicObjectCollection workcalendar = (DynamicObjectCollection) this.getModel().getValue("workcalendar");
        DynamicObject[] wc;
        if (EmptyUtil.isEmpty(workcalendar)) {
            wc = null;
        } else {
            wc = new DynamicObject[workcalendar.size()];
            wc = workcalendar.toArray(wc);
        }

        BasisEnum basisEnum = null;
        if (EmptyUtil.isNoEmpty(basis)) {
            basisEnum = BasisEnum.valueOf(basis);
        }
        PayFrequeEnum payFrequeEnum = null;
        if (EmptyUtil.isNoEmpty(freq)) {
            payFrequeEnum = PayFrequeEnum.valueOf(freq);
        }
        AdjustMethodEnum adjustMethodEnum = null;
        if (EmptyUtil.isNoEmpty(adjustmethod)) {
            adjustMethodEnum = AdjustMethodEnum.valueOf(adjustmethod);
        }

        DynamicObjectCollection entry_struct = this.getModel().getEntryEntity("structentry");
        List<Date> dateList = new ArrayList<>(entry_struct.size());
        Map<Date, BigDecimal> result = new HashMap<>(entry_struct.size());
        for (int i = 0; i < entry_struct.size(); i++) {
            boolean isforcurve = entry_struct.get(i).getBoolean("isforcurve_struct");
            if (isforcurve) {
                Date date_i = entry_struct.get(i).getDate("date_struct");
                BigDecimal df_i = entry_struct.get(i).getBigDecimal("implieddf_struct");
                dateList.add(date_i);
                result.put(date_i, df_i);
            }
        }
        // Existing zero rows are cleared before the point check. With fewer than two flagged
        // structure dates, the tab ends up empty and shows a tip.
        this.getModel().deleteEntryData("zeroentry");
        if (EmptyUtil.isEmpty(dateList) || dateList.size() <= 1) {
            this.getView().showTipNotification(ResManager.loadKDString("收益率曲线构造及计算至少需要两个折现因子，请添加金融工具。", "YieldCurveTabZeroPlugin_0", "tmc-md-formplugin"));
            this.getModel().setDataChanged(dataChanged);
            return;
        }
        DynamicObjectCollection entry_fin = this.getModel().getEntryEntity("fintoolentry");
        DynamicObject firstRow = null;
        for (int i = 0; i < entry_fin.size(); i++) {
            boolean isforcurve = entry_fin.get(i).getBoolean("isforcurve_fin");
            if (isforcurve) {
                firstRow = entry_fin.get(i);
                break;
            }
        }

        // The helper builds the zero rows from the date axis id. Each returned map supplies one
        // row through the keys date_zero, disfactor_zero and zerorate_zero, and the rows are
        // written in the returned order.
        List<Map<String, Object>> zeroList = YieldCurveHelper.zero_getZeroEntry(dateaxis.getLong("id"),
                interptype, bondDealType, referdate, payFrequeEnum, basisEnum, workcalendar, adjustMethodEnum, wc, firstRow, dateList, result);
        this.getModel().deleteEntryData("zeroentry");
        for (int i = 0; i < zeroList.size(); i++) {
            int rowIndex = this.getModel().createNewEntryRow("zeroentry");
            this.getModel().setValue("date_zero", zeroList.get(i).get("date_zero"), rowIndex);
            this.getModel().setValue("disfactor_zero", zeroList.get(i).get("disfactor_zero"), rowIndex);
            this.getModel().setValue("zerorate_zero", zeroList.get(i).get("zerorate_zero"), rowIndex);
        }
        this.getModel().setDataChanged(dataChanged);
    }


}

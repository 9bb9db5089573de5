/*
 * Form plugin for a yield curve bill's instrument entry ("fintoolentry"), where each row holds a
 * bond, future, FRA or other tool. After binding it shows or hides the tool-specific fields
 * according to which tools occur in the rows, and enables coupon frequency per bond row. Field
 * edits arrive at propertyChanged and go to row handlers. These price bonds from the mid rate (or
 * the reverse) through YieldCurveHelper, set future price as 100 minus the rate, and average buy
 * and sell rates. A reference-date change rolls future contract codes and bond dates. Many
 * recalculated values are written with setValWithoutPropChgEvt so they don't start the handlers
 * again. The insertterm operation opens a modal term picker, and its close callback places the new
 * row in order.
 */
package kd.tmc.md.formplugin.yieldcurve;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.BondDealTypeEnum;
import kd.tmc.fbp.common.enums.PayFrequeEnum;
import kd.tmc.fbp.common.enums.TradeToolEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.helper.YieldCurveHelper;
import kd.tmc.fbp.common.helper.business.TradeBusinessHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.TcDateUtils;
import kd.tmc.fbp.common.util.TermUtils;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;

/**
 * @description 基础价格信息
 */
public class YieldCurveTabFinToolPlugin extends AbstractTmcBillEdit {
	
	private static final Log logger = LogFactory.getLog(YieldCurveTabFinToolPlugin.class);
	
	/**
	 * Quarterly contract month codes, indexed 0 to 3; a contract code is one of these followed by
	 * the year, so index 3 ("Dec") wraps to index 0 ("Mar") of the next year.
	 */
	protected static final String[] contract = {"Mar", "Jun", "Sep", "Dec"};

    
	/**
	 * Field visibility depends on which tools the bound rows contain, so it can only be decided
	 * after binding; frequency enablement is then set row by row from each bond's coupon rate.
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		this.controlAllFinToolFields();
		this.controlFinFreq();
	}
	
    /**
     * For copied rows, clears the coupon frequency where it can't apply: on rows that are neither
     * bonds nor swaps, and on bond rows with no coupon rate. This uses setValue rather than
     * setValWithoutPropChgEvt, so the freq_fin change handler can run and reprice bond rows.
     */
    public void afterCopyData(EventObject e) {
        int rowCount = this.getModel().getEntryRowCount("fintoolentry");
        if (rowCount > 0) {
        	for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
        		String fintool = (String) this.getModel().getValue("fintool_fin", rowIndex);
        		// The two checks are independent: a non-bond, non-swap row is always cleared, and
        		// a bond row is cleared only when its coupon rate is empty.
        		if (!TradeToolEnum.isBond(fintool) && !TradeToolEnum.isSwap(fintool)) {
        			this.getModel().setValue("freq_fin", null, rowIndex);
        		}
        		if (TradeToolEnum.isBond(fintool)) {
        			BigDecimal cprate = (BigDecimal) this.getModel().getValue("couponrate_fin", rowIndex);
        			if (EmptyUtil.isEmpty(cprate)) {
        				this.getModel().setValue("freq_fin", null, rowIndex);
        			}
        		}
        	}
        }
    }
    
    /**
     * 控制所有工具字段可见性-利率曲线模板
     */
    private void controlAllFinToolFields() {
    	// Bonds control the header fields bondendroll and bonddealtype, futures the contract and
    	// future end-date columns, and FRAs the FRA period column; each group is visible only
    	// while at least one row holds that tool.
    	this.controlFinToolFields(TradeToolEnum.Bond.getValue(), "bondendroll", "bonddealtype");
    	this.controlFinToolFields(TradeToolEnum.Future.getValue(), "futurecontract_fin", "futureenddate_fin");
    	this.controlFinToolFields(TradeToolEnum.FRA.getValue(), "fra_fin");
    }
    
    /**
     * 控制工具字段的可见性-利率曲线模板
     * 参数说明：fintool 工具标识   fields 字段标识 
     */
    private void controlFinToolFields(String fintool, String... fields) {
    	
    	// Nothing changes when the tool code or the field list is empty.
    	if (EmptyUtil.isAnyoneEmpty(fintool, fields)) {
            return;
        }
    	
    	DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("fintoolentry");
    	// With no rows, every field in the list is hidden.
    	if (entryEntity.size() == 0) {
    		getView().setVisible(Boolean.FALSE, fields);
    	} else {
    		// Matches the stored tool code exactly against each row's fintool_fin value.
    		boolean hasFintool = entryEntity.stream().anyMatch((e) -> {
                return fintool.equals(e.getString("fintool_fin"));
            });
    		getView().setVisible(Boolean.valueOf(hasFintool), fields);
    	}
    	
    }
    
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
 		super.propertyChanged(e);
		// Row-level cases take the row from the first entry of the change set only, so each
		// handler reacts to one row per event.
		String key = e.getProperty().getName();
		switch (key) {
        case "referdate":
        	this.referdate_Change();
            break;
        case "bonddealtype":
    		// The deal type is a header field, so every bond row is repriced and its curve flag
    		// rechecked; rows of other tools are skipped.
    		DynamicObjectCollection fintoolEntry = this.getModel().getEntryEntity("fintoolentry");
    		for (int i = 0; i < fintoolEntry.size(); i++) {
    			if (TradeToolEnum.isBond(fintoolEntry.get(i).getString("fintool_fin"))) {
    				// Written without a change event so that price_Change does not immediately
    				// turn the new price back into a mid rate.
    				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "price_fin", this.bond_calPriceOrMidRate("price", i), i);
        			Date referdate = (Date) getModel().getValue("referdate");
        			this.controlIsForCurve(referdate, i);
    			}
    		}
            break;
        case "rateoffset_fin":
        	if (this.isBondEntry(e)) {
        		// The rate offset moves the settlement date that is used both in pricing and in
        		// the matured-bond check, so both are redone.
        		int currentRowIndex = e.getChangeSet()[0].getRowIndex();
        		this.calcBondPrice(currentRowIndex);
        		Date referdate = (Date) getModel().getValue("referdate");
        		this.controlIsForCurve(referdate, currentRowIndex);
        	}
        	break;
        case "issuedate_fin":
        	this.issuedate_Change(e);
            break;
        case "enddate_fin":
        	this.endDate_Change(e);
        	break;
        case "midrate_fin":
        	this.midRate_Change(e);
        	break;
        case "buyrate_fin":
        case "sellrate_fin":
        	this.calMidRate_NoBond(e.getChangeSet()[0].getRowIndex());
        	break;
        case "price_fin":
        	this.price_Change(e);
        	break;
        case "couponrate_fin":
        	// Order matters: initFreq first defaults or clears the frequency, so the price is then
        	// computed with the right frequency, and only after that is the frequency field
        	// enabled or locked for the new coupon.
        	int rowIndex = e.getChangeSet()[0].getRowIndex();
        	this.initFreq(rowIndex);
        	this.calcBondPrice(rowIndex);
        	this.controlFinFreq(rowIndex);
        	break;
        case "freq_fin":
        	this.finFreqChgEvt(e);
        	break;
        case "ismidrate_fin":
        	int curRowIndex = e.getChangeSet()[0].getRowIndex();
        	// The flag is unboxed, so this field must hold a value. Checking it clears buy and
        	// sell without events, so calMidRate_NoBond does not run and the current mid rate is
        	// kept.
        	boolean isMidRate = (Boolean) getModel().getValue("ismidrate_fin", curRowIndex);
        	if (isMidRate) {
        		// 勾选是中间价，则上一笔买入/卖出价清空
        		TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "buyrate_fin", null, curRowIndex);
        		TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "sellrate_fin", null, curRowIndex);
        	}
        	break;
        case "bondendroll":
        	// Only switching the roll on does anything. Each bond row then gets issue date =
        	// reference date and end date = its term added to the reference date, and its curve
        	// flag is rechecked. This case does not reprice the rows.
        	boolean bondendroll = (Boolean)getModel().getValue("bondendroll");
        	if(bondendroll) {
        		Date referdate = (Date)getModel().getValue("referdate");
        		DynamicObjectCollection fintoolEntries = this.getModel().getEntryEntity("fintoolentry");
        		//更新起息日、到期日
        		for (int i = 0; i < fintoolEntries.size(); i++) {
        			DynamicObject entry = fintoolEntries.get(i);
        			if (TradeToolEnum.isBond(fintoolEntries.get(i).getString("fintool_fin"))) {
        				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "issuedate_fin", referdate, i);
        				String term = entry.getString("term_fin");
        				Date enddate = TermUtils.getDateByTerm(term, referdate);
        				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "enddate_fin", enddate, i);
        				this.controlIsForCurve(referdate, i);
        			}
        		}
        	}
        	break;
        case "basis_fin":
        	this.basisChgEvt(e);
        	break;
        default: 
        	break;
		}
	}
    
    /**
     * Keeps frequency and coupon consistent for bond rows. An empty frequency with a coupon above
     * zero (for example 3.5) defaults to annual, and a set frequency with a zero coupon is
     * blanked. The coupon is compared directly, so it must not be null. Other tools are untouched.
     */
    private void initFreq(int rowIndex) {
    	String fintool = (String) this.getModel().getValue("fintool_fin", rowIndex);
    	if (TradeToolEnum.isBond(fintool)) {
    		String freq = (String) this.getModel().getValue("freq_fin", rowIndex);
    		BigDecimal couponrate = (BigDecimal) this.getModel().getValue("couponrate_fin", rowIndex);
    		if (EmptyUtil.isEmpty(freq) && couponrate.compareTo(BigDecimal.ZERO) > 0) {
    			TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "freq_fin", PayFrequeEnum.year.getValue(), rowIndex);
    		}
    		if (EmptyUtil.isNoEmpty(freq) && couponrate.compareTo(BigDecimal.ZERO) == 0) {
    			TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "freq_fin", "", rowIndex);
    		}
    	}
    }

	private void finFreqChgEvt(PropertyChangedArgs e) {
		int currentRowIndex = e.getChangeSet()[0].getRowIndex();
		// A new frequency changes the bond's cash-flow schedule, so only the price is redone; the
		// mid rate stays as entered.
		this.calcBondPrice(currentRowIndex);
	}
	
	/**
	 * 重新计算债券的价格
	 * @param currentRowIndex
	 */
	private void calcBondPrice(int currentRowIndex) {
		// Only bond rows are repriced from their current mid rate; other rows keep their price.
		String fintool = (String) this.getModel().getValue("fintool_fin", currentRowIndex);
		if (TradeToolEnum.isBond(fintool)) {
			BigDecimal price = this.bond_calPriceOrMidRate("price", currentRowIndex);
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "price_fin", price, currentRowIndex);
		}
	}
	
	// 计息基准变化时重算债券价格
	private void basisChgEvt(PropertyChangedArgs e) {
		int currentRowIndex = e.getChangeSet()[0].getRowIndex();
		this.calcBondPrice(currentRowIndex);
	}
	
	// 是否是债券行
	private boolean isBondEntry(PropertyChangedArgs e) {
		int currentRowIndex = e.getChangeSet()[0].getRowIndex();
		String fintool = (String) getModel().getValue("fintool_fin", currentRowIndex);
		return TradeToolEnum.isBond(fintool);
	}
    
    // 控制票息频率
    private void controlFinFreq() {
    	// Runs the per-row rule for every row; rows that are not bonds keep their current
    	// enablement.
    	DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("fintoolentry");
    	for (int i = 0; i < entryEntity.size(); i++) {
    		this.controlFinFreq(i);
    	}
    }
    
    // 控制票息频率
    private void controlFinFreq(int rowIndex) {
    	String finTool = (String) this.getModel().getValue("fintool_fin", rowIndex);
    	if (TradeToolEnum.isBond(finTool)) {
    		BigDecimal couponrate = (BigDecimal) this.getModel().getValue("couponrate_fin", rowIndex);
    		// A zero-coupon bond has no coupon payments, so frequency can be edited only while the
    		// coupon rate is above zero.
    		getView().setEnable(couponrate.compareTo(BigDecimal.ZERO) > 0, rowIndex, new String[] { "freq_fin" });
    	}
    }
    
    private void price_Change(PropertyChangedArgs e) {
    	// Price edits drive the mid rate. For a future the mid is 100 minus the price, so a price
    	// of 96.5 gives 3.5. For a bond the mid rate is solved from the price.
    	int currentRowIndex = e.getChangeSet()[0].getRowIndex();
    	String fintool = (String) getModel().getValue("fintool_fin", currentRowIndex);
    	BigDecimal price = (BigDecimal) getModel().getValue("price_fin", currentRowIndex);
        if (TradeToolEnum.Future.getValue().equals(fintool)) {
        	TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "midrate_fin", Constants.ONE_HUNDRED.subtract(price), currentRowIndex);
        }
        if (TradeToolEnum.Bond.getValue().equals(fintool)) {
    		BigDecimal midRate = this.bond_calPriceOrMidRate("midrate", currentRowIndex);
    		// A zero result is not written, so the row keeps its previous mid rate in that case.
    		if (midRate.compareTo(BigDecimal.ZERO) != 0) {
    			TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "midrate_fin", midRate, currentRowIndex);
    		}
    	}
    }
    
    private void endDate_Change(PropertyChangedArgs e) {
    	// The end date drives the issue date when the term is known. The price is redone only when
    	// BondDealTypeEnum.isBond accepts the header deal type. The curve flag is always rechecked
    	// for bond rows.
    	int currentRowIndex = e.getChangeSet()[0].getRowIndex();
    	String fintool = (String) getModel().getValue("fintool_fin", currentRowIndex);
    	Date enddate = (Date) getModel().getValue("enddate_fin", currentRowIndex);
    	Date referdate = (Date) getModel().getValue("referdate");
    	String term = (String) getModel().getValue("term_fin", currentRowIndex);
    	String bonddealtype = (String) getModel().getValue("bonddealtype");
    	if (TradeToolEnum.isBond(fintool)) {
			if (!(EmptyUtil.isAnyoneEmpty(enddate, term))) {
				TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "issuedate_fin", TermUtils.getLastDateByBaseDate4ymd(term, enddate), currentRowIndex);
			}
			if (BondDealTypeEnum.isBond(bonddealtype)) {
				BigDecimal price = this.bond_calPriceOrMidRate("price", currentRowIndex);
				TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "price_fin", price, currentRowIndex);
			}
			this.controlIsForCurve(referdate, currentRowIndex);
		}
    }
    
    /**
     *  控制是否生成收益率曲线
     */
    private void controlIsForCurve(Date referdate, int currentRowIndex) {
    	
    	// Decides whether a bond row may take part in the curve. Only bond rows with both an end
    	// date and a reference date are checked.
    	String fintool = (String) this.getModel().getValue("fintool_fin", currentRowIndex);
    	
    	if (!TradeToolEnum.isBond(fintool)) {
    		return;
    	}
    	
    	String bondDealtype = (String) this.getModel().getValue("bonddealtype");
    	
    	Date enddate = (Date) this.getModel().getValue("enddate_fin", currentRowIndex);
    	if (EmptyUtil.isAnyoneEmpty(enddate, referdate)) {
    		return;
    	}
    	
    	// The reference date is moved by the row's rate offset against the work calendar, so the
    	// same settlement date is used here as in pricing.
    	DynamicObjectCollection workcalendar = (DynamicObjectCollection) this.getModel().getValue("workcalendar");
    	int rateOffset = (int) this.getModel().getValue("rateoffset_fin", currentRowIndex);
    	//每一次都需要推一次顺延交易日
    	Date referdateOffset = TradeBusinessHelper.callSettleDelayDate(workcalendar, referdate, rateOffset);
    	// A bond whose shifted settlement date is on or after its end date has matured for this
    	// curve. Under a bond deal type it is forced out of the curve and locked; otherwise the
    	// flag is unlocked and its value left as it is.
    	if (referdateOffset.compareTo(enddate) >= 0 && BondDealTypeEnum.isBond(bondDealtype)) {
    		TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "isforcurve_fin", false, currentRowIndex);
    		this.getView().setEnable(Boolean.FALSE, currentRowIndex, new String[] { "isforcurve_fin" });
    	} else {
    		this.getView().setEnable(Boolean.TRUE, currentRowIndex, new String[] { "isforcurve_fin" });
    	}
    }
    
    /**
     *  起息日改变事件
     */
    private void issuedate_Change(PropertyChangedArgs e) {
    	// For bond rows with both issue date and term, the end date is set to the term added to
    	// the issue date.
    	int currentRowIndex = e.getChangeSet()[0].getRowIndex();
    	String fintool = (String) this.getModel().getValue("fintool_fin", currentRowIndex);
    	Date issuedate = (Date) this.getModel().getValue("issuedate_fin", currentRowIndex);
    	String term = (String) this.getModel().getValue("term_fin", currentRowIndex);
    	
    	if (TradeToolEnum.isBond(fintool) && !(EmptyUtil.isAnyoneEmpty(issuedate, term))) {
    		// This uses setValue with events, so endDate_Change can follow. It writes the issue
    		// date back without an event, which keeps the two handlers from starting each other
    		// again, and then reprices the bond.
    		getModel().setValue("enddate_fin", TermUtils.getDateByTerm(term, issuedate), currentRowIndex);
    	}
    }
    
	/**
     *  利率改变事件
     */
    private void midRate_Change(PropertyChangedArgs e) {
    	// Mid rate edits drive the price. For a future the price is 100 minus the mid, so a mid of
    	// 3.5 gives 96.5. A bond is repriced from the new rate through the helper.
    	int currentRowIndex = e.getChangeSet()[0].getRowIndex();
    	String fintool = (String) this.getModel().getValue("fintool_fin", currentRowIndex);
    	BigDecimal midRate = (BigDecimal) this.getModel().getValue("midrate_fin", currentRowIndex);
    	if (TradeToolEnum.isFuture(fintool)) {
    		TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "price_fin", Constants.ONE_HUNDRED.subtract(midRate), currentRowIndex);
    	}
    	if (TradeToolEnum.isBond(fintool)) {
    		BigDecimal price = this.bond_calPriceOrMidRate("price", currentRowIndex);
    		TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "price_fin", price, currentRowIndex);
    	}
    }
    
    /**
     *  计算债券价格或收益率
     */
    private BigDecimal bond_calPriceOrMidRate(String priceOrMidRate, int currentRowIndex) {
    	// Works in two modes. "price" solves the price from the mid rate; any other value solves
    	// the mid rate from the price. A non-bond row returns zero, which price_Change treats as
    	// "write nothing".
    	String fintool = (String) this.getModel().getValue("fintool_fin", currentRowIndex);
    	if (!TradeToolEnum.isBond(fintool)) {
    		return BigDecimal.ZERO;
    	}
    	Date referdate = (Date) this.getModel().getValue("referdate");
    	BigDecimal midRate = (BigDecimal) this.getModel().getValue("midrate_fin", currentRowIndex);
		BigDecimal price = (BigDecimal) this.getModel().getValue("price_fin", currentRowIndex);
		BigDecimal couponRate = (BigDecimal) this.getModel().getValue("couponrate_fin", currentRowIndex);
		String term = (String)this.getModel().getValue("term_fin", currentRowIndex);
		String basis = (String) this.getModel().getValue("basis_fin", currentRowIndex);
		// The basis code must be set and must name a BasisEnum constant, because valueOf fails on
		// null or an unknown name.
		BasisEnum basisEnum = BasisEnum.valueOf(basis);
		String freq = (String) this.getModel().getValue("freq_fin", currentRowIndex);
		String bondDealType = (String) getModel().getValue("bonddealtype");
		Date endDate = (Date) getModel().getValue("enddate_fin", currentRowIndex);
		
		//处理节假日顺延
		DynamicObject[] wc;
        DynamicObjectCollection workcalendar = (DynamicObjectCollection)this.getModel().getValue("workcalendar");
        if(EmptyUtil.isEmpty(workcalendar)){
            wc = null;	
        }else{
        	wc = new DynamicObject[workcalendar.size()];
            wc = workcalendar.toArray(wc);
        }
        //每一次都需要推一次顺延交易日
        int rateOffset = (int) this.getModel().getValue("rateoffset_fin", currentRowIndex);
        // Pricing starts from the settlement date (the reference date moved by the rate offset),
        // not from the reference date itself.
        Date referdateOffset = TradeBusinessHelper.callSettleDelayDate(workcalendar, referdate, rateOffset);
		
		// An empty frequency, as on a zero-coupon bond, goes to the helper as null.
		PayFrequeEnum payFrequeEnum = EmptyUtil.isEmpty(freq) ? null :  PayFrequeEnum.valueOf(freq);
		
		if ("price".equals(priceOrMidRate)) {
    		// Rates are kept as percentages and turned into fractions here, so 3.5 becomes 0.035.
    		// Dividing by 100 always terminates, so no scale is needed.
    		couponRate = couponRate.divide(Constants.ONE_HUNDRED);
    		midRate = midRate.divide(Constants.ONE_HUNDRED);
    		price = YieldCurveHelper.bond_CalBondPrice(bondDealType, couponRate, midRate, payFrequeEnum, basisEnum, term, referdateOffset, endDate);
    		return price;
    	} else {
    		// In mid-rate mode only the coupon is scaled. The price is passed as stored, and the
    		// helper's result is returned without rescaling.
    		couponRate = couponRate.divide(Constants.ONE_HUNDRED);
    		midRate = YieldCurveHelper.bond_CalMidRate(bondDealType, price, couponRate, payFrequeEnum, basisEnum, term, referdateOffset, endDate);
    		return midRate;
    	}
		
    }
    
    /**
     * Used only when the row is not flagged as quoting a mid rate directly. Then mid = (buy +
     * sell) / 2 at scale 10, half up, so 3.1 and 3.3 give 3.2000000000. Both rates must be set.
     * setValue can start midRate_Change, which updates a future's price.
     */
    private void calMidRate_NoBond(int currentRowIndex){
    	boolean isMidRate = (Boolean) getModel().getValue("ismidrate_fin", currentRowIndex);
    	if (!isMidRate) {
    		BigDecimal buyrate = (BigDecimal) getModel().getValue("buyrate_fin", currentRowIndex);
        	BigDecimal sellrate = (BigDecimal) getModel().getValue("sellrate_fin", currentRowIndex);
        	this.getModel().setValue("midrate_fin", buyrate.add(sellrate).divide(new BigDecimal("2"), 10, BigDecimal.ROUND_HALF_UP), currentRowIndex);
    	}
    }
    
    /**
     * 基准日改变
     */
	private void referdate_Change() {
		// With no reference date, nothing is rolled.
		Date referdate = (Date) this.getModel().getValue("referdate");
		if (referdate == null) {
			return;
		}
		Calendar temp = Calendar.getInstance();
        temp.setTime(referdate);
        int year = temp.get(Calendar.YEAR);
        // Calendar months are zero-based, so January is 0. Months 0–1 map to Mar, 2–4 to Jun, 5–7
        // to Sep, 8–10 to Dec and 11 to Mar of the next year. A contract month therefore maps to
        // the next quarter: a March reference date gives "Jun" plus the year.
        int month = temp.get(Calendar.MONTH);
        // The index selects the first contract month; each later future row moves it on by one
        // quarter.
        int index = 0;
        if (month < 2) {
        	index = 0;
        } else if (month < 5) {
        	index = 1;
        } else if (month < 8) {
        	index = 2;
        } else if (month < 11) {
        	index = 3;
        } else {
        	index = 0;
        	year++;
        }
        DynamicObjectCollection fintoolEntry = this.getModel().getEntryEntity("fintoolentry");
        // The roll flag is unboxed, so it must hold a value.
        boolean bondEndRoll = (boolean)getModel().getValue("bondendroll");//债券到期转入
        // Rows are walked in order, so future contracts follow one another down the entry: the
        // first future gets the reference quarter's code and each later future the next quarter.
        for (int i = 0; i < fintoolEntry.size(); i++) {
        	// 修改期货合约
        	if (TradeToolEnum.isFuture(fintoolEntry.get(i).getString("fintool_fin"))) {
        		// For example, index 3 and year Y give "Dec" plus Y here, and the next future row
        		// gets "Mar" plus Y + 1 after the wrap below.
        		String futureContract = contract[index] + Integer.toString(year);
        		this.getModel().setValue("futurecontract_fin", futureContract, i);
				if (++index == 4) {
	        		index = 0;
					year++;
	        	}
			}
        	//债券更新起息日、到期日以及价格
        	if (TradeToolEnum.isBond(fintoolEntry.get(i).getString("fintool_fin"))) {
        		Date enddate = fintoolEntry.get(i).getDate("enddate_fin");
        		// With roll on, issue and end dates move to the reference date and term. Otherwise
        		// a bond with an end date is repriced against the new settlement date. A bond with
        		// no end date only has its curve flag rechecked, which skips it because the end
        		// date is empty.
        		if(bondEndRoll) {
        			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "issuedate_fin", referdate, i);
        			String term = fintoolEntry.get(i).getString("term_fin");
        			enddate = TermUtils.getDateByTerm(term, referdate);
        			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "enddate_fin", TermUtils.getDateByTerm(term, referdate), i);
        		} else if (EmptyUtil.isNoEmpty(enddate)) {
        			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "price_fin",this.bond_calPriceOrMidRate("price", i), i);
        		}
    			this.controlIsForCurve(referdate, i);
        	}
		}
	}
	
	/**
	 * Returns the quarter after lastContract, which must be a three-letter month code followed by
	 * the year digits; non-digit year text fails in parseInt. "Sep" plus Y gives "Dec" plus Y, and
	 * "Dec" plus Y gives "Mar" plus Y + 1. A month prefix not in the list gives index -1 and so
	 * yields "Mar" with the same year. Non-futures get null.
	 */
	private String getNewFutureContract(String fintool, String lastContract) {
		if (!TradeToolEnum.isFuture(fintool)) {
			return null;
		}
		String newContract = null; 
		List<String> contract = new ArrayList<String>(4);
		contract.add("Mar");
		contract.add("Jun");
		contract.add("Sep");
		contract.add("Dec");
		int index = contract.indexOf(lastContract.substring(0, 3));
		int year = Integer.parseInt(lastContract.substring(3));
		if (index == 3) {
			year++;
			newContract = "Mar" + year;
		} else {
			// The next month name followed by the same year, e.g. "Jun" after "Mar".
			newContract = contract.get(index + 1) + year;
		}
		return newContract;
	}
	
	/**
	 * The first contract for the current reference date uses the same month-to-quarter mapping as
	 * referdate_Change, so a newly inserted first future lines up with the rolled ones.
	 * Non-futures get null, which leaves their contract field empty.
	 */
	private String getFirstFutureContract(String fintool) {
		if (!TradeToolEnum.isFuture(fintool)) {
			return null;
		}
		Date referdate = (Date) this.getModel().getValue("referdate");
		Calendar temp = Calendar.getInstance();
		temp.setTime(referdate);
		int year = temp.get(Calendar.YEAR);
		int month = temp.get(Calendar.MONTH);
		int index = 0;
		if (month < 2) {
			index = 0;
		} else if (month < 5) {
			index = 1;
		} else if (month < 8) {
			index = 2;
		} else if (month < 11) {
			index = 3;
		} else {
			index = 0;
			year++;
		}
		return contract[index] + year;
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// insertterm opens the term picker as a modal form and passes the current rows, and its
		// result comes back to closedCallBack under the same action id. delfintoolentry checks the
		// row order and then deletes.
		FormOperate formOperate = (FormOperate) args.getSource();
		String operateKey = formOperate.getOperateKey();
		if (StringUtils.equals("insertterm", operateKey)) {
       		CloseCallBack closeCallBack = new CloseCallBack(this, "insertterm");
       		FormShowParameter param = new FormShowParameter();
       		param.getOpenStyle().setShowType(ShowType.Modal);
       		param.setFormId("md_yieldcurve_term");
       		param.setCloseCallBack(closeCallBack);
       		param.setCustomParam("fintoolentry", this.getModel().getEntryEntity("fintoolentry"));
       		getView().showForm(param);
       	}
		
		if (StringUtils.equals("delfintoolentry", operateKey)) {
			EntryGrid entryGrid = (EntryGrid) this.getControl("fintoolentry");
			// 删除行数据
			int[] selectRows = entryGrid.getSelectRows();
			int length = selectRows.length;
			if (length > 0) {
				int selectRow = selectRows[0];
				DynamicObjectCollection fintoolentry = this.getModel().getEntryEntity("fintoolentry");
				DynamicObject curr = fintoolentry.get(selectRow);
				String fintool = curr.getString("fintool_fin");
				// 删除期货/FRA时，判断删除的是否为最后一个合约
				if (TradeToolEnum.isFuture(fintool) || TradeToolEnum.isFra(fintool)) {
					List<DynamicObject> fintool_fin = fintoolentry.stream().filter(e -> Objects.equals(fintool, e.getString("fintool_fin"))).collect(Collectors.toList());
					DynamicObject lastOne = fintool_fin.get(fintool_fin.size() - 1);
					if (curr != lastOne) {
						this.getView().showTipNotification(ResManager.loadKDString("为保证合约的连贯性，删除时请从最后一个合约往前删除", "YieldCurveTabFinToolPlugin_0", "tmc-md-formplugin", new Object[0]));
						args.setCancel(true);
						return;
					}
				}
			}
			
			// 分录行删除
			this.getView().invokeOperation("deleteentry");
			// 执行删除后，控制工具字段的可见性
			this.controlAllFinToolFields();
		}
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent event) {
		super.closedCallBack(event);
		// Places the picked tool in the entry. Rows are grouped by ascending TradeToolEnum
		// sequence. Within a group, FRAs are chained, other tools except futures are ordered by
		// term, and futures are appended with the next contract. The tool codes here and in the
		// rows must name TradeToolEnum constants.
		if ("insertterm".equals(event.getActionId())) {
			DynamicObject data = (DynamicObject)event.getReturnData();
        	if (EmptyUtil.isNoEmpty(data)) {
        		String fintool_insert = data.getString("fintool");
        		String term_insert = data.getString("term");
        		String fra_insert = data.getString("fra");
        		String contract_insert = null;
        		
        		TradeToolEnum fintool_insertEnum = TradeToolEnum.valueOf(fintool_insert);
        		int rowIndex = 0;
        		DynamicObjectCollection fintoolEntry = this.getModel().getEntryEntity("fintoolentry");   		
        		// Terms are compared as dates reached from today, not from the reference date, so
        		// "3M" and "1Y" sort by the dates they give.
        		Date current = TcDateUtils.getCurrentDate();
        		Date insert = TermUtils.getDateByTerm(data.getString("term"), current);
        		// With an empty entry, the new row is the first and takes the reference quarter's
        		// contract when it is a future.
        		if (EmptyUtil.isEmpty(fintoolEntry)) {
            		rowIndex = getModel().createNewEntryRow("fintoolentry");
            		contract_insert = this.getFirstFutureContract(fintool_insert);
        		} else {
            		rowLoop:
            		for (int i = 0; i < fintoolEntry.size(); i++) {
            			DynamicObject row = fintoolEntry.get(i);
            			String fintool_fin = row.getString("fintool_fin");
            			TradeToolEnum fintool_finEnum = TradeToolEnum.valueOf(fintool_fin);
                        // A later-sequenced tool skips past this row. If that was the last row,
                        // the new row goes at the end.
                        if (fintool_insertEnum.getSeq() > fintool_finEnum.getSeq()) {
                        	if (i == fintoolEntry.size() - 1) {
                        		rowIndex = getModel().createNewEntryRow("fintoolentry");
                        		contract_insert = this.getFirstFutureContract(fintool_insert);
                        		break rowLoop;
                        	}
                        	continue;
                        } else if (fintool_insertEnum.getSeq() != fintool_finEnum.getSeq()) {
                        	rowIndex = getModel().insertEntryRow("fintoolentry", i);
                        	contract_insert = this.getFirstFutureContract(fintool_insert);
                    		break rowLoop;
                        } else {
                        	// Same tool. A new FRA goes right before the row whose period starts
                        	// where the new one ends; for example "3-6" goes before "6-9". Both
                        	// strings must contain "-".
                        	if (TradeToolEnum.isFra(fintool_insert)) {
                        		String fra_fin = row.getString("fra_fin");
                        		if (fra_insert.split("-")[1].equals(fra_fin.split("-")[0])) {
                                	rowIndex = getModel().insertEntryRow("fintoolentry", i);
									break rowLoop;
                        		}
                			} else if (!TradeToolEnum.isFuture(fintool_insert)) {
                    			// Non-future, non-FRA tools go before the first same-tool row
                    			// whose term ends later.
                    			String term_fin = row.getString("term_fin");
                    			Date temp = TermUtils.getDateByTerm(term_fin, current);
                    			if (temp.after(insert)) {
                    				rowIndex = getModel().insertEntryRow("fintoolentry", i);
									break rowLoop;
                    			}
                			}
                			// Reaching the end of the entry, or the end of this group below,
                			// appends the row after the current one. A future then takes the
                			// contract after that row's contract; other tools get null.
                			if (i == fintoolEntry.size() - 1) {
                        		rowIndex = getModel().createNewEntryRow("fintoolentry");
                        		contract_insert = this.getNewFutureContract(fintool_insert, row.getString("futurecontract_fin"));
                        		break rowLoop;
                			}
                		
                			DynamicObject nextRow = fintoolEntry.get(i + 1);
                			String nextfintool_fin = nextRow.getString("fintool_fin");
                			TradeToolEnum nextfintool_finEnum = TradeToolEnum.valueOf(nextfintool_fin);
    	                	if (nextfintool_finEnum.getSeq() != fintool_insertEnum.getSeq()) {
    	                		rowIndex = getModel().insertEntryRow("fintoolentry", i + 1);
    	                		contract_insert = this.getNewFutureContract(fintool_insert, row.getString("futurecontract_fin"));
                        		break rowLoop;
    	                	}
                        }
            		}
        		}
        		// These use setValue with events, so the change handlers can run for the new row.
        		getModel().setValue("fintool_fin", fintool_insert, rowIndex);
        		getModel().setValue("term_fin", term_insert, rowIndex);
        		getModel().setValue("fra_fin", fra_insert, rowIndex);
        		getModel().setValue("futurecontract_fin", contract_insert, rowIndex);
        		TradeToolEnum fintoolEnum = TradeToolEnum.valueOf(fintool_insert);
    			switch (fintoolEnum) {
    			case Future:
    				// 手动选择到期日的合约，中间价和期货价格都联动
                    getModel().setValue("ismidrate_fin", true, rowIndex);
                    getModel().setValue("futureenddate_fin", "thirdWednesday", rowIndex);
                    getModel().setValue("price_fin", Constants.ONE_HUNDRED, rowIndex);
                    getView().setEnable(false, rowIndex, new String[] { "ismidrate_fin" });
                    getView().setVisible(true, new String[] {"futurecontract_fin" , "futureenddate_fin"});
    				break;
    			case Bond:
    				getModel().setValue("ismidrate_fin", true, rowIndex);
    				getView().setEnable(false, rowIndex, new String[] { "ismidrate_fin" });
    				// A new bond starts on the reference date and ends after its term. Its price
    				// is solved from the stored mid rate, and then the mid rate is solved back
    				// from that price, so the two agree before the frequency field is enabled or
    				// locked for its coupon.
    				Date issuedate = (Date) this.getModel().getValue("referdate");
    				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "issuedate_fin", issuedate, rowIndex);
    				TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "enddate_fin", TermUtils.getDateByTerm(term_insert, issuedate), rowIndex);
    				BigDecimal price = this.bond_calPriceOrMidRate("price", rowIndex);
    				getModel().setValue("price_fin", price, rowIndex);
    				BigDecimal midrate = this.bond_calPriceOrMidRate("midrate", rowIndex);
    				getModel().setValue("midrate_fin", midrate, rowIndex);
    				getView().setVisible(Boolean.TRUE, new String[] {"bondendroll" , "bonddealtype"});
    				this.controlFinFreq(rowIndex);
    				break;
    			case FRA:
    				getView().setVisible(Boolean.TRUE, new String[] {"fra_fin"});
    				break;
    			default:
    				break;
    			}
        	}
		}
	}

}

/*
 * Bootstraps a discount-factor curve from market instrument rows and reads discount factors, zero
 * rates and bond prices or yields from it. fillAllDFByFintool turns the flagged rows into legs,
 * sorts them by end date and solves each node against the nodes already built. It then writes the
 * node dates and DFs into the caller's dateList and result map. Each read method rebuilds a
 * private Curve from that same list and map on every call, so the two must be passed together, in
 * the form fillAllDFByFintool produced. Bond pricing and yield solving share bondPrice and
 * coupons, and all year fractions go through yf.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.BondDealTypeEnum;
import kd.tmc.fbp.common.enums.PayFrequeEnum;
import kd.tmc.fbp.common.enums.ReturnValTypeEnum;
import kd.tmc.fbp.common.enums.TradeToolEnum;
import kd.tmc.fbp.common.exception.TmcBizException;
import kd.tmc.fbp.common.helper.business.TradeBusinessHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.TcDateUtils;
import kd.tmc.fbp.common.util.TermUtils;

/**
 * Yield curve mathematics: bootstrapping discount factors from the fintool rows, reading DFs and zero rates off
 * the curve, and bond price / yield. Rates in and out are percent, DFs fractions, prices per 100.
 * Between nodes the curve is linear in continuously compounded zero rates (flat beyond both ends).
 */
public final class YieldCurveHelper {

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private YieldCurveHelper() {
    }

    /** Builds the curve nodes (ascending dates after referdate) and their DFs from the flagged fintool rows. */
    public static void fillAllDFByFintool(boolean zerorate, String bootstrap, Date referdate, BasisEnum basis,
            PayFrequeEnum frequency, String interptype, String bondDealType, DynamicObjectCollection workcalendar,
            DynamicObjectCollection fintoolEntry, List<Date> dateList, Map<Date, BigDecimal> result) {
        // A null referdate or no rows leaves dateList and result untouched.
        if (referdate == null || EmptyUtil.isEmpty(fintoolEntry)) {
            return;
        }
        Date ref = TcDateUtils.truncateDate(referdate);
        DynamicObject firstRow = null;
        List<Leg> legs = new ArrayList<>();
        for (DynamicObject row : fintoolEntry) {
            if (!row.getBoolean("isforcurve_fin")) {
                continue;
            }
            // firstRow is the first flagged row in collection order, not the earliest-ending one;
            // Curve.df uses it for the short end only when it is a cash row.
            if (firstRow == null) {
                firstRow = row;
            }
            Leg leg = leg(row, ref, workcalendar);
            // Legs ending on or before the reference date, or not after their own start, are
            // dropped, so every solved leg has end after start and at least one flow date.
            if (leg.end.after(ref) && leg.end.after(leg.start)) {
                legs.add(leg);
            }
        }
        // Solving in end-date order lets each leg read earlier DFs off nodes already built;
        // List.sort is stable, so rows with equal end dates keep collection order and the later
        // one wins.
        legs.sort((a, b) -> a.end.compareTo(b.end));
        Curve curve = new Curve(ref, basis, firstRow);
        // Any bootstrap value other than "OnYield" interpolates log-linear DFs for flows between
        // the last node and the new node while solving; "OnYield" interpolates linear zero rates
        // there.
        boolean flatForward = !"OnYield".equals(bootstrap);
        for (Leg leg : legs) {
            // a later row on the same date replaces the earlier node
            curve.nodes.remove(leg.end);
            // With zerorate the row's rate is taken as a zero rate compounded at frequency
            // (continuous when null), e.g. 3% annual at t=2 gives 1.03^-2 ≈ 0.942596.
            double df = zerorate ? zeroToDf(rowRate(leg.row), curve.t(leg.end), frequency)
                    : solve(curve, leg, basis, frequency, flatForward, bondDealType, workcalendar);
            curve.nodes.put(leg.end, df);
        }
        // TreeMap iteration gives ascending dates, including the intermediate flow dates solve
        // adds, and each DF is rounded to 10 places.
        for (Map.Entry<Date, Double> node : curve.nodes.entrySet()) {
            dateList.add(node.getKey());
            result.put(node.getKey(), scale(node.getValue(), 10));
        }
    }

    /** DF or zero rate (percent) for each query date, keyed by the caller's own Date objects; seen from furDate if given. */
    public static Map<Date, BigDecimal> getDFOrZeroRate(ReturnValTypeEnum valType, String interptype, String bondDealType,
            Date referDate, PayFrequeEnum frequency, BasisEnum basis, DynamicObjectCollection workcalendar,
            DynamicObject[] wc, DynamicObject firstRow, Date furDate, List<Date> queryDates, List<Date> dateList,
            Map<Date, BigDecimal> result) {
        if (EmptyUtil.isEmpty(dateList)) {
            throw new TmcBizException(new ErrorCode("NO_CURVE_DF",
                    ResManager.loadKDString("收益率曲线没有可用的折现因子。", "YieldCurveHelper_0", "tmc-fbp-common")));
        }
        Curve curve = new Curve(referDate, basis, firstRow).load(dateList, result);
        // Without furDate the values are seen from the curve's own reference date.
        Date from = furDate == null ? curve.ref : TcDateUtils.truncateDate(furDate);
        double base = curve.df(from);
        Map<Date, BigDecimal> values = new HashMap<>();
        for (Date q : queryDates) {
            // Dividing by DF(from) gives the forward DF from from to q, e.g. DF(from)=0.98 and
            // DF(q)=0.95 give about 0.969388.
            BigDecimal df = scale(curve.df(TcDateUtils.truncateDate(q)) / base, 10);
            // Zero rates are measured from from, not from the reference date, and the map keeps
            // the caller's untruncated query Dates as keys.
            values.put(q, valType == ReturnValTypeEnum.ZERORATE ? struct_calZeroRate(from, frequency, basis, wc, q, df) : df);
        }
        return values;
    }

    /** DF at date read off the curve nodes; 1 on or before referDate or for an empty curve. */
    public static BigDecimal zero_getDfByDate(Date firstDate, Date lastDate, Date referDate, Date date, String interptype,
            String bondDealType, DynamicObjectCollection workcalendar, DynamicObject[] wc, DynamicObject firstRow,
            List<Date> dateList, Map<Date, BigDecimal> result, BasisEnum basis) {
        // The date is compared untruncated with referDate, and the curve is rebuilt on every call.
        if (EmptyUtil.isEmpty(dateList) || !date.after(referDate)) {
            return BigDecimal.ONE;
        }
        return scale(new Curve(referDate, basis, firstRow).load(dateList, result).df(TcDateUtils.truncateDate(date)), 10);
    }

    /** Zero rate in percent implied by df over referdate..date, compounded at frequency (null: continuous). */
    public static BigDecimal struct_calZeroRate(Date referdate, PayFrequeEnum frequency, BasisEnum basis, DynamicObject[] wc,
            Date date, BigDecimal df) {
        // A missing date or a non-positive DF gives zero instead of a NaN from the log or power.
        if (df == null || df.signum() <= 0 || referdate == null || date == null) {
            return BigDecimal.ZERO;
        }
        double t = yf(referdate, date, basis);
        if (t <= 0) {
            return BigDecimal.ZERO;
        }
        double d = df.doubleValue();
        // E.g. df=0.95 over t=1 gives -ln 0.95 ≈ 5.1293% continuous, or 0.95^-1 - 1 ≈ 5.2632% with
        // annual compounding.
        double z = frequency == null ? -Math.log(d) / t
                : frequency.getPeriodsPerYear() * (Math.pow(d, -1.0 / (frequency.getPeriodsPerYear() * t)) - 1);
        return scale(z * 100, 10);
    }

    /** One row per date-axis point after referdate (adjusted), ascending and unique: date_zero, disfactor_zero, zerorate_zero. */
    public static List<Map<String, Object>> zero_getZeroEntry(long dateAxisId, String interptype, String bondDealType,
            Date referdate, PayFrequeEnum frequency, BasisEnum basis, DynamicObjectCollection workcalendar,
            AdjustMethodEnum adjustMethod, DynamicObject[] wc, DynamicObject firstRow, List<Date> dateList,
            Map<Date, BigDecimal> result) {
        TreeMap<Date, Map<String, Object>> rows = new TreeMap<>();
        // A zero id skips the load; a missing axis or an empty curve gives an empty list.
        DynamicObject axis = dateAxisId == 0 ? null : BusinessDataServiceHelper.loadSingle(dateAxisId, "tbd_dateaxis");
        if (axis == null || EmptyUtil.isEmpty(dateList)) {
            return new ArrayList<>();
        }
        Curve curve = new Curve(referdate, basis, firstRow).load(dateList, result);
        for (DynamicObject point : axis.getDynamicObjectCollection("entrys")) {
            // Each axis point is a term turned into a date counted from the curve's reference
            // date, then optionally rolled to a working day.
            Date d = TermUtils.getDateByTerm(point.getString("point"), curve.ref);
            if (adjustMethod != null) {
                d = TradeBusinessHelper.callAdjustSettleDate(workcalendar, d, adjustMethod);
            }
            // Keying by date keeps rows ascending and keeps only the first point that lands on a
            // given adjusted date.
            if (!d.after(curve.ref) || rows.containsKey(d)) {
                continue;
            }
            BigDecimal df = scale(curve.df(d), 10);
            Map<String, Object> row = new HashMap<>();
            row.put("date_zero", d);
            row.put("disfactor_zero", df);
            row.put("zerorate_zero", struct_calZeroRate(curve.ref, frequency, basis, wc, d, df));
            rows.put(d, row);
        }
        return new ArrayList<>(rows.values());
    }

    /** Zero rate (percent, scale 4) at each x date, in order; empty for an empty curve. */
    public static List<BigDecimal> chart_getY(List<Date> xDates, String interptype, String bondDealType, Date referdate,
            PayFrequeEnum frequency, BasisEnum basis, DynamicObjectCollection workcalendar, AdjustMethodEnum adjustMethod,
            DynamicObject[] wc, DynamicObject firstRow, List<Date> dateList, Map<Date, BigDecimal> result) {
        List<BigDecimal> ys = new ArrayList<>(xDates.size());
        if (EmptyUtil.isEmpty(dateList)) {
            return ys;
        }
        Curve curve = new Curve(referdate, basis, firstRow).load(dateList, result);
        for (Date x : xDates) {
            BigDecimal df = scale(curve.df(TcDateUtils.truncateDate(x)), 10);
            // The DF is read at the truncated date, while the zero rate's year fraction uses x as
            // given; the result is rounded to 4 places.
            ys.add(struct_calZeroRate(curve.ref, frequency, basis, wc, x, df).setScale(4, RoundingMode.HALF_UP));
        }
        return ys;
    }

    /** Clean price per 100 of a bond at yield (fraction) settled on settleDate; coupon a fraction. */
    public static BigDecimal bond_CalBondPrice(String bondDealType, BigDecimal couponRate, BigDecimal yield,
            PayFrequeEnum frequency, BasisEnum basis, String term, Date settleDate, Date endDate) {
        // Settlement on or after maturity prices to zero.
        if (settleDate == null || endDate == null || !settleDate.before(endDate)) {
            return BigDecimal.ZERO;
        }
        // couponRate and yield are fractions here, e.g. 0.05 for 5%.
        return scale(bondPrice(couponRate.doubleValue(), yield.doubleValue(), frequency, basis, term, settleDate, endDate), 10);
    }

    /** Yield in percent that reprices the bond to price (clean, per 100); 0 when there is none. */
    public static BigDecimal bond_CalMidRate(String bondDealType, BigDecimal price, BigDecimal couponRate,
            PayFrequeEnum frequency, BasisEnum basis, String term, Date settleDate, Date endDate) {
        if (price == null || price.signum() <= 0 || settleDate == null || endDate == null || !settleDate.before(endDate)) {
            return BigDecimal.ZERO;
        }
        double c = couponRate.doubleValue();
        double p = price.doubleValue();
        // The search bracket runs from a -99% to a 100% yield.
        double lo = -0.99;
        double hi = 1.0;
        // the price falls as the yield rises
        if (bondPrice(c, lo, frequency, basis, term, settleDate, endDate) < p
                || bondPrice(c, hi, frequency, basis, term, settleDate, endDate) > p) {
            // A price above the price at -99% or below the price at 100% has no yield in the
            // bracket, so zero is returned.
            return BigDecimal.ZERO;
        }
        // Each step halves the bracket, stopping after 200 steps or below 1e-15 width; the
        // midpoint is returned in percent.
        for (int i = 0; i < 200 && hi - lo > 1e-15; i++) {
            double mid = (lo + hi) / 2;
            if (bondPrice(c, mid, frequency, basis, term, settleDate, endDate) > p) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return scale((lo + hi) / 2 * 100, 10);
    }

    // ---- bootstrapping ----

    /** A flagged row with its start (settlement, or FRA/future start) and node date. */
    private record Leg(DynamicObject row, Date start, Date end) {
    }

    /**
     * Settlement is the reference date moved forward rateoffset_fin working days; FRA, future and
     * bond legs then start and end differently.
     */
    private static Leg leg(DynamicObject row, Date ref, DynamicObjectCollection cals) {
        Date s = TradeBusinessHelper.callSettleDelayDate(cals, ref, row.getInt("rateoffset_fin"));
        AdjustMethodEnum adj = AdjustMethodEnum.getEnumByValue(row.getString("adjmethod_fin"));
        String tool = row.getString("fintool_fin");
        String term = row.getString("term_fin");
        if (TradeToolEnum.isFra(tool)) {
            // The FRA text holds two month counts, e.g. "3-6" starts 3 months and ends 6 months
            // after settlement, each adjusted.
            String[] nm = row.getString("fra_fin").split("-");
            return new Leg(row, adjust(cals, addMonths(s, Integer.parseInt(nm[0].trim())), adj),
                    adjust(cals, addMonths(s, Integer.parseInt(nm[1].trim())), adj));
        }
        if (TradeToolEnum.isFuture(tool)) {
            // A future starts on its contract's third Wednesday and ends one term later.
            Date f = thirdWednesday(row.getString("futurecontract_fin"));
            return new Leg(row, f, adjust(cals, TermUtils.getDateByTerm(term, f), adj));
        }
        Date end = row.getDate("enddate_fin");
        // A bond with an end date uses it unadjusted, only truncated.
        if (TradeToolEnum.isBond(tool) && end != null) {
            return new Leg(row, s, TcDateUtils.truncateDate(end));
        }
        // Other tools run one term from settlement, adjusted.
        return new Leg(row, s, adjust(cals, TermUtils.getDateByTerm(term, s), adj));
    }

    /** DF at the leg's node date from its rate and the nodes built so far. */
    private static double solve(Curve curve, Leg leg, BasisEnum basis, PayFrequeEnum frequency, boolean flatForward,
            String bondDealType, DynamicObjectCollection cals) {
        DynamicObject row = leg.row;
        String tool = row.getString("fintool_fin");
        double r = rowRate(row);
        BasisEnum b = rowBasis(row, basis);
        // Before any node exists, the DF to the start is simple interest at the row's own rate;
        // afterwards it is read off the curve.
        double dfStart = curve.nodes.isEmpty() ? 1 / (1 + r * yf(curve.ref, leg.start, b)) : curve.df(leg.start);
        // E.g. a 4% A360 deposit over 90 days with dfStart 0.999 gives 0.999 / 1.01 ≈ 0.989109.
        if (!TradeToolEnum.isSwap(tool) && !TradeToolEnum.isBond(tool)) {
            // Cash, FRA, Future: simple rate from start to end
            return dfStart / (1 + r * yf(leg.start, leg.end, b));
        }
        String freq = row.getString("freq_fin");
        List<Date> dates = new ArrayList<>();
        List<Double> amounts = new ArrayList<>();
        double target = dfStart;
        if (TradeToolEnum.isBond(tool) && BondDealTypeEnum.isBond(bondDealType)) {
            // Coupon rate is stored in percent and price per 100.
            double c = row.getBigDecimal("couponrate_fin").doubleValue() / 100;
            double price = row.getBigDecimal("price_fin").doubleValue();
            // A zero coupon needs no search: price 97 with dfStart 1 gives 0.97.
            if (c == 0) {
                return dfStart * price / 100;
            }
            // Coupons fall every 12/n months by integer division; a missing freq_fin means annual.
            int n = EmptyUtil.isEmpty(freq) ? 1 : PayFrequeEnum.valueOf(freq).getPeriodsPerYear();
            Date[] prev = new Date[1];
            dates = coupons(leg.start, leg.end, 12 / n, row.getDate("issuedate_fin"), prev);
            // Accrued interest is the elapsed share of the current period times one coupon, e.g.
            // 5% semi-annual halfway through accrues 1.25; the target is the dirty price per unit
            // discounted to the reference date.
            double accrued = 100 * c / n * yf(prev[0], leg.start, b) / yf(prev[0], dates.get(0), b);
            target = (price + accrued) / 100 * dfStart;
            for (int k = 0; k < dates.size(); k++) {
                // Each flow is one coupon per unit face, with principal 1 added to the last.
                amounts.add(c / n + (k == dates.size() - 1 ? 1 : 0));
            }
        } else {
            // par swap (or a bond handled as a swap): fixed leg r * alpha_k, plus 1 at the end
            int n = EmptyUtil.isNoEmpty(freq) ? PayFrequeEnum.valueOf(freq).getPeriodsPerYear()
                    : frequency != null ? frequency.getPeriodsPerYear() : 1;
            AdjustMethodEnum adj = AdjustMethodEnum.getEnumByValue(row.getString("adjmethod_fin"));
            Date prev = leg.start;
            // Payment dates fall every 12/n months from the start, each adjusted; the first on or
            // after end is replaced by end, so the last period may be short.
            for (int k = 1; ; k++) {
                Date c = adjust(cals, addMonths(leg.start, k * 12 / n), adj);
                boolean last = !c.before(leg.end);
                c = last ? leg.end : c;
                dates.add(c);
                // A par swap's fixed flows plus the final 1 must be worth DF(start), which is the
                // target.
                amounts.add(r * yf(prev, c, b) + (last ? 1 : 0));
                prev = c;
                if (last) {
                    break;
                }
            }
        }
        // bisection on DF(end): the present value of the flows rises with it
        double lo = 0;
        // DF(end) is searched in [0, 1.5], starting from its midpoint.
        double hi = 1.5;
        double x = 1;
        for (int i = 0; i < 200; i++) {
            x = (lo + hi) / 2;
            double f = -target;
            for (int k = 0; k < dates.size(); k++) {
                f += amounts.get(k) * flowDF(curve, dates.get(k), leg.end, x, flatForward, r, b);
            }
            // The search stops once the mismatch is below 1e-12; otherwise x is the midpoint of
            // the 200th step.
            if (Math.abs(f) < 1e-12) {
                break;
            }
            // A positive mismatch means the flows are worth more than the target, so DF(end) is
            // too high.
            if (f > 0) {
                hi = x;
            } else {
                lo = x;
            }
        }
        // the flow dates past the last node keep the DFs solved with, so the curve reads them back
        Map<Date, Double> solved = new HashMap<>();
        for (Date d : dates) {
            // Only flow dates after the last existing node are kept, since earlier ones already
            // interpolate between existing nodes.
            if (d.before(leg.end) && (curve.nodes.isEmpty() || d.after(curve.nodes.lastKey()))) {
                solved.put(d, flowDF(curve, d, leg.end, x, flatForward, r, b));
            }
        }
        // Adding them only after the loop keeps flowDF reading the old last node while they are
        // computed; they then become nodes for later legs and the read methods.
        curve.nodes.putAll(solved);
        return x;
    }

    /** DF of a cash-flow date while solving for x = DF(end); dates past the last node interpolate towards (end, x). */
    private static double flowDF(Curve curve, Date d, Date end, double x, boolean flatForward, double r, BasisEnum b) {
        // Flows on or after the leg end use the trial DF itself.
        if (!d.before(end)) {
            return x;
        }
        // With no nodes yet, DFs are simple interest at the leg's rate from the reference date.
        if (curve.nodes.isEmpty()) {
            return 1 / (1 + r * yf(curve.ref, d, b));
        }
        Date last = curve.nodes.lastKey();
        // Dates past the last node interpolate between that node and the trial (end, x); earlier
        // dates read the curve.
        return d.after(last) ? curve.between(last, curve.nodes.get(last), end, x, d, flatForward) : curve.df(d);
    }

    /** Rate of a row as a fraction: futures from the price, else the mid rate (or buy/sell average). */
    private static double rowRate(DynamicObject row) {
        BigDecimal mid = row.getBigDecimal("midrate_fin");
        // A futures price is 100 minus the rate, e.g. 96.5 gives 0.035.
        if (TradeToolEnum.isFuture(row.getString("fintool_fin")) && EmptyUtil.isNoEmpty(row.getBigDecimal("price_fin"))) {
            return (100 - row.getBigDecimal("price_fin").doubleValue()) / 100;
        }
        BigDecimal buy = row.getBigDecimal("buyrate_fin");
        BigDecimal sell = row.getBigDecimal("sellrate_fin");
        // Without a mid rate, buy and sell are averaged and turned from percent to a fraction in
        // one step, e.g. 3.0 and 3.2 give 0.031.
        if (EmptyUtil.isEmpty(mid) && !EmptyUtil.isAnyoneEmpty(buy, sell)) {
            return (buy.doubleValue() + sell.doubleValue()) / 200;
        }
        return mid.doubleValue() / 100;
    }

    /**
     * A non-blank basis_fin on the row overrides the curve's basis.
     */
    private static BasisEnum rowBasis(DynamicObject row, BasisEnum basis) {
        String b = row.getString("basis_fin");
        return b != null && !b.isBlank() ? BasisEnum.valueOf(b) : basis;
    }

    // ---- curve ----

    /** Nodes (date, DF) after ref, anchored at DF(ref) = 1. */
    private static final class Curve {
        /**
         * Truncated reference date; DF there is 1 and is never stored as a node.
         */
        final Date ref;
        final BasisEnum basis;
        /**
         * Used only for the short end before the first node.
         */
        final DynamicObject firstRow;
        /**
         * Sorted by date, so floor and ceiling lookups find the bracketing nodes.
         */
        final TreeMap<Date, Double> nodes = new TreeMap<>();

        Curve(Date ref, BasisEnum basis, DynamicObject firstRow) {
            // Truncating makes all comparisons with truncated node dates day-based.
            this.ref = TcDateUtils.truncateDate(ref);
            this.basis = basis;
            this.firstRow = firstRow;
        }

        /**
         * Null dates, missing or non-positive DFs and dates on or before ref are skipped; keys are
         * truncated, and this is returned for chaining.
         */
        Curve load(List<Date> dateList, Map<Date, BigDecimal> result) {
            for (Date d : dateList) {
                BigDecimal df = d == null ? null : result.get(d);
                if (df != null && df.signum() > 0 && TcDateUtils.truncateDate(d).after(ref)) {
                    nodes.put(TcDateUtils.truncateDate(d), df.doubleValue());
                }
            }
            return this;
        }

        double t(Date d) {
            return yf(ref, d, basis);
        }

        double df(Date d) {
            // On or before ref, or with no nodes, the DF is 1.
            if (!d.after(ref) || nodes.isEmpty()) {
                return 1;
            }
            Map.Entry<Date, Double> lo = nodes.floorEntry(d);
            Map.Entry<Date, Double> hi = nodes.ceilingEntry(d);
            // On a node its DF is returned; between two nodes zero rates are interpolated
            // linearly.
            if (lo != null && hi != null) {
                return lo.getKey().equals(hi.getKey()) ? lo.getValue() : between(lo.getKey(), lo.getValue(), hi.getKey(), hi.getValue(), d, false);
            }
            // Before the first node, a cash first row gives simple interest at its rate.
            if (lo == null && firstRow != null && TradeToolEnum.isCash(firstRow.getString("fintool_fin"))) {
                // short end: simple interest at the first cash row's rate
                return 1 / (1 + rowRate(firstRow) * yf(ref, d, rowBasis(firstRow, basis)));
            }
            // Otherwise the nearest end node's zero rate is held flat, e.g. a 2y node DF 0.9 (z ≈
            // 0.05268) gives exp(-0.158041) ≈ 0.853815 at 3y.
            Map.Entry<Date, Double> end = lo == null ? hi : lo;
            return Math.exp(-zero(end.getKey(), end.getValue()) * t(d));
        }

        /** Continuously compounded zero rate of a node. */
        double zero(Date d, double df) {
            double t = t(d);
            // A node at or before ref has zero rate 0, avoiding a division by zero.
            return t > 0 ? -Math.log(df) / t : 0;
        }

        /** Between (d0, df0) and (d1, df1): linear zero rate, or log-linear DF (flat forward). */
        double between(Date d0, double df0, Date d1, double df1, Date d, boolean logLinear) {
            double t0 = t(d0);
            double t1 = t(d1);
            double t = t(d);
            // Equal node times give weight 0, so only the first node counts.
            double w = t1 > t0 ? (t - t0) / (t1 - t0) : 0;
            if (logLinear) {
                // Log-linear DFs: halfway between 0.99 and 0.97 gives sqrt(0.9603) ≈ 0.979949.
                return Math.exp((1 - w) * Math.log(df0) + w * Math.log(df1));
            }
            // The interpolated zero rate is applied over the full time from ref.
            return Math.exp(-((1 - w) * zero(d0, df0) + w * zero(d1, df1)) * t);
        }
    }

    // ---- bonds ----

    private static double bondPrice(double c, double y, PayFrequeEnum frequency, BasisEnum basis, String term, Date settle, Date end) {
        // A zero coupon discounts simply within a year and with annual compounding beyond, e.g. 4%
        // over half a year gives 100 / 1.02 ≈ 98.0392.
        if (c == 0) {
            double t = yf(settle, end, basis);
            return t <= 1 ? 100 / (1 + y * t) : 100 / Math.pow(1 + y, t);
        }
        int n = frequency == null ? 1 : frequency.getPeriodsPerYear();
        // A term gives an issue date counted back from maturity, which bounds the first coupon
        // period.
        Date issue = term != null && !term.isBlank() ? TermUtils.getLastDateByBaseDate4ymd(term, end) : null;
        Date[] prev = new Date[1];
        List<Date> cps = coupons(settle, end, 12 / n, issue, prev);
        double period = yf(prev[0], cps.get(0), basis);
        // w is the share of the current coupon period still to run until the next coupon.
        double w = period > 0 ? yf(settle, cps.get(0), basis) / period : 0;
        int k = cps.size();
        // Principal is discounted k-1+w periods, the last coupon's distance.
        double full = 100 / Math.pow(1 + y / n, k - 1 + w);
        for (int i = 1; i <= k; i++) {
            full += 100 * c / n / Math.pow(1 + y / n, i - 1 + w);
        }
        // Subtracting the accrued part of one coupon turns the dirty price into a clean price.
        return full - 100 * c / n * (1 - w);
    }

    /** Coupon dates after settle, stepping back from end every months; prev[0] gets the last one on or before settle (or the issue date). */
    private static List<Date> coupons(Date settle, Date end, int months, Date issue, Date[] prev) {
        List<Date> dates = new ArrayList<>();
        for (int k = 0; ; k++) {
            Date d = addMonths(end, -k * months);
            // Stepping back stops at the first date on or before settlement or the issue date;
            // callers keep settle before end, so end itself is always listed.
            if (!d.after(settle) || issue != null && !d.after(issue)) {
                prev[0] = issue != null && issue.after(d) ? issue : d;
                return dates;
            }
            // Inserting at the front keeps the list ascending.
            dates.add(0, d);
        }
    }

    // ---- dates and numbers ----

    /** Year fraction d1..d2 under basis (null: ACT/365); negative if d2 < d1. */
    private static double yf(Date d1, Date d2, BasisEnum basis) {
        LocalDate a = local(d1);
        LocalDate b = local(d2);
        // Reversed dates give the negative of the forward fraction.
        if (b.isBefore(a)) {
            return -yf(d2, d1, basis);
        }
        long days = ChronoUnit.DAYS.between(a, b);
        // A null basis, and any name not listed, counts days over 365.
        switch (basis == null ? "A365" : basis.name()) {
            case "A360":
                return days / 360.0;
            case "AA": {
                double sum = 0;
                // Actual/actual splits the span at each 1 January, so each year's days are divided
                // by 365 or 366 for that year.
                for (LocalDate from = a; from.isBefore(b); ) {
                    LocalDate next = LocalDate.of(from.getYear() + 1, 1, 1);
                    LocalDate to = next.isBefore(b) ? next : b;
                    sum += ChronoUnit.DAYS.between(from, to) / (double) from.lengthOfYear();
                    from = to;
                }
                return sum;
            }
            case "B30360":
            case "E30360": {
                int day1 = Math.min(a.getDayOfMonth(), 30);
                int day2 = b.getDayOfMonth();
                // The end day 31 becomes 30 always under E30360, and under B30360 only when the
                // start day is capped at 30.
                if (day2 == 31 && (day1 == 30 || basis == BasisEnum.E30360)) {
                    day2 = 30;
                }
                // E.g. the 15th of one month to the 15th of the next gives 30/360.
                return (360.0 * (b.getYear() - a.getYear()) + 30.0 * (b.getMonthValue() - a.getMonthValue()) + day2 - day1) / 360;
            }
            default:
                return days / 365.0;
        }
    }

    private static LocalDate local(Date d) {
        // Uses the system default time zone, as thirdWednesday does.
        return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date addMonths(Date d, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Calendar clamps to month end, e.g. the 31st plus one month gives the next month's last
        // day.
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    private static Date adjust(DynamicObjectCollection cals, Date d, AdjustMethodEnum adj) {
        return TradeBusinessHelper.callAdjustSettleDate(cals, d, adj);
    }

    /** Third Wednesday of a contract such as "Mar2025". */
    private static Date thirdWednesday(String contract) {
        // The index of the three-letter month prefix divided by 3 gives the month, e.g. "Sep" at
        // 24 gives 9; the rest is the year.
        int month = "janfebmaraprmayjunjulaugsepoctnovdec".indexOf(contract.substring(0, 3).toLowerCase()) / 3 + 1;
        LocalDate first = LocalDate.of(Integer.parseInt(contract.substring(3).trim()), month, 1);
        // ISO weekdays run Monday=1 to Sunday=7, so this counts the days to the first Wednesday,
        // and 14 more reach the third.
        int toWed = (3 - first.getDayOfWeek().getValue() + 7) % 7;
        return Date.from(first.plusDays(toWed + 14L).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static double zeroToDf(double z, double t, PayFrequeEnum frequency) {
        // Inverse of the conversion in struct_calZeroRate, continuous when frequency is null.
        return frequency == null ? Math.exp(-z * t)
                : Math.pow(1 + z / frequency.getPeriodsPerYear(), -frequency.getPeriodsPerYear() * t);
    }

    private static BigDecimal scale(double v, int scale) {
        // Rounded half-up at the given scale; NaN or infinite input makes BigDecimal.valueOf throw
        // NumberFormatException.
        return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP);
    }
}

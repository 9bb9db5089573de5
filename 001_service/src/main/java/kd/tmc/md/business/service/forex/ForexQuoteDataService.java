/*
 * Resolves buy, sell and middle prices for a currency pair from a forex quote record, using either
 * the current quote or one of its history snapshots. getForexQuoteInfo picks the snapshot first:
 * the newest when no issue time is given, the latest of that day when the issue time is exactly
 * midnight, and otherwise the one whose issue time lies nearest. Without a target date Dm it reads
 * the Spot output row. With Dm it sorts the pair's output rows by date, and dealPrice then takes
 * one row or interpolates linearly between the two rows around Dm. The pair is accepted with "/"
 * or "-" and matched in both directions, and ForexQuoteInfo returns the prices, the direction used
 * and the issue time, or an error message.
 */
package kd.tmc.md.business.service.forex;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.ForexQuoteInfo;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.TcDateUtils;

/**
 * 外汇报价接口
 */
public class ForexQuoteDataService {
    private static Log logger = LogFactory.getLog(ForexQuoteDataService.class);

    /**
     * 查询的字段
     */
    private static final String selectProperties = "billno,issuetime,define.quotetype,define.spotdelay,define.workcalendar,"
        + "input_quotetype,term,buyprice,sellprice,midprice,"
        + "output_quotetype,output_term,output_date,output_buyprice,output_sellprice,output_midprice";

    //发布时间为空时返回错误信息
    public ForexQuoteInfo getForexQuoteInfoWithIssueTime(Long forexQuoteId, String currencyPair, Date issueTime, Date Dm) {
        // A null issue time is rejected here with a message, whereas getForexQuoteInfo treats null
        // as "take the newest quote".
        if (issueTime == null) {
            ForexQuoteInfo forexQuoteInfo = new ForexQuoteInfo();
            forexQuoteInfo.setErrMsg(ResManager.loadKDString("请指定发布时间。", "ForexQuoteDataService_3", "tmc-md-business"));
            return forexQuoteInfo;
        }
        return getForexQuoteInfo(forexQuoteId, currencyPair, issueTime, Dm);
    }

    protected void dealPrice(DynamicObjectCollection coll, ForexQuoteInfo forexQuoteInfo, Date Dm) {

        // Precondition: coll is non-empty and sorted ascending by output_date, as
        // getSortedOutEntry returns it. A single row is used as it stands, whatever its date,
        // because there is nothing to interpolate against.
        if (coll.size() == 1) {
            forexQuoteInfo.setBuyPrice(coll.get(0).getBigDecimal("output_buyprice"));
            forexQuoteInfo.setSellPrice(coll.get(0).getBigDecimal("output_sellprice"));
            forexQuoteInfo.setMiddleprice(coll.get(0).getBigDecimal("output_midprice"));
            return;
        }

        Date firstDate = coll.get(0).getDate("output_date");
        Date endDate = coll.get(coll.size() - 1).getDate("output_date");

        DynamicObject F1ROW = null;//前一个日期
        DynamicObject F2ROW = null;//后一个日期

        //获取前后的日期，如果本身为同一天的，或者小于第一个日期的，或者大于最后一个日期的，那么只赋一个，这样另一个就为空
        if (getDiffDays(firstDate, Dm) > 0 && getDiffDays(endDate, Dm) <= 0) {
            // Picks the first adjacent pair with row j on or before Dm and row j+1 on or after it.
            // The rows are sorted, so this pair brackets Dm.
            for (int j = 0; j < coll.size() - 1; j++) {
                if (getDiffDays(coll.get(j).getDate("output_date"), Dm) >= 0
                    && getDiffDays(coll.get(j + 1).getDate("output_date"), Dm) <= 0) {
                    F1ROW = coll.get(j);
                    F2ROW = coll.get(j + 1);
                    break;
                }
            }
        } else if (getDiffDays(firstDate, Dm) <= 0) {
            F1ROW = coll.get(0);
            F2ROW = null;
        } else {
            F1ROW = null;
            F2ROW = coll.get(coll.size() - 1);
        }

        // Each of the three prices is interpolated separately between the same two dates, so buy,
        // sell and middle stay consistent with one another.
        if (F1ROW != null && F2ROW != null) {//两个都有，使用线性插值法计算
            Date D1 = F1ROW.getDate("output_date");//前一个日期
            Date D2 = F2ROW.getDate("output_date");//后一个日期

            BigDecimal F1 = F1ROW.getBigDecimal("output_buyprice");
            BigDecimal F2 = F2ROW.getBigDecimal("output_buyprice");
            BigDecimal buyPrice = calAmount(F1, F2, D1, D2, Dm);//计算出买入价

            F1 = F1ROW.getBigDecimal("output_sellprice");
            F2 = F2ROW.getBigDecimal("output_sellprice");
            BigDecimal sellPrice = calAmount(F1, F2, D1, D2, Dm);//计算出卖出价

            F1 = F1ROW.getBigDecimal("output_midprice");
            F2 = F2ROW.getBigDecimal("output_midprice");
            BigDecimal midPrice = calAmount(F1, F2, D1, D2, Dm);//计算出中间价
            forexQuoteInfo.setBuyPrice(buyPrice);
            forexQuoteInfo.setSellPrice(sellPrice);
            forexQuoteInfo.setMiddleprice(midPrice);
            logger.info("报价接口：上一个日期={}, 下一个日期={}, 线性插值计算结果：买入价={}, 卖出价={}", D1, D2, buyPrice, sellPrice);
        } else if (F1ROW != null) {//说明日期Dm应该小于等于报价输出页签，取Today的报价
            forexQuoteInfo.setBuyPrice(F1ROW.getBigDecimal("output_buyprice"));
            forexQuoteInfo.setSellPrice(F1ROW.getBigDecimal("output_sellprice"));
            forexQuoteInfo.setMiddleprice(F1ROW.getBigDecimal("output_midprice"));
            logger.info("报价接口：日期D_m≤报价输出页签.对应的报价方式.Today的日期：取Today相应的买入价（卖出价、中间价），买入价={}, 卖出价={}", F1ROW.getBigDecimal("output_buyprice"), F1ROW.getBigDecimal("output_sellprice"));
        } else if (F2ROW != null) {//说明日期Dm应该大于报价输出页签，取最后的日期算
            forexQuoteInfo.setBuyPrice(F2ROW.getBigDecimal("output_buyprice"));
            forexQuoteInfo.setSellPrice(F2ROW.getBigDecimal("output_sellprice"));
            forexQuoteInfo.setMiddleprice(F2ROW.getBigDecimal("output_midprice"));
            logger.info("报价接口：日期D_m>报价输出页签.对应的报价方式.最后的日期：取最后的日期相应的买入价（卖出价、中间价），买入价={}, 卖出价={}", F2ROW.getBigDecimal("output_buyprice"), F2ROW.getBigDecimal("output_sellprice"));
        }
    }

    /**
     * Both dates pass through TcDateUtils.getDataFormat(..., true) before TcDateUtils.getDiffDays
     * counts the days between them, and calAmount uses the same pair of calls.
     */
    private int getDiffDays(Date d1, Date d2) {
        return TcDateUtils.getDiffDays(TcDateUtils.getDataFormat(d1, true), TcDateUtils.getDataFormat(d2, true));
    }

    /**
     * 日期为空时
     *
     * @param forexQuoteInfo
     * @param currencyPair
     * @param forexQuoteObject
     */
    protected ForexQuoteInfo getInfoWhenSpot(ForexQuoteInfo forexQuoteInfo, String currencyPair,
                                             DynamicObject forexQuoteObject) {
        //取报价方式里对应的即期行取值
        String[] currencyPairs = getCurrencyPair(currencyPair);
        // After normalising, currencyPair is the "A/B" form, which is also the form the error
        // message below reports.
        currencyPair = currencyPairs[0]; //第一个为交易币对，另一个为反币对
        String otherPair = currencyPairs[1];

        // Only rows whose output_term is "Spot" count. Rows are read in entry order, and the first
        // Spot row whose quote type equals either direction wins, with fxquote recording which
        // direction matched.
        for (DynamicObject outputRow : forexQuoteObject.getDynamicObjectCollection("quoteoutput")) {
            //找到报价方式为即期的记录
            if (!"Spot".equals(outputRow.getString("output_term"))) {
                continue;
            }
            //优先匹配按交易币对的，其次匹配反币对，如果都没有则报错
            if (currencyPair.equals(outputRow.getString("output_quotetype"))) {
                forexQuoteInfo.setFxquote(currencyPair);
            } else if (otherPair.equals(outputRow.getString("output_quotetype"))) {
                forexQuoteInfo.setFxquote(otherPair);
            } else {
                continue;
            }
            //获取到即期的记录
            forexQuoteInfo.setBuyPrice(outputRow.getBigDecimal("output_buyprice"));
            forexQuoteInfo.setSellPrice(outputRow.getBigDecimal("output_sellprice"));
            forexQuoteInfo.setMiddleprice(outputRow.getBigDecimal("output_midprice"));
            return forexQuoteInfo;
        }
        // Reached when no Spot row matches either direction; the prices stay unset and only the
        // error message is filled.
        forexQuoteInfo.setErrMsg(String.format(ResManager.loadResFormat("货币对%1$s在市场数据下的外汇报价%2$s中未设置报价方式，请先设置", "ForexQuoteDataService_1", "tmc-md-business"), currencyPair, forexQuoteObject.getString("billno")));
        return forexQuoteInfo;
    }

    private String[] getCurrencyPair(String currencyPair) {
        // 假如传入"USD/RMD"，返回"USD/RMD"和"RMD/USD"
        String[] currencyPairs = new String[2];
        String[] ss;
        // Precondition: the pair must contain "/" or "-", and "/" is checked first. For example,
        // "EUR-USD" yields ["EUR/USD", "USD/EUR"]. Input with neither separator splits into one
        // part, so ss[1] throws ArrayIndexOutOfBoundsException, and a null pair throws
        // NullPointerException.
        if (!currencyPair.contains("/")) {
            //币对可能会传USD-RMB
            ss = currencyPair.split("-");
        } else {
            ss = currencyPair.split("/");
        }
        currencyPairs[0] = ss[0] + "/" + ss[1];
        currencyPairs[1] = ss[1] + "/" + ss[0];
        return currencyPairs;
    }

    /**
     * The filter built next keeps only quote records that have an output row for either direction
     * of the pair. Each snapshot query below applies it, so a chosen snapshot carries the pair one
     * way or the other.
     */
    public ForexQuoteInfo getForexQuoteInfo(Long forexQuoteId, String currencyPair, Date issueTime, Date Dm) {
        // 交易币对或反币对，有关联日期的
        QFilter quoteTypeFilter = new QFilter("quoteoutput.output_quotetype", "in", this.getCurrencyPair(currencyPair));

        logger.info("报价接口：forexQuoteId={}, currencyPair={}, issueTime={}, Dm={}", forexQuoteId, currencyPair, issueTime, Dm);

        DynamicObject forexQuoteObject;
        ForexQuoteInfo forexQuoteInfo = new ForexQuoteInfo();

        if (issueTime == null) {
            // 不指定发布日期，取最新
            logger.info("报价接口：不指定发布日期，取最新");
            forexQuoteObject = queryNewestForexQuote(forexQuoteId, quoteTypeFilter);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(issueTime);
            // Milliseconds are not checked here, so 00:00:00.500 still counts as a date-only
            // value. Zeroing them below makes min the exact start of that day and max the start of
            // the next, giving the half-open range [min, max).
            if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0 && calendar.get(Calendar.SECOND) == 0) {
                // 只有日期，取当天范围内的报价
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Date min = calendar.getTime();
                calendar.add(Calendar.DATE, 1);
                Date max = calendar.getTime();

                QFilter filter = new QFilter("sourcebillid", "=", forexQuoteId)
                    .and("issuetime", ">=", min)
                    .and(new QFilter("issuetime", "<", max));
                // The results are sorted by issuetime descending, so fqs[0] is the latest snapshot
                // of that day.
                DynamicObject[] fqs = TmcDataServiceHelper.load("md_forexquote_h", selectProperties, filter.and(quoteTypeFilter).toArray(), "issuetime desc");
                if (EmptyUtil.isEmpty(fqs)) {
                    // 指定发布日期且不存在当天的，取前后最近
                    forexQuoteObject = queryRecentForexQuote(issueTime, forexQuoteId, quoteTypeFilter);
                    if (forexQuoteObject != null) {
                        logger.info("报价接口：指定发布日期但不存在当天的，取前后最近，发布日期={}", forexQuoteObject.get("issuetime"));
                    } else {
                        logger.info("报价接口：指定发布日期但不存在当天的，取前后最近的也未查询到");
                    }
                } else {
                    // 指定发布日期且存在当天的，取当天最晚的
                    forexQuoteObject = fqs[0];
                    logger.info("报价接口：指定发布日期且存在当天的，取当天最晚的，发布日期={}", forexQuoteObject.get("issuetime"));
                }
            } else {
                // 指定发布日期且为长日期，取前后最近一条
                forexQuoteObject = queryRecentForexQuote(issueTime, forexQuoteId, quoteTypeFilter);
                if (forexQuoteObject != null) {
                    logger.info("报价接口：指定发布日期且为长日期，取前后最近一条，发布日期={}", forexQuoteObject.get("issuetime"));
                } else {
                    logger.info("报价接口：指定发布日期且为长日期，取前后最近的，但未查询到数据");
                }
            }
        }
        // When nothing matched the pair, the current record is loaded only for its billno to build
        // the error message, and the prices stay unset.
        if (forexQuoteObject == null) {
            forexQuoteObject = TmcDataServiceHelper.loadSingle("md_forexquote", "billno", new QFilter("id", "=", forexQuoteId).toArray());
            forexQuoteInfo.setErrMsg(String.format(ResManager.loadKDString("货币对%1$s在市场数据下的外汇报价%2$s中未设置报价方式，请先设置。", "ForexQuoteDataService_1", "tmc-md-business"), currencyPair, forexQuoteObject.getString("billno")));
            return forexQuoteInfo;
        }
        logger.info("报价接口：外汇报价编码：" + forexQuoteObject.getString("billno"));

        //放置报价的发布时间
        forexQuoteInfo.setIssuetime(forexQuoteObject.getDate("issuetime"));

        // An empty Dm means the spot price. A given Dm selects a dated row's price or interpolates
        // one.
        if (EmptyUtil.isEmpty(Dm)) {
            return getInfoWhenSpot(forexQuoteInfo, currencyPair, forexQuoteObject);
        }

        //获取排序后的报价方式的分录，如果当前币对不存在就取反币对的分录
        DynamicObjectCollection coll = getSortedOutEntry(getCurrencyPair(currencyPair)[0], forexQuoteObject, forexQuoteInfo);

        // Reached when the snapshot has no output rows for either direction.
        if (coll.size() == 0) {
            // 有空的，报错
            forexQuoteInfo.setErrMsg(String.format(ResManager.loadKDString("货币对%1$s在市场数据下的外汇报价%2$s中未设置报价方式，请先设置。", "ForexQuoteDataService_1", "tmc-md-business"), currencyPair, forexQuoteObject.getString("billno")));
            return forexQuoteInfo;
        }

        dealPrice(coll, forexQuoteInfo, Dm);
        return forexQuoteInfo;
    }

    /**
     * Looks first at the current record in md_forexquote by id. Only when that lacks the pair does
     * it take the single latest snapshot from md_forexquote_h by sourcebillid, and it returns null
     * when both come back empty.
     */
    private DynamicObject queryNewestForexQuote(Long forexQuoteId, QFilter quoteTypeFilter) {
        DynamicObject forexQuoteObject;
        forexQuoteObject = TmcDataServiceHelper.loadSingle("md_forexquote", selectProperties, new QFilter("id", "=", forexQuoteId).and(quoteTypeFilter).toArray());
        if (forexQuoteObject == null) {
            logger.info("报价接口：最新报价数据中未查询到数据，继续查询历史报价");
            DynamicObject[] forexQuoteObjects = TmcDataServiceHelper.load("md_forexquote_h", selectProperties,
                new QFilter("sourcebillid", "=", forexQuoteId).and(quoteTypeFilter).toArray(), "issuetime desc", 1);
            if (EmptyUtil.isNoEmpty(forexQuoteObjects)) {
                forexQuoteObject = forexQuoteObjects[0];
                logger.info("报价接口：历史报价查询到数据，发布日期={}", forexQuoteObject.get("issuetime"));
            } else {
                logger.info("报价接口：历史报价也未查询到数据");
            }
        } else {
            logger.info("报价接口：查询出最新报价数据，发布日期={}", forexQuoteObject.get("issuetime"));
        }
        return forexQuoteObject;
    }

    /**
     * 查询前后最新的一条记录
     *
     * @param issueTime    目标日期
     * @param forexQuoteId ID
     * @return 发布日期离目标日期最近的一条记录
     */
    private DynamicObject queryRecentForexQuote(Date issueTime, Long forexQuoteId, QFilter quoteTypeFilter) {
        Date largeIssueTime;
        Date lessIssueTime;

        // 查询 >= 目标日期的记录
        QFilter large = new QFilter("sourcebillid", "=", forexQuoteId)
            .and(new QFilter("issuetime", ">=", issueTime));
        // Finds the nearest snapshot at or after the target: one key in ascending issue-time
        // order, after which the full record is loaded by that key.
        List<Object> largeList = QueryServiceHelper.queryPrimaryKeys("md_forexquote_h", new QFilter[]{large, quoteTypeFilter}, "issuetime asc", 1);
        largeIssueTime = null;
        DynamicObject largeObj = null;
        if (EmptyUtil.isNoEmpty(largeList)) {
            largeObj = BusinessDataServiceHelper.loadSingle(largeList.get(0), "md_forexquote_h");
            largeIssueTime = largeObj.getDate("issuetime");
        }

        // 查询 < 目标日期的记录
        QFilter less = new QFilter("sourcebillid", "=", forexQuoteId)
            .and(new QFilter("issuetime", "<", issueTime));
        // Finds the nearest snapshot strictly before the target, so an exact match can only come
        // from the query above.
        List<Object> lessList = QueryServiceHelper.queryPrimaryKeys("md_forexquote_h", new QFilter[]{less, quoteTypeFilter}, "issuetime desc", 1);
        lessIssueTime = null;
        DynamicObject lessObj = null;
        if (EmptyUtil.isNoEmpty(lessList)) {
            lessObj = BusinessDataServiceHelper.loadSingle(lessList.get(0), "md_forexquote_h");
            lessIssueTime = lessObj.getDate("issuetime");
        }
        // Distances are compared in milliseconds, and a tie goes to the later snapshot. For
        // example, a target of 12:00 with snapshots at 13:00 (1 h) and 10:00 (2 h) picks the 13:00
        // one.
        if (largeIssueTime != null && lessIssueTime != null) {
            long time = issueTime.getTime();
            return largeIssueTime.getTime() - time <= time -  lessIssueTime.getTime() ? largeObj : lessObj;
        } else if (largeIssueTime == null && lessIssueTime != null) {
            return lessObj;
        } else if (largeIssueTime != null) {
            return largeObj;
        } else {
            // With no snapshot on either side, this falls back to the current record, which can
            // also be null.
            return TmcDataServiceHelper.loadSingle("md_forexquote", selectProperties, new QFilter("id", "=", forexQuoteId).and(quoteTypeFilter).toArray());
        }
    }

    /**
     * Returns the output rows of the direct pair, or the inverse pair's rows when the direct pair
     * has none, sorted ascending by output_date. fxquote is set to whichever direction the rows
     * belong to, and dealPrice's prices then refer to that direction.
     */
    private DynamicObjectCollection getSortedOutEntry(String currencyPair, DynamicObject forexQuoteObject, ForexQuoteInfo forexQuoteInfo) {
        //获取排序后的报价方式的分录，如果当前币对不存在就取反币对的分录
        DynamicObjectCollection coll = (DynamicObjectCollection) forexQuoteObject.getDynamicObjectCollection("quoteoutput").clone();
        //先取对应币对分录
        coll.removeIf(row -> !(currencyPair.equals(row.getString("output_quotetype"))));
        //设置币对方向
        forexQuoteInfo.setFxquote(currencyPair);
        // For example, "USD/CNY" with no rows of its own looks for "CNY/USD" rows, and the prices
        // returned are those of the inverse quote as stored, not converted.
        if (coll.size() == 0) {//币对不存在，取反币对的分录，并且改为取反币对的率
            String[] currencyArray;
            if (currencyPair.contains("/")) {
                currencyArray = currencyPair.split("/");
            } else {
                currencyArray = currencyPair.split("-");
            }
            String quoteType = currencyArray[1] + "/" + currencyArray[0];
            //设置反币对方向
            forexQuoteInfo.setFxquote(quoteType);
            coll = forexQuoteObject.getDynamicObjectCollection("quoteoutput");
            coll.removeIf(row -> !(quoteType.equals(row.getString("output_quotetype"))));
        }
        // Rows on the same calendar day compare equal whatever their time; otherwise earlier dates
        // come first, so index 0 holds the earliest date dealPrice relies on.
        coll.sort((row1, row2) -> {
            Date date1 = row1.getDate("output_date");
            Date date2 = row2.getDate("output_date");
            if (TcDateUtils.isSameDay(date1, date2)) {
                return 0;
            } else {
                return date1.after(date2) ? 1 : -1;
            }
        });
        return coll;
    }

    /**
     * 线性插值计算金额
     *
     * @param F1 F（D1）
     * @param F2 F（D2）
     * @param D1 Dm前一个报价日期
     * @param D2 Dm后一个报价日期
     * @param Dm 指定日期
     * @return price
     */
    private BigDecimal calAmount(BigDecimal F1, BigDecimal F2, Date D1, Date D2, Date Dm) {
        // F1 + (F2 - F1) * (Dm - D1) / (D2 - D1)
        BigDecimal param1 = F2.subtract(F1);
        // Both day counts are measured from D1: param2 runs from D1 to Dm, and param3 from D1 to
        // D2.
        BigDecimal param2 = new BigDecimal(TcDateUtils.getDiffDays(TcDateUtils.getDataFormat(D1, true), TcDateUtils.getDataFormat(Dm, true)));
        BigDecimal param3 = new BigDecimal(TcDateUtils.getDiffDays(TcDateUtils.getDataFormat(D1, true), TcDateUtils.getDataFormat(D2, true)));
        // The quotient is rounded to 10 decimal places, half up, before F1 is added. For example,
        // F1 7.10 and F2 7.20 with 5 of 20 days elapsed give 0.10 × 5 / 20 = 0.0250000000, so the
        // result is 7.1250000000.
        return F1.add(param1.multiply(param2).divide(param3, 10, BigDecimal.ROUND_HALF_UP));
    }
}

/*
 * Checks and completes forex quote data before it is imported into md_forexquote, starting from
 * either a JSON string or a platform import event. The import type picks the path: "new" only
 * validates, "override" needs an existing bill with the same billno and no reversed currency pair,
 * and any other value chooses between those two by whether the billno exists. Validation first
 * walks the definition rows, building per-pair term lists, date rules and forward entry modes. It
 * then checks each quote input row against them and writes defaults, mid prices and mid points
 * back into the source map in place. Definition errors throw at once, while input-row errors are
 * collected and thrown together as one KDBizException.
 */
package kd.tmc.md.formplugin.forex;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.helper.business.TradeBusinessHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.TcDateUtils;
import kd.tmc.md.common.enums.CalMethodEnum;
import kd.tmc.md.common.enums.DateRuleEnum;

public class ForexQuoteImportService {

    /**
     * Wraps a raw JSON record in a BeforeImportDataEventArgs so that callers outside the import
     * framework run the same checks; importType is stored under the "importtype" option key that
     * the dispatcher reads.
     */
    public void beforeImportData(String dataStr, String importType) {
        JSONObject dataMap = JSON.parseObject(dataStr, JSONObject.class);
        JSONObject option = new JSONObject();
        option.put("importtype", importType);
        BeforeImportDataEventArgs e = new BeforeImportDataEventArgs(
                1, dataMap, null, option);
        beforeImportData(e);
    }

    /**
     * 导入前修改数据
     */
    public void beforeImportData(BeforeImportDataEventArgs e) {
        // The "new" and "override" strings are compared literally. A null or unrecognised import
        // type therefore falls through to the combined path.
        if ("new".equals(e.getOption().get("importtype"))) {
            beforeImportData_new(e);
        } else if ("override".equals(e.getOption().get("importtype"))) {
            beforeImportData_override(e);
        } else {
            beforeImportData_newAndOverride(e);
        }
    }

    /**
     * Lets one import carry both new and existing bills by deciding per record from whether its
     * billno already exists in md_forexquote.
     */
    private void beforeImportData_newAndOverride(BeforeImportDataEventArgs e) {
        Map data = e.getSourceData();
        // 判断编码是否存在
        QFilter filter = new QFilter("billno", "=", data.get("billno"));
        // 支持覆盖情况，如果编码不存在，当新增处理
        if (!QueryServiceHelper.exists("md_forexquote", new QFilter[] {filter})) {
            beforeImportData_new(e);
        } else {
            beforeImportData_override(e);
        }
    }

    /**
     * Rejects updates to unknown billnos and to pairs whose direction is reversed against the
     * stored definition, then runs full validation and flags an issue time that is earlier than
     * the stored one.
     */
    private void beforeImportData_override(BeforeImportDataEventArgs e) {
        Map data = e.getSourceData();
        // 判断编码是否存在
        QFilter filter = new QFilter("billno", "=", data.get("billno"));
        if (!QueryServiceHelper.exists("md_forexquote", new QFilter[] {filter})) {
            throw new KDBizException(ResManager.loadKDString("该外汇报价编码不存在，无法更新数据，请修改后重新上传。", "ForexQuoteImport_24", "tmc-md-formplugin", new Object[0]));
        }
        // 重新加载数据，判断定义的报价方式是否一致
        DynamicObjectCollection ids = QueryServiceHelper.query("md_forexquote", "id", new QFilter[] {filter});
        DynamicObject originalData = BusinessDataServiceHelper.loadSingleFromCache(ids.get(0).get("id"), "md_forexquote");
        List<String> importDefineQuoteTypeList = getDefineQuoteTypeList(data);
        List<String> originalDefineQuoteTypeList = new ArrayList<>();
        DynamicObjectCollection originalDefineEntitys = originalData.getDynamicObjectCollection("define");
        for (DynamicObject define : originalDefineEntitys) {
            originalDefineQuoteTypeList.add(define.getString("quotetype"));
        }
        // A pair is refused only when the stored bill holds its exact reverse. For example,
        // importing "USD/CNY" fails if the stored bill defines "CNY/USD", while a pair absent from
        // the stored bill passes here.
        for (String importDefineQuoteType : importDefineQuoteTypeList) {
            String[] importPair = importDefineQuoteType.split("/");
            if (importPair.length != 2) {
                throw new KDBizException(ResManager.loadKDString("{0}货币对报价方式有误，请修改后重新上传。", "ForexQuoteImport_19", "tmc-md-formplugin", new Object[] {importDefineQuoteType}));
            }
            // Builds the reversed form of the pair, such as "CNY/USD" from "USD/CNY", for the
            // lookup in the stored definition list.
            String importPairStr = importPair[1] + "/" + importPair[0];
            if (originalDefineQuoteTypeList.contains(importPairStr)) {
                throw new KDBizException(ResManager.loadKDString("{0}货币对报价方式与原报价方式{1}不一致，请修改后重新上传。", "ForexQuoteImport_25", "tmc-md-formplugin", new Object[] {importDefineQuoteType, importPairStr}));
            }
        }
        // A false result means validation stopped early without an error, so the history flag is
        // not set for such a record.
        if (!validateForImportData(data)) {
            return;
        }

        // 判断导入报价发布时间是否早于原来发布时间
        Date importIssueTime = TcDateUtils.stringToDate((String)data.get("issuetime"), "yyyy-MM-dd HH:mm:ss");
        Date oldIssueTime = originalData.getDate("issuetime");
        // An import whose issue time is earlier than the stored one is still accepted. It is only
        // flagged through "issavehistorytip", set by each import from its own comparison.
        data.put("issavehistorytip", importIssueTime.before(oldIssueTime));
    }

    private void beforeImportData_new(BeforeImportDataEventArgs e) {
        Map data = e.getSourceData();
        validateForImportData(data);
    }

    /**
     * Collects the quotetype of every definition row in array order. A missing "define" array
     * gives an empty list, and a row without a quotetype contributes null.
     */
    private List<String> getDefineQuoteTypeList(Map data) {
        List<String> importDefineQuoteTypeList = new ArrayList<>();
        JSONArray define = (JSONArray)data.get("define");
        if (define != null) {
            for (int i = 0; i < define.size(); i++) {
                Map defineRow = (Map)define.get(i);
                String quoteType = (String)defineRow.get("quotetype");
                importDefineQuoteTypeList.add(quoteType);
            }
        }
        return importDefineQuoteTypeList;
    }

    /**
     * Returns true only when every check passes and throws with all collected messages otherwise.
     * It returns false without throwing when an input row lacks its quote type or a referenced
     * date axis number is not found. It mutates the definition and input rows of data in place.
     */
    private boolean validateForImportData(Map data) {
        Date issueTime = TcDateUtils.stringToDate((String)data.get("issuetime"), "yyyy-MM-dd HH:mm:ss");
        StringBuilder errorInfo = new StringBuilder();
        JSONArray define = (JSONArray)data.get("define");
        /*
         * 每个定义的报价方式对应的待录入期限（含即期行），报价录入中每录入一行即移除对应期限，
         * 最后仍有剩余期限，说明缺少这些期限的报价行
         * Map<quotetype, List<Terms>>
         */
        Map<String, List<String>> quoteTypeToTerms = new HashMap<>(8);
        /*
         * 定义的报价方式有远期时（即有时间轴），需保存其远期汇率录入方式（基点、汇率）
         * Map<quotetype, point or exRate>
         */
        Map<String, String> quoteTypeToPointOrPrice = new HashMap<>(8);
        /**
         * 所有定义的报价方式，报价录入中出现过的会被移除，
         * 剩余的说明没有录入该报价方式的任何报价行
         */
        List<String> defineQuoteTypeList = new ArrayList<>(8);
        // Map<quotetype, daterule>
        Map<String, String> quoteTypeToDateRule = new HashMap<>(8);
        // Without a "define" array no pairs are registered, so the input-row checks later see no
        // date rule, term list or forward mode for any pair.
        if (define != null) {
            for (int i = 0; i < define.size(); i++) {
                Map defineRow = (Map)define.get(i);
                String quoteType = (String)defineRow.get("quotetype");
                // A quote type must be two different codes joined by a single "/". For example,
                // "USD/CNY" passes, while "USD", "USD/CNY/EUR" and "USD/USD" are rejected.
                if (quoteType == null || quoteType.trim().length() == 0) {
                    throw new KDBizException(ResManager.loadKDString("外汇报价方式不能为空。", "ForexQuoteImport_41", "tmc-md-formplugin", new Object[0]));
                } else {
                    if (!quoteType.contains("/")) {
                        throw new KDBizException(ResManager.loadKDString("“%s”货币对外汇报价方式格式有误。", "ForexQuoteImport_42", "tmc-md-formplugin", new Object[] {quoteType}));
                    }
                    String[] ss = quoteType.split("/");
                    if (ss.length != 2) {
                        throw new KDBizException(ResManager.loadKDString("“%s”货币对外汇报价方式格式有误。", "ForexQuoteImport_42", "tmc-md-formplugin", new Object[] {quoteType}));
                    } else if (ss[0].equals(ss[1])) {
                        throw new KDBizException(ResManager.loadKDString("“%s”货币对外汇报价方式格式有误。", "ForexQuoteImport_42", "tmc-md-formplugin", new Object[] {quoteType}));
                    }
                }

                if (EmptyUtil.isEmpty(quoteType)) {
                    return false;
                }
                // The pair is removed from this list when its first input row appears. Whatever
                // remains at the end was defined but never quoted.
                defineQuoteTypeList.add(quoteType);
                // 即期方式固定为指定汇率
                defineRow.put("spotmethod", CalMethodEnum.specify.getValue());
                // 固定保存即期行
                List<String> terms = new ArrayList<>();
                // Every pair expects a Spot row, and each term on its date axis is appended after
                // it. Input rows then tick these off one by one.
                terms.add("Spot");
                // A second definition row with the same quote type replaces the earlier entries in
                // this map and in the date-rule and forward-mode maps.
                quoteTypeToTerms.put(quoteType, terms);
                // 日期选择、即期偏移默认值处理
                int spotDelay = 0;
                if (EmptyUtil.isEmpty(defineRow.get("daterule"))) {
                    // 默认为系统生成
                    defineRow.put("daterule", DateRuleEnum.sys.getValue());
                }
                // A missing spot delay is stored as 0. A given value must be a numeric string,
                // because Integer.parseInt throws NumberFormatException on anything else.
                if (EmptyUtil.isEmpty(defineRow.get("spotdelay"))) {
                    // 默认为延迟0天
                    defineRow.put("spotdelay", 0);
                }else {
                    spotDelay = Integer.parseInt((String)defineRow.get("spotdelay"));
                }
                // Read after defaulting, so a blank date rule is treated as system-generated in
                // every later check.
                String dateRule = (String)defineRow.get("daterule");
                // 日期选择为指定时，日历、日期调整方式、即期偏移均不可输入
                if (DateRuleEnum.specify.getValue().equals(dateRule) &&
                        (EmptyUtil.isNoEmpty(defineRow.get("workcalendar")) || EmptyUtil.isNoEmpty(defineRow.get("dateadjustmethod")) || spotDelay > 0)) {
                    throw new KDBizException(ResManager.loadKDString("{0}货币对报价方式，上传的数据中日期选择指定，日历、日期调整方式、即期偏移不可输入数据，请修改后重新上传。", "ForexQuoteImport_34", "tmc-md-formplugin", new Object[] {quoteType}));
                }
                quoteTypeToDateRule.put(quoteType, dateRule);

                // A date axis means the pair has forward quotes. Its forward rate entry mode
                // ("point" or "exRate") becomes mandatory and decides which columns the forward
                // input rows may fill.
                if (EmptyUtil.isNoEmpty(defineRow.get("dateaxis"))) {
                    defineRow.put("fowardmethod", CalMethodEnum.specify.getValue());
                    String forwardQuotation = (String)defineRow.get("fowardquotation");
                    if (EmptyUtil.isEmpty(forwardQuotation)) {
                        throw new KDBizException(ResManager.loadKDString("{0}货币对报价方式，缺少远期汇率录入方式，请检查！", "ForexQuoteImport_23", "tmc-md-formplugin", new Object[] {quoteType}));
                    }
                    quoteTypeToPointOrPrice.put(quoteType, forwardQuotation);
                    Map dateAxisMap = (Map)defineRow.get("dateaxis");
                    QFilter[] filters = new QFilter[] {new QFilter("number", "=", dateAxisMap.get("number"))};
                    // An unknown axis number ends validation with false, before any input row is
                    // checked and without an error message.
                    if (!QueryServiceHelper.exists("tbd_dateaxis", filters)) {
                        return false;
                    }
                    DynamicObject dateAxis = BusinessDataServiceHelper.loadSingle("tbd_dateaxis", "entrys,entrys.point", filters);
                    DynamicObjectCollection entrys = dateAxis.getDynamicObjectCollection("entrys");
                    // Axis points are appended in stored order after "Spot", so a missing-term
                    // report later names the earliest missing point.
                    for (int index = 0; index < entrys.size(); ++index) {
                        DynamicObject row = entrys.get(index);
                        terms.add(row.getString("point"));
                    }
                } else {
                    defineRow.put("fowardmethod", CalMethodEnum.none.getValue());
                }
                // 录入行数量：即期行加各远期期限
                defineRow.put("inputcount", terms.size());
            }
        }
        // 重新获取录入的每一行数据，对必须自动补齐的项目，需要自动补齐
        JSONArray input = (JSONArray)data.get("quoteinput");
        /**
         * 如果汇率录入格式有误，整个货币对都不处理了
         * Set<报价方式>
         */
        Set<String> skipQuoteTypes = new HashSet<>();
        /*
         * 在汇率的录入中，还需要保存：
         * 日期选择为指定的报价方式需按录入顺序保存日期，如果为系统生成时，直接跳过
         * Map<quotetype, List<date>>
         */
        Map<String, List<Date>> quoteTypeToDateList = new HashMap<>();
        // Input rows are checked in order. Once a pair hits a date-rule error, its remaining rows
        // are skipped through skipQuoteTypes.
        if (input != null) {
            for (int i = 0; i < input.size(); i++) {
                Map inputRow = (Map)input.get(i);
                String inputQuoteType = (String)inputRow.get("input_quotetype");
                // A row without a quote type aborts the whole validation with false, and every
                // message collected so far is dropped.
                if (EmptyUtil.isEmpty(inputQuoteType)) {
                    return false;
                }
                if (skipQuoteTypes.contains(inputQuoteType)) {
                    continue;
                }
                String[] importPair = inputQuoteType.split("/");
                if (importPair.length != 2) {
                    throw new KDBizException(ResManager.loadKDString("{0}货币对报价方式有误，请修改后重新上传。", "ForexQuoteImport_19", "tmc-md-formplugin", new Object[] {inputQuoteType}));
                }
                // 该报价方式已有录入行
                defineQuoteTypeList.remove(inputQuoteType);
                // 判断是否可以去除，最后检查
                List<String> terms = quoteTypeToTerms.get(inputQuoteType);
                // The date rule decides whether the date column is required or forbidden. Breaking
                // either rule skips the rest of the pair and clears its remaining terms, so no
                // missing-term message is also raised for it.
                if (DateRuleEnum.specify.getValue().equals(quoteTypeToDateRule.get(inputQuoteType)) &&
                        EmptyUtil.isEmpty(inputRow.get("date"))) {
                    errorInfo.append(ResManager.loadKDString("{0}货币对报价方式，上传的数据中输入的日期不能为空，请修改后重新上传。", "ForexQuoteImport_36", "tmc-md-formplugin", new Object[] {inputQuoteType}));
                    errorInfo.append("\n");
                    skipQuoteTypes.add(inputQuoteType);
                    terms.clear();
                } else if (DateRuleEnum.sys.getValue().equals(quoteTypeToDateRule.get(inputQuoteType)) &&
                        !EmptyUtil.isEmpty(inputRow.get("date"))) {
                    errorInfo.append(ResManager.loadKDString("{0}货币对报价方式，上传的数据中日期选择系统生成，不支持手工输入日期，请修改后重新上传。", "ForexQuoteImport_35", "tmc-md-formplugin", new Object[] {inputQuoteType}));
                    errorInfo.append("\n");
                    skipQuoteTypes.add(inputQuoteType);
                    terms.clear();
                } else {
                    // Reaching this branch means the row's date matches its rule. A quote type
                    // that was never defined also lands here, with a null term list and no entry
                    // mode.
                    String term = (String)inputRow.get("term");
                    // 保存日期
                    if (DateRuleEnum.specify.getValue().equals(quoteTypeToDateRule.get(inputQuoteType))) {
                        // Dates are only recorded for pairs with a specified date rule, in input
                        // order, so their ordering can be checked after all rows.
                        String errorMsg = putDate(quoteTypeToDateList, inputQuoteType, (String)inputRow.get("date"), issueTime, term);
                        if (errorMsg != null) {
                            errorInfo.append(errorMsg);
                            errorInfo.append("\n");
                        }
                    }
                    // Each term can be ticked off once. A repeated term, or one not on the axis,
                    // is reported as absent from the axis.
                    if (terms != null && !terms.contains(term)) {
                        errorInfo.append(ResManager.loadKDString("{0}货币对报价方式，对应的报价录入的期限和选择的远期日期轴未保持一致，时间轴不存在{1}等轴点，请修改后重新上传。", "ForexQuoteImport_14", "tmc-md-formplugin", new Object[] {inputQuoteType, term}));
                        errorInfo.append("\n");
                    } else {
                        if (terms != null && terms.contains(term)) {
                            terms.remove(term);
                        }
                        String pointOrPrice = quoteTypeToPointOrPrice.get(inputQuoteType);
                        // Spot rows carry prices only, and forward rows must match the pair's
                        // entry mode: prices for "exRate", points for "point".
                        if ("Spot".equals(term) && (EmptyUtil.isNoEmpty(inputRow.get("buypoints")) || EmptyUtil.isNoEmpty(inputRow.get("sellpoints")))) {
                            errorInfo.append(ResManager.loadKDString("报价录入Spot行只能录入买入价或卖出价，不能录入远期点数。", "ForexQuoteImport_15", "tmc-md-formplugin", new Object[0]));
                            errorInfo.append("\n");
                        } else if (!"Spot".equals(term) && ("point".equals(pointOrPrice) && (EmptyUtil.isNoEmpty(inputRow.get("buyprice"))
                                || EmptyUtil.isNoEmpty(inputRow.get("sellprice"))) || "exRate".equals(pointOrPrice) && (EmptyUtil.isNoEmpty(inputRow.get("buypoints"))
                                || EmptyUtil.isNoEmpty(inputRow.get("sellpoints"))))) {
                            errorInfo.append(ResManager.loadKDString("远期汇率录入方式和报价录入数据类型不一致，请修改后重新上传。", "ForexQuoteImport_16", "tmc-md-formplugin", new Object[0]));
                            errorInfo.append("\n");
                        } else if ("exRate".equals(pointOrPrice) || "Spot".equals(term)) {
                            // Both prices are required for Spot rows and for forward rows in
                            // "exRate" mode. Equal buy and sell prices are accepted.
                            if (EmptyUtil.isEmpty(inputRow.get("buyprice")) || EmptyUtil.isEmpty(inputRow.get("sellprice"))) {
                                errorInfo.append(ResManager.loadKDString("上传的数据买入价或卖出价为空，数据错误，请修改后重新上传。", "ForexQuoteImport_40", "tmc-md-formplugin", new Object[0]));
                                errorInfo.append("\n");
                            } else {
                                BigDecimal buyPrice = BigDecimal.ZERO;
                                BigDecimal sellPrice = BigDecimal.ZERO;
                                if (EmptyUtil.isNoEmpty(inputRow.get("buyprice"))) {
                                    buyPrice = new BigDecimal((String)inputRow.get("buyprice"));
                                }
                                if (EmptyUtil.isNoEmpty(inputRow.get("sellprice"))) {
                                    sellPrice = new BigDecimal((String)inputRow.get("sellprice"));
                                }
                                // Buy must not exceed sell. For example, buy 6.7 and sell 6.6 is
                                // reported, and no mid price is written for that row.
                                if (buyPrice.compareTo(sellPrice) > 0) {
                                    errorInfo.append(ResManager.loadKDString("上传的数据买入价大于卖出价，数据错误，请修改后重新上传。", "ForexQuoteImport_17", "tmc-md-formplugin", new Object[0]));
                                    errorInfo.append("\n");
                                } else {
                                    // Scale 10, rounded half-up. For example, buy
                                    // 6.5 and sell 6.6 store a mid price of 6.5500000000.
                                    inputRow.put("midprice", buyPrice.add(sellPrice).divide(new BigDecimal("2"), 10, BigDecimal.ROUND_HALF_UP));
                                }
                            }
                        } else if ("point".equals(pointOrPrice)) {
                            // A missing point value counts as zero, so only the filled side shifts
                            // its spot price in the comparison below.
                            BigDecimal buyPoints = BigDecimal.ZERO;
                            BigDecimal sellPoints = BigDecimal.ZERO;
                            if (EmptyUtil.isNoEmpty(inputRow.get("buypoints"))) {
                                buyPoints = new BigDecimal((String)inputRow.get("buypoints"));
                            }
                            if (EmptyUtil.isNoEmpty(inputRow.get("sellpoints"))) {
                                sellPoints = new BigDecimal((String)inputRow.get("sellpoints"));
                            }
                            // 判断加上远期点数后买入价是否大于卖出价
                            Optional<Object> first = input.stream().filter((row) -> ((Map)row).get("input_quotetype").equals(inputRow.get("input_quotetype"))
                                    && "Spot".equals(((Map)row).get("term"))
                                    && EmptyUtil.isNoEmpty(((Map)row).get("buyprice"))
                                    && EmptyUtil.isNoEmpty(((Map)row).get("sellprice"))).findFirst();
                            // The Spot row is searched across the whole input and may come after
                            // this forward row. Without a Spot row that has both prices, the
                            // spread check is skipped and mid points are still written.
                            if (first.isPresent()) {
                                Map spotRow = (Map)first.get();
                                BigDecimal buyPrice = new BigDecimal((String)spotRow.get("buyprice"));
                                BigDecimal sellPrice = new BigDecimal((String)spotRow.get("sellprice"));
                                // Each point value is divided by Constants.TEN_THOUSAND and added
                                // to the matching spot price. For example, with spot 6.5/6.6 and
                                // 1,000 points each, divided by 10,000, the results are 6.6 and
                                // 6.7, so the row passes.
                                if (buyPrice.add(buyPoints.divide(Constants.TEN_THOUSAND)).compareTo(sellPrice.add(sellPoints.divide(Constants.TEN_THOUSAND))) > 0) {
                                    errorInfo.append(ResManager.loadKDString("上传的数据买入价大于卖出价，数据错误，请修改后重新上传。", "ForexQuoteImport_17", "tmc-md-formplugin", new Object[0]));
                                    errorInfo.append("\n");
                                    // The row is left without a midpoints value once its spread
                                    // check fails.
                                    continue;
                                }
                            }
                            // 回填中间点数
                            inputRow.put("midpoints", buyPoints.add(sellPoints).divide(new BigDecimal("2"), 10, BigDecimal.ROUND_HALF_UP));
                        }
                    }
                }
            }
        }
        // Applies only to pairs with a specified date rule. Their dates must rise strictly in
        // input order, and each failing pair adds one message.
        for (Map.Entry<String, List<Date>> entry : quoteTypeToDateList.entrySet()) {
            String quoteType = entry.getKey();
            List<Date> dateList = entry.getValue();
            if (!isOrderedAsc(dateList)) {
                errorInfo.append(ResManager.loadKDString("{0}上传的数据中输入的下一日期要大于上一日期，请修改后重新上传。", "ForexQuoteImport_37", "tmc-md-formplugin", new Object[] {quoteType}));
                errorInfo.append("\n");
            }
        }
        // Whatever is left in a pair's term list was never entered. A pair with no input rows at
        // all is reported as such; otherwise a remaining Spot first, then the first missing term.
        for (Map.Entry<String, List<String>> entry : quoteTypeToTerms.entrySet()) {
            // Terms left in a list were never matched by an input row. Lists cleared after a
            // date-rule error are empty and are not reported again.
            String quoteType = entry.getKey();
            List<String> terms = entry.getValue();
            if (EmptyUtil.isNoEmpty(terms)) {
                // A pair that had input rows but still holds "Spot" lacks its Spot row. A pair
                // with no rows at all still holds "Spot" too, which is why it is told apart
                // through defineQuoteTypeList.
                if (terms.contains("Spot") && !defineQuoteTypeList.contains(quoteType)) {
                    errorInfo.append(ResManager.loadKDString("{0}货币对报价方式对应的报价录入没有录入即期行(Spot行)，请检查！", "ForexQuoteImport_20", "tmc-md-formplugin", new Object[] {quoteType}));
                    errorInfo.append("\n");
                } else if (defineQuoteTypeList.contains(quoteType)) {
                    // 定义了该报价方式，但报价录入中没有对应的行
                    errorInfo.append(ResManager.loadKDString("{0}定义输入的货币对报价方式与报价录入的货币对报价方式不一致，请修改后重新上传。", "ForexQuoteImport_21", "tmc-md-formplugin", new Object[] {quoteType}));
                    errorInfo.append("\n");
                } else {
                    // Only the first missing term is named. For example, with [3M, 6M] left, the
                    // message names 3M.
                    errorInfo.append(ResManager.loadKDString("{0}货币对报价方式对应的报价录入的期限和选择的远期日期轴未保持一致，缺少期限{1}等，请修改后重新上传。", "ForexQuoteImport_22", "tmc-md-formplugin", new Object[] {quoteType, terms.get(0)}));
                    errorInfo.append("\n");
                }
            }
        }
        // Every input-row error becomes one line, and all of them are thrown together as a single
        // KDBizException.
        if (errorInfo.length() > 0) {
            throw new KDBizException(errorInfo.toString());
        }
        return true;
    }

    /**
     * Requires strict increase, so two equal adjacent dates fail. Lists with zero or one date
     * always pass.
     */
    private boolean isOrderedAsc(List<Date> dateList) {
        for (int i = 0; i < dateList.size() - 1; i++) {
            // 后一个日期需要大于前一个日期
            if (!dateList.get(i + 1).after(dateList.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends the parsed date to the pair's list and returns an error message or null. The Spot
     * window is checked only for the pair's first dated row.
     */
    private String putDate(Map<String, List<Date>> quoteTypeToDateList, String quoteType, String dateStr, Date issueTime, String term) {
        String errorMsg = null;
        Date date = TcDateUtils.stringToDate(dateStr, "yyyy-MM-dd");
        // The check runs only when the pair has no list yet, so only the pair's first dated row is
        // held to the window, and only if that row is the Spot row.
        if (quoteTypeToDateList.get(quoteType) == null) {
            // 还没处理过这个报价方式
            Date maxSpotDate = TradeBusinessHelper.callSettleDelayDate(null, issueTime, 2);
            // The Spot date must lie between the value TcDateUtils.getDataFormat gives for the
            // issue time and the date from TradeBusinessHelper.callSettleDelayDate with a delay of
            // 2, both ends included.
            if ("Spot".equals(term)) {
                if (maxSpotDate.before(date) || TcDateUtils.getDataFormat(issueTime, true).after(date) ) {
                    errorMsg = ResManager.loadKDString("{0}的Spot行输入的日期必须在录入的发布日+0,1,2个工作日内。", "ForexQuoteImport_39", "tmc-md-formplugin", new Object[] {quoteType});
                }
            }
            // The list is created after the window check. Later rows of the same pair skip the
            // check and are only appended for the ascending-order test.
            quoteTypeToDateList.put(quoteType, new ArrayList<>());
        }
        quoteTypeToDateList.get(quoteType).add(date);
        return errorMsg;
    }

}

/*
 * Tests ForexQuoteImportService on bill imports written as JSON text, with import type "new" or
 * "override". record() builds a USD/CNY record with Spot and 1m rows. importInto() imports it
 * through a fresh bill and returns null on success. fault() calls beforeImportData directly and
 * returns the KDBizException message. The checks cover the filled-in mid prices, dates and
 * defaults, how an override with an earlier issue time goes to the history entity, and a single
 * message that gathers the faults of many bad rows.
 */
package kd.tmc.md.formplugin.forex;

import static kd.tmc.md.formplugin.forex.ForexQuoteFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

class ForexQuoteImportTest {
    ForexQuoteFixture f;

    @BeforeEach
    void setUp() {
        f = new ForexQuoteFixture();
    }

    /** An import record for USD/CNY on axis AX1 (1m) in exRate mode: Spot and 1m buy/sell. */
    static String record(String issueTime, String spotBuy, String spotSell, String fwdBuy, String fwdSell) {
        // fastjson's parseObject reads these single-quoted strings and unquoted keys; billno is
        // always FX-1, so a second import of this record finds the same bill.
        return "{billno:'FX-1',issuetime:'" + issueTime + "',"
            + "define:[{quotetype:'USD/CNY',dateaxis:{number:'AX1'},fowardquotation:'exRate',spotdelay:'2'}],"
            + "quoteinput:[{input_quotetype:'USD/CNY',term:'Spot',buyprice:'" + spotBuy + "',sellprice:'" + spotSell + "'},"
            + "{input_quotetype:'USD/CNY',term:'1m',buyprice:'" + fwdBuy + "',sellprice:'" + fwdSell + "'}]}";
    }

    /**
     * The options map carries the import type; a null result means the import went through.
     */
    static String importInto(String json, String type) {
        return newBill().importData(JSON.parseObject(json), Map.of("importtype", type));
    }

    @Test
    void importSavesBillAndEarlierOverrideGoesToHistory() {
        assertNull(importInto(record(ISSUE, "7.10", "7.12", "7.13", "7.15"), "new"));
        DynamicObject bill = Store.load("md_forexquote", new QFilter[]{new QFilter("billno", "=", "FX-1")}, null, 0)[0];
        DynamicObjectCollection input = bill.getDynamicObjectCollection("quoteinput");
        // The mid price is the average of buy and sell: (7.10 + 7.12) / 2 = 7.11.
        assertEquals(0, dec("7.11").compareTo(input.get(0).getBigDecimal("midprice")));
        // With spotdelay 2 and an issue day of Friday 03-14, Spot lands two working days later, on
        // Tue 03-18 (Mon 17 is day one).
        assertEquals(day("2025-03-18"), input.get(0).getDate("date"));
        assertEquals("specify", bill.getDynamicObjectCollection("define").get(0).getString("fowardmethod"));
        // Three output rows: Today, Spot and 1m.
        assertEquals(3, bill.getDynamicObjectCollection("quoteoutput").size());
        // an earlier issue time: saved as history of this bill, the bill stays as it was
        assertNull(importInto(record("2025-03-13 10:00:00", "7.00", "7.02", "7.03", "7.05"), "override"));
        DynamicObject[] history = Store.load("md_forexquote_h", null, null, 0);
        assertEquals(1, history.length);
        assertEquals(bill.getPkValue(), history[0].get("sourcebillid"));
        // The history copy gets its own mid price: (7.00 + 7.02) / 2 = 7.01.
        assertEquals(0, dec("7.01").compareTo(history[0].getDynamicObjectCollection("quoteinput").get(0).getBigDecimal("midprice")));
        DynamicObject after = Store.load("md_forexquote", bill.getPkValue());
        assertEquals(day(ISSUE), after.getDate("issuetime"));
        assertEquals(0, dec("7.10").compareTo(after.getDynamicObjectCollection("quoteinput").get(0).getBigDecimal("buyprice")));
        assertEquals(2, after.getDynamicObjectCollection("quoteinput").size());
        // the reverted bill keeps its input count and no history flag: a later override replaces its data
        assertEquals(2, after.getDynamicObjectCollection("define").get(0).getInt("inputcount"));
        assertFalse(after.getBoolean("issavehistorytip"));
        // 03-17 is later than the stored issue time, so this override replaces the bill's data; no
        // new history row is added, and the import writes issavehistorytip back into this JSON
        // object.
        JSONObject later = JSON.parseObject(record("2025-03-17 10:00:00", "7.20", "7.22", "7.23", "7.25"));
        assertNull(newBill().importData(later, Map.of("importtype", "override")));
        assertEquals(false, later.get("issavehistorytip"));
        assertEquals(1, Store.load("md_forexquote_h", null, null, 0).length);
        after = Store.load("md_forexquote", bill.getPkValue());
        assertEquals(day("2025-03-17 10:00:00"), after.getDate("issuetime"));
        assertEquals(2, after.getDynamicObjectCollection("define").get(0).getInt("inputcount"));
        // a plain save is not told it went to history
        FormView v = FormView.open(listOf("md_forexquote")).openBill(bill.getPkValue());
        v.invokeOperation("customsave");
        // noticed() is asked about the history notice text; a plain customsave must not raise it.
        assertFalse(noticed(v, "历史外汇报价"));
    }

    /**
     * Uses the string overload, which must throw KDBizException; the assertion fails if nothing is
     * thrown.
     */
    static String fault(String json, String type) {
        return assertThrows(KDBizException.class, () -> new ForexQuoteImportService().beforeImportData(json, type)).getMessage();
    }

    @Test
    void importCollectsRowFaults() {
        // Each pair carries its own defect. USD/CNY has Spot buy above sell, a points row in
        // exRate mode, a 2m row that is not on AX3 and no 3m row. EUR/CNY is defined but has no
        // inputs. JPY/CNY has forward buy above sell. GBP/CNY has a typed date under the system
        // date rule. CHF/CNY has Spot on 03-20, past issue + 2 working days. NZD/CNY uses the
        // specify rule without a date. AUD/CNY has Spot and 1m on the same date.
        String msg = fault("{billno:'FX-9',issuetime:'2025-03-14 10:00:00',define:["
            + "{quotetype:'USD/CNY',dateaxis:{number:'AX3'},fowardquotation:'exRate'},{quotetype:'EUR/CNY'},"
            + "{quotetype:'JPY/CNY',dateaxis:{number:'AX1'},fowardquotation:'point'},{quotetype:'GBP/CNY'},"
            + "{quotetype:'CHF/CNY',daterule:'specify'},{quotetype:'NZD/CNY',daterule:'specify'},"
            + "{quotetype:'AUD/CNY',daterule:'specify',dateaxis:{number:'AX1'},fowardquotation:'exRate'}],quoteinput:["
            + "{input_quotetype:'NZD/CNY',term:'Spot',buyprice:'4',sellprice:'4.1'},"
            + "{input_quotetype:'AUD/CNY',term:'Spot',date:'2025-03-18',buyprice:'4',sellprice:'4.1'},"
            + "{input_quotetype:'AUD/CNY',term:'1m',date:'2025-03-18',buyprice:'4',sellprice:'4.1'},"
            + "{input_quotetype:'USD/CNY',term:'Spot',buyprice:'7.2',sellprice:'7.1'},"
            + "{input_quotetype:'USD/CNY',term:'1m',buypoints:'5',sellpoints:'6'},"
            + "{input_quotetype:'USD/CNY',term:'2m',buyprice:'7.1',sellprice:'7.2'},"
            + "{input_quotetype:'JPY/CNY',term:'Spot',buyprice:'0.050',sellprice:'0.051'},"
            + "{input_quotetype:'JPY/CNY',term:'1m',buypoints:'30',sellpoints:'10'},"
            + "{input_quotetype:'GBP/CNY',term:'Spot',date:'2025-03-18',buyprice:'9',sellprice:'9.1'},"
            + "{input_quotetype:'CHF/CNY',term:'Spot',date:'2025-03-20',buyprice:'8',sellprice:'8.1'}]}", "new");
        // All parts appear in one message, so the service collects every row fault before it
        // throws.
        for (String part : new String[]{"上传的数据买入价大于卖出价，数据错误，请修改后重新上传。",
            "远期汇率录入方式和报价录入数据类型不一致，请修改后重新上传。", "USD/CNY货币对报价方式，对应的报价录入的期限和选择的远期日期轴未保持一致，时间轴不存在2m等轴点",
            "USD/CNY货币对报价方式对应的报价录入的期限和选择的远期日期轴未保持一致，缺少期限3m等",
            "EUR/CNY定义输入的货币对报价方式与报价录入的货币对报价方式不一致", "GBP/CNY货币对报价方式，上传的数据中日期选择系统生成，不支持手工输入日期",
            "CHF/CNY的Spot行输入的日期必须在录入的发布日+0,1,2个工作日内。", "NZD/CNY货币对报价方式，上传的数据中输入的日期不能为空",
            "AUD/CNY上传的数据中输入的下一日期要大于上一日期"}) {
            assertTrue(msg.contains(part), part + " not in " + msg);
        }
        // JPY/CNY: spot + points gives buy 0.0530 above sell 0.0520
        assertEquals(2, msg.split("上传的数据买入价大于卖出价").length - 1, msg);
        // A pair code without the slash is reported on its own, and the whole message is compared.
        assertEquals("“USDCNY”货币对外汇报价方式格式有误。", fault("{issuetime:'2025-03-14 10:00:00',define:[{quotetype:'USDCNY'}]}", "new"));
        // Under the specify date rule, a spotdelay value is refused.
        assertTrue(fault("{issuetime:'2025-03-14 10:00:00',define:[{quotetype:'USD/CNY',daterule:'specify',spotdelay:'1'}]}", "new")
            .contains("日期选择指定，日历、日期调整方式、即期偏移不可输入数据"));
    }

    @Test
    void overrideNeedsStoredBillAndSameDirection() {
        // An override before any bill with this number is stored fails with the "code does not
        // exist" message.
        assertTrue(fault(record(ISSUE, "7.10", "7.12", "7.13", "7.15"), "override").contains("该外汇报价编码不存在"));
        assertNull(importInto(record(ISSUE, "7.10", "7.12", "7.13", "7.15"), "new"));
        // The same bill number with the pair reversed must be refused against the stored USD/CNY
        // direction.
        String reversed = record(ISSUE, "0.140", "0.141", "0.142", "0.143").replace("USD/CNY", "CNY/USD");
        String refused = "CNY/USD货币对报价方式与原报价方式USD/CNY不一致，请修改后重新上传。";
        assertEquals(refused, fault(reversed, "override"));
        // without an import type an existing bill number is an override too
        assertEquals(refused, fault(reversed, ""));
    }

    @Test
    void importFillsMidValuesAndDefaults() {
        JSONObject data = JSON.parseObject("{billno:'FX-2',issuetime:'2025-03-14 10:00:00',define:["
            + "{quotetype:'JPY/CNY',dateaxis:{number:'AX1'},fowardquotation:'point'},{quotetype:'EUR/CNY',spotdelay:'1'}],quoteinput:["
            + "{input_quotetype:'JPY/CNY',term:'Spot',buyprice:'0.050',sellprice:'0.051'},"
            + "{input_quotetype:'JPY/CNY',term:'1m',buypoints:'10',sellpoints:'30'},"
            + "{input_quotetype:'EUR/CNY',term:'Spot',buyprice:'7.7',sellprice:'7.8'}]}");
        // The event-args overload fills defaults into the same JSON object, so the test reads the
        // results back from data.
        new ForexQuoteImportService().beforeImportData(new BeforeImportDataEventArgs(this, data, null, Map.of("importtype", "new")));
        JSONObject jpy = data.getJSONArray("define").getJSONObject(0), eurDef = data.getJSONArray("define").getJSONObject(1);
        // JPY/CNY has an axis, so fowardmethod defaults to specify; spotdelay becomes the integer
        // 0. EUR/CNY has no axis, so fowardmethod becomes none and its typed spotdelay stays the
        // string "1".
        assertEquals(List.of("specify", "specify", "sys", 0), List.of(jpy.get("spotmethod"), jpy.get("fowardmethod"), jpy.get("daterule"), jpy.get("spotdelay")));
        assertEquals(List.of("specify", "none", "sys", "1"), List.of(eurDef.get("spotmethod"), eurDef.get("fowardmethod"), eurDef.get("daterule"), eurDef.get("spotdelay")));
        // inputcount counts each pair's quoteinput rows: JPY/CNY has 2 and EUR/CNY has 1.
        assertEquals(List.of(2, 1), List.of(jpy.get("inputcount"), eurDef.get("inputcount")));
        // Mid points are (10 + 30) / 2 = 20; the EUR/CNY mid price is (7.7 + 7.8) / 2 = 7.75.
        assertEquals(0, dec("20").compareTo(data.getJSONArray("quoteinput").getJSONObject(1).getBigDecimal("midpoints")));
        assertEquals(0, dec("7.75").compareTo(data.getJSONArray("quoteinput").getJSONObject(2).getBigDecimal("midprice")));
    }
}

/*
 * Runs the forex quote bill end to end on the stub host. It saves USD and CNY currencies, a work
 * calendar and a date axis with 1m, 3m and 6m points, then opens md_forexquote and fills one
 * define row with them. It picks the currency pair through the list dialog, types buy and sell
 * prices on every quoteinput row and runs customsave. It then prints the notices and quoteoutput
 * rows, and asks ForexQuoteDataService for a 2m price by the saved bill's id.
 */
package kd.tmc.md.example;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;
import kd.tmc.fbp.common.model.ForexQuoteInfo;
import kd.tmc.fbp.common.util.TermUtils;
import kd.tmc.md.business.service.forex.ForexQuoteDataService;

/**
 * Plays the host's part on the stand-in platform: a user enters a USD/CNY quote on the forex quote
 * bill and saves it, then a caller asks the quote service for the price at a date between two terms.
 */
public class ForexQuoteExample {

    public static void main(String[] args) {
        // Used only to print dates as days.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        DynamicObject usd = saved("bd_currency", "USD");
        DynamicObject cny = saved("bd_currency", "CNY");
        DynamicObject calendar = saved("bd_workcalendar", "CN");
        DynamicObject axis = Store.newObject("tbd_dateaxis");
        axis.set("number", "FX");
        for (String point : new String[]{"1m", "3m", "6m"}) {
            // Each term becomes one row of the axis's entrys collection, and the axis is saved
            // only after all three rows exist.
            axis.getDynamicObjectCollection("entrys").addNew().set("point", point);
        }
        Store.save(axis);

        FormShowParameter param = new FormShowParameter();
        param.setFormId("md_forexquote");
        FormView bill = FormView.open(param);
        bill.set("billno", "FX-EXAMPLE");
        bill.set("issuetime", new Date());
        int row = bill.addRow("define");
        bill.set("workcalendar", row, List.of(calendar));
        bill.set("dateaxis", row, axis);
        bill.set("fowardmethod", row, "specify");
        bill.set("fowardquotation", row, "exRate");
        bill.set("rateaccuracy", row, 4);
        // Pick the pair through the currency list: USD first, then CNY.
        bill.click("quotetype", row);
        // The newest shown form is the list dialog opened by the click, and returning two pks
        // mimics picking USD, then CNY.
        bill.getShownForms().get(bill.getShownForms().size() - 1).returnRows(usd.getPkValue(), cny.getPkValue());

        // Spot and the three forward terms, each a little higher.
        for (int i = 0; i < bill.getModel().getEntryRowCount("quoteinput"); i++) {
            // Buy prices step by 0.0100 per row: row 0 gets 7.1000, row 1 gets 7.1100, row 2 gets
            // 7.1200. The row count is read from the model, so it covers whatever rows picking the
            // pair produced.
            BigDecimal buy = new BigDecimal("7.1000").add(new BigDecimal("0.0100").multiply(BigDecimal.valueOf(i)));
            // Prices go in through enter as plain strings, like typed text, and toPlainString
            // keeps them out of exponent form.
            bill.enter("buyprice", i, buy.toPlainString());
            // Sell is buy plus 0.0020, so row 1 sells at 7.1120.
            bill.enter("sellprice", i, buy.add(new BigDecimal("0.0020")).toPlainString());
        }
        bill.invokeOperation("customsave");
        bill.getNotices().forEach(n -> System.out.println(n.kind() + ": " + n.text()));

        System.out.println("Output rows:");
        for (DynamicObject out : bill.getModel().getEntryEntity("quoteoutput")) {
            System.out.printf("  %s %-5s %s buy %s sell %s mid %s%n", out.getString("output_quotetype"), out.getString("output_term"),
                day.format(out.getDate("output_date")), out.getBigDecimal("output_buyprice"), out.getBigDecimal("output_sellprice"),
                out.getBigDecimal("output_midprice"));
        }

        // The bill's pk once customsave has run, which is the key the service looks the quote up
        // by.
        Long id = (Long) bill.getModel().getValue("id");
        // Two months from today falls between the 1m and 3m axis points.
        Date between = TermUtils.getDateByTerm("2m", new Date());
        ForexQuoteInfo info = new ForexQuoteDataService().getForexQuoteInfo(id, "USD/CNY", null, between);
        // The error text is appended only when the service set one.
        System.out.printf("USD/CNY on %s: buy %s sell %s mid %s%s%n", day.format(between), info.getBuyPrice(), info.getSellPrice(),
            info.getMiddleprice(), info.getErrMsg() == null ? "" : " (" + info.getErrMsg() + ")");
    }

    /**
     * Creates a record with only its number set, saves it and returns the same object, so callers
     * can pass it, or its pk, into the bill.
     */
    private static DynamicObject saved(String entity, String number) {
        DynamicObject obj = Store.newObject(entity);
        obj.set("number", number);
        Store.save(obj);
        return obj;
    }
}

package kd.tmc.md.formplugin.forex;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

/** Test data for the forex quote tests: currencies, a work calendar, date axes, yield curves, an open bill. */
final class ForexQuoteFixture {
    /** Issue day: a Friday. Monday 2025-03-17 is a holiday in the calendar, so spot (2 working days) is Wed 03-19. */
    static final String ISSUE = "2025-03-14 10:00:00";

    DynamicObject usd, cny, eur, calendar, axis3, axis1;

    ForexQuoteFixture() {
        Store.reset();
        usd = currency("USD");
        cny = currency("CNY");
        eur = currency("EUR");
        calendar = Store.newObject("bd_workcalendar");
        calendar.set("number", "CAL");
        DynamicObject holiday = calendar.getDynamicObjectCollection("entryentity").addNew();
        holiday.set("date", day("2025-03-17"));
        holiday.set("isworkday", false);
        Store.save(calendar);
        axis3 = axis("AX3", "1m", "3m", "6m");
        axis1 = axis("AX1", "1m");
    }

    static Date day(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static BigDecimal dec(String v) {
        return new BigDecimal(v);
    }

    private static DynamicObject currency(String number) {
        DynamicObject c = Store.newObject("bd_currency");
        c.set("number", number);
        c.set("name", number);
        c.set("enable", true);
        Store.save(c);
        return c;
    }

    static DynamicObject axis(String number, String... points) {
        DynamicObject a = Store.newObject("tbd_dateaxis");
        a.set("number", number);
        for (String p : points) {
            a.getDynamicObjectCollection("entrys").addNew().set("point", p);
        }
        Store.save(a);
        return a;
    }

    /** A saved ACT/365 yield curve of cash rows (term, mid rate in percent) for the currency. */
    DynamicObject curve(DynamicObject currency, String... cash) {
        DynamicObject c = Store.newObject("md_yieldline");
        c.set("number", "YC-" + currency.getString("number"));
        c.set("currency", currency);
        c.set("basis", "A365");
        c.set("bootstrap", "OnYield");
        c.set("frequency", "quarter");
        for (int i = 0; i < cash.length; i += 2) {
            DynamicObject r = c.getDynamicObjectCollection("fintoolentry").addNew();
            r.set("fintool_fin", "Cash");
            r.set("term_fin", cash[i]);
            r.set("midrate_fin", dec(cash[i + 1]));
        }
        Store.save(c);
        return c;
    }

    /** A new md_forexquote bill with the issue time typed in. */
    static FormView newBill() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("md_forexquote");
        FormView v = FormView.open(p);
        v.enter("issuetime", ISSUE);
        return v;
    }

    static ListShowParameter listOf(String formId) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId(formId);
        return p;
    }

    /** Adds a define row and picks the pair through the currency list; returns the row. */
    static int pair(FormView v, DynamicObject left, DynamicObject right) {
        int row = v.addRow("define");
        pick(v, row, left, right);
        return row;
    }

    static void pick(FormView v, int row, DynamicObject left, DynamicObject right) {
        v.click("quotetype", row);
        FormView list = v.getShownForms().get(v.getShownForms().size() - 1);
        list.returnRows(left.getPkValue(), right.getPkValue());
    }

    /** Sets define fields in pairs (key, value). */
    static void define(FormView v, int row, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            v.set((String) kv[i], row, kv[i + 1]);
        }
    }

    /** Types buy and sell (prices, or points when points is true) into an input row. */
    static void prices(FormView v, int row, boolean points, String buy, String sell) {
        v.enter(points ? "buypoints" : "buyprice", row, buy);
        v.enter(points ? "sellpoints" : "sellprice", row, sell);
    }

    static Object in(FormView v, String key, int row) {
        return v.getModel().getValue(key, row);
    }

    static boolean noticed(FormView v, String text) {
        return v.getNotices().stream().anyMatch(n -> n.text().contains(text));
    }
}

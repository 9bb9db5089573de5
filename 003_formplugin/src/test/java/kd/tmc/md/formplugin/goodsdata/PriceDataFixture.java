package kd.tmc.md.formplugin.goodsdata;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import kd.bos.form.FormShowParameter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

/** Test data and views shared by the goods, rate-derivative and index price tests. */
public final class PriceDataFixture {
    private PriceDataFixture() {
    }

    /** A saved record of entity with the given field/value pairs. */
    public static DynamicObject save(String entity, Object... kv) {
        DynamicObject d = Store.newObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            d.set((String) kv[i], kv[i + 1]);
        }
        Store.save(d);
        return d;
    }

    public static long pk(DynamicObject d) {
        return d.getLong("id");
    }

    public static FormView openList(String entity) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId(entity);
        return FormView.open(p);
    }

    /** A new form (a batch-entry page). */
    public static FormView openNew(String formId) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        return FormView.open(p);
    }

    /** Today 00:00 plus the seconds, moved by the zone's offset over the system zone's. */
    public static Date bizDate(long seconds, String zone) {
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long shift = TimeZone.getTimeZone(ZoneId.of(zone)).getRawOffset() - TimeZone.getDefault().getRawOffset();
        return new Date(today + seconds * 1000L + shift);
    }

    /** The pks of the list rows, in order. */
    public static List<Long> rowPks(FormView list) {
        return list.getListRows().stream().map(PriceDataFixture::pk).toList();
    }

    /** The texts of the children of a tree node, sorted (sibling order is not fixed). */
    public static List<String> childTexts(FormView list, String nodeId) {
        return list.getTreeModel().getRoot().getTreeNode(nodeId, 9).getChildren().stream()
                .map(n -> n.getText()).sorted().toList();
    }

    /** The last notice text the view showed. */
    public static String lastNotice(FormView v) {
        return v.getNotices().get(v.getNotices().size() - 1).text();
    }
}

/*
 * Checks two behaviours of the md_dataindex list. Its tblnew button must open md_dataindex_batch
 * in a new main tab, and closing that tab must reload the list rows from the store.
 */
package kd.tmc.md.formplugin.referdata.referindex;

import static kd.tmc.md.formplugin.goodsdata.PriceDataFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

class ReferIndexListTest {
    @BeforeEach
    void reset() {
        // Every test starts from an empty store, so only the rows this test saves can show up in
        // the list.
        Store.reset();
    }

    @Test
    void newOpensTheBatchTabInsteadAndItsCloseRefreshesTheList() {
        DynamicObject sh = save("tbd_referindex", "number", "SH000001", "type", "stock");
        FormView list = openList("md_dataindex");
        // The list shows no row yet because sh has no md_dataindex bill, so the later row check
        // can only pass through a refresh.
        list.clickItem("tblnew");
        assertEquals(1, list.getShownForms().size());
        FormView batch = list.getShownForms().get(0);
        assertEquals("md_dataindex_batch", batch.getFormShowParameter().getFormId());
        assertEquals(ShowType.MainNewTabPage, batch.getFormShowParameter().getOpenStyle().getShowType());
        // The bill is saved after the batch tab opens and before it closes. The list can hold this
        // one row only if closing the tab reloaded it.
        DynamicObject bill = save("md_dataindex", "referindex", sh);
        batch.close();
        assertEquals(List.of(pk(bill)), rowPks(list));
    }
}

/*
 * Tests the batch-new button on the rate-derivative price list. It opens md_dataratederic_batch in
 * a main new tab, and closing that tab reloads the list.
 */
package kd.tmc.md.formplugin.ratedericative;

import static kd.tmc.md.formplugin.goodsdata.PriceDataFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

class RateDericDataListTest {
    @BeforeEach
    void reset() {
        Store.reset();
    }

    @Test
    void batchNewOpensTheBatchTabAndItsCloseRefreshesTheList() {
        DynamicObject rate = save("tbd_referrate", "number", "SHIBOR");
        DynamicObject swap = save("tbd_ratederivative", "referrate", rate, "type", "swap", "term", "M3");
        FormView list = openList("md_dataratederic");
        list.clickItem("tblbatchnew");
        FormView batch = list.getShownForms().get(0);
        assertEquals("md_dataratederic_batch", batch.getFormShowParameter().getFormId());
        assertEquals(ShowType.MainNewTabPage, batch.getFormShowParameter().getOpenStyle().getShowType());
        // The bill is saved after the list was shown, so it can appear only if closing the batch
        // tab reloads the list.
        DynamicObject bill = save("md_dataratederic", "ratedericative", swap);
        batch.close();
        assertEquals(List.of(pk(bill)), rowPks(list));
    }
}

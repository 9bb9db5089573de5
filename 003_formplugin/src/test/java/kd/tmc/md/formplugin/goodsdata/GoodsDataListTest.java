/*
 * Tests the goods price list's batch-new button. It must open md_datagoods_batch in a main new
 * tab, and closing that tab reloads the list, so a record saved while the tab is open shows up
 * only afterwards.
 */
package kd.tmc.md.formplugin.goodsdata;

import static kd.tmc.md.formplugin.goodsdata.PriceDataFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

class GoodsDataListTest {
    @BeforeEach
    void reset() {
        Store.reset();
    }

    @Test
    void batchNewOpensTheBatchTabAndItsCloseRefreshesTheList() {
        DynamicObject gold = save("tbd_goodsdefined", "number", "AU", "type", "metal");
        FormView list = openList("md_datagoods");
        assertEquals(List.of(), rowPks(list));
        list.clickItem("tblbatchnew");
        FormView batch = list.getShownForms().get(0);
        assertEquals("md_datagoods_batch", batch.getFormShowParameter().getFormId());
        assertEquals(ShowType.MainNewTabPage, batch.getFormShowParameter().getOpenStyle().getShowType());
        // The record is saved while the batch tab is open; the list picks it up only through the
        // reload on close.
        DynamicObject bill = save("md_datagoods", "goods", gold);
        batch.close();
        assertEquals(List.of(pk(bill)), rowPks(list));
    }
}

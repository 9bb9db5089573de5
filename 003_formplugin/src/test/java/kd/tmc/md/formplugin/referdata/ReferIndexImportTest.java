/*
 * Tests importing into the index and reference-rate price bills. Each import saves one record with
 * the price, with the base data looked up by its number, and with datasource set to 导入 whatever
 * value the row supplied.
 */
package kd.tmc.md.formplugin.referdata;

import static kd.tmc.md.formplugin.goodsdata.PriceDataFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

class ReferIndexImportTest {
    @BeforeEach
    void reset() {
        Store.reset();
    }

    @Test
    void importedReferenceDataIsMarkedAsImported() {
        DynamicObject sh = save("tbd_referindex", "number", "SH000001");
        DynamicObject shibor = save("tbd_referrate", "number", "SHIBOR");
        // Each case gives the form, its base-data field, that data's number, and its price field;
        // the two forms name the price field differently.
        Object[][] cases = {{"md_dataindex", "referindex", "SH000001", "end_price"}, {"md_refrate", "referrate", "SHIBOR", "endprice"}};
        for (Object[] c : cases) {
            FormView bill = openNew((String) c[0]);
            // The base data is given as a number map, which the import must resolve to the saved
            // record.
            Map<String, Object> data = new HashMap<>(Map.of(c[1].toString(), Map.of("number", c[2]),
                    c[3].toString(), "3000.5", "datasource", "手工录入"));
            // A null result from importData is what this test takes as success.
            assertNull(bill.importData(data, Map.of("importtype", "new")));
            // The first record is read from each case's own entity, which this case's import alone
            // has filled.
            DynamicObject saved = Store.load(c[0].toString(), null, null, 0)[0];
            assertEquals("导入", saved.getString("datasource"));
            assertEquals(new BigDecimal("3000.5"), saved.getBigDecimal(c[3].toString()));
            assertEquals(c[1].equals("referindex") ? pk(sh) : pk(shibor), saved.getDynamicObject(c[1].toString()).getLong("id"));
        }
    }
}

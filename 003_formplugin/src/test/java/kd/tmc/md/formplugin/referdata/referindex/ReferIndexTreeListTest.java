/*
 * Checks the tree on the md_dataindex list and the tree's buttons for the tbd_referindex
 * definitions. Node ids are paths built from the root: type, then currency pk, then definition pk,
 * such as "root/type#stock/currency#<pk>/number#<pk>". Clicking a node both expands it and filters
 * the list rows. The btnnew, btnedit and btndel buttons act on the current node and report
 * refusals as notices. Fresh data is saved before each test.
 */
package kd.tmc.md.formplugin.referdata.referindex;

import static kd.tmc.md.formplugin.goodsdata.PriceDataFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

class ReferIndexTreeListTest {
    /**
     * cny and usd are currencies. sh, sz, spx and bondIdx are definitions, and pSh and pSpx are
     * the data bills that point at sh and spx.
     */
    private DynamicObject cny, usd, sh, sz, spx, bondIdx;
    private DynamicObject pSh, pSpx;

    @BeforeEach
    void data() {
        Store.reset();
        cny = save("bd_currency", "number", "CNY");
        usd = save("bd_currency", "number", "USD");
        sh = save("tbd_referindex", "number", "SH000001", "type", "stock", "currency", cny, "enable", "1");
        // sz is the one disabled stock definition and has no data bill. Deleting it later needs no
        // confirmation and has no rows to block it.
        sz = save("tbd_referindex", "number", "SZ399001", "type", "stock", "currency", cny, "enable", "0");
        spx = save("tbd_referindex", "number", "SPX", "type", "stock", "currency", usd, "enable", "1");
        // bondIdx gives the tree a second type, with only a CNY child under it.
        bondIdx = save("tbd_referindex", "number", "CBA", "type", "bond", "currency", cny, "enable", "1");
        pSh = save("md_dataindex", "referindex", sh);
        pSpx = save("md_dataindex", "referindex", spx);
        // This bond bill is never checked by pk. It only keeps the bond type out of the stock
        // filter results.
        save("md_dataindex", "referindex", bondIdx);
    }

    private static String stock() {
        return "root/type#stock";
    }

    private String stockCny() {
        return stock() + "/currency#" + pk(cny);
    }

    @Test
    void treeExpandsAndFiltersTheList() {
        FormView list = openList("md_dataindex");
        assertEquals(List.of("债券", "股票"), childTexts(list, "root"));
        list.clickNode(stock());
        assertEquals(List.of("CNY", "USD"), childTexts(list, stock()));
        // Filtering on the stock type keeps the stock bills and drops the bond bill saved during
        // setup.
        assertEquals(List.of(pk(pSh), pk(pSpx)), rowPks(list));
        list.clickNode(stockCny());
        // Definition nodes are listed even when disabled, so SZ399001 is shown although it has no
        // bill.
        assertEquals(List.of("SH000001", "SZ399001"), childTexts(list, stockCny()));
        assertEquals(List.of(pk(pSh)), rowPks(list));
        list.clickNode(stockCny() + "/number#" + pk(sz));
        // Filtering on a definition without bills leaves the list empty, not unfiltered.
        assertEquals(List.of(), rowPks(list));
        list.clickNode("root/type#bond");
        assertEquals(List.of("CNY"), childTexts(list, "root/type#bond"));
    }

    @Test
    void addEditAndDeleteWorkOnTheDefinitions() {
        FormView list = openList("md_dataindex");
        list.clickNode(stock());
        list.clickNode(stockCny());
        // With the CNY node under stock selected, btnnew opens tbd_referindex and passes the
        // path's type code and currency pk as custom parameters.
        list.clickTreeButton("btnnew");
        FormView add = list.getShownForms().get(0);
        assertEquals("tbd_referindex", add.getFormShowParameter().getFormId());
        assertEquals("stock", add.getFormShowParameter().getCustomParam("type"));
        assertEquals(String.valueOf(pk(cny)), add.getFormShowParameter().getCustomParam("currency"));
        list.clickTreeButton("btnedit");
        // The current node is still the currency level, so editing is refused with the non-leaf
        // notice.
        assertEquals("不允许编辑非叶子节点。", lastNotice(list));
        add.close();
        // Closing the add form moves the tree back to its root node, so the path has to be clicked
        // again.
        assertEquals("root", list.getTreeModel().getCurrentNodeId());

        list.clickNode(stock());
        list.clickNode(stockCny());
        list.clickNode(stockCny() + "/number#" + pk(sh));
        list.clickTreeButton("btnedit");
        // Edit on a leaf opens the definition itself as the second shown form.
        assertEquals("SH000001", list.getShownForms().get(1).getModel().getDataEntity().getString("number"));
        list.clickTreeButton("btndel");
        // sh is enabled, so delete first asks to disable it. After Yes, the delete is still
        // refused because pSh refers to sh.
        assertEquals("当前指数定义已经启用，是否禁用同时删除？", lastNotice(list));
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals("定义编码中存在数据，不允许删除。", lastNotice(list));
        list.clickNode(stockCny() + "/number#" + pk(sz));
        list.clickTreeButton("btndel");
        // sz is disabled and unused, so it is removed without a prompt.
        assertNull(Store.load("tbd_referindex", pk(sz)));
        list.clickNode(stock());
        list.clickNode(stockCny());
        // Re-expanding the node lists only the definition that remains.
        assertEquals(List.of("SH000001"), childTexts(list, stockCny()));
    }
}

/*
 * Tests the tree beside the rate-derivative price list, whose node ids are paths such as
 * root/referrate#pk/type#swap/third#pk. Clicking a node loads its children and filters the list to
 * prices under it. The tree buttons add definitions under the current node, edit a leaf
 * definition, and delete a definition only when it has no prices. Each test starts from the same
 * two rates, five definitions and three price bills saved before it runs.
 */
package kd.tmc.md.formplugin.ratedericative;

import static kd.tmc.md.formplugin.goodsdata.PriceDataFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

class RateDericTreeListTest {
    private DynamicObject shibor, lpr, swap3m, swap1y, fra, fut, lprSwap;
    private DynamicObject p3m, pFra, pLpr;

    @BeforeEach
    void data() {
        Store.reset();
        shibor = save("tbd_referrate", "number", "SHIBOR");
        lpr = save("tbd_referrate", "number", "LPR");
        // swap1y is the only disabled definition and has no price, so it is the one the delete
        // test can remove.
        swap3m = save("tbd_ratederivative", "referrate", shibor, "type", "swap", "term", "M3", "enable", "1");
        swap1y = save("tbd_ratederivative", "referrate", shibor, "type", "swap", "term", "Y1", "enable", "0");
        fra = save("tbd_ratederivative", "referrate", shibor, "type", "forward", "fra", "1X4", "enable", "1");
        fut = save("tbd_ratederivative", "referrate", shibor, "type", "futures", "contract", "TS2503", "enable", "1");
        lprSwap = save("tbd_ratederivative", "referrate", lpr, "type", "swap", "term", "M3", "enable", "1");
        // Only swap3m, fra and lprSwap get price bills; fut and swap1y have none.
        p3m = save("md_dataratederic", "ratedericative", swap3m);
        pFra = save("md_dataratederic", "ratedericative", fra);
        pLpr = save("md_dataratederic", "ratedericative", lprSwap);
    }

    private String rate() {
        // A rate node id joins the path, the field name and the rate's pk.
        return "root/referrate#" + pk(shibor);
    }

    private String swap() {
        return rate() + "/type#swap";
    }

    @Test
    void treeExpandsAndFiltersTheList() {
        FormView list = openList("md_dataratederic");
        // Children are compared sorted because sibling order is not fixed.
        assertEquals(List.of("LPR", "SHIBOR"), childTexts(list, "root"));
        list.clickNode(rate());
        assertEquals(List.of("利率互换", "利率期货", "利率远期"), childTexts(list, rate()));
        // A rate node lists every price under that rate: here the swap and the forward. The future
        // is absent because it has no price.
        assertEquals(List.of(pk(p3m), pk(pFra)), rowPks(list));
        list.clickNode(swap());
        // Swap children show the terms Y1 and M3 as "1Y" and "3M".
        assertEquals(List.of("1Y", "3M"), childTexts(list, swap()));
        assertEquals(List.of(pk(p3m)), rowPks(list));
        list.clickNode(rate() + "/type#forward");
        assertEquals(List.of("1X4"), childTexts(list, rate() + "/type#forward"));
        list.clickNode(rate() + "/type#futures");
        assertEquals(List.of("TS2503"), childTexts(list, rate() + "/type#futures"));
        list.clickNode(swap() + "/third#" + pk(swap3m));
        assertEquals(List.of(pk(p3m)), rowPks(list));
        // Clicking the LPR node directly, without expanding it first, still filters to its price.
        list.clickNode("root/referrate#" + pk(lpr));
        assertEquals(List.of(pk(pLpr)), rowPks(list));
    }

    @Test
    void addEditAndDeleteWorkOnTheDefinitions() {
        FormView list = openList("md_dataratederic");
        list.clickNode(rate());
        list.clickTreeButton("btnnew");
        // A new definition under a rate node carries no type parameter.
        assertNull(list.getShownForms().get(0).getFormShowParameter().getCustomParam("type"));
        list.clickNode(swap());
        list.clickTreeButton("btnnew");
        FormView add = list.getShownForms().get(1);
        assertEquals("tbd_ratederivative_batch", add.getFormShowParameter().getFormId());
        // The rate pk is passed as a string parameter, together with the swap type taken from the
        // node.
        assertEquals(String.valueOf(pk(shibor)), add.getFormShowParameter().getCustomParam("referrate"));
        assertEquals("swap", add.getFormShowParameter().getCustomParam("type"));
        add.close();
        // After the add form closes, the tree's current node is back to root.
        assertEquals("root", list.getTreeModel().getCurrentNodeId());

        list.clickTreeButton("btnedit");
        // Editing at the root is refused with a notice.
        assertEquals("不允许编辑根节点。", lastNotice(list));
        list.clickNode(rate());
        list.clickNode(swap());
        list.clickNode(swap() + "/third#" + pk(swap3m));
        list.clickTreeButton("btnedit");
        FormView edit = list.getShownForms().get(2);
        assertEquals("tbd_ratederivative", edit.getFormShowParameter().getFormId());
        // A leaf definition opens in its own form in edit status.
        assertEquals(OperationStatus.EDIT, edit.getFormShowParameter().getStatus());
        assertEquals("M3", edit.getModel().getDataEntity().getString("term"));

        list.clickTreeButton("btndel");
        // swap3m is enabled, so delete first asks for confirmation.
        assertEquals("当前利率衍生品定义已经启用，是否禁用同时删除？", lastNotice(list));
        list.answerConfirm(MessageBoxResult.Yes);
        // Even after Yes, the delete is refused because a price bill still uses swap3m.
        assertEquals("该利率衍生品定义下游已存在利率衍生品价格数据，删除失败。", lastNotice(list));
        list.clickNode(swap() + "/third#" + pk(swap1y));
        list.clickTreeButton("btndel");
        // swap1y is disabled and has no prices, so it is deleted without a prompt.
        assertNull(Store.load("tbd_ratederivative", pk(swap1y)));
        list.clickNode(rate());
        list.clickNode(swap());
        // Re-expanding the swap node shows that the deleted term is gone.
        assertEquals(List.of("3M"), childTexts(list, swap()));
    }
}

/*
 * Tests the tree beside the goods price list. Node ids form a path,
 * root/type#<type>/currency#<pk>/number#<pk>. Clicking a node filters the list to price records
 * under it, and the tree buttons add, edit or delete goods definitions. The fixture stores four
 * goods: gold (enabled, with prices), silver (disabled, no prices), copper (enabled, no prices)
 * and oil (enabled, with prices under EUR). Only gold and oil have price records. After an add or
 * edit form closes, or after a deletion, the tree reloads with root as the current node.
 */
package kd.tmc.md.formplugin.goodsdata;

import static kd.tmc.md.formplugin.goodsdata.PriceDataFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.bill.OperationStatus;
import kd.bos.stub.FormView;
import kd.bos.stub.Store;

class GoodsDataTreeListTest {
    private DynamicObject usd, eur, gold, silver, copper, oil;
    private DynamicObject pGold, pOil;

    @BeforeEach
    void data() {
        Store.reset();
        usd = save("bd_currency", "number", "USD");
        eur = save("bd_currency", "number", "EUR");
        gold = save("tbd_goodsdefined", "number", "AU", "type", "metal", "currency", usd, "enable", "1");
        silver = save("tbd_goodsdefined", "number", "AG", "type", "metal", "currency", usd, "enable", "0");
        oil = save("tbd_goodsdefined", "number", "OIL", "type", "energy", "currency", eur, "enable", "1");
        copper = save("tbd_goodsdefined", "number", "CU", "type", "metal", "currency", usd, "enable", "1");
        pGold = save("md_datagoods", "goods", gold, "currency", usd);
        pOil = save("md_datagoods", "goods", oil, "currency", eur);
    }

    /**
     * metal(), metalUsd() and goodsNode() build the node path ids that clickNode and childTexts
     * use.
     */
    private static String metal() {
        return "root/type#metal";
    }

    private String metalUsd() {
        return metal() + "/currency#" + pk(usd);
    }

    private String goodsNode(DynamicObject g) {
        return metalUsd() + "/number#" + pk(g);
    }

    @Test
    void treeExpandsAndFiltersTheList() {
        FormView list = openList("md_datagoods");
        // Type nodes show display text, not type codes; the list starts unfiltered with both price
        // records.
        assertEquals(List.of("能源", "金属"), childTexts(list, "root"));
        assertEquals(List.of(pk(pGold), pk(pOil)), rowPks(list));
        list.clickNode(metal());
        assertEquals(List.of("USD"), childTexts(list, metal()));
        assertEquals(List.of(pk(pGold)), rowPks(list));
        list.clickNode(metalUsd());
        // Goods nodes list every metal goods in USD, including disabled silver and unused copper,
        // ordered by number.
        assertEquals(List.of("AG", "AU", "CU"), childTexts(list, metalUsd()));
        assertEquals(List.of(pk(pGold)), rowPks(list));
        // Silver has no price record, so its node filters the list to empty.
        list.clickNode(goodsNode(silver));
        assertEquals(List.of(), rowPks(list));
        list.clickNode("root/type#energy/currency#" + pk(eur));
        assertEquals(List.of(pk(pOil)), rowPks(list));
    }

    @Test
    void addAndEditOpenTheDefinitionAndReloadTheTreeOnClose() {
        FormView list = openList("md_datagoods");
        list.clickNode(metal());
        list.clickNode(metalUsd());
        list.clickTreeButton("btnnew");
        FormView add = list.getShownForms().get(0);
        assertEquals("tbd_goodsdefined", add.getFormShowParameter().getFormId());
        assertEquals(ShowType.Modal, add.getFormShowParameter().getOpenStyle().getShowType());
        // The add form gets the selected node's type and currency as custom params; the currency
        // is the pk as a string.
        assertEquals("metal", add.getFormShowParameter().getCustomParam("type"));
        assertEquals(String.valueOf(pk(usd)), add.getFormShowParameter().getCustomParam("currency"));
        save("tbd_goodsdefined", "number", "HRC", "type", "steel", "currency", usd, "enable", "1");
        add.close();
        // Closing the add form resets the tree to root, and the saved steel goods now shows as a
        // new type node.
        assertEquals("root", list.getTreeModel().getCurrentNodeId());
        assertEquals(List.of("能源", "金属", "钢材"), childTexts(list, "root"));

        list.clickTreeButton("btnedit");
        assertEquals("不允许编辑根节点。", lastNotice(list));
        list.clickNode(metal());
        list.clickTreeButton("btnedit");
        assertEquals("不允许编辑非叶子节点。", lastNotice(list));
        list.clickNode(metalUsd());
        list.clickNode(goodsNode(gold));
        list.clickTreeButton("btnedit");
        // Index 1, because the add form from earlier is still at index 0 of the shown forms.
        FormView edit = list.getShownForms().get(1);
        assertEquals(OperationStatus.EDIT, edit.getFormShowParameter().getStatus());
        assertEquals("AU", edit.getModel().getDataEntity().getString("number"));
        edit.close();
        assertEquals("root", list.getTreeModel().getCurrentNodeId());
    }

    @Test
    void deleteRefusesBranchesAndUsedGoodsAndDeletesAnUnusedOne() {
        FormView list = openList("md_datagoods");
        list.clickTreeButton("btndel");
        assertEquals("不允许删除根节点。", lastNotice(list));
        list.clickNode(metal());
        list.clickTreeButton("btndel");
        assertEquals("不允许删除非叶子节点。", lastNotice(list));
        list.clickNode(metalUsd());
        list.clickNode(goodsNode(gold));
        list.clickTreeButton("btndel");
        // Gold is enabled, so deleting asks to confirm disabling it as well.
        assertEquals("当前商品定义已经启用，是否禁用同时删除？", lastNotice(list));
        list.answerConfirm(MessageBoxResult.Yes);
        // Gold is still used by a price record, so the delete is refused even after Yes, and the
        // check below shows it stays enabled.
        assertEquals("定义编码中存在数据，不允许删除。", lastNotice(list));
        assertEquals("1", Store.load("tbd_goodsdefined", pk(gold)).getString("enable"));

        list.clickNode(goodsNode(copper));
        list.clickTreeButton("btndel");
        // Answering No to the enabled-goods prompt leaves copper stored.
        list.answerConfirm(MessageBoxResult.No);
        assertNotNull(Store.load("tbd_goodsdefined", pk(copper)));
        list.clickNode(goodsNode(silver));
        // Silver is already disabled, so no prompt comes up and the delete goes through at once.
        list.clickTreeButton("btndel");
        assertNull(Store.load("tbd_goodsdefined", pk(silver)));
        assertEquals("root", list.getTreeModel().getCurrentNodeId());
        list.clickNode(metal());
        list.clickNode(metalUsd());
        // After deleting, the tree has moved to root, so the path is clicked again before silver's
        // absence is checked.
        assertEquals(List.of("AU", "CU"), childTexts(list, metalUsd()));
    }
}

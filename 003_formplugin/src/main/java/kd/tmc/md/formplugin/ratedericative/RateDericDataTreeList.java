/*
 * Shows rate derivative definitions ("tbd_ratederivative") as a three-level tree: reference rate,
 * derivative type, and a leaf labelled by fra code, contract code or term. Children are loaded one
 * level at a time through loadTreeNodeList. getBillListFilter turns the selected node into a
 * filter on the price list's "ratedericative" field. The toolbar adds definitions through a modal
 * batch form preset with parent node values, edits a leaf, or deletes a leaf. Deletion is refused
 * when price data references the definition; otherwise the definition is disabled and then
 * deleted. Closing the add or edit form, and a successful delete, reset the tree to its root.
 */
package kd.tmc.md.formplugin.ratedericative;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.RateTermEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.property.TmcTreeNodeProp;
import kd.tmc.fbp.common.property.TmcTreeNodeRefProp;
import kd.tmc.fbp.common.property.TmcTreeNodeTypeProp;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.tree.AbstractTmcTreeList;
import kd.tmc.md.common.enums.RateDericTypeEnum;

/**
 * @利率衍生品树形列表插件
 **/
public class RateDericDataTreeList extends AbstractTmcTreeList {
    // 树形节点模型
    private static final TmcTreeNodeTypeProp NODE_FIRST = new TmcTreeNodeTypeProp(
            "referrate", TmcTreeNodeTypeProp.ROOT, TmcTreeNodeTypeProp.LeafMode.NON_LEAF);
    /**
     * Each level names its parent, so the chain is root, then reference rate, then type, then
     * leaf. The names "referrate" and "type" are also the prefixes that initShowParam looks for in
     * node ids.
     */
    private static final TmcTreeNodeTypeProp NODE_SECOND = new TmcTreeNodeTypeProp(
            "type", NODE_FIRST, TmcTreeNodeTypeProp.LeafMode.NON_LEAF);
    private static final TmcTreeNodeTypeProp NODE_THIRD = new TmcTreeNodeTypeProp(
            "third", NODE_SECOND, TmcTreeNodeTypeProp.LeafMode.LEAF);

    /**
     * The two action ids route the add and edit form closes to closedCallBack. CONFIRM_BTNDEL
     * routes the delete confirmation to confirmCallBack.
     */
    private static final String ADDTREE_ACTIONID = "ADDTREE_ACTIONID";
    private static final String EDITTREE_ACTIONID = "EDITTREE_ACTIONID";
    private static final String CONFIRM_BTNDEL = "CONFIRM_BTNDEL";

    @Override
    public void createTreeListView(CreateTreeListViewEvent e) {
        this.getView().setVisible(false, new String[]{"flexpanelap11"});
    }

    @Override
    protected List<TmcTreeNodeTypeProp> getTreeNodeTypeList() {
        // The list is ordered from the top level to the leaf.
        return Arrays.asList(NODE_FIRST, NODE_SECOND, NODE_THIRD);
    }

    @Override
    protected List<TmcTreeNodeRefProp> loadTreeNodeList(TmcTreeNodeProp currNode) {
        List<TmcTreeNodeRefProp> nodeList = new ArrayList<>();
        TmcTreeNodeTypeProp nodeType = currNode.getNodeType();
        // A leaf node matches none of these branches, so it gets an empty list and has no
        // children.
        if (nodeType.equals(TmcTreeNodeTypeProp.ROOT)) {
            nodeList = this.loadFirstNodeList();
        } else if (nodeType.equals(NODE_FIRST)) {
            nodeList = this.loadSecondNodeList(currNode);
        } else if (nodeType.equals(NODE_SECOND)) {
            nodeList = this.loadThirdNodeList(currNode);
        }
        return nodeList;
    }

    @Override
    protected QFilter getBillListFilter(TmcTreeNodeProp currNode) {
        TmcTreeNodeTypeProp nodeType = currNode.getNodeType();
        QFilter qfilter;
        if (NODE_FIRST.equals(nodeType)) {
            // For example, a first-level node whose pk is 100 shows the price rows whose
            // derivative has reference rate id 100.
            qfilter = new QFilter("ratedericative.referrate.id", QCP.equals, Long.valueOf(currNode.getRefEntityPkValue().toString()));
        } else if (NODE_SECOND.equals(nodeType)) {
            // The same type can appear under several reference rates, so the parent rate id from
            // the first level is added to the filter.
            qfilter = new QFilter("ratedericative.type", QCP.equals, currNode.getRefEntityPkValue().toString())
                    .and("ratedericative.referrate.id", QCP.equals, Long.valueOf(currNode.getParentRefEntityPkValue(NODE_FIRST).toString()));
        } else if (NODE_THIRD.equals(nodeType)) {
            // A leaf filters on the single definition id stored on the node, which
            // loadThirdNodeList takes as the first match for the label.
            qfilter = new QFilter("ratedericative.id", QCP.equals, Long.valueOf(currNode.getRefEntityPkValue().toString()));
        } else {
            // The root, or any other node type, returns null.
            qfilter = null;
        }
        return qfilter;
    }

    @Override
    public void treeToolbarClick(EventObject e) {
        Control ctl = (Control) e.getSource();
        String btnKey = ctl.getKey();
        switch (btnKey) {
            case "btnnew":// 新增
                this.addRateDericTree();
                break;
            case "btnedit":// 编辑
                this.editRateDericTree();
                break;
            case "btndel":// 删除
                TmcTreeNodeTypeProp nodeType = this.getCurrentNodeModel().getNodeType();
                // Node types are compared by reference against the shared constants.
                if (nodeType == TmcTreeNodeTypeProp.ROOT) {
                    this.getView().showTipNotification(ResManager.loadKDString("不允许删除根节点。", "ReferRateTreeList_2", "tmc-md-formplugin"));
                } else if (nodeType == NODE_FIRST || nodeType == NODE_SECOND) {
                    this.getView().showTipNotification(ResManager.loadKDString("不允许删除非叶子节点。", "ReferRateTreeList_3", "tmc-md-formplugin"));
                } else {
                    Long dericativeId = Long.valueOf(this.getCurrentNodeModel().getRefEntityPkValue().toString());
                    // The definition is read from the cache only to check whether it is enabled
                    // ("1").
                    DynamicObject dericative = BusinessDataServiceHelper.loadSingleFromCache(dericativeId, "tbd_ratederivative");
                    // An enabled definition needs a Yes in the confirm dialog before delRateDericTree
                    // runs. A disabled one is deleted at once.
                    if (dericative.getString("enable").equals("1")) {//启用
                        this.getView().showConfirm(ResManager.loadKDString("当前利率衍生品定义已经启用，是否禁用同时删除？", "RateDericDataTreeList_0", "tmc-md-formplugin"), MessageBoxOptions.YesNo, new ConfirmCallBackListener(CONFIRM_BTNDEL));
                    } else {
                        this.delRateDericTree();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // Both the add and edit forms trigger a full tree refresh when they close, whatever the
        // user did in them.
        if (evt.getActionId().equals(ADDTREE_ACTIONID) || evt.getActionId().equals(EDITTREE_ACTIONID)) {
            this.refreshTree();
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // Only a Yes answer deletes; any other answer leaves the definition as it is.
        if (StringUtils.equals(event.getCallBackId(), CONFIRM_BTNDEL) && event.getResult() == MessageBoxResult.Yes) {
            delRateDericTree();
        }
    }

    // 新增利率衍生品定义
    private void addRateDericTree() {
        FormShowParameter showParam = new FormShowParameter();
        showParam.setFormId("tbd_ratederivative_batch");
        // The selected node's parent values are passed so the batch form opens with them filled
        // in.
        this.initShowParam(showParam);
        showParam.setCloseCallBack(new CloseCallBack(this, ADDTREE_ACTIONID));
        showParam.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParam);
    }

    // 编辑利率衍生品定义
    private void editRateDericTree() {
        TmcTreeNodeTypeProp nodeType = this.getCurrentNodeModel().getNodeType();
        if (nodeType == TmcTreeNodeTypeProp.ROOT) {
            this.getView().showTipNotification(ResManager.loadKDString("不允许编辑根节点。", "MarketDataTreeList_0", "tmc-md-formplugin"));
        } else if (nodeType == NODE_FIRST || nodeType == NODE_SECOND) {
            this.getView().showTipNotification(ResManager.loadKDString("不允许编辑非叶子节点。", "MarketDataTreeList_1", "tmc-md-formplugin"));
        } else {
            Object dericativeId = this.getCurrentNodeModel().getRefEntityPkValue();
            BaseShowParameter showParam = new BaseShowParameter();
            // The leaf's pk, the first matching definition id, opens in edit status.
            showParam.setStatusValue(OperationStatus.EDIT.getValue());
            showParam.setFormId("tbd_ratederivative");
            showParam.setPkId(dericativeId);
            showParam.setCloseCallBack(new CloseCallBack(this, EDITTREE_ACTIONID));
            showParam.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(showParam);
        }
    }

    // 删除利率衍生品定义
    private void delRateDericTree() {
        Long dericativeId = Long.valueOf(this.getCurrentNodeModel().getRefEntityPkValue().toString());
        // Any price row in "md_dataratederic" that references this definition blocks the delete.
        boolean exists = TmcDataServiceHelper.exists("md_dataratederic", new QFilter[]{new QFilter("ratedericative", QCP.equals, dericativeId)});
        if (exists) {
            this.getView().showTipNotification(ResManager.loadKDString("该利率衍生品定义下游已存在利率衍生品价格数据，删除失败。", "RateDericDataTreeList_1", "tmc-md-formplugin"));
        } else {
            // The definition is reloaded, set to disabled and saved before the delete operation
            // runs. If the delete does not succeed it stays disabled and the tree is not
            // refreshed.
            DynamicObject dericative = BusinessDataServiceHelper.loadSingle(dericativeId, "tbd_ratederivative");
            dericative.set("enable", "0");
            SaveServiceHelper.save(new DynamicObject[]{dericative});
            OperationResult result = TmcOperateServiceHelper.execOperate("delete", "tbd_ratederivative", new Object[]{dericativeId}, OperateOption.create());
            if (result != null && result.isSuccess()) {
                this.refreshTree();
            }
        }
    }

    private void initShowParam(FormShowParameter showParam) {
        // For example, the node id "referrate#100/type#swap" gives "referrate" = "100", the text
        // between "referrate#" and the next '/', and "type" = "swap", which runs to the end of the
        // string. A prefix that is absent from the id adds no parameter.
        String nodeId = this.getCurrentNodeModel().getNodeId();
        List<TmcTreeNodeTypeProp> parentNode = Arrays.asList(NODE_FIRST, NODE_SECOND);
        for (TmcTreeNodeTypeProp typeProp : parentNode) {
            String pTypeName = typeProp.getName() + '#';
            boolean containParent = nodeId.contains(pTypeName);
            if (containParent) {
                int pTypeIndex = nodeId.lastIndexOf(pTypeName);
                if (pTypeIndex != -1) {
                    String substring = nodeId.substring(pTypeIndex);
                    int endIndex = substring.contains(String.valueOf('/')) ? substring.indexOf('/') : substring.length();
                    // 将当前选中节点的父级节点值传参过去
                    showParam.getCustomParams().put(typeProp.getName(), substring.substring(pTypeName.length(), endIndex));
                }
            }
        }
    }

    // 加载一级节点（基准利率）
    private List<TmcTreeNodeRefProp> loadFirstNodeList() {
        // All definitions are loaded with only their reference rate field and no filter.
        DynamicObject[] derivatives = TmcDataServiceHelper.load("tbd_ratederivative", "referrate", null);
        // Empty references are dropped and the rest are collected into a set, one node per
        // element.
        Set<DynamicObject> referrates = Arrays.stream(derivatives).map(v -> v.getDynamicObject("referrate"))
                .filter(EmptyUtil::isNoEmpty).collect(Collectors.toSet());
        List<TmcTreeNodeRefProp> nodeList = new ArrayList<>(referrates.size());
        for (DynamicObject referrate : referrates) {
            TmcTreeNodeRefProp node = new TmcTreeNodeRefProp();
            node.setNodeName(referrate.getString("number"));
            node.setNodeType(NODE_FIRST);
            // The pk is the rate id. getBillListFilter and loadSecondNodeList read it back with
            // Long.valueOf on its string form.
            node.setRefEntityPkValue(referrate.getLong("id"));
            nodeList.add(node);
        }
        return nodeList;
    }

    // 加载二级节点（类型）
    private List<TmcTreeNodeRefProp> loadSecondNodeList(TmcTreeNodeProp currNode) {
        DynamicObjectCollection derivatives = QueryServiceHelper.query("tbd_ratederivative", "type", new QFilter[]{
                new QFilter("referrate", QCP.equals, Long.valueOf(currNode.getRefEntityPkValue().toString()))});
        // Empty types are dropped, and each distinct type string becomes one node.
        Set<String> types = derivatives.stream().map(v -> v.getString("type"))
                .filter(EmptyUtil::isNoEmpty).collect(Collectors.toSet());
        List<TmcTreeNodeRefProp> nodeList = new ArrayList<>(types.size());
        for (String type : types) {
            TmcTreeNodeRefProp node = new TmcTreeNodeRefProp();
            // The three known types get a display name from RateDericTypeEnum. Any other type is
            // still added, but without a name.
            switch (type) {
                case "forward":
                    node.setNodeName(RateDericTypeEnum.getName("forward"));
                    break;
                case "futures":
                    node.setNodeName(RateDericTypeEnum.getName("futures"));
                    break;
                case "swap":
                    node.setNodeName(RateDericTypeEnum.getName("swap"));
                    break;
                default:
                    break;
            }
            node.setNodeType(NODE_SECOND);
            // The pk is the raw type string. It is read by the second-level filter and by
            // loadThirdNodeList.
            node.setRefEntityPkValue(type);
            nodeList.add(node);
        }
        return nodeList;
    }

    // 加载三级节点（利率衍生品定义名称：期限或fra码或合约代码）
    private List<TmcTreeNodeRefProp> loadThirdNodeList(TmcTreeNodeProp currNode) {

        String type = currNode.getRefEntityPkValue().toString();
        // Only definitions under the parent reference rate and of this node's type are queried.
        DynamicObjectCollection derivatives = QueryServiceHelper.query("tbd_ratederivative", "id,type,term,fra,contract", new QFilter[]{
                new QFilter("referrate", QCP.equals, Long.valueOf(currNode.getParentRefEntityPkValue(NODE_FIRST).toString())),
                new QFilter("type", QCP.equals, type)});
        // The label is the fra code for "forward" and the contract code for "futures". Any other
        // type uses the term's RateTermEnum name in upper case.
        Set<String> thirds = derivatives.stream().map(v -> {
            if (type.equals("forward")) {
                return v.getString("fra");// fra
            } else if (type.equals("futures")) {
                return v.getString("contract");// 合约代码
            } else {
                return RateTermEnum.getName(v.getString("term")).toUpperCase();// 期限，转换成大写
            }
        }).filter(EmptyUtil::isNoEmpty).collect(Collectors.toSet());
        List<TmcTreeNodeRefProp> nodeList = new ArrayList<>(derivatives.size());
        // The variable is declared outside the loop. For a type outside the three cases it stays
        // null and the node gets no pk.
        List<Long> dericativeIds = null;
        for (String third : thirds) {
            TmcTreeNodeRefProp node = new TmcTreeNodeRefProp();
            node.setNodeName(third);
            node.setNodeType(NODE_THIRD);
            switch (type) {
                case "forward":
                    dericativeIds = derivatives.stream().filter(f -> f.getString("fra").equals(third)).map(m -> m.getLong("id")).collect(Collectors.toList());
                    break;
                case "futures":
                    dericativeIds = derivatives.stream().filter(f -> f.getString("contract").equals(third)).map(m -> m.getLong("id")).collect(Collectors.toList());
                    break;
                case "swap":
                    // A swap label is mapped back by lower-casing it and looking up its term value
                    // in RateTermEnum. That value is then compared with each stored term.
                    dericativeIds = derivatives.stream().filter(f -> f.getString("term").equals(RateTermEnum.getValue(third.toLowerCase()))).map(m -> m.getLong("id")).collect(Collectors.toList());
                    break;
                default:
                    break;
            }
            if (dericativeIds != null) {
                // Several definitions can share one label, but only the first id becomes the node
                // pk. Filtering, editing and deleting from this node act on that one definition.
                node.setRefEntityPkValue(dericativeIds.get(0));
            }
            nodeList.add(node);
        }
        return nodeList;
    }

    private void refreshTree() {
        // The root is selected and its children are cleared so that every level reloads when the
        // tree view is redrawn.
        this.getTreeModel().setCurrentNodeId(this.getTreeModel().getRoot().getId());
        this.getCurrentNode().setChildren(null);
        this.getTreeListView().refreshTreeView();
    }

}

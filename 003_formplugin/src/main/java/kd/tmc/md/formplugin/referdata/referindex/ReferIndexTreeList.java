/*
 * Drives a three-level tree beside the list of index data: under the root, one node per distinct
 * index type, then one per currency used by definitions of that type, then one leaf per index
 * definition of that type and currency. The base tree class calls getTreeNodeTypeList and
 * loadTreeNodeList to build nodes level by level, and getBillListFilter to narrow the list to the
 * selected node's records. Toolbar buttons add or edit definitions in modal forms, or delete them
 * through a delete operation. Add and edit close callbacks and a successful delete all call
 * refreshTree, which reloads the tree from the root.
 */
package kd.tmc.md.formplugin.referdata.referindex;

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
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.property.TmcTreeNodeProp;
import kd.tmc.fbp.common.property.TmcTreeNodeRefProp;
import kd.tmc.fbp.common.property.TmcTreeNodeTypeProp;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.tree.AbstractTmcTreeList;
import kd.tmc.md.common.enums.IndexTypeEnum;

/**
 * 参考数据-指数定义
 */
public class ReferIndexTreeList extends AbstractTmcTreeList {

    /**
     * Levels chain by parent: type under the root, currency under type, number under currency.
     * Only the number level is a leaf, so only those nodes can be edited or deleted.
     */
    private static final TmcTreeNodeTypeProp NODE_INDEXTYPE = new TmcTreeNodeTypeProp("type", TmcTreeNodeTypeProp.ROOT, TmcTreeNodeTypeProp.LeafMode.NON_LEAF);
    private static final TmcTreeNodeTypeProp NODE_INDEXCURRENCY = new TmcTreeNodeTypeProp("currency", NODE_INDEXTYPE, TmcTreeNodeTypeProp.LeafMode.NON_LEAF);
    private static final TmcTreeNodeTypeProp NODE_INDEXNUMBER = new TmcTreeNodeTypeProp("number", NODE_INDEXCURRENCY, TmcTreeNodeTypeProp.LeafMode.LEAF);

    /**
     * The first two ids tag the modal add and edit forms so closedCallBack can refresh the tree;
     * the third tags the delete confirmation dialog.
     */
    private static final String ADDTREE_ACTIONID = "ADDTREE_ACTIONID";
    private static final String EDITTREE_ACTIONID = "EDITTREE_ACTIONID";
    private static final String CONFIRM_BTNDEL = "CONFIRM_BTNDEL";


    @Override
    public void createTreeListView(CreateTreeListViewEvent e) {
        // Hides the panel with this key each time the tree list view is created.
        this.getView().setVisible(false, new String[]{"flexpanelap11"});
    }

    @Override
    protected List<TmcTreeNodeTypeProp> getTreeNodeTypeList() {
        return Arrays.asList(NODE_INDEXTYPE, NODE_INDEXCURRENCY, NODE_INDEXNUMBER);
    }

    @Override
    protected List<TmcTreeNodeRefProp> loadTreeNodeList(TmcTreeNodeProp currNode) {
        List<TmcTreeNodeRefProp> nodeList = new ArrayList<>();
        TmcTreeNodeTypeProp nodeType = currNode.getNodeType();
        // The node's level decides which query runs; a leaf (number) node matches no branch and
        // gets an empty list, so it has no children.
        if (nodeType.equals(TmcTreeNodeTypeProp.ROOT)) {
            nodeList = loadTypeNodeList();
        } else if (nodeType.equals(NODE_INDEXTYPE)) {
            nodeList = loadCurrencyNodeList(currNode);
        } else if (nodeType.equals(NODE_INDEXCURRENCY)) {
            nodeList = loadNumberNodeList(currNode);
        }
        return nodeList;
    }

    @Override
    protected QFilter getBillListFilter(TmcTreeNodeProp currNode) {
        TmcTreeNodeTypeProp nodeType = currNode.getNodeType();
        QFilter qfilter;
        // Each level filters the list on the referindex field. A type node filters by index type,
        // a currency node by currency id plus the parent type node's value, and a leaf by the
        // definition id; any other node, such as the root, returns null.
        if (NODE_INDEXTYPE.equals(nodeType)) {
            qfilter = new QFilter("referindex.type","=",currNode.getRefEntityPkValue().toString());
        } else if (NODE_INDEXCURRENCY.equals(nodeType)) {
            // Currency node pk values are stored as long ids (see loadCurrencyNodeList), so they
            // are parsed back through their string form.
            qfilter = new QFilter("referindex.currency.id","=",Long.valueOf(currNode.getRefEntityPkValue().toString()))
                    .and("referindex.type","=",currNode.getParentRefEntityPkValue(NODE_INDEXTYPE).toString());
        } else if (NODE_INDEXNUMBER.equals(nodeType)) {
            qfilter = new QFilter("referindex","=", Long.valueOf(currNode.getRefEntityPkValue().toString()));
        } else {
            qfilter = null;
        }
        return qfilter;
    }

    @Override
    public void treeToolbarClick(EventObject e) {
        Control ctl = (Control) e.getSource();
        String btnKey = ctl.getKey();
        switch (btnKey) {
            case "btnnew":
                addReferIndexTree();
                break;
            case "btnedit":
                editReferIndexTree();
                break;
            case "btndel":
                // Only leaf nodes may be deleted; root and non-leaf nodes only get a tip.
                TmcTreeNodeTypeProp nodeType = this.getCurrentNodeModel().getNodeType();
                if (nodeType == TmcTreeNodeTypeProp.ROOT) {
                    this.getView().showTipNotification(ResManager.loadKDString("不允许删除根节点。",
                            "ReferRateTreeList_2", "tmc-md-formplugin", new Object[0]));
                } else if (nodeType == NODE_INDEXTYPE ||nodeType == NODE_INDEXCURRENCY  ) {
                    this.getView().showTipNotification(ResManager.loadKDString("不允许删除非叶子节点。",
                            "ReferRateTreeList_3", "tmc-md-formplugin", new Object[0]));
                } else {
                    //指数数据Id
                    Long indexDataId = Long.valueOf(this.getCurrentNodeModel().getRefEntityPkValue().toString());
                    DynamicObject index = BusinessDataServiceHelper.loadSingleFromCache(indexDataId, "tbd_referindex");
                    // An enabled definition (enable is "1") needs a Yes on the confirm dialog,
                    // which confirmCallBack handles; any other value goes straight to
                    // delReferIndexTree.
                    if(index.getString("enable").equals("1")){
                        this.getView().showConfirm(ResManager.loadKDString("当前指数定义已经启用，是否禁用同时删除？","ReferIndexTreeList_0", "tmc-md-formplugin", new Object[0]),
                                MessageBoxOptions.YesNo, new ConfirmCallBackListener("CONFIRM_BTNDEL"));
                    }else {
                        delReferIndexTree();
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
        // Refreshes after either form closes; the form's return data is not checked, so closing
        // without saving also reloads the tree.
        if (evt.getActionId().equals(ADDTREE_ACTIONID) || evt.getActionId().equals(EDITTREE_ACTIONID)) {
            refreshTree();
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        if (StringUtils.equals(event.getCallBackId(), CONFIRM_BTNDEL)) {
            // A No answer leaves the definition untouched.
            if (event.getResult() == MessageBoxResult.Yes) {
                delReferIndexTree();
            }
        }
    }

    /**
     * 新增
     */
    private void addReferIndexTree() {
        BaseShowParameter showParam = new BaseShowParameter();
        showParam.setFormId("tbd_referindex");
        // Pre-fills the new form's custom params with the type and currency of the selected node,
        // when the node lies under them.
        initShowParam(showParam);
        showParam.setCloseCallBack(new CloseCallBack(this, ADDTREE_ACTIONID));
        showParam.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParam);
    }

    /**
     * 编辑
     */
    private void editReferIndexTree() {
        TmcTreeNodeTypeProp nodeType = this.getCurrentNodeModel().getNodeType();
        if (nodeType == TmcTreeNodeTypeProp.ROOT) {
            this.getView().showTipNotification(ResManager.loadKDString("不允许编辑根节点。", "MarketDataTreeList_0", "tmc-md-formplugin", new Object[0]));
        } else if (nodeType == NODE_INDEXTYPE  ||nodeType == NODE_INDEXCURRENCY) {
            this.getView().showTipNotification(ResManager.loadKDString("不允许编辑非叶子节点。", "MarketDataTreeList_1", "tmc-md-formplugin", new Object[0]));
        } else {
            // The leaf's pk is the tbd_referindex id, so the definition opens in edit status.
            Object indexDataId = this.getCurrentNodeModel().getRefEntityPkValue();
            BaseShowParameter showParam = new BaseShowParameter();
            showParam.setStatusValue(OperationStatus.EDIT.getValue());
            showParam.setFormId("tbd_referindex");
            showParam.setPkId(indexDataId);
            showParam.setCloseCallBack(new CloseCallBack(this, EDITTREE_ACTIONID));
            showParam.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(showParam);
        }
    }

    /**
     * 删除
     */
    private void delReferIndexTree() {
        Long indexDataId = Long.valueOf(this.getCurrentNodeModel().getRefEntityPkValue().toString());
        //判断定义编码中是否存在数据 存在不允许删除
        boolean exists = TmcDataServiceHelper.exists("md_dataindex", new QFilter[]{new QFilter("referindex", "=", indexDataId)});
        if (exists) {
            this.getView().showTipNotification(ResManager.loadKDString("定义编码中存在数据，不允许删除。",
                    "ReferRateTreeList_4", "tmc-md-formplugin", new Object[0]));
            return;
        }
        //将指数定义中启用字段禁用
        DynamicObject index = BusinessDataServiceHelper.loadSingle(indexDataId, "tbd_referindex");
        index.set("enable", "0");
        SaveServiceHelper.save(new DynamicObject[]{index});
        //再执行删除操作
        OperationResult result = TmcOperateServiceHelper.execOperate("delete", "tbd_referindex", new Object[]{indexDataId}, OperateOption.create());
        if (null != result && result.isSuccess()) {
            refreshTree();
        }
    }

    /**
     * 初始化BaseShowParameter
     */
    private void initShowParam(FormShowParameter showParam) {
        // Parses the selected node id for "type#" and "currency#" markers. For each marker, the
        // value runs from just after its last occurrence to the next '/' or the end of the id. A
        // node id containing "type#bond/currency#7" gives custom params type=bond and currency=7.
        // A marker missing from the id adds no param, so a root selection passes none.
        String nodeId = this.getCurrentNodeModel().getNodeId();
        List<TmcTreeNodeTypeProp> parentNode = Arrays.asList(NODE_INDEXTYPE,NODE_INDEXCURRENCY);
        for (TmcTreeNodeTypeProp typeProp : parentNode) {
            String pTypeName = typeProp.getName() + '#';
            boolean containParent = nodeId.contains(pTypeName);
            if (containParent) {
                int pTypeIndex = nodeId.lastIndexOf(pTypeName);
                if (pTypeIndex != -1) {
                    String substring = nodeId.substring(pTypeIndex);
                    int endIndex = substring.contains(String.valueOf('/')) ? substring.indexOf('/') : substring.length();
                    showParam.getCustomParams().put(typeProp.getName(), substring.substring(pTypeName.length(), endIndex));
                }
            }
        }
    }

    /**
     * @Description 载入类型节点清单
     */
    private List<TmcTreeNodeRefProp> loadTypeNodeList() {
        // Reads the type of every index definition, with no filter, and keeps the distinct
        // non-empty values. Each type therefore appears once, in the set's iteration order.
        DynamicObjectCollection indexs = QueryServiceHelper.query("tbd_referindex", "type", null);
        Set<String> types = indexs.stream().map(v -> v.getString("type")).filter(EmptyUtil::isNoEmpty).collect(Collectors.toSet());
        List<TmcTreeNodeRefProp> nodeList = new ArrayList<>(types.size());
        for (String type : types) {
            TmcTreeNodeRefProp node = new TmcTreeNodeRefProp();
            // Known types get their display name from IndexTypeEnum; any other type value still
            // gets a node, but no name is set on it.
            switch (type) {
                case "stock":
                    node.setNodeName(IndexTypeEnum.getName("stock"));
                    break;
                case "bond":
                    node.setNodeName(IndexTypeEnum.getName("bond"));
                    break;
                case "fund":
                    node.setNodeName(IndexTypeEnum.getName("fund"));
                    break;
                case "futures":
                    node.setNodeName(IndexTypeEnum.getName("futures"));
                    break;
                case "commodity":
                    node.setNodeName(IndexTypeEnum.getName("commodity"));
                    break;
                default:
                    break;
            }
            node.setNodeType(NODE_INDEXTYPE);
            // The type string itself is the node's pk value, which getBillListFilter and the child
            // loaders read back as the parent type.
            node.setRefEntityPkValue(type);
            nodeList.add(node);
        }
        return nodeList;
    }

    /**
     * @Description 载入币别节点清单
     * @Param currNode 节点模型
     */
    private List<TmcTreeNodeRefProp> loadCurrencyNodeList(TmcTreeNodeProp currNode) {
        //先查询币别
        DynamicObject[] indexs = TmcDataServiceHelper.load("tbd_referindex", "currency", new QFilter[]{new QFilter("type", "=", currNode.getRefEntityPkValue().toString())});
        // Collects the non-empty currencies of definitions with the selected type into a set. Each
        // one becomes a node named by its number, with the currency id as pk.
        Set<DynamicObject> currencys = Arrays.stream(indexs).map(v -> v.getDynamicObject("currency")).filter(EmptyUtil::isNoEmpty).collect(Collectors.toSet());
        List<TmcTreeNodeRefProp> nodeList = new ArrayList<>(currencys.size());
        for (DynamicObject currency : currencys) {
            TmcTreeNodeRefProp node = new TmcTreeNodeRefProp();
            node.setNodeName(currency.getString("number"));
            node.setNodeType(NODE_INDEXCURRENCY);
            node.setRefEntityPkValue(currency.getLong("id"));
            nodeList.add(node);
        }
        return nodeList;
    }

    /**
     * @Description 载入编码节点清单
     * @Param currNode 节点模型
     */
    private List<TmcTreeNodeRefProp> loadNumberNodeList(TmcTreeNodeProp currNode) {
        // Leaves are the definitions that match both the parent type node's value and this
        // currency id. Each leaf's pk is the definition id used by edit, delete and the list
        // filter.
        DynamicObjectCollection indexs = QueryServiceHelper.query("tbd_referindex", "id,number", new QFilter[]{
                new QFilter("type", "=", currNode.getParentRefEntityPkValue(NODE_INDEXTYPE).toString())
                ,new QFilter("currency", "=", Long.valueOf(currNode.getRefEntityPkValue().toString()))});
        List<TmcTreeNodeRefProp> nodeList = new ArrayList<>(indexs.size());
        for (DynamicObject index : indexs) {
            TmcTreeNodeRefProp node = new TmcTreeNodeRefProp();
            node.setNodeName(index.getString("number"));
            node.setNodeType(NODE_INDEXNUMBER);
            node.setRefEntityPkValue(index.getLong("id"));
            nodeList.add(node);
        }
        return nodeList;
    }


    /**
     * 刷新树节点数据
     */
    private void refreshTree() {
        // The current node is set to the root before its children are cleared. That way the
        // clearing and the reload through loadTreeNodeList start from the root rather than from
        // the node that was selected.
        this.getTreeModel().setCurrentNodeId(this.getTreeModel().getRoot().getId());
        this.getCurrentNode().setChildren(null);
        this.getTreeListView().refreshTreeView();
    }
}

/*
 * Drives a three-level tree beside a list of goods data. The root holds goods types, each type
 * holds the currencies used by goods definitions of that type, and each currency holds the goods
 * definitions themselves as leaves. loadTreeNodeList builds a node's children according to that
 * node's level. getBillListFilter narrows the list to the selected branch. Toolbar buttons add,
 * edit or delete tbd_goodsdefined records. Closing the add or edit form, or a successful delete,
 * resets the tree to the root through refreshTree.
 */
package kd.tmc.md.formplugin.goodsdata;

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
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.property.TmcTreeNodeProp;
import kd.tmc.fbp.common.property.TmcTreeNodeRefProp;
import kd.tmc.fbp.common.property.TmcTreeNodeTypeProp;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.tree.AbstractTmcTreeList;
import kd.tmc.md.common.enums.GoodsTypeEnum;

public class GoodsDataTreeList extends AbstractTmcTreeList {

    /**
     * Top level under the root. Its nodes are keyed by a goods type string and are never leaves.
     */
    private static final TmcTreeNodeTypeProp NODE_GOODSTYPE = new TmcTreeNodeTypeProp("type",
    		TmcTreeNodeTypeProp.ROOT, TmcTreeNodeTypeProp.LeafMode.NON_LEAF);

    /**
     * Second level under a type. Its nodes are keyed by a currency id.
     */
    private static final TmcTreeNodeTypeProp NODE_GOODSCURRENCY = new TmcTreeNodeTypeProp("currency",
    		NODE_GOODSTYPE, TmcTreeNodeTypeProp.LeafMode.NON_LEAF);

    /**
     * Leaf level, keyed by a goods definition id. Only nodes of this level pass the edit and
     * delete checks.
     */
    private static final TmcTreeNodeTypeProp NODE_GOODSNUMBER = new TmcTreeNodeTypeProp("number",
    		NODE_GOODSCURRENCY, TmcTreeNodeTypeProp.LeafMode.LEAF);
    
    /**
     * Close-callback ids for the add and edit forms. closedCallBack refreshes the tree on either
     * one.
     */
    private static final String ADDTREE_ACTIONID = "ADDTREE_ACTIONID";
    private static final String EDITTREE_ACTIONID = "EDITTREE_ACTIONID";

    /**
     * Ties the delete confirmation for an enabled goods definition to confirmCallBack.
     */
    private static final String CONFIRM_BTNDEL = "CONFIRM_BTNDEL";

    public void createTreeListView(CreateTreeListViewEvent e) {
        this.getView().setVisible(false, "flexpanelap11");
    }
    
    /**
     * Lists the three level types this tree uses, from the type level down to the leaf level.
     */
    protected List<TmcTreeNodeTypeProp> getTreeNodeTypeList() {
        return Arrays.asList(NODE_GOODSTYPE, NODE_GOODSCURRENCY, NODE_GOODSNUMBER);
    }

    /**
     * Picks the child loader from the parent node's level: the root gives types, a type gives its
     * currencies, and a currency gives its goods definitions. A leaf or any other level gets an
     * empty list.
     */
    protected List<TmcTreeNodeRefProp> loadTreeNodeList(TmcTreeNodeProp currNode) {

        List<TmcTreeNodeRefProp> nodeList = new ArrayList<>();
        TmcTreeNodeTypeProp nodeType = currNode.getNodeType();

        if (nodeType.equals(TmcTreeNodeTypeProp.ROOT)) {//加载商品类型节点
        	nodeList = loadTypeNodeList();
        } else if (nodeType.equals(NODE_GOODSTYPE)) {//加载货币节点
        	nodeList = loadCurrencyNodeList(currNode);
        } else if (nodeType.equals(NODE_GOODSCURRENCY)) {//加载商品定义节点
        	nodeList = loadNumberNodeList(currNode);
        }
        return nodeList;
    }

    /**
     * Filters the listed rows on their goods reference. A type node filters on goods.type alone. A
     * currency node also adds its parent type, because the same currency can appear under several
     * types. A leaf filters on the goods id itself. The root yields null.
     */
    protected QFilter getBillListFilter(TmcTreeNodeProp currNode) {
        
    	TmcTreeNodeTypeProp nodeType = currNode.getNodeType();
        QFilter qfilter;
        if (NODE_GOODSTYPE.equals(nodeType)) {
            qfilter = new QFilter("goods.type", QCP.equals, currNode.getRefEntityPkValue().toString());
        } else if (NODE_GOODSCURRENCY.equals(nodeType)) {
            qfilter = new QFilter("goods.currency.id", QCP.equals, Long.valueOf(currNode.getRefEntityPkValue().toString()))
            		.and("goods.type", "=", currNode.getParentRefEntityPkValue(NODE_GOODSTYPE).toString());//商品类型
        } else if (NODE_GOODSNUMBER.equals(nodeType)) {
            qfilter = new QFilter("goods", QCP.equals, Long.valueOf(currNode.getRefEntityPkValue().toString()));
        } else {
            qfilter = null;
        }
        return qfilter;
    }

    /**
     * Dispatches the tree toolbar buttons. Delete is refused for the root and for type and
     * currency nodes, so only a leaf goods definition reaches the enabled check.
     */
    public void treeToolbarClick(EventObject e) {
        Control ctl = (Control) e.getSource();
        String btnKey = ctl.getKey();
        switch (btnKey) {
            case "btnnew":
            	addGoodsDataTree();
                break;
            case "btnedit":
            	editGoodsDataTree();
                break;
            case "btndel":
            	TmcTreeNodeTypeProp nodeType = getCurrentNodeModel().getNodeType();
                if (nodeType == TmcTreeNodeTypeProp.ROOT) {
                    this.getView().showTipNotification(ResManager.loadKDString("不允许删除根节点。", "ReferRateTreeList_2", "tmc-md-formplugin"));
                    break;
                }
                if (nodeType == NODE_GOODSTYPE || nodeType == NODE_GOODSCURRENCY) {
                	this.getView().showTipNotification(ResManager.loadKDString("不允许删除非叶子节点。", "ReferRateTreeList_3", "tmc-md-formplugin"));
                    break;
                }
                // The leaf's key is the goods definition id, and the cached record decides the
                // path. When enable equals "1", the user must confirm first; any other value
                // deletes at once.
                Long goodsDataId = Long.valueOf(getCurrentNodeModel().getRefEntityPkValue().toString());
                DynamicObject goods = BusinessDataServiceHelper.loadSingleFromCache(goodsDataId, "tbd_goodsdefined");
                if(goods.getString("enable").equals("1")) {
                	this.getView().showConfirm(ResManager.loadKDString("当前商品定义已经启用，是否禁用同时删除？", "GoodsDataTreeList_0", "tmc-md-formplugin"),
                	MessageBoxOptions.YesNo, new ConfirmCallBackListener(CONFIRM_BTNDEL));
                }else {
                	delGoodsTree();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the tree after the add or edit form closes, however it was closed. Other action ids
     * are handled only by the base class.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        if (evt.getActionId().equals(GoodsDataTreeList.ADDTREE_ACTIONID) ||
        		evt.getActionId().equals(GoodsDataTreeList.EDITTREE_ACTIONID)) {
            refreshTree();
        }
    }

    /**
     * Deletes only when the user answers Yes to the confirmation; any other answer leaves the
     * record as it was.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        if (StringUtils.equals(event.getCallBackId(), GoodsDataTreeList.CONFIRM_BTNDEL)) {
            if (event.getResult() == MessageBoxResult.Yes) {
            	delGoodsTree();
            }
        }
    }

    /**
     * Opens a blank goods definition form modally. initShowParam first passes the selected
     * branch's type and currency as custom params.
     */
    private void addGoodsDataTree() {
        final BaseShowParameter showParam = new BaseShowParameter();
        showParam.setFormId("tbd_goodsdefined");
        initShowParam(showParam);
        showParam.setCloseCallBack(new CloseCallBack(this, GoodsDataTreeList.ADDTREE_ACTIONID));
        showParam.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParam);
    }

    /**
     * Only a leaf can be edited. The leaf opens that goods definition by its id, in edit status,
     * as a modal form.
     */
    private void editGoodsDataTree() {
        TmcTreeNodeTypeProp nodeType = getCurrentNodeModel().getNodeType();
        if (nodeType == TmcTreeNodeTypeProp.ROOT) {
        	this.getView().showTipNotification(ResManager.loadKDString("不允许编辑根节点。", "MarketDataTreeList_0", "tmc-md-formplugin"));
        } else if (nodeType == NODE_GOODSTYPE || nodeType == NODE_GOODSCURRENCY) {
        	this.getView().showTipNotification(ResManager.loadKDString("不允许编辑非叶子节点。", "MarketDataTreeList_1", "tmc-md-formplugin"));
        } else {
            final Object goodsDataId = getCurrentNodeModel().getRefEntityPkValue();
            final BaseShowParameter showParam = new BaseShowParameter();
            showParam.setStatusValue(OperationStatus.EDIT.getValue());
            showParam.setFormId("tbd_goodsdefined");
            showParam.setPkId(goodsDataId);
            showParam.setCloseCallBack(new CloseCallBack(this, GoodsDataTreeList.EDITTREE_ACTIONID));
            showParam.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(showParam);
        }
    }

    /**
     * Refuses the delete while any md_datagoods row references this goods definition. Otherwise it
     * saves the record with enable set to "0" before running the delete operation, which matches
     * the confirmation's disable-then-delete wording. The tree refreshes only when the operation
     * reports success.
     */
    private void delGoodsTree() {
        final Long goodsDataId = Long.valueOf(getCurrentNodeModel().getRefEntityPkValue().toString());
        boolean exists = TmcDataServiceHelper.exists("md_datagoods", new QFilter[]{new QFilter("goods", "=", goodsDataId)});
        if (exists) {
        	this.getView().showTipNotification(ResManager.loadKDString("定义编码中存在数据，不允许删除。", "ReferRateTreeList_4", "tmc-md-formplugin"));
        } else {
        	DynamicObject goods = BusinessDataServiceHelper.loadSingle(goodsDataId, "tbd_goodsdefined");
            goods.set("enable", "0");
            SaveServiceHelper.save(new DynamicObject[]{goods});
            OperationResult result = TmcOperateServiceHelper.execOperate("delete", "tbd_goodsdefined", new Object[]{goodsDataId}, OperateOption.create());
            if (result != null && result.isSuccess()) {
                refreshTree();
            }
        }
    }

    /**
     * 初始化表单父节点值
     * @param showParam
     */
    private void initShowParam(FormShowParameter showParam) {
        // Reads the parent keys out of the node id, treating the id as name#key segments separated
        // by '/'. For each of type and currency, it finds the last such segment and copies the
        // text up to the next '/' or the end. Example: an id containing "type#metal/currency#1001"
        // gives type=metal and currency=1001. At a type node, only type is set; at the root,
        // neither is set.
        String nodeId = getCurrentNodeModel().getNodeId();
        List<TmcTreeNodeTypeProp> parentNode = Arrays.asList(NODE_GOODSTYPE, NODE_GOODSCURRENCY);
        for (TmcTreeNodeTypeProp typeProp : parentNode) {
            String pTypeName = typeProp.getName() + '#';
            boolean containParent = nodeId.contains(pTypeName);
            if (containParent) {
                int pTypeIndex = nodeId.lastIndexOf(pTypeName);
                if (pTypeIndex != -1) {
                    String substring = nodeId.substring(pTypeIndex);
                    int endIndex;
                    if (substring.contains(String.valueOf('/'))) {
                        endIndex = substring.indexOf('/');
                    } else {
                        endIndex = substring.length();
                    }
                    showParam.getCustomParams().put(typeProp.getName(), substring.substring(
                    		pTypeName.length(), endIndex));
                }
            }
        }
    }

    /**
	 * 加载根节点下的商品类型树节点
	 * @return
	 */
	private List<TmcTreeNodeRefProp> loadTypeNodeList() {
		// Queries the type of every goods definition and keeps only distinct non-empty values, so
		// each type becomes one node however many definitions use it. Node order follows the set,
		// not the query.
		DynamicObjectCollection goods = QueryServiceHelper.query("tbd_goodsdefined", "type", null);
        Set<String> types = goods.stream().map(v -> v.getString("type")).filter(EmptyUtil::isNoEmpty).collect(Collectors.toSet());
        List<TmcTreeNodeRefProp> nodeList = new ArrayList<>(types.size());
        for (String type : types) {
            TmcTreeNodeRefProp node = new TmcTreeNodeRefProp();
            // The five known types get display names from GoodsTypeEnum. Any other type string
            // still gets a node, but with no name set.
            switch (type) {
            case "metal":
            	node.setNodeName(GoodsTypeEnum.getName("metal"));
            	break;
            case "energy":
            	node.setNodeName(GoodsTypeEnum.getName("energy"));
            	break;
            case "chemical":
            	node.setNodeName(GoodsTypeEnum.getName("chemical"));
            	break;
            case "steel":
            	node.setNodeName(GoodsTypeEnum.getName("steel"));
            	break;
            case "farmproduct":
            	node.setNodeName(GoodsTypeEnum.getName("farmproduct"));
            	break;
            }
            node.setNodeType(NODE_GOODSTYPE);
            node.setRefEntityPkValue(type);
            nodeList.add(node);
        }
        return nodeList;
	}

	/**
     * 加载商品类型下的货币树节点
     * @param currNode
     * @return
     */
    private List<TmcTreeNodeRefProp> loadCurrencyNodeList(TmcTreeNodeProp currNode) {
    	// Loads the currency reference of every definition of this type and skips empty ones. Each
    	// currency in the set becomes a node named by its number and keyed by its id, and
    	// getBillListFilter and loadNumberNodeList later read that id back.
    	DynamicObject[] goods = TmcDataServiceHelper.load("tbd_goodsdefined", "currency",
         		new QFilter[]{new QFilter("type", QCP.equals, currNode.getRefEntityPkValue().toString())});//商品类型
        Set<DynamicObject> currencys = Arrays.stream(goods).map(v -> v.getDynamicObject("currency")).filter(EmptyUtil::isNoEmpty).collect(Collectors.toSet());
        List<TmcTreeNodeRefProp> nodeList = new ArrayList<>(currencys.size());
        for (DynamicObject currency : currencys) {
            TmcTreeNodeRefProp node = new TmcTreeNodeRefProp();
            node.setNodeName(currency.getString("number"));
            node.setNodeType(NODE_GOODSCURRENCY);
            node.setRefEntityPkValue(currency.getLong("id"));
            nodeList.add(node);
        }
        return nodeList;
    }

    /**
     * 加载商品定义下的树节点
     * @param currNode
     * @return
     */
    private List<TmcTreeNodeRefProp> loadNumberNodeList(TmcTreeNodeProp currNode) {
    	// Leaves are the definitions that match both the ancestor type and this currency id. Each
    	// leaf shows the definition number and is keyed by its id, which edit, delete and the list
    	// filter read back.
    	DynamicObjectCollection goods = QueryServiceHelper.query("tbd_goodsdefined", "id,number",
          		new QFilter[]{new QFilter("type", "=", currNode.getParentRefEntityPkValue(NODE_GOODSTYPE).toString()),//商品类型
          				new QFilter("currency", QCP.equals, Long.valueOf(currNode.getRefEntityPkValue().toString()))});//货币
        List<TmcTreeNodeRefProp> nodeList = new ArrayList<>(goods.size());
        for (DynamicObject good : goods) {
            TmcTreeNodeRefProp node = new TmcTreeNodeRefProp();
            node.setNodeName(good.getString("number"));
            node.setNodeType(NODE_GOODSNUMBER);
            node.setRefEntityPkValue(good.getLong("id"));
            nodeList.add(node);
        }
        return nodeList;
    }

    /**
     * Moves the selection to the root and drops the root's children. The tree view then rebuilds
     * them through loadTreeNodeList instead of showing stale nodes.
     */
    private void refreshTree() {
        getTreeModel().setCurrentNodeId(getTreeModel().getRoot().getId());
        getCurrentNode().setChildren(null);
        getTreeListView().refreshTreeView();
    }

}

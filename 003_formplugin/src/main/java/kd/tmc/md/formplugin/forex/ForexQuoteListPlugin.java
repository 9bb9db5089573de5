/*
 * Adds a history action and a conditional reload to a list. Clicking the bar_history item with a
 * row selected opens the md_forexquote_h list, filtered to records whose sourcebillid equals the
 * selected id. The same id is also stored in the md_forexquote_h app cache under the key
 * sourcebillid. When a bill closes, the list reloads only if the page cache holds a
 * needRefreshList flag.
 */
package kd.tmc.md.formplugin.forex;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;

public class ForexQuoteListPlugin extends AbstractTmcListPlugin {

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		if("bar_history".equals(evt.getItemKey())) {
			Long selectedId = getSelectedId();
			if(EmptyUtil.isNoEmpty(selectedId)) {
				ListShowParameter param = ShowFormHelper.createShowListForm("md_forexquote_h", true, 0, false);
				ListFilterParameter filterParameter = new ListFilterParameter();
	            QFilter qFilter = new QFilter("sourcebillid", "=", selectedId);
	            filterParameter.setFilter(qFilter);
	            param.setListFilterParameter(filterParameter);
	            IAppCache appCache = AppCache.get("md_forexquote_h");
	            appCache.put("sourcebillid", selectedId);
	            getView().showForm(param);
			}
		}
	}

	public void billClosedCallBack(BillClosedCallBackEvent e) {
		if(EmptyUtil.isNoEmpty(getView().getPageCache().get("needRefreshList")) ) {
			// The flag is cleared before reloading, so one set flag causes exactly one reload.
			getView().getPageCache().put("needRefreshList",null);
            this.reload();
		}
	}
}

/*
 * Dialog plug-in that copies the price rule and reference date from the caller's custom parameters
 * when the form opens. On the registered OK click it hands its data entity back to the parent.
 */
package kd.tmc.md.formplugin.marketdata;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 
 * @description: 定价规则选择弹框的插件
 *
 */
public class PriceRuleSelectPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 带入父界面传入的定价规则和参考日期
        this.getModel().setValue("pricerule", this.getView().getFormShowParameter().getCustomParam("pricerule"));
        this.getModel().setValue("referdate", this.getView().getFormShowParameter().getCustomParam("referdate"));
    }

    @Override
    public void click(EventObject evt) {
        // Returned before close() so the parent receives the edited entity.
        this.getView().returnDataToParent(this.getModel().getDataEntity());
        this.getView().close();
    }
}

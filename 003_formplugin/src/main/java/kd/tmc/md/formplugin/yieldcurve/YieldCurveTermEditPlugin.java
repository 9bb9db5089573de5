/*
 * Edit dialog for a single construction term of a yield curve: the user picks a financial tool and
 * a term, or an FRA in "N-M" months form. The dialog then checks the entry against the parent's
 * existing tools before returning its data. The parent's rows arrive as the "fintoolentry" custom
 * parameter. It is a JSON array whose objects carry fintool_fin, fra_fin and term_fin, and every
 * check here reads from it. Changing the tool prefills fra and term, editing fra recomputes term,
 * and the OK button runs the per-tool rules. Only a row that passes all of them is returned, and
 * the dialog then closes.
 */
package kd.tmc.md.formplugin.yieldcurve;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.enums.TradeToolEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.TermUtils;

/**
 * 收益率曲线构造期限新增修改
 */
public class YieldCurveTermEditPlugin extends AbstractFormPlugin implements ClickListener, ItemClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnok");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch (key) {
            case "fintool":
                fintoolChange();
                break;
            case "fra":
                checkFRA();
                break;
            default:
                break;
        }
    }

    private void fintoolChange() {
        String finTool = (String) this.getModel().getValue("fintool");
        // For an FRA the fra field becomes mandatory and is prefilled to continue the chain. With
        // no existing FRA it gets "1-4". With a last FRA "1-4", N becomes 4 and M becomes 2*4-1=7,
        // giving "4-7" with term "3m", the gap M-N.
        if (TradeToolEnum.isFra(finTool)) {
            TmcViewInputHelper.registerMustInput(this.getView(), true, "fra");
            List<String> col = getFRA_Col();
            if (EmptyUtil.isEmpty(col)) {
                getModel().setValue("fra", "1-4");
                getModel().setValue("term", "3m");
            } else {
                String fra_last = col.get(col.size() - 1);
                int N_last = Integer.parseInt(fra_last.split("-")[0]);
                int M_last = Integer.parseInt(fra_last.split("-")[1]);
                int N = M_last;
                int M = 2 * M_last - N_last;
                getModel().setValue("fra", N + "-" + M);
                getModel().setValue("term", (M - N) + "m");
            }
        } else {
            // For every other tool the fra field is made optional and cleared.
            TmcViewInputHelper.registerMustInput(this.getView(), false, "fra");
            getModel().setValue("fra", null);
        }
        // Futures always get a "3m" term. Cash, swap and bond clear the term so the user must type
        // one.
        if (TradeToolEnum.isFuture(finTool)) {
            getModel().setValue("term", "3m");
        }
        if (TradeToolEnum.isCash(finTool) || TradeToolEnum.isSwap(finTool) || TradeToolEnum.isBond(finTool)) {
            getModel().setValue("term", null);
        }
    }

    private void checkFRA() {
        String FRA = (String) getModel().getValue("fra");
        // An empty value skips all checks, so clearing fra here causes no further validation.
        if (EmptyUtil.isNoEmpty(FRA)) {
            String pattern = "^(\\d+)-(\\d+)$";
            Pattern r = Pattern.compile(pattern);
            Matcher matcher = r.matcher(FRA);
            // The whole value must be two digit groups joined by "-". "2-5" sets term to "3m",
            // while "0-3" or "5-2" clear both fields and show an error.
            if (matcher.find()) {
                int N = Integer.parseInt(matcher.group(1));
                int M = Integer.parseInt(matcher.group(2));
                if (N <= 0) {
                    getModel().setValue("fra", null);
                    getModel().setValue("term", null);
                    this.getView().showErrorNotification(ResManager.loadKDString("FRA的数据需大于0。", "YieldCurveTerm_0", "tmc-md-formplugin"));
                } else if (N >= M) {
                    getModel().setValue("fra", null);
                    getModel().setValue("term", null);
                    this.getView().showErrorNotification(ResManager.loadKDString("FRA的数据需满足后一位数字大于前一位数字。", "YieldCurveTerm_1", "tmc-md-formplugin"));
                } else {
                    getModel().setValue("term", (M - N) + "m");
                }
            } else {
                getModel().setValue("fra", null);
                getModel().setValue("term", null);
                this.getView().showErrorNotification(ResManager.loadKDString("FRA的数据需满足i-j的格式。", "YieldCurveTerm_2", "tmc-md-formplugin"));
            }
        }
    }

    private List<String> getFRA_Col() {
        // Collects the fra_fin values of FRA rows in the parent's entry order. The list is empty
        // when the parent has no FRA rows.
        JSONArray fintoolEntry = (JSONArray) this.getView().getFormShowParameter().getCustomParam("fintoolentry");
        List<String> FRA_Col = new ArrayList<>(fintoolEntry.size());
        if (!fintoolEntry.isEmpty()) {
            for (int i = 0; i < fintoolEntry.size(); i++) {
                JSONObject cur = fintoolEntry.getJSONObject(i);
                if (TradeToolEnum.isFra(cur.getString("fintool_fin"))) {
                    FRA_Col.add(cur.getString("fra_fin"));
                }
            }
        }
        return FRA_Col;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button source = (Button) evt.getSource();
        String key = source.getKey();
        if (StringUtils.equals("btnok", key)) {
            String fintool = (String) getModel().getValue("fintool");
            String term = (String) getModel().getValue("term");
            // Both the tool and the term must be set before any per-tool rule runs. For an FRA the
            // term comes from the fra field, so an invalid FRA also fails here.
            if (EmptyUtil.isAnyoneEmpty(fintool, term)) {
                this.getView().showErrorNotification(ResManager.loadKDString("金融工具、期限不能为空。", "YieldCurveTerm_3", "tmc-md-formplugin"));
                return;
            }
            TradeToolEnum fintoolEnum = TradeToolEnum.valueOf(fintool);
            JSONArray fintoolEntry = (JSONArray) this.getView().getFormShowParameter().getCustomParam("fintoolentry");
            // FRA and futures cannot both be present, so each is rejected if the parent already
            // holds the other. Every accepted entry returns this form's data entity to the parent
            // and then closes the dialog.
            switch (fintoolEnum) {
                case FRA:
                    //FRA插入前至少和已有的FRA其中之一相邻。
                    for (int i = 0; i < fintoolEntry.size(); i++) {
                        if ("Future".equals(fintoolEntry.getJSONObject(i).getString("fintool_fin"))) {
                            this.getView().showErrorNotification(ResManager.loadKDString("远期利率协议和期货不能同时存在。", "YieldCurveTerm_5", "tmc-md-formplugin"));
                            return;
                        }
                    }
                    // checkFRA_CanInsert shows its own error, so no message is needed on failure
                    // here.
                    if (checkFRA_CanInsert()) {
                        this.getView().returnDataToParent(getModel().getDataEntity());
                        this.getView().invokeOperation("close");
                    }
                    break;
                case Future:
                    for (int i = 0; i < fintoolEntry.size(); i++) {
                        if ("FRA".equals(fintoolEntry.getJSONObject(i).getString("fintool_fin"))) {
                            this.getView().showErrorNotification(ResManager.loadKDString("远期利率协议和期货不能同时存在。", "YieldCurveTerm_5", "tmc-md-formplugin"));
                            return;
                        }
                    }
                    if (checkFuture_CanInsert()) {
                        this.getView().returnDataToParent(getModel().getDataEntity());
                        this.getView().invokeOperation("close");
                    } else {
                        this.getView().showErrorNotification(ResManager.loadKDString("最多允许录入10个期货。", "YieldCurveTerm_4", "tmc-md-formplugin"));
                    }
                    break;
                case Cash:
                case Swap:
                case Bond:
                    //期限格式校验
                    if (TermUtils.isRightFormat(this.getModel(), this.getView(), term)) {
                        Map<String, Integer> tm = TermUtils.getYMD(term);
                        if (fintoolEnum == TradeToolEnum.Bond && (tm.get("m") > 12 || tm.get("d") > 30)) {
                            this.getView().showErrorNotification(ResManager.loadKDString("录入的期限格式不正确，请重新录入。", "YieldCurveTerm_8", "tmc-md-formplugin"));
                            return;
                        }
                        // Cash, swap and bond share one pool of terms, so a new term clashes with
                        // any of the three, matched either by equal text or by equal month count.
                        for (int i = 0; i < fintoolEntry.size(); i++) {
                            if (TradeToolEnum.isCash(fintoolEntry.getJSONObject(i).getString("fintool_fin")) || TradeToolEnum.isSwap(fintoolEntry.getJSONObject(i).getString("fintool_fin")) ||
                                    TradeToolEnum.isBond(fintoolEntry.getJSONObject(i).getString("fintool_fin"))) {
                                String iterm = fintoolEntry.getJSONObject(i).getString("term_fin");
                                if (term.equals(iterm) || isTermEqual(tm, iterm)) {
                                    this.getView().showErrorNotification(ResManager.loadKDString("已存在相同期限的金融工具。", "YieldCurveTerm_6", "tmc-md-formplugin"));
                                    return;
                                }
                            }
                        }
                        this.getView().returnDataToParent(getModel().getDataEntity());
                        this.getView().invokeOperation("close");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private boolean isTermEqual(Map<String, Integer> tm, String iterm) {
        // Terms are compared in months only when neither has a day part. "1y" and "12m" both give
        // 12 and are equal, while any term with days matches only by equal text in the caller.
        Map<String, Integer> itm = TermUtils.getYMD(iterm);
        if (itm.get("d") == 0 && tm.get("d") == 0) {
            int im = (itm.get("m") + itm.get("y") * 12);
            int ms = (tm.get("m") + tm.get("y") * 12);
            return im == ms;
        }
        return false;
    }

    private boolean checkFuture_CanInsert() {
        JSONArray fintoolEntry = (JSONArray) this.getView().getFormShowParameter().getCustomParam("fintoolentry");
        // Counting is skipped while the parent has fewer than 10 rows in total. Otherwise the
        // method fails as soon as the tenth future is found, so at most 9 futures can already
        // exist.
        if (!fintoolEntry.isEmpty() && fintoolEntry.size() >= 10) {
            int count = 0;
            for (int i = 0; i < fintoolEntry.size(); i++) {
                if (TradeToolEnum.isFuture(fintoolEntry.getJSONObject(i).getString("fintool_fin"))) {
                    count += 1;
                    if (count >= 10) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * An FRA may only extend the chain by one contract of the neighbour's length. It can go either
     * right after the last one (N_Max-M_Max) or right before the first one (N_Min-M_Min). With no
     * FRA yet, any value is accepted.
     */
    private boolean checkFRA_CanInsert() {
        List<String> col = getFRA_Col();
        if (EmptyUtil.isEmpty(col)) {
            return true;
        }
        String FRA = (String) getModel().getValue("fra");
        String fra_first;
        String fra_last;
        if (col.size() == 1) {
            fra_first = col.get(0);
            fra_last = col.get(0);
        } else {
            fra_first = col.get(0);
            fra_last = col.get(col.size() - 1);
        }
        // Works on the first and last FRA in entry order. For "1-4" and "4-7", N_Min = 1-3 = -2
        // and N_Max = 7, M_Max = 2*7-4 = 10, so only "7-10" is accepted. For a single "6-9", both
        // "3-6" and "9-12" are allowed.
        int N_first = Integer.parseInt(fra_first.split("-")[0]);
        int M_first = Integer.parseInt(fra_first.split("-")[1]);
        int N_last = Integer.parseInt(fra_last.split("-")[0]);
        int M_last = Integer.parseInt(fra_last.split("-")[1]);
        int N_Min = N_first - (M_first - N_first);
        int M_Min = N_first;
        int N_Max = M_last;
        int M_Max = 2 * M_last - N_last;
        String Max = N_Max + "-" + M_Max;
        String Min = N_Min + "-" + M_Min;
        // A slot before the first FRA is offered only when its start month would be positive.
        // Otherwise only the slot after the last FRA is accepted.
        if (N_Min > 0) {
            if (!Max.equals(FRA) && !Min.equals(FRA)) {
                this.getView().showErrorNotification(ResManager.loadKDString("只能插入相邻且期限相同的远期利率协议。", "YieldCurveTermEditPlugin_0", "tmc-md-formplugin"));
                return false;
            }
        } else {
            if (!Max.equals(FRA)) {
                this.getView().showErrorNotification(ResManager.loadKDString("只能插入相邻且期限相同的远期利率协议。", "YieldCurveTermEditPlugin_0", "tmc-md-formplugin"));
                return false;
            }
        }
        return true;
    }

}

// Stand-in for the platform's kd.bos.bill API: opens a bill, optionally by primary key.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;
    private BillOperationStatus billStatus;

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }
}

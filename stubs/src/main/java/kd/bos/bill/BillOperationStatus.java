// Stand-in for the platform's kd.bos.bill API: the status a bill is opened in.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW
}

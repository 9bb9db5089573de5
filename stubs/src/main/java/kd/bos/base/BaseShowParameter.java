// Stand-in for the platform's kd.bos.base API: opens a base-data record.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}

package kd.tmc.fbp.formplugin.edit;

import kd.bos.bill.AbstractBillPlugIn;

/**
 * Base of the treasury bill plug-ins. It adds nothing: the platform bill base is a click and item
 * click listener, toolbar clicks reach every plug-in, and every hook is a no-op for super calls.
 */
public abstract class AbstractTmcBillEdit extends AbstractBillPlugIn {
}

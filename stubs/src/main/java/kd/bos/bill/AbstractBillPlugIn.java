// Stand-in for the platform's kd.bos.bill API: the base of bill plug-ins (toolbar clicks come from the host).
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBillPlugIn extends AbstractFormPlugin {
}

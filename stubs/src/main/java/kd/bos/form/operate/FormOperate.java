// Stand-in for the platform's kd.bos.form API: the operation object given as event source.
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey) {
        super(operateKey);
    }
}

// Stand-in for the platform's kd.bos.dataentity API: an (empty) options bag for operations.
package kd.bos.dataentity;

public class OperateOption {
    public static OperateOption create() {
        return new OperateOption();
    }
}

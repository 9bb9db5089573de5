package kd.tmc.fbp.common.helper;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Runs an entity operation without a form: "save" stores the objects, "delete" removes the records
 * by pk, any other key does nothing. A failure comes back as an unsuccessful result, never thrown.
 */
public final class TmcOperateServiceHelper {

    private TmcOperateServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityName, DynamicObject[] dataEntities) {
        return execute(operationKey, entityName, dataEntities,
                Arrays.stream(dataEntities).map(DynamicObject::getPkValue).toArray());
    }

    public static OperationResult execOperate(String operationKey, String entityName, Object[] pks, OperateOption option) {
        return execute(operationKey, entityName, null, pks);
    }

    private static OperationResult execute(String operationKey, String entityName, DynamicObject[] dataEntities, Object[] pks) {
        OperationResult result = new OperationResult();
        try {
            if ("save".equals(operationKey) && dataEntities != null) {
                SaveServiceHelper.save(dataEntities);
            } else if ("delete".equals(operationKey)) {
                // Succeeds when at least one of the records existed.
                result.setSuccess(DeleteServiceHelper.delete(entityName, new QFilter[]{new QFilter("id", "in", pks)}) > 0);
            }
        } catch (KDBizException e) {
            result.setSuccess(false);
        }
        return result;
    }
}

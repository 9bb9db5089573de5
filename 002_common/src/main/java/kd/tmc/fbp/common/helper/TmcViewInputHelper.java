/*
 * Each model write is bracketed by beginInit and endInit. endInit sits in finally, so an exception
 * from setValue cannot leave the model in init mode. The view refresh comes after endInit and is
 * skipped when the write throws.
 */
package kd.tmc.fbp.common.helper;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;

/**
 * Writes values into a form model without raising propertyChanged, then refreshes the view.
 */
public final class TmcViewInputHelper {

    private TmcViewInputHelper() {
    }

    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String key, Object value, int rowIndex) {
        model.beginInit();
        try {
            model.setValue(key, value, rowIndex);
        } finally {
            model.endInit();
        }
        view.updateView(key, rowIndex);
    }

    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String key, Object value) {
        model.beginInit();
        try {
            model.setValue(key, value);
        } finally {
            model.endInit();
        }
        view.updateView(key);
    }

    /** Rewrites the entry from rows (clearing it first when asked), one row per map. */
    public static void batchFillWithoutPropChg(IDataModel model, IFormView view, String entryKey,
            List<Map<String, Object>> rows, boolean clearFirst) {
        model.beginInit();
        try {
            if (clearFirst) {
                model.deleteEntryData(entryKey);
            }
            // Read after any clearing, so new rows are appended: with 3 rows kept and 2 maps,
            // values go to rows 3 and 4, and with clearFirst they go to rows 0 and 1.
            int start = model.getEntryRowCount(entryKey);
            model.batchCreateNewEntryRow(entryKey, rows.size());
            for (int i = 0; i < rows.size(); i++) {
                // Each map's keys are field keys of the entry; a map may set any subset of the
                // fields.
                for (Map.Entry<String, Object> field : rows.get(i).entrySet()) {
                    model.setValue(field.getKey(), field.getValue(), start + i);
                }
            }
        } finally {
            model.endInit();
        }
        view.updateView(entryKey);
    }

    public static void registerMustInput(IFormView view, boolean mustInput, String... fieldKeys) {
        for (String key : fieldKeys) {
            Control control = view.getControl(key);
            // Controls that are missing or are not field edits are skipped without error.
            if (control instanceof FieldEdit) {
                ((FieldEdit) control).setMustInput(mustInput);
            }
        }
    }
}

// Stand-in for the platform's kd.bos.form API: a date field.
package kd.bos.form.field;

import java.util.Date;

import kd.bos.form.IFormView;

public class DateTimeEdit extends FieldEdit {
    private Date minDate;

    public DateTimeEdit(String key, IFormView view) {
        super(key, view);
    }

    public void setMinDate(Date min) {
        minDate = min;
    }

    public Date getMinDate() {
        return minDate;
    }
}

package kd.tmc.fbp.common.util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;

/**
 * Terms such as "3m", "1y6m", "2w" or "10d": case-insensitive &lt;int&gt;&lt;unit&gt; parts with
 * units y, m, w, d in that order, each at most once.
 */
public final class TermUtils {

    private static final Pattern TERM = Pattern.compile("(?i)(?:(\\d+)y)?(?:(\\d+)m)?(?:(\\d+)w)?(?:(\\d+)d)?");
    private static final Pattern YMD = Pattern.compile("(?i)(?:(\\d+)y)?(?:(\\d+)m)?(?:(\\d+)d)?");

    private TermUtils() {
    }

    /** base plus the term (years, then months, then days), keeping the time; blank term → base. */
    public static Date getDateByTerm(String term, Date base) {
        return shift(term, base, 1);
    }

    /** base minus the term: the start date of a term that ends on base. */
    public static Date getLastDateByBaseDate4ymd(String term, Date base) {
        return shift(term, base, -1);
    }

    /** Keys "y", "m" and "d" (weeks counted as 7 days), all 0 for a blank or invalid term. */
    public static Map<String, Integer> getYMD(String term) {
        int[] p = term == null ? null : parse(term);
        Map<String, Integer> ymd = new HashMap<>(4);
        ymd.put("y", p == null ? 0 : p[0]);
        ymd.put("m", p == null ? 0 : p[1]);
        ymd.put("d", p == null ? 0 : p[2] * 7 + p[3]);
        return ymd;
    }

    /** True for a y/m/d term with at least one part, every number positive; otherwise shows the error itself. */
    public static boolean isRightFormat(IDataModel model, IFormView view, String term) {
        Matcher m = YMD.matcher(term == null ? "" : term.trim());
        boolean right = term != null && !term.isBlank() && m.matches();
        for (int i = 1; right && i <= 3; i++) {
            right = m.group(i) == null || !m.group(i).matches("0+");
        }
        if (!right) {
            view.showErrorNotification(ResManager.loadKDString("期限格式不正确，请重新录入。", "TermUtils_1", "tmc-fbp-common"));
        }
        return right;
    }

    private static Date shift(String term, Date base, int sign) {
        if (term == null || term.isBlank() || base == null) {
            return base;
        }
        int[] p = parse(term);
        if (p == null) {
            throw new KDBizException(ResManager.loadKDString("期限格式不正确: ", "TermUtils_0", "tmc-fbp-common") + term);
        }
        Calendar c = Calendar.getInstance();
        c.setTime(base);
        c.add(Calendar.YEAR, sign * p[0]);
        c.add(Calendar.MONTH, sign * p[1]);
        c.add(Calendar.DATE, sign * (p[2] * 7 + p[3]));
        return c.getTime();
    }

    /** {years, months, weeks, days}, or null when the text is not a term. */
    private static int[] parse(String term) {
        String t = term.trim();
        Matcher m = TERM.matcher(t);
        if (t.isEmpty() || !m.matches()) {
            return null;
        }
        int[] p = new int[4];
        for (int i = 0; i < 4; i++) {
            p[i] = m.group(i + 1) == null ? 0 : Integer.parseInt(m.group(i + 1));
        }
        return p;
    }
}

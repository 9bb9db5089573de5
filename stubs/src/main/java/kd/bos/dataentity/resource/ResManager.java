// Stand-in for the platform's kd.bos.dataentity API: texts are returned as given (no resource lookup).
package kd.bos.dataentity.resource;

import java.util.IllegalFormatException;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String resId, String project) {
        return text;
    }

    /** With no args the text is unchanged; with args {0},{1}.. are replaced and %s-style markers formatted. */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        String s = text;
        for (int i = 0; i < args.length; i++) {
            s = s.replace("{" + i + "}", String.valueOf(args[i]));
        }
        try {
            return s.contains("%") ? String.format(s, args) : s;
        } catch (IllegalFormatException e) {
            return s;
        }
    }

    public static String loadResFormat(String text, String resId, String project, Object... args) {
        return loadKDString(text, resId, project, args);
    }
}

// Stand-in for the Bmob SDK's date type: turns a createdAt/updatedAt string into a timestamp.
package cn.bmob.v3.datatype;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class BmobDate {
    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" date; 0 if it does not parse. */
    public static long getTimeStamp(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}

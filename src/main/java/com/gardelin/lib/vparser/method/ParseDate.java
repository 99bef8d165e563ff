package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ParamsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ParseDate implements IMethod {
    @Override
    public Object execute(List<Object> params, Context ctx) {
        ParamsUtil.verifySize(params, 2);
        String text = ParamsUtil.getString(params, 0);
        String fmt = ParamsUtil.getString(params, 1);
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(fmt, Locale.US);
            dateFormat.setCalendar(new GregorianCalendar(TimeZone.getDefault(), Locale.US));
            // Strict mode makes out-of-range fields, such as month 13, fail instead of rolling
            // over. It is set on the calendar, so it follows setCalendar.
            dateFormat.setLenient(false);
            Date date = dateFormat.parse(text);
            // The result is epoch milliseconds, the same form FormatDate takes.
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Formats the first parameter, taken as milliseconds since the epoch, with the pattern in the
 * second, using US names and the default time zone.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ParamsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class FormatDate implements IMethod {
    @Override
    public Object execute(List<Object> params, Context ctx) {
        ParamsUtil.verifySize(params, 2);
        Number x = ParamsUtil.getNumber(params, 0);
        if (x == null) return null;
        String fmt = ParamsUtil.getString(params, 1);
        // A new formatter is built on each call, so no formatter state is shared between calls.
        SimpleDateFormat dateFormat = new SimpleDateFormat(fmt, Locale.US);
        dateFormat.setLenient(false);
        dateFormat.setCalendar(new GregorianCalendar(TimeZone.getDefault(), Locale.US));
        return dateFormat.format(new Date(x.longValue()));
    }
}

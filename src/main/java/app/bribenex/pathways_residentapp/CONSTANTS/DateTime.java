/*
 * Formats the current moment as text: getDate gives a dd/MM/yyyy date, and getTime gives that date
 * plus 12-hour time with seconds and an AM/PM marker, or an empty string if formatting throws.
 */
package app.bribenex.pathways_residentapp.CONSTANTS;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTime {
    public String getDate()
    {
        DateFormat formate = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date();
        String date1  = formate.format(date);
        return date1;
    }

    public String getTime()
    {
        String time="";
        try
        {
            DateFormat formate1 = new SimpleDateFormat("dd/MM/yyyy h:mm:ss a");
            time = formate1.format(Calendar.getInstance().getTime());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return time;
    }
}

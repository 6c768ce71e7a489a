/*
 * Turns a JSON description of a calendar event into an Intent and starts it from a BrowserActivity
 * for a result. launchCalendarEvent reads each field under a key decoded at run time, converts
 * start and end times through parseToMillis, and hands any nested recurrence JSON to Recurrence,
 * whose getRrule and getDate supply two more extras. Every literal key, pattern, separator and
 * message is rebuilt by a decodeString routine from a static byte table, one routine per class
 * with its own arithmetic. A table and the call arguments that index it must therefore change
 * together.
 */
package com.lanvera.ads;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class CalendarEvent {

    /**
     * Read by the outer decodeString as delta-encoded text, and also indexed directly to supply
     * numeric arguments for decodeString calls, so changing one byte can alter both a decoded
     * string and the arguments of other calls.
     */
    static private final byte[] encodedStrings =
            {85, -83, -76, 121, 2, -8, 0, -12, 17, 7, 3, -12, -2, 19, -11, 6, -1, 0, 3, -9, -7, 45, 0, -3, 3, -82, 73, 5, -78, 82, -13, -2, 18, -3, 0, -13, 9, -11, 2, 9, -10, -16, 21, 4, -8, -2, -17, 13, 5, -3, -15, 17, -13, 9, -11, 22, 1, 14, -16, 15, -9, 7, 4, -11, 6, -1, -1, -17, 17, -17, 9, 6, -40, 35, -12, -2, 19, -11, 6, -1, 1, -19, 19, 1, -2, 3, 2, 2, 5, -26, 21, 4, -8, 13, -10, 14, -3, -6, -5, -54, 59, 5, 6, -15, 9, 6, -70, 51, 2, 17, -11, 6, -1, -64, 27, 5, 5, -14, 13, 2, -13, -2, 18, -3, 0, -13, 9, -11, 2, 1, -19, 17, 2, 0, 0, 0, -76, 32, 0, -32, 55, 0, -61, 45, -45, 33, 0, -14, 51, 0, -51, 57, 0, -25, -13, 8, -4, 5, -10, 1, 13, 17, -17, 9, 6, -21, 10, -5, -8, -10, -54, 51, 13, -10, 14, -3, -6, -5, -54, 53, 18, -3, 1, -4, 3, -68, 59, 11, -15, 8, -62, 54, 17, -17, 9, 6, -5, -11, 11, -8, -7, 9, -10, -2, 11, -7, 9, -10, -3, 17, -19, 10, -5, -4, 5, 7, -1, -15, 14, 13, -10, 14, -3, -6, -5, -54, 59, 5, 6, -15, 9, 6, -70, 51, 2, 17, -11, 6, -1, -64, 23, -1, 5, 11, 19, -20, -3, 19, -15, 17, -17, 9, 6, -33, 33, -19, 19, 1, -2};
    /**
     * Only read in this class, masked or offset to produce decodeString arguments.
     */
    static private int decodeSeed = 218;

    /**
     * Holds a recurrence parsed from JSON; a field missing or null in the JSON stays as empty
     * text, a zero count or a null array, and getRrule skips each such field.
     */
    public static class Recurrence {
        String text;
        short count;
        String startDate;
        String[] dates;
        short[] weekdays, monthDays, yearDays, weekNumbers, months;
        final JSONObject json;
        /**
         * Like the outer table, read both as encoded text and as a source of numeric decodeString
         * arguments.
         */
        private static final byte[] recurrenceStrings =
                {5, -78, -119, 40, 22, -3, 22, -10, 29, -11, 12, 21, 14, -1, 16, 9, -32, 39, 29, -5, 24, 33, -2, 12, 9, 16, -2, -1, 12, 9, 16, -2, 21, -32, 47, -11, 22, 6, 27, 7, 34, 4, -32, 47, -23, 44, 9, 16, -2, 3, 16, -1, 13, -5, -8, 10, 16, 18, -32, 47, -23, 44, 9, 16, -2, 29, 2, 3, 19, -3, 24, 15, 16, -5, 23, 14, -11, 21, -5, 33, -2, 12, 9, 16, -2, 6, 7, 34, -18, 12, 33, 8, -8, 10, 16, 13, 11, -8, 11, 10, 10, 10, -66, 42, 10, -22, 65, 10, 10, 10, 10, -34, 10, 33, 10, -51, 55, -35, 43, 10, 47, 10, 16, 10, -66, 61, -41, 15, 16, -5, 23, 14, -11, 21, -2, 26, -48, -16, 22, -3, 22, 14, -6, 19, -1, 32, 7, 34, 4, -32, 47, -13, 24, 10, 16, 12, 22, 42, 13, 1, 3, -33, -16, 7, 34, 4, -32, 47, -11, 22, 6, 27, 33, 10, -10, 6, 27, -4, 7, 34, -18, -8, 33, -11, 7, 34, -18, -8};
        /**
         * seed | 6 gives 62, the start argument of the terminator appended after every getRrule
         * segment.
         */
        private static int seed = 56;
        /**
         * Decoded per instance; getDate(short[]) indexes it directly, so weekday values must lie
         * in 0 to 6 or an ArrayIndexOutOfBoundsException follows.
         */
        String[] weekNames = {
                decodeString(recurrenceStrings[17] - 1, 151, recurrenceStrings[57]),
                decodeString(recurrenceStrings[45], 85, recurrenceStrings[57]),
                decodeString(37, 94, recurrenceStrings[57]),
                decodeString(recurrenceStrings[40], 177, recurrenceStrings[57]),
                decodeString(37, 130, recurrenceStrings[57]),
                decodeString(-recurrenceStrings[115], 152, recurrenceStrings[57]),
                decodeString(recurrenceStrings[17] - 1, (recurrenceStrings[17] - 1) | 0x91, recurrenceStrings[57])};
        /**
         * The keys are instance field initializers, so they are decoded before the constructor
         * body reads them, and each new Recurrence decodes them again.
         */
        final String textKey = decodeString(recurrenceStrings[68], 134, recurrenceStrings[96]);
        final String countKey = decodeString(recurrenceStrings[14], recurrenceStrings[14] | 0x6b, recurrenceStrings[10]);
        final String startDateKey = decodeString(recurrenceStrings[11] - 1, recurrenceStrings[125], recurrenceStrings[52]);
        final String datesKey = decodeString(recurrenceStrings[11] - 1, recurrenceStrings[41], recurrenceStrings[37]);
        final String weekdaysKey = decodeString(recurrenceStrings[11], 142, recurrenceStrings[55]);
        final String monthDaysKey = decodeString(recurrenceStrings[11], -recurrenceStrings[117], recurrenceStrings[15]);
        final String yearDaysKey = decodeString(recurrenceStrings[11], recurrenceStrings[11] | 0x8a, recurrenceStrings[55]);
        final String weekNumbersKey = decodeString(recurrenceStrings[66], recurrenceStrings[66] | 0x30, recurrenceStrings[91]);
        final String monthsKey = decodeString(recurrenceStrings[10], recurrenceStrings[20], recurrenceStrings[91]);

        public Recurrence(String json) throws NullPointerException, JSONException {
            this.json = new JSONObject(json);

            text = this.json.isNull(textKey) ? "" : this.json.getString(textKey);
            // getString also returns a JSON number as text, so 5 and "5" both give 5; text that is
            // not an integer in -32768 to 32767 throws NumberFormatException.
            count = this.json.isNull(countKey) ? 0 : Short.parseShort(this.json.getString(countKey));
            startDate = this.json.isNull(startDateKey) ? "" : this.json.getString(startDateKey);
            // dates stays null when the key is missing, which launchCalendarEvent checks before
            // calling getDate(String[]).
            JSONArray datesArray = this.json.isNull(datesKey) ? null : this.json.getJSONArray(datesKey);
            if (datesArray != null) {
                dates = new String[datesArray.length()];
                for(int i = 0; i < dates.length; i++)
                    dates[i] = datesArray.getString(i);
            }
            // Each array stays null when its key is missing; getRrule tests for null, not for an
            // empty array.
            weekdays = parseShortArray(weekdaysKey);
            monthDays = parseShortArray(monthDaysKey);
            yearDays = parseShortArray(yearDaysKey);
            weekNumbers = parseShortArray(weekNumbersKey);
            months = parseShortArray(monthsKey);
        }

        /** parse JSONArray from JSONObject **/
        private short[] parseShortArray(String key) throws NullPointerException, JSONException {
            // A missing key and an explicit JSON null both give null rather than an empty array.
            JSONArray arr = json.isNull(key) ? null : json.getJSONArray(key);
            short[] convertedArr = null;
            if (arr != null) {
                convertedArr = new short[arr.length()];
                for(int i = 0; i < convertedArr.length; i++){
                    // The cast keeps only the low 16 bits, so 70000 becomes 4464; getInt accepts
                    // numeric strings and throws JSONException for any other value.
                    convertedArr[i] = (short)arr.getInt(i);
                }
            }
            return convertedArr;
        }


        /**
         * convert short[] indices to a joined string of week names
         */
        public String getDate(short[] date){
            String value ="";
            // An empty array returns the empty string; with [1, 3] the result is weekNames[1], the
            // decoded separator, then weekNames[3].
            for(int i=0;i<date.length;i++){
                if(i==0)
                    value = weekNames[date[i]];
                else
                    value+= decodeString(77, 86, recurrenceStrings[68])+weekNames[date[i]];
            }
            return value;
        }

        /**
         * convert short[] values to a joined string
         */
        public String getValues(short[] values){
            String value ="";
            // The separator goes before every value but the first, so [1, 15] becomes 1,
            // separator, 15, using the same separator as getDate(short[]).
            for(int i=0;i<values.length;i++)
                value+= (i==0 ? "" : decodeString(77, 86, recurrenceStrings[68]))+values[i];
            return value;
        }


         /**
          * convert String[] dates to a single reformatted string
          */
         public String getDate(String[] date) throws Exception{
             String value ="";
          // Each entry is parsed with one decoded pattern and re-formatted with another; both
          // branches do the same work, except that later entries are prefixed with the separator.
          // A ParseException on any entry propagates and discards the partial result.
          for(int i=0;i<date.length;i++){
              if(i==0){
                  SimpleDateFormat simpleDateFormat = new SimpleDateFormat(decodeString(recurrenceStrings[159] - 1, (recurrenceStrings[159] - 1) | 0x5f, recurrenceStrings[55]));
                  Date d = simpleDateFormat.parse(date[i]);
                  // Writes each parsed Date to standard output.
                  System.out.println(decodeString(recurrenceStrings[11], 131, recurrenceStrings[14]) + d);

                  SimpleDateFormat sf = new SimpleDateFormat(decodeString(recurrenceStrings[159] - 1, (recurrenceStrings[159] - 1) | 0x68, recurrenceStrings[159] - 1));
                  value = sf.format(d);
              }
              else
              {
                  SimpleDateFormat simpleDateFormat = new SimpleDateFormat(decodeString(recurrenceStrings[159] - 1, (recurrenceStrings[159] - 1) | 0x5f, recurrenceStrings[55]));
                  Date d = simpleDateFormat.parse(date[i]);
                  System.out.println(decodeString(recurrenceStrings[11], 131, recurrenceStrings[14]) + d);

                  SimpleDateFormat sf = new SimpleDateFormat(decodeString(recurrenceStrings[159] - 1, (recurrenceStrings[159] - 1) | 0x68, recurrenceStrings[159] - 1));
                  value = value + decodeString(77, 86, recurrenceStrings[68]) + sf.format(d);
              }
          }
          return value;
        }

        /**
         * convert String date to a reformatted string
         */
        public String getDate(String date) throws Exception{
            // Uses the same pattern pair as getDate(String[]); a ParseException reaches getRrule,
            // which wraps it.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(decodeString(recurrenceStrings[159] - 1, (recurrenceStrings[159] - 1) | 0x5f, recurrenceStrings[55]));
            Date d = simpleDateFormat.parse(date);
            System.out.println(decodeString(recurrenceStrings[11], 131, recurrenceStrings[14]) + d);
            SimpleDateFormat sf = new SimpleDateFormat(decodeString(recurrenceStrings[159] - 1, (recurrenceStrings[159] - 1) | 0x68, recurrenceStrings[159] - 1));
            return sf.format(d);
        }

        /**
         * Builds the recurrence rule string from the parsed fields.
         */
         public String getRrule(){
             // Segments are appended in a fixed order, and empty text and a zero count are left
             // out. Any exception is thrown on to the caller, so no partial rule is returned.
             StringBuilder string =  new StringBuilder();
             try{
                 // Each segment is a decoded prefix, the value, then the terminator decoded from
                 // seed | 6.
                 if(text!=null && !text.equals(""))
                   string.append(decodeString(-recurrenceStrings[115], recurrenceStrings[159] - 1, recurrenceStrings[71]) + text
                           + decodeString(seed | 6, 94, recurrenceStrings[68]));
                 if(count!=0)
                     string.append(decodeString(-recurrenceStrings[136], 67, recurrenceStrings[96]) + count
                             + decodeString(seed | 6, 94, recurrenceStrings[68]));
                 if(startDate!=null && !startDate.equals(""))
                   string.append(decodeString(36, 45, recurrenceStrings[12]) + getDate(startDate)
                           + decodeString(seed | 6, 94, recurrenceStrings[68]));
                 // weekdays go through getDate(short[]) and become names, while the other arrays
                 // go through getValues and stay numbers.
                 if(weekdays!= null)
                     string.append(decodeString(recurrenceStrings[116], 178, recurrenceStrings[12]) + getDate(weekdays)
                             + decodeString(seed | 6, 94, recurrenceStrings[68]));
                 if(monthDays!= null)
                     string.append(decodeString(recurrenceStrings[116], 75, recurrenceStrings[15]) + getValues(monthDays)
                             + decodeString(seed | 6, 94, recurrenceStrings[68]));
                 if(yearDays!= null)
                     string.append(decodeString(recurrenceStrings[116], 168, recurrenceStrings[55]) + getValues(yearDays)
                             + decodeString(seed | 6, 94, recurrenceStrings[68]));
                 if(weekNumbers!= null)
                     string.append(decodeString(recurrenceStrings[116], 86, recurrenceStrings[96]) + getValues(weekNumbers)
                             + decodeString(seed | 6, 94, recurrenceStrings[68]));
                 if(months!= null)
                     string.append(new StringBuilder().append(decodeString(recurrenceStrings[116], recurrenceStrings[116] & 0x59, recurrenceStrings[10]))
                             .append(getValues(months)).append(decodeString(seed | 6, 94, recurrenceStrings[68])).toString());
                 new StringBuilder().append(decodeString(recurrenceStrings[17], 153, recurrenceStrings[52]))
                         .append(string.toString());
                 AdLog.noop();
             }catch (Exception es){
                 // Wrapped as IllegalArgumentException, so callers get an unchecked exception
                 // whatever failed, for example a ParseException from the start date or a weekday
                 // index out of range.
                 throw new IllegalArgumentException(es);
             }
             return string.toString();
         }

        /**
         * Rebuilds one string from recurrenceStrings: its length is 20 - length, its first
         * character is 121 - start, and each next character adds recurrenceStrings[offset + 4 + i]
         * - 10 to the one before. For example, length 17 yields three characters and reads entries
         * offset + 4 and offset + 5. The String(byte[], int) constructor with high byte 0 maps
         * each byte to a character from 0 to 255, and intern returns one shared instance per
         * distinct text.
         */
        private static String decodeString(int start, int offset, int length) {
            int last = 20 - length;
            int written = 0;
            offset += 4;
            byte[] data = Recurrence.recurrenceStrings;
            int current = 121 - start;
            byte[] decodedString = new byte[last];
            last--;
            int base = 0;
            int step = 0;
            boolean emit;
            if (data == null) {
                base = current;
                step = last;
                emit = false;
            } else {
                emit = true;
            }
            while (true) {
                if (emit) {
                    decodedString[written] = (byte) current;
                    if (written == last) {
                        return new String(decodedString, 0).intern();
                    }
                    base = current;
                    step = data[offset];
                    written++;
                    emit = false;
                    continue;
                }
                offset++;
                current = base + step - 10;
                emit = true;
            }
        }

    }

    /**
     * This method adds an event to the calendar.
     *
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void launchCalendarEvent(BrowserActivity activity, String json) throws ActivityNotFoundException, Exception{

        // Malformed JSON throws JSONException out of this method before any Intent is built.
        JSONObject params = new JSONObject(json);
        // Each read uses the same decoded key for the null check and for the read; a missing or
        // JSON null value becomes the empty string.
        String eventLabel = params.isNull(decodeString(encodedStrings[107], encodedStrings[32], encodedStrings[140])) ? "" : params.getString(decodeString(encodedStrings[107], encodedStrings[32], encodedStrings[140]));
        String summary = params.isNull(decodeString(191, encodedStrings[114], encodedStrings[100] + 1)) ? "" : params.getString(decodeString(191, encodedStrings[114], encodedStrings[100] + 1));
        String location = params.isNull(decodeString(encodedStrings[16], encodedStrings[55], -(encodedStrings[106]))) ? "" : params.getString(decodeString(encodedStrings[16], encodedStrings[55], -(encodedStrings[106])));
        String description = params.isNull(decodeString(encodedStrings[27], encodedStrings[42], encodedStrings[42] | 0x2a)) ? "" : params.getString(decodeString(encodedStrings[27], encodedStrings[42], encodedStrings[42] | 0x2a));
        String start = params.isNull(decodeString(124, 24, -(encodedStrings[106]))) ? "" : params.getString(decodeString(124, 24, -(encodedStrings[106])));
        String end = params.isNull(decodeString(196, -(encodedStrings[89]), encodedStrings[151] - 1)) ? "" : params.getString(decodeString(196, -(encodedStrings[89]), encodedStrings[151] - 1));
        String rdate = params.isNull(decodeString(75, encodedStrings[240], -(encodedStrings[106]))) ? "" : params.getString(decodeString(75, encodedStrings[240], -(encodedStrings[106])));
        String calendarId = params.isNull(decodeString(-(encodedStrings[72]), encodedStrings[8], 71)) ? "" : params.getString(decodeString(-(encodedStrings[72]), encodedStrings[8], 71));
        String extra = params.isNull(decodeString(149, encodedStrings[42], 69)) ? "" : params.getString(decodeString(149, encodedStrings[42], 69));
        String rrule = params.isNull(decodeString(115, encodedStrings[13], 69)) ? "" : params.getString(decodeString(115, encodedStrings[13], 69));

        // The action passed to this constructor is replaced by setAction on the next step.
        final Intent calendarIntent = new Intent(decodeString(CalendarEvent.decodeSeed & 0x17c, encodedStrings[56], encodedStrings[179] - 1));

        calendarIntent.setAction(decodeString(CalendarEvent.decodeSeed - 4, encodedStrings[10], encodedStrings[179] - 1));
        calendarIntent.putExtra(decodeString(198, encodedStrings[32], encodedStrings[191]) , summary);
        calendarIntent.putExtra(decodeString(63, -(encodedStrings[41]), -(encodedStrings[41]) | 0x28), description);
        // parseToMillis runs here, so an empty or unparseable start or end throws out of this
        // method and no activity starts.
        calendarIntent.putExtra(decodeString(CalendarEvent.decodeSeed & 0x174, (-(encodedStrings[245])), encodedStrings[179]), parseToMillis(start));
        calendarIntent.putExtra(decodeString(encodedStrings[73] - 1, encodedStrings[55], encodedStrings[151] - 1), parseToMillis(end));
        calendarIntent.putExtra(decodeString(244, encodedStrings[32], encodedStrings[151] - 1), rdate);
        calendarIntent.putExtra(decodeString(-(encodedStrings[72]) , encodedStrings[8] , 71), calendarId );

        // Recurrence failures are only logged, so the event still launches; if getDate fails after
        // getRrule succeeded, the rule extra is already set and remains.
        if (rrule!=null && !rrule.equals("")) {
          try {
              Recurrence recurrence = new Recurrence(rrule);
              calendarIntent.putExtra(decodeString(-(encodedStrings[7]), -(encodedStrings[7]) << 1, 69), recurrence.getRrule());
              // Empty text when the recurrence JSON has no dates list.
              calendarIntent.putExtra(decodeString(239 ,encodedStrings[240] , encodedStrings[151] - 1) , (recurrence.dates!=null) ? recurrence.getDate(recurrence.dates):"");

          }
          catch (Exception ex) {
              AdLog.errorWithThrowable(decodeString(-(encodedStrings[41]), encodedStrings[166], CalendarEvent.decodeSeed & 0x3c), ex);
          }

        }

        try{

            // Failures here are only printed; when parseToMillis throws, the summary extra under
            // this second key has already been set.
            if (extra!=null && !extra.equals("")) {
                calendarIntent.putExtra(decodeString(156, encodedStrings[42], encodedStrings[151] - 1), summary);

                // A value starting with the decoded prefix passes through as text; any other value
                // is read as a date and sent as milliseconds.
                if (extra.startsWith(decodeString(CalendarEvent.decodeSeed & 0x17c, encodedStrings[114] + 1, encodedStrings[6]))) {
                    calendarIntent.putExtra(decodeString(CalendarEvent.decodeSeed & 0x3f4, encodedStrings[55], -(encodedStrings[113])), extra);
                }
                else {
                    calendarIntent.putExtra(decodeString(CalendarEvent.decodeSeed & 0x3f4, encodedStrings[55], -(encodedStrings[113])), parseToMillis(extra));
                }
            }

        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        calendarIntent.setType(decodeString(163, encodedStrings[6] , encodedStrings[26]));

        calendarIntent.putExtra(decodeString(CalendarEvent.decodeSeed & 0x3e0 , CalendarEvent.decodeSeed & 0x3c , 71), location);
        calendarIntent.putExtra(decodeString(encodedStrings[107], encodedStrings[32], encodedStrings[140]), eventLabel);


        // Request code 7 identifies this launch when the result returns to the activity's
        // onActivityResult; ActivityNotFoundException propagates if no activity handles the
        // Intent.
        activity.startActivityForResult(calendarIntent, 7);
    }

    /**
     * Parses a date string in a fixed time zone and converts it to milliseconds.
     * @param date
     * @return
     */
    private static long parseToMillis(String date) throws Exception{

        // The input is read as wall-clock time in a fixed, decoded time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(decodeString(CalendarEvent.decodeSeed & 0x3a0, encodedStrings[9], -(encodedStrings[2])));
        formatter.setTimeZone(TimeZone.getTimeZone(decodeString(-(encodedStrings[142]), -(encodedStrings[89]), -(encodedStrings[72]))));
            Date time = formatter.parse(date);
               // Writes the parsed instant to standard output.
               System.out.println(time);
               // Formats the instant back as text in the same fixed zone using the locale's short
               // date-time style. DateFormat.getInstance then re-parses that text in the device's
               // default zone. The wall-clock reading is kept but read as local time, so 10:00 in
               // the fixed zone becomes 10:00 local. Seconds are lost because the short style
               // shows none.
               SimpleDateFormat sf = new SimpleDateFormat();
               sf.setTimeZone(TimeZone.getTimeZone(decodeString(-(encodedStrings[142]), -(encodedStrings[89]), -(encodedStrings[72]))));
               String format = sf.format(time);
               DateFormat localTime = DateFormat.getInstance();
               Date parse = localTime.parse(format);
               return parse.getTime();

    }

    /**
     * Rebuilds one string from encodedStrings: its length is 29 - length, its first character is
     * start + 45, and each next character adds encodedStrings[offset + 5 + i] to the one before,
     * with no -10 adjustment, unlike the Recurrence copy. For example, length 27 yields two
     * characters and reads only entry offset + 5.
     */
    private static String decodeString(int offset, int length, int start) {
        int last = 29 - length;
        byte[] data = CalendarEvent.encodedStrings;
        start += 45;
        offset += 4;
        int written = 0;
        byte[] decodedString = new byte[last];
        last--;
        int base = 0;
        int step = 0;
        boolean emit;
        if (data == null) {
            base = offset;
            step = last;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                decodedString[written] = (byte) start;
                // written is incremented inside the check, so the loop returns right after filling
                // the last slot.
                if (written++ == last) {
                    return new String(decodedString, 0).intern();
                }
                base = start;
                offset++;
                step = data[offset];
                emit = false;
                continue;
            }
            start = base + step;
            emit = true;
        }

    }
}

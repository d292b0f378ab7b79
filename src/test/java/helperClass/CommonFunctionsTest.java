/*
 * Plain JUnit checks of CommonFunctions' date helpers. They cover formatting server timestamps
 * into the dd-MMM-yyyy display forms, leaving text that fits no known pattern unchanged, and the
 * whole-day difference and percentage behind a voyage's progress. server parses the server's
 * yyyy-MM-dd HH:mm:ss form in the US locale, so English month names match the expected strings.
 */
package helperClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class CommonFunctionsTest {

    private static Date server(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
    }

    @Test
    public void datesTakeTheDisplayFormAndUnparsableTextStays() throws Exception {
        // The incident form's date: now, in the form the header stores and the history shows.
        assertEquals("09-Jun-2025 18:05", CommonFunctions.convertDateToString(server("2025-06-09 18:05:42")));
        // Parses the current timestamp back with the display pattern; the two-minute tolerance
        // covers the dropped seconds and a minute boundary passing between the calls.
        Date now = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US).parse(CommonFunctions.getCurrentDateWithTime());
        assertTrue(Math.abs(System.currentTimeMillis() - now.getTime()) < 120000);

        assertEquals("09-Jun-2025", CommonFunctions.getFormatttedDate("2025-06-09 18:05"));
        assertEquals("09-Jun-2025", CommonFunctions.getFormatttedDate("2025-06-09 18:05:42"));
        assertEquals("09-Jun-2025 18:05", CommonFunctions.getFormattedDateWithoutSeconds("2025-06-09 18:05:42"));
        assertEquals("09-Jun-2025 18:05", CommonFunctions.getFormattedDateWithoutSeconds("2025-06-09 18:05"));
        // Text already in display form is expected back unchanged, as are "N/A" and the empty
        // string below.
        assertEquals("12-Jun-2025 21:40", CommonFunctions.getFormattedDateWithoutSeconds("12-Jun-2025 21:40"));
        assertEquals("N/A", CommonFunctions.getFormatttedDate("N/A"));
        assertEquals("", CommonFunctions.getFormatttedDate(""));
    }

    @Test
    public void progressIsElapsedOverTotalDaysFromDeparture() throws Exception {
        // The vessel details progress row: departure, ETA and now, compared in whole days.
        Date atd = server("2025-06-09 18:00:00");
        Date eta = server("2025-06-15 04:00:00");
        Date now = server("2025-06-12 20:00:00");
        // ATD 9 June 18:00 to ETA 15 June 04:00 is 5 days 10 hours, counted as 5 whole days;
        // departure to now is 3 days 2 hours, giving 3, and swapping the dates gives -3.
        assertEquals(5, CommonFunctions.getDaysDifference(atd, eta));
        assertEquals(3, CommonFunctions.getDaysDifference(atd, now));
        assertEquals(-3, CommonFunctions.getDaysDifference(now, atd));
        assertEquals(0, CommonFunctions.getDaysDifference(null, eta));
        assertEquals(0, CommonFunctions.getDaysDifference(atd, null));

        // 3 of 5 days is 60 percent; results are kept between 0 and 100, and a zero total gives 0.
        assertEquals(60, CommonFunctions.calculateProgressPercentage(5, 3));
        assertEquals(0, CommonFunctions.calculateProgressPercentage(5, 0));
        assertEquals(100, CommonFunctions.calculateProgressPercentage(5, 5));
        assertEquals(100, CommonFunctions.calculateProgressPercentage(5, 9));
        assertEquals(0, CommonFunctions.calculateProgressPercentage(5, -2));
        assertEquals(0, CommonFunctions.calculateProgressPercentage(0, 3));
    }
}

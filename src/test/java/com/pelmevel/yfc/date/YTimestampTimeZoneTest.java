/*
 * Sets both the JDK and the ICU default time zone to New York for the whole class and restores
 * them afterwards. It also sets up YFCLocale with en_US_EST as the installation locale and keeps
 * the en_IN (Kolkata) locale as the user's. The tests then check parsing of ISO timestamps with
 * offsets, formatting in the user's zone, strict date checks, hours that are out of range, and
 * zone shifts that follow the offsets of the date itself.
 */
package com.pelmevel.yfc.date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;

import java.time.Instant;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Parsing and formatting of timestamps when the installation and the user are in other zones. */
class YTimestampTimeZoneTest {

	/**
	 * Both defaults are saved before they are changed so that restore can put them back. Other
	 * test classes in the same JVM then see the zones they started with.
	 */
	private static TimeZone savedJdk;
	private static com.ibm.icu.util.TimeZone savedIcu;
	private static YFCLocale india;

	@BeforeAll
	static void installInNewYork() {
		savedJdk = TimeZone.getDefault();
		savedIcu = com.ibm.icu.util.TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		com.ibm.icu.util.TimeZone.setDefault(com.ibm.icu.util.TimeZone.getTimeZone("America/New_York"));
		// Both locales use the same patterns, so a formatted value differs between them only by
		// the zone. The second argument makes en_US_EST the default locale.
		YFCLocale.init(YFCDocument.getDocumentFor("<Locales>"
				+ "<Locale LocaleCode='en_US_EST' Language='en' Country='US' Timezone='America/New_York'"
				+ " DateFormat='yyyy-MM-dd' TimestampFormat='yyyy-MM-dd HH:mm'/>"
				+ "<Locale LocaleCode='en_IN' Language='en' Country='IN' Timezone='Asia/Kolkata'"
				+ " DateFormat='yyyy-MM-dd' TimestampFormat='yyyy-MM-dd HH:mm'/>"
				+ "</Locales>"), "en_US_EST");
		india = YFCLocale.getYFCLocale("en_IN");
	}

	@AfterAll
	static void restore() {
		TimeZone.setDefault(savedJdk);
		com.ibm.icu.util.TimeZone.setDefault(savedIcu);
	}

	@Test
	void isoTimestampWithOffsetIsReadAsThatInstant() {
		// summer: New York is at -04:00 then
		YTimestamp t = YTimestamp.newTimestamp("2024-07-01T10:00:00+05:30");
		assertEquals(Instant.parse("2024-07-01T04:30:00Z").toEpochMilli(), t.getTime());
		YTimestamp w = YTimestamp.newTimestamp("2024-01-15T23:15:00-08:00");
		// 23:15 at -08:00 is 07:15 UTC on the next day, so the offset can carry the instant across
		// midnight.
		assertEquals(Instant.parse("2024-01-16T07:15:00Z").toEpochMilli(), w.getTime());
	}

	@Test
	void timestampIsShownInTheUserZoneWithoutChangingIt() {
		long noonUtc = Instant.parse("2024-01-15T12:00:00Z").toEpochMilli();
		YTimestamp t = YTimestamp.newTimestamp(noonUtc);
		// 12:00 UTC plus 5:30 is 17:30 in Kolkata, shown with the locale's pattern, which has no
		// seconds. Formatting a second time gives the same text, and the stored instant stays the
		// same.
		assertEquals("2024-01-15 17:30", t.getTimestampString(india));
		assertEquals("2024-01-15 17:30", t.getTimestampString(india));
		assertEquals(noonUtc, t.getTime());
		// With no locale the result is ISO text in the installation zone: 12:00 UTC is 07:00 at
		// -05:00 in January.
		assertEquals("2024-01-15T07:00:00-05:00", t.getTimestampString(null));
	}

	@Test
	void dateIsParsedStrictly() {
		// 2024 is a leap year, so its Feb 29 is accepted in both the dashed and the compact form.
		// 2023's is refused instead of rolling over into March.
		assertEquals("2024-02-29", YDate.newDate("2024-02-29").getString());
		assertEquals("2024-02-29", YDate.newDate("20240229").getString());
		assertThrows(YFCException.class, () -> YDate.newDate("2023-02-29"));
	}

	@Test
	void hourOutOfRangeIsRefusedButAnHourSkippedByDaylightSavingIsKept() {
		// New York springs forward on 2024-03-10 at 02:00
		assertEquals(Instant.parse("2024-03-10T07:30:00Z").toEpochMilli(), YTimestamp.newTimestamp("2024-03-10T02:30:00").getTime());
		// Hour 25 is refused outright rather than carried into the next day. The 02:30 case above
		// falls in New York's spring-forward gap and still gives an instant.
		assertThrows(YFCException.class, () -> YTimestamp.newTimestamp("2024-03-10T25:30:00"));
	}

	@Test
	void zoneChangeUsesTheOffsetsOfTheDateItself() {
		// applyTimeZone moves the instant by the difference between the two zones' offsets on that
		// date. In January New York is at -5, so 12:00 becomes 07:00. In July it is at -4, so
		// 12:00 becomes 08:00.
		YTimestamp winter = YTimestamp.newMutableTimestamp(Instant.parse("2024-01-15T12:00:00Z").toEpochMilli());
		winter.applyTimeZone(TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone("America/New_York"));
		assertEquals(Instant.parse("2024-01-15T07:00:00Z").toEpochMilli(), winter.getTime());
		YTimestamp summer = YTimestamp.newMutableTimestamp(Instant.parse("2024-07-15T12:00:00Z").toEpochMilli());
		summer.applyTimeZone(TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone("America/New_York"));
		assertEquals(Instant.parse("2024-07-15T08:00:00Z").toEpochMilli(), summer.getTime());
	}
}

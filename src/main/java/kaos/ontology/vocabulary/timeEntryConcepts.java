/*
 * Supplies the terms of the time-entry ontology as strings for the rest of the program. Each
 * static method appends one fixed local name to a shared namespace string and passes the joined
 * term through OntologyLanguageTagSelector.selectLanguageForTag, then returns whatever that
 * selector gives back. Nothing is cached: each call runs the selector again, so callers see any
 * change in the selector's output on their next call. The class holds no mutable state, and its
 * methods can be called in any order.
 */
package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Holds only static members; callers never need an instance and reach every term as
 * timeEntryConcepts.Name(). Every method body has the same shape, so a new term is added by
 * copying one line and changing the local name in both the method name and the string literal.
 */
public final class timeEntryConcepts {
	/**
	 * The raw namespace ends in '#', so each local name appended to it becomes the fragment of the
	 * full term. For example, appending "Event" gives the namespace followed directly by "#Event",
	 * with no extra separator needed. It stays private so that every term leaves the class only
	 * after the selector has seen it.
	 */
	private static final String timeEntryOwlURL = "http://www.isi.edu/~pan/damltime/time-entry.owl#";
	/**
	 * Returns the bare namespace after the selector has processed it. Terms should come from the
	 * named methods, not from concatenating a local name onto this result, because the selector is
	 * applied to the whole term there. The shown code gives no guarantee that the two routes
	 * produce the same string.
	 */
	public static String timeEntryOwlURL() { return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL); }

	/**
	 * The selector receives the full term, namespace plus local name, rather than the namespace
	 * alone. For example, it gets the namespace with "Event" appended and returns its own result
	 * for that whole string.
	 */
	public static String Event() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "Event"); }
	public static String InstantEvent() 				{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "InstantEvent"); }
	public static String IntervalThing() 				{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "IntervalThing"); }
	public static String Interval() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "Interval"); }
	public static String ProperInterval() 			{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "ProperInterval"); }
	public static String InstantThing() 				{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "InstantThing"); }
	public static String Instant() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "Instant"); }
	public static String ProperIntervalThing() 		{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "ProperIntervalThing"); }
	/**
	 * Each local name matches its method name exactly, including case. A mistyped string literal
	 * would therefore yield a different term with no compile-time error, and lookups against the
	 * ontology would then quietly find nothing.
	 */
	public static String TemporalEntity() 			{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "TemporalEntity"); }
	public static String CalendarClockDescription() 	{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "CalendarClockDescription"); }
	public static String InstantThingPair() 			{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "InstantThingPair"); }
	public static String DurationDescription() 		{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "DurationDescription"); }
	public static String CalendarClockInterval() 		{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "CalendarClockInterval"); }
	public static String IntervalEvent() 				{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "IntervalEvent"); }
	public static String TemporalUnit() 				{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "TemporalUnit"); }
	public static String TemporalThing() 				{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "TemporalThing"); }
	/**
	 * From here the local names begin with a lower-case letter. The methods are built and returned
	 * exactly like the capitalised ones above, through the same concatenation and the same
	 * selector call.
	 */
	public static String startsOrDuring() 			{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "startsOrDuring"); }
	public static String hours() 						{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "hours"); }
	public static String timeZone() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "timeZone"); }
	/**
	 * This method and its int-prefixed neighbours are spread through the class rather than grouped
	 * together. Lookups go by method name, so their position in the file has no effect on any
	 * result.
	 */
	public static String intBefore() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "intBefore"); }
	public static String intDuring() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "intDuring"); }
	public static String weeks() 						{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "weeks"); }
	public static String second() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "second"); }
	/**
	 * The local names that end in "DataType" go through the same concatenation and selector call
	 * as every other term. The code gives them no special handling.
	 */
	public static String instantPairDurationDescriptionDataType() 	{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "instantPairDurationDescriptionDataType"); }
	public static String month() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "month"); }
	public static String inside() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "inside"); }
	public static String day() 						{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "day"); }
	public static String intOverlappedBy() 			{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "intOverlappedBy"); }
	public static String intStartedBy() 				{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "intStartedBy"); }
	public static String secondInstantThing() 		{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "secondInstantThing"); }
	public static String minutes() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "minutes"); }
	public static String week() 						{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "week"); }
	public static String minute() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "minute"); }
	public static String intFinishedBy() 				{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "intFinishedBy"); }
	public static String inCalendarClock() 			{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "inCalendarClock"); }
	public static String begins() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "begins"); }
	public static String seconds() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "seconds"); }
	public static String dayOfWeekField() 			{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "dayOfWeekField"); }
	/**
	 * Names ending in "Of" differ from their neighbours only in the appended literal. The string
	 * is passed to the selector unchanged and whatever it returns is handed back.
	 */
	public static String calendarClockDescriptionOf() 	{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "calendarClockDescriptionOf"); }
	public static String inCalendarClockDataType() 	{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "inCalendarClockDataType"); }
	public static String after() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "after"); }
	public static String durationDescriptionOf() 		{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "durationDescriptionOf"); }
	public static String intAfter() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "intAfter"); }
	public static String intOverlaps() 				{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "intOverlaps"); }
	public static String durationDescriptionDataType() 	{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "durationDescriptionDataType"); }
	public static String intMetBy() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "intMetBy"); }
	/**
	 * This line's whitespace differs from its neighbours, but the method behaves identically. It
	 * returns the selector's result for the namespace joined with "firstInstantThing".
	 */
	public static String firstInstantThing()					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "firstInstantThing"); }
	public static String years() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "years"); }
	public static String hour() 						{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "hour"); }
	public static String instantPairDurationDescriptionOf() { return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "instantPairDurationDescriptionOf"); }
	public static String intEquals() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "intEquals"); }
	/**
	 * Each call builds a new concatenated string before invoking the selector. Callers that
	 * compare terms should therefore use equals rather than reference equality.
	 */
	public static String nonoverlap() 				{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "nonoverlap"); }
	public static String intContains() 				{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "intContains"); }
	public static String before() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "before"); }
	public static String dayOfYearField() 			{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "dayOfYearField"); }
	public static String months() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "months"); }
	public static String intMeets() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "intMeets"); }
	public static String intFinishes() 				{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "intFinishes"); }
	public static String unitType() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "unitType"); }
	public static String ends() 						{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "ends"); }
	public static String days() 						{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "days"); }
	public static String calendarClockDescriptionDataType() { return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "calendarClockDescriptionDataType"); }
	public static String year() 						{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "year"); }
	public static String intStarts() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "intStarts"); }
	/**
	 * The unit-prefixed names are separate local names from the plain words such as "minute" or
	 * "minutes". unitMinute(), minute() and minutes() therefore pass three different strings to
	 * the selector and are not interchangeable.
	 */
	public static String unitMinute() 				{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "unitMinute"); }
	public static String unitHour() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "unitHour"); }
	public static String unitSecond() 				{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "unitSecond"); }
	public static String unitWeek() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "unitWeek"); }
	public static String unitMonth() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "unitMonth"); }
	public static String unitDay() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "unitDay"); }
	/**
	 * Closes the list of terms. A term missing here has no accessor in this class and would need a
	 * new method built the same way.
	 */
	public static String unitYear() 					{ return OntologyLanguageTagSelector.selectLanguageForTag(timeEntryOwlURL + "unitYear"); }
}

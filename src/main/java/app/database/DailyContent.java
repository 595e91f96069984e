/*
 * Plain holder for one AyetHadisDua row's three texts and their sources.
 */
package app.database;

public class DailyContent {
    public String verse, verseSource, hadith, hadithSource, prayer, prayerSource;
}

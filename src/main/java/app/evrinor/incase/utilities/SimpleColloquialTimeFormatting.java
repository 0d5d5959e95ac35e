/*
 * Turns a past moment into a short relative phrase such as "a minute ago" or "5 days ago", using
 * localized wording from string resources through the Context kept from construction. The Date
 * overload converts to a Joda DateTime and delegates. The elapsed time up to the current clock is
 * checked against widening ranges, and the first range that matches returns.
 */
package app.evrinor.incase.utilities;

import android.content.Context;

import app.evrinor.incase.R;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class SimpleColloquialTimeFormatting {

    private Context context;

    public SimpleColloquialTimeFormatting(Context context) {
        this.context = context;
    }

    public String niceTimeSince(Date date) {
        return niceTimeSince(new DateTime(date));
    }

    public String niceTimeSince(DateTime dateTime) {
        DateTime now = DateTime.now();
        Duration duration = new Duration(dateTime, now);
        // getStandardSeconds truncates toward zero, so 59.9 elapsed seconds counts as 59.
        long seconds = duration.getStandardSeconds();

        //seconds ago
        if (0 < seconds && seconds < 15) {
            return context.getString(R.string.colloquial_just_now);
        }
        if (15 <= seconds && seconds < 60) {
            return context.getString(R.string.colloquial_a_few_moments_ago);
        }

        //minute(s) ago
        if (60 <= seconds && seconds < 120) {
            return context.getString(R.string.colloquial_a_minute_ago);
        }
        else if (120 <= seconds && seconds < 10 * 60) {
            return context.getString(R.string.colloquial_a_few_minutes_ago);
        }

        // Only values of at least 600 seconds, or of zero or less, get this far. For example, 1500
        // seconds gives 25 minutes and the text "25" followed by the suffix resource.
        long minutes = seconds / 60;
        if (10 <= minutes && minutes < 60) {
            return minutes + " " + context.getString(R.string.colloquial_x_minutes_ago);
        }

        //hour(s) ago
        long hours = minutes / 60;

        // Integer division sends 3600 to 7199 seconds here; 7300 seconds is 121 minutes, or 2
        // hours, and takes the next branch.
        if (1 <= hours && hours < 2) {
            return context.getString(R.string.colloquial_an_hour_ago);
        }
        else if (2 <= hours && hours < 24) {
            return hours + " " + context.getString(R.string.colloquial_x_hours_ago);
        }

        //day(s) ago
        long days = hours / 24;
        if (1 <= days && days < 2) {
            return context.getString(R.string.colloquial_one_day_ago);
        }
        else if (2 <= days && days < 365) {
            return days + " " + context.getString(R.string.colloquial_days_ago);
        }

        //year(s) ago
        long years = days / 365;
        // A year is counted as a flat 365 days, so 730 days reads as 2 years.
        if (1 <= years && years < 2) {
            return context.getString(R.string.colloquial_a_year_ago);
        }
        else if (2 <= years) {
            return years + " " + context.getString(R.string.colloquial_years_ago);
        }

        // Every positive elapsed time matches one of the ranges above, so only zero or negative
        // durations reach this line. The DateTime is appended in its default toString form.
        return context.getString(R.string.colloquial_on_x) +" " + dateTime;
    }
}

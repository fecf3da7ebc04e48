/*
 * Names the four analytics events the app can report to Analytics.addEvent.
 */
package main.analytics;

public enum Event {
    SEARCH,
    SELECT_CONTENT,
    SHARE,
    VIEW_ITEM
}

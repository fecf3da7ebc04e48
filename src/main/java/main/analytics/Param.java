/*
 * Names the keys allowed in an event's parameter map, sent as bundle keys.
 */
package main.analytics;

public enum Param {
    CONTENT_TYPE,
    ITEM_ID,
    ITEM_NAME,
    SEARCH_TERM
}

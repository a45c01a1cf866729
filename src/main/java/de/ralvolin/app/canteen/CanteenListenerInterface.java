/*
 * Declares one argument-less callback, canteenMenuParserHasContent.
 */
package de.ralvolin.app.canteen;

public interface CanteenListenerInterface {
    public void canteenMenuParserHasContent();
}

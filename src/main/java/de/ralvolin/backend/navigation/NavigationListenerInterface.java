/*
 * Declares a callback that receives a Navigation once it has been constructed.
 */
package de.ralvolin.backend.navigation;

public interface NavigationListenerInterface {

    void navigationIsCreated(Navigation n);
}

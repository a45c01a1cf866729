/*
 * Callback receiving a UserInputMapper once its construction has finished.
 */
package de.ralvolin.backend.userinputmapper;

public interface UserInputMapperListenerInterface {
	void userInputMapperIsCreated(UserInputMapper userInputMapper);
}

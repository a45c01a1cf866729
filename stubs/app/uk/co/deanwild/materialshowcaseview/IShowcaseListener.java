/*
 * Stand-in for the MaterialShowcaseView library (uk.co.deanwild.materialshowcaseview), which no package registry
 * serves here. This is not that library: own code with only the members the app calls.
 */
package uk.co.deanwild.materialshowcaseview;

/**
 * Told when a showcase step is shown and when it is dismissed.
 */
public interface IShowcaseListener {
    /**
     * Called once the step's overlay has been added over the activity's content.
     *
     * @param showcaseView The step that is shown
     */
    void onShowcaseDisplayed(MaterialShowcaseView showcaseView);

    /**
     * Called once the step's overlay has been removed.
     *
     * @param showcaseView The step that was dismissed
     */
    void onShowcaseDismissed(MaterialShowcaseView showcaseView);
}

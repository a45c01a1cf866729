/*
 * Stand-in for the MaterialShowcaseView library (uk.co.deanwild.materialshowcaseview), which no package registry
 * serves here. This is not that library: own code with only the members the app calls.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Shows showcase steps one after the other: dismissing a step shows the next one.
 */
public class MaterialShowcaseSequence {
    private final Activity activity;
    private final Queue<MaterialShowcaseView> items = new ArrayDeque<>();
    private ShowcaseConfig config;

    private final IShowcaseListener showNextOnDismiss = new IShowcaseListener() {
        @Override
        public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
        }

        @Override
        public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
            showNext();
        }
    };

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets the look given to every step of this sequence.
     */
    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    /**
     * Appends a step; steps are shown in the order they are added.
     */
    public void addSequenceItem(MaterialShowcaseView showcaseView) {
        showcaseView.addListener(showNextOnDismiss);
        items.add(showcaseView);
    }

    /**
     * Shows the first step. A sequence without steps shows nothing.
     */
    public void start() {
        showNext();
    }

    private void showNext() {
        MaterialShowcaseView next = items.poll();
        if (next != null) {
            if (config != null) {
                next.setConfig(config);
            }
            next.show(activity);
        }
    }
}

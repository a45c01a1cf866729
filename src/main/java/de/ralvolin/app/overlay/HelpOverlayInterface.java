package de.ralvolin.app.overlay;

/**
 * Implemented by tabs that can show a showcase help overlay.
 */
public interface HelpOverlayInterface {
    /**
     * Shows the material showcase view.
     */
    void showMaterialShowcaseView();

    /**
     * Returns the identifier of the interface.
     *
     * @return An integer identifying the tab
     */
    int getTabId();
}

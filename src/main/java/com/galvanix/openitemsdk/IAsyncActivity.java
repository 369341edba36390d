/*
 * Contract for screens that host Realm background loads: loaders check isFinishing before they do
 * work, and RealmController shows and hides progress on the screen.
 */
package com.galvanix.openitemsdk;

/**
 * A screen that starts background loads (the Realm loaders): loaders skip their work once it is
 * finishing, and RealmController shows the load's progress message on it while the request runs.
 */
public interface IAsyncActivity {
    /**
     * Has the same signature as Activity.isFinishing, so an activity implements it without any
     * extra code.
     */
    boolean isFinishing();

    /** Shows (or replaces) the progress message, e.g. "Loading Users....". Called on the main thread. */
    void showProgress(String message);

    /** Hides the progress message once the load has finished or failed. Called on the main thread. */
    void hideProgress();
}

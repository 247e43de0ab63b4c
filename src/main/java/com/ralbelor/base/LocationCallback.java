/*
 * Holds two callback interfaces: one lets views start, stop and query location acquisition, and
 * one reports clicks on the location picker.
 */
package com.ralbelor.base;

public class LocationCallback {
    public interface LocationAwareViewCallback {
        // Logic
        public void startAcquiring();
        public void stopAcquiring();
        public LocateMeWorker.LocStatus getStatus();
        public boolean isAcquiring();

        // UI
        public void setShouldShowLocProvidersError(boolean shouldShow);
    }

    public interface LocationPickerCallback {
        public void onPickerClicked();
    }
}

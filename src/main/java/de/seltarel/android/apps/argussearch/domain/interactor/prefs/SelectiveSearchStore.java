/*
 * Writes a per-key item state into the media repository through the ItemStateWriter Runnable,
 * turning a nullable Boolean into an integer.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.prefs;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;

public final class SelectiveSearchStore {

    /**
     * Package-private so SelectiveSearchStore.ItemStateWriter can write through it.
     */
    final MediaRepository store;

    public SelectiveSearchStore(final MediaRepository store) {
        this.store = store;
    }

    public static final class ItemStateWriter implements Runnable {
        final SelectiveSearchStore owner;
        final Boolean enabled;
        final String key;

        public ItemStateWriter(SelectiveSearchStore owner, Boolean enabled, String key) {
            this.owner = owner;
            this.enabled = enabled;
            this.key = key;
        }

        @Override
        public final void run() {
            // Three-way encoding: null gives 0, true gives 1 and false gives 2. The true and false
            // values match the 1 and 2 that ImageSettingWriter uses. Nothing is written until run
            // is called.
            int value = 0;
            if (enabled == null) {
                value = 0;
            } else if (enabled.booleanValue()) {
                value = 1;
            } else {
                value = 2;
            }
            owner.store.setItemState(key, value);
        }
    }
}

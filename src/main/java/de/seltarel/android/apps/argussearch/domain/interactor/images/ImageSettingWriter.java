/*
 * Builds a deferred Completable that writes an enabled or disabled collection flag for a named
 * setting into the media repository.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.images;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;

import io.reactivex.Completable;

public final class ImageSettingWriter {

    public final MediaRepository store;

    public ImageSettingWriter(final MediaRepository store) {
        this.store = store;
    }

    public final Completable saveSetting(final Setting setting) {
        return Completable.fromRunnable(
                new Runnable() {
                    @Override
                    public void run() {
                        // Enabled maps to state 1 and disabled to 2, the same encoding
                        // SelectiveSearchStore.ItemStateWriter uses for true and false. Nothing
                        // here runs until the Completable is subscribed.
                        int state;
                        if (setting.enabled) {
                            state = 1;
                        }
                        else {
                            state = 2;
                        }

                        store.updateCollectionFlag(setting.name, state);
                    }
                }
        );
    }

    /**
     * The setting is read when the Completable runs, not when saveSetting is called. Because
     * enabled is mutable, changing it before subscription changes the value that is written.
     */
    public static final class Setting {

        final String name;
        boolean enabled;

        public Setting(String name, boolean enabled) {

            this.name = name;
            this.enabled = enabled;
        }

    }
}

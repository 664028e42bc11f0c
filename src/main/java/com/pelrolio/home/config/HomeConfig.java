/*
 * Declares settings that PersistentConfig persists as annotated public fields, each with an
 * optional default string, and keeps one lazily created shared instance.
 */
package com.pelrolio.home.config;

import android.content.Context;

import com.renribex.content.config.PersistentConfig;
import com.renribex.content.config.PersistentConfigEntry;

public class HomeConfig extends PersistentConfig {
    private static HomeConfig mInstance;

    @PersistentConfigEntry(defaultValue = "true")
    public boolean isFirstRun;
    @PersistentConfigEntry(defaultValue = "14400000")
    public long notificationTimeOffset;
    @PersistentConfigEntry
    public boolean hasMother;
    @PersistentConfigEntry
    public boolean hasFather;

    public static HomeConfig getInstance(Context context) {
        // The instance is built on the first call only; later calls ignore their context and
        // return the same object.
        if (mInstance == null)
            mInstance = new HomeConfig(context);

        return mInstance;
    }

    public HomeConfig(Context context) {
        super(context);
    }
}

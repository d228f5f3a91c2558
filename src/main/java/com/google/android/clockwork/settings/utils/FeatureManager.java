/*
 * Holds device feature flags that are read once from PackageManager system features. A device is a
 * local edition device if it has either the sidewinder feature or the cn.google feature, and a
 * unified build if it has the unified feature. The shared instance is initialized with the Context
 * that creates it. Calling either accessor on an instance that was never initialized throws.
 */
package com.google.android.clockwork.settings.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.VisibleForTesting;

import com.google.android.clockwork.common.suppliers.LazyContextSupplier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Provides the various feature information for this device. This class should be used to query
 * features so that future changes to this feature might be all encapsulated in this class.
 */
@TargetApi(23)
public class FeatureManager {

    /**
     * Created on first request and initialized right away, so callers of the shared instance never
     * reach the uninitialized path.
     */
    public static final LazyContextSupplier<FeatureManager> INSTANCE = new LazyContextSupplier<>(
            new LazyContextSupplier.InstanceCreator<FeatureManager>() {
                @Override
                public FeatureManager createNewInstance(Context context) {
                    FeatureManager instance = new FeatureManager();
                    instance.initialize(context);
                    return instance;
                }
            },
            "FeatureManager");

    @VisibleForTesting
    static final String FEATURE_CN_GOOGLE = "cn.google";

    @VisibleForTesting
    static final String FEATURE_SIDEWINDER = "com.google.sidewinder";

    @VisibleForTesting
    static final String FEATURE_UNIFIED_BUILD = "com.google.clockwork.unified";

    /** Whether this is a local edition device */
    private boolean mLeMode;

    /** Whether the unified build feature is supported */
    private boolean mUnifiedBuild;

    /** Whether the device is in IOS Mode. Defaults to true. */
    private volatile boolean mIosMode = true;

    private final List<OnFeaturesChangedListener> mListeners =
            new CopyOnWriteArrayList<>();

    /**
     * Set only after both flags are computed; the accessors check it before returning anything.
     */
    private boolean mInitialized;

    @VisibleForTesting
    public FeatureManager() {
    }

    /**
     * Runs only once; a later call, even with a different Context, keeps the first results.
     */
    public void initialize(Context context) {
        if (!mInitialized) {
            mLeMode = isLocalEditionDevice(context);
            mUnifiedBuild = isUnifiedBuild(context);
            mInitialized = true;
        }
    }

    public boolean isLocalEditionDevice() {
        if (!mInitialized) {
            throw new RuntimeException("FeatureManager used without being initialized.");
        }
        return mLeMode;
    }

    public boolean isUnifiedBuild() {
        if (!mInitialized) {
            throw new RuntimeException("FeatureManager used without being initialized.");
        }
        return mUnifiedBuild;
    }

    private static boolean isLocalEditionDevice(Context context) {
        // Below Lollipop the device is always treated as not local edition, without querying
        // features.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PackageManager pm = context.getPackageManager();
            // Either feature is enough; the sidewinder feature is checked first.
            return pm.hasSystemFeature(FEATURE_SIDEWINDER) || pm.hasSystemFeature(FEATURE_CN_GOOGLE);
        }
        return false;
    }

    private static boolean isUnifiedBuild(Context context) {
        // Unlike the local edition check, this one has no SDK version guard.
        return context.getPackageManager().hasSystemFeature(FEATURE_UNIFIED_BUILD);
    }

    /** Told when the device's features change. */
    public interface OnFeaturesChangedListener {
    }
}

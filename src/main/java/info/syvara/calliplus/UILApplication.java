/*
 * Keeps a static reference to the running application and starts tracking and the mobile ads SDK
 * when the process starts. onCreate stores the instance through Companion.setInstance first, so
 * Companion.getInstance returns it only after that point.
 */
package info.syvara.calliplus;

import android.app.Application;
import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.ads.MobileAds;

import info.syvara.calliplus.utils.TrackerUtils;

public final class UILApplication extends Application {

    /**
     * Sole holder of the static accessors, built through the public constructor with a null
     * marker.
     */
    public static final Companion Companion = new Companion(null);
    public static UILApplication instance;

    private final void initImageLoader(Context context) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, before any of the other setup calls run.
        Companion.setInstance(this);

        initImageLoader(getApplicationContext());

        TrackerUtils.INSTANCE.initialize(getApplicationContext());

        // The completion callback is empty, so startup does not wait for ads initialization to
        // finish.
        MobileAds.initialize(this, initializationStatus -> {
        });
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * When instance is unset, Intrinsics.throwUninitializedPropertyAccessException is called
         * with the field name and null is returned after it.
         */
        public final UILApplication getInstance() {
            UILApplication instance = UILApplication.instance;
            if (instance != null) {
                return instance;
            }
            Intrinsics.throwUninitializedPropertyAccessException("instance");
            return null;
        }

        public final void setInstance(UILApplication instance) {
            // Passes the argument and the name "<set-?>" to Intrinsics.checkNotNullParameter before
            // the static field is stored.
            Intrinsics.checkNotNullParameter(instance, "<set-?>");
            UILApplication.instance = instance;
        }
    }
}

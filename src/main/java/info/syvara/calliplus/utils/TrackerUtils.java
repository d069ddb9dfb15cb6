/*
 * Holds a single Google Analytics Tracker in a static field and sends hits through it. initialize
 * builds the tracker from the R.xml.analytics configuration and turns on advertising ID
 * collection. getTracker returns null until initialize or setTracker runs, so send and trackEvent
 * need one of them called first.
 */
package info.syvara.calliplus.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import info.syvara.calliplus.R;

import java.util.Map;

public final class TrackerUtils {
  public static final TrackerUtils INSTANCE = new TrackerUtils();
  public static Tracker tracker;

  private TrackerUtils() {}

  public static final void send(Map<String, String> map) {
    INSTANCE.getTracker().send(map);
  }

  public static final void trackEvent(String category, String action, String label) {
    INSTANCE.getTracker().send(new HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .setLabel(label)
            .build());
  }

  public final Tracker getTracker() {
    return tracker;
  }

  public final void initialize(Context context) {
    setTracker(GoogleAnalytics.getInstance(context).newTracker(R.xml.analytics));
    getTracker().enableAdvertisingIdCollection(true);
  }

  public final void setTracker(Tracker tracker) {
    TrackerUtils.tracker = tracker;
  }

}

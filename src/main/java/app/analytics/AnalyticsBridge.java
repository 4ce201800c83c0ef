/*
 * Declares an analytics bridge for logging events, reading and setting user properties, managing
 * conditional user properties and registering event listeners. Each listener registration is
 * returned as a Registration handle. Every member carries KeepForSdk, the Play services annotation
 * that marks it as kept API for SDK use. Methods marked WorkerThread are meant to run off the main
 * thread.
 */
package app.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AnalyticsBridge {
    @KeepForSdk
    void clearConditionalUserProperty(@NonNull @Size(max = 24, min = 1) String name, @Nullable String eventName, @Nullable Bundle params);

    @WorkerThread
    @KeepForSdk
    int getMaxUserProperties(@NonNull @Size(min = 1L) String origin);

    @WorkerThread
    @KeepForSdk
    Map<String, Object> getUserProperties(boolean includeInternal);

    @KeepForSdk
    void logEvent(@NonNull String origin, @NonNull String name, Bundle params);

    @KeepForSdk
    Registration registerEventListener(String origin, EventListener listener);

    @WorkerThread
    @KeepForSdk
    List<ConditionalUserProperty> getConditionalUserProperties(@NonNull String origin, @Nullable @Size(max = 23L, min = 1L) String namePrefix);

    @KeepForSdk
    void setConditionalUserProperty(@NonNull ConditionalUserProperty property);

    @KeepForSdk
    void setUserProperty(@NonNull String origin, @NonNull String name, Object value);

    @KeepForSdk
    public interface Registration {
        @KeepForSdk
        void notifyEvent();

        @KeepForSdk
        void setInterests(Set<String> names);

        @KeepForSdk
        void unregister();
    }

    @KeepForSdk
    public static class ConditionalUserProperty {
        @KeepForSdk
        public boolean active;
        @KeepForSdk
        public String expiredEventName;
        @KeepForSdk
        public Bundle expiredEventParams;
        @KeepForSdk
        public String origin;
        @KeepForSdk
        public String name;
        @KeepForSdk
        public String timedOutEventName;
        @KeepForSdk
        public Bundle timedOutEventParams;
        @KeepForSdk
        public long creationTimestamp;
        @KeepForSdk
        public long timeToLive;
        @KeepForSdk
        public String triggerEventName;
        @KeepForSdk
        public long triggerTimeout;
        @KeepForSdk
        public String triggeredEventName;
        @KeepForSdk
        public Bundle triggeredEventParams;
        @KeepForSdk
        public long triggeredTimestamp;
        @KeepForSdk
        public Object value;


    }
    @KeepForSdk
    public interface EventListener {
        @KeepForSdk
        void onEventReceived(int id, @Nullable Bundle extras);
    }
}

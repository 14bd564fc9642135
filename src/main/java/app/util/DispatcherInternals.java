/*
 * Holds a kind and one shared target object, and serves many callback interfaces from a single
 * class. Each constructor picks the target for its role: a ConsentType EnumMap (kind 28), an
 * accessibility node provider, the app's manifest metadata Bundle (kind 7), a content provider
 * client (kind 8), a list of pricing phases (kind 15), or any object passed in. Most interface
 * methods cast target to the type their role needs and act on it, so an instance only works for
 * the methods of its own role. registerBreadcrumbReceiver replaces target, and logBreadcrumb drops
 * every event until that has happened. A query client is released through close once queries are
 * done.
 */
package app.util;

import insets.OnApplyWindowInsetsListener;
import insets.Padding;
import insets.ViewCompat;

import viewcompat.WindowInsetsCompat;

import graphics.Insets;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.impl.WorkDatabase;

import consent.ApplicationModule;
import consent.ConsentCallbackTask;
import consent.ConsentExecutor;
import consent.ConsentInfo;
import consent.ConsentListener;
import consent.ConsentManager;
import consent.ConsentManagerImpl;
import consent.ConsentUtil;
import consent.ServiceHolder;
import consent.ServiceProvider;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.internal.ads.Vi;
import com.google.android.gms.internal.ads.aC;
import com.google.android.gms.internal.ads.mx;
import com.google.android.gms.internal.ads.nw;
import com.google.android.gms.internal.measurement.K1_2;
import com.google.android.gms.internal.measurement.e0_2;
import com.google.android.gms.internal.measurement.g0_2;
import com.google.android.gms.internal.measurement.p0_2;
import com.google.android.gms.internal.play_billing.o0_2;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.navigationrail.NavigationRailView;

import de.eltarix.gpsconnector.prefs.model.PrefsActivity;
import de.eltarix.gpsconnector.status.model.StatusActivity;
import de.eltarix.lib.tracelog.Logger;

import compat.AlertParams;
import compat.MenuHost;
import compat.MenuPanelDelegate;
import compat.WindowCallback;

import privacy.ConsentStatusValue;
import privacy.ConsentType;

import accessibility.NodeInfo;
import accessibility.NodeProvider;
import accessibility.NodeProviderApi26;

import activityresult.ActivityResult;
import activityresult.ResultCallback;

import adtypes.AdResponse;

import ads.AdsController;
import ads.ConsentResult;

import app.latch.CompletionListener;
import app.latch.EventSink;

import app.AppContext;

import binding.ViewBinder;

import breadcrumbs.BreadcrumbSource;

import callbacks.ConsentHandler;

import coroutines.CancellableContinuation;

import crash.BreadcrumbTask;
import crash.EventReceiver;
import crash.EventRecorder;
import crash.SettingsController;

import databinding.ActivityBinding;

import events.EventListener;

import fonts.QueryWrapper;

import html.HtmlCompat;

import inject.Provider;

import listeners.DrawerItemListener;

import menu.MenuBuilder;
import menu.MenuCallback;
import menu.PresenterCallback;

import app.gps.LicenceModel;

import navigation.ItemSelectedListener;

import results.Results;

import retry.RetryCallback;

import sessions.SessionEvent;
import sessions.SessionEventTransform;

import startup.StartupAction;

import supply.Supplier;

import support.AlertDialogBuilder;
import support.PricingPhase;

import taskutil.Tasks;

import tasks.Continuation;
import tasks.OnCompleteListener;
import tasks.SuccessContinuation;
import tasks.Task;
import tasks.TaskCompletionSource;

import text.StringConcat;

import transport.Encoding;
import transport.Event;
import transport.Priority;
import transport.TransportFactory;

import transportimpl.NoOpCallback;
import transportimpl.TransportFactoryImpl;

import work.WorkRunnable;

import workdb.Preference;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Library-internal roles of the shared callback class Dispatcher (consent SDK, crash reporting,
 * transport, WorkManager, AppCompat menus, window insets, accessibility). Nothing in the app
 * constructs them; they stay out of the build. The app's role (kind 2, drawer items) is in
 * Dispatcher.
 */
public class DispatcherInternals
        implements OnCompleteListener, MenuCallback, OnApplyWindowInsetsListener, nw, QueryWrapper, ResultCallback, Continuation, RetryCallback, BreadcrumbSource, EventSink, ServiceHolder, CompletionListener, SuccessContinuation, Supplier, PresenterCallback {
    /**
     * Selects the role. Only the first constructor, onMenuPrepare and toString branch on it; the
     * other methods cast target directly, so a target of another type makes them throw
     * ClassCastException.
     */
    public final int kind;
    /**
     * The only mutable state. Its type depends on the role, and registerBreadcrumbReceiver can
     * replace it after construction.
     */
    public Object target;

    /**
     * Kind 28 starts with an empty consent map. Any other kind gets a node provider bound to this
     * instance, and the API 26 variant is chosen from SDK_INT at run time.
     */
    public DispatcherInternals(int kind) {
        this.kind = kind;
        switch (kind) {
            case 28:
                this.target = new EnumMap<>(ConsentType.class);
                return;
            default:
                if (Build.VERSION.SDK_INT >= 26) {
                    this.target = new NodeProviderApi26(this);
                } else {
                    this.target = new NodeProvider(this);
                }
                return;
        }
    }

    /**
     * target stays null here. Only methods that check for null (close, query, logBreadcrumb) or
     * that never read target can run on such an instance.
     */
    public DispatcherInternals(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * A missing metadata bundle becomes Bundle.EMPTY, so isSessionsEnabled never has to handle a
     * null target.
     */
    public DispatcherInternals(Context context) {
        try {
            this.kind = 7;
            // 128 = PackageManager.GET_META_DATA
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
            this.target = metaData == null ? Bundle.EMPTY : metaData;
        } catch (Throwable thrown) {
            // NameNotFoundException is checked, and sneakyThrow passes it on without a throws
            // clause. The leading throw tells the compiler that this path ends here.
            throw sneakyThrow(thrown);
        }
    }

    public DispatcherInternals(Context context, Uri uri) {
        this.kind = 8;
        // acquireUnstableContentProviderClient returns null when no provider matches the uri,
        // which is why query and close both check for null.
        this.target = context.getContentResolver().acquireUnstableContentProviderClient(uri);
    }

    /**
     * The caller must pass a target of the type that the kind's methods cast to.
     */
    public DispatcherInternals(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public DispatcherInternals(EnumMap map) {
        this.kind = 28;
        // The map is copied into a fresh EnumMap, so later put calls leave the caller's map
        // untouched. new EnumMap(ConsentType.class) followed by putAll also accepts an empty map,
        // which the EnumMap(Map) constructor rejects unless it is given an EnumMap.
        EnumMap copy = new EnumMap<>(ConsentType.class);
        this.target = copy;
        copy.putAll(map);
    }

    /**
     * Each element that is a JSON object becomes one PricingPhase. optJSONObject returns null for
     * other elements, so those are skipped, and a null array gives an empty list.
     */
    public DispatcherInternals(JSONArray array) {
        this.kind = 15;
        ArrayList phases = new ArrayList<>();
        if (array != null) {
            for (int index = 0; index < array.length(); index++) {
                JSONObject object = array.optJSONObject(index);
                if (object != null) {
                    phases.add(new PricingPhase(object));
                }
            }
        }
        this.target = phases;
    }

    private void discard(MenuBuilder menu) {
    }

    /**
     * Builds an object with name and parameters fields. For example, a bundle {a=1} with name "x"
     * gives {"name":"x","parameters":{"a":1}}, though key order may differ. JSONObject.put throws
     * JSONException for values it rejects, such as NaN.
     */
    public static String bundleToJson(Bundle bundle, String name) throws JSONException {
        JSONObject event = new JSONObject();
        JSONObject parameters = new JSONObject();
        for (String key : bundle.keySet()) {
            parameters.put(key, bundle.get(key));
        }
        event.put("name", name);
        event.put("parameters", parameters);
        return event.toString();
    }

    /**
     * Maps a numeric code to a status: -30 gives TCF, -20 and 0 both give API, -10 gives MANIFEST,
     * 30 gives INITIALIZATION, and any other code, such as 5, falls through to UNSET. A repeated
     * type overwrites its earlier entry.
     */
    public void putFromCode(ConsentType type, int code) {
        ConsentStatusValue value = ConsentStatusValue.UNSET;
        if (code != -30) {
            if (code != -20) {
                if (code == -10) {
                    value = ConsentStatusValue.MANIFEST;
                } else if (code != 0) {
                    if (code == 30) {
                        value = ConsentStatusValue.INITIALIZATION;
                    }
                } else {
                    value = ConsentStatusValue.API;
                }
            } else {
                value = ConsentStatusValue.API;
            }
        } else {
            value = ConsentStatusValue.TCF;
        }
        ((EnumMap) this.target).put(type, value);
    }

    public void put(ConsentType type, ConsentStatusValue value) {
        ((EnumMap) this.target).put(type, value);
    }

    @Override
    public Object provide() {
        // Wraps the Application that the AppContext target holds in a new ApplicationModule on
        // every call.
        Application application = (Application) ((AppContext) this.target).application;
        return new ApplicationModule(application);
    }

    @Override
    public void onMenuClosed(MenuBuilder menu, boolean allMenusAreClosing) {
        ((MenuHost) this.target).closeActionMenu(menu);
    }

    @Override
    public void close() {
        // A null client, as left by a failed acquire, is skipped.
        ContentProviderClient contentProviderClient = (ContentProviderClient) this.target;
        if (contentProviderClient != null)
            contentProviderClient.release();
    }

    @Override
    public void registerBreadcrumbReceiver(EventReceiver receiver) {
        // Replaces target with the receiver, so this instance then holds an EventReceiver. Log
        // level 3 is Log.DEBUG.
        this.target = receiver;
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String[] selectionArgs) {
        // Uses the client acquired in the (Context, Uri) constructor. A null client means no
        // provider was found, and the query returns null.
        ContentProviderClient client = (ContentProviderClient) this.target;
        if (client == null) {
            return null;
        }
        try {
            // The selection is fixed to "query = ?", so selectionArgs must hold one value for its
            // placeholder.
            return client.query(uri, projection, "query = ?", selectionArgs, null, null);
        } catch (RemoteException e) {
            Log.w("FontsProvider", "Unable to query the content provider", e);
            return null;
        }
    }

    @Override
    public void onResult(Object obj) {
        ActivityResult result = (ActivityResult) obj;
        ProxyBillingActivityV2 proxyBillingActivityV2 = (ProxyBillingActivityV2) this.target;
        Intent intent = result.data;
        // responseCode is read from the result intent before anything else, because both the
        // receiver and the log line need it.
        int responseCode = o0_2.c(intent, "ProxyBillingActivityV2").a;
        ResultReceiver resultReceiver = proxyBillingActivityV2.t;
        // The receiver gets the response code and the intent extras (null when there is no
        // intent), but only if one is set.
        if (resultReceiver != null) {
            Bundle bundle = null;
            if (intent != null) {
                bundle = intent.getExtras();
            }
            resultReceiver.send(responseCode, bundle);
        }
        int resultCode = result.resultCode;
        // -1 is Activity.RESULT_OK. Any other result code, or a nonzero response code, is logged,
        // but the flow still ends the same way.
        if (resultCode != -1 || responseCode != 0) {
            o0_2.f("ProxyBillingActivityV2", "External offer dialog finished with resultCode: " + resultCode + " and billing's responseCode: " + responseCode);
        }
        // The proxy activity finishes in every case, success or failure.
        proxyBillingActivityV2.finish();
    }

    @Override
    public void logBreadcrumb(Bundle bundle, String name) {
        // Until registerBreadcrumbReceiver has run, target is not an EventReceiver, and every
        // breadcrumb is silently dropped.
        EventReceiver receiver = (EventReceiver) this.target;
        if (receiver == null) {
            return;
        }
        try {
            String json = bundleToJson(bundle, name);
            long currentTimeMillis = System.currentTimeMillis();
            EventRecorder recorder = receiver.recorder;
            // The timestamp is stored relative to the recorder's start time. For example, an event
            // at 10500 ms with startTime 10000 ms is recorded at 500.
            long elapsed = currentTimeMillis - recorder.startTime;
            // The write is submitted to the recorder's common worker, so it happens asynchronously
            // after this method returns. The "$A$:" prefix is put in front of the JSON.
            recorder.workers.common.submit(new BreadcrumbTask(recorder, elapsed, ("$A$:" + json), 0));
        } catch (JSONException e) {
            // An event that cannot be serialized is logged and dropped, and no exception reaches
            // the caller.
            Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null);
        }
    }

    @Override
    public Object get() {
        return this.target;
    }

    @Override
    public WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat inset, Padding padding) {
        // 7 = system bars
        Insets insets = inset.impl.getInsets(7);
        // Top, bottom and start each follow the rail's own setting when it is non-null, and fall
        // back to getFitsSystemWindows when it is null.
        NavigationRailView navigationRailView = (NavigationRailView) this.target;
        Boolean topSetting = navigationRailView.paddingTopSystemWindowInsets;
        boolean applyTop;
        if (topSetting != null) {
            applyTop = topSetting;
        } else {
            applyTop = navigationRailView.getFitsSystemWindows();
        }
        if (applyTop) {
            // For example, padding.top 8 with a top inset of 24 and a null setting on a rail that
            // fits system windows gives 32.
            padding.top += insets.top;
        }
        Boolean bottomSetting = navigationRailView.paddingBottomSystemWindowInsets;
        boolean applyBottom;
        if (bottomSetting != null) {
            applyBottom = bottomSetting;
        } else {
            applyBottom = navigationRailView.getFitsSystemWindows();
        }
        if (applyBottom) {
            padding.bottom += insets.bottom;
        }
        Boolean startSetting = navigationRailView.paddingStartSystemWindowInsets;
        boolean applyStart;
        if (startSetting != null) {
            applyStart = startSetting;
        } else {
            applyStart = navigationRailView.getFitsSystemWindows();
        }
        if (applyStart) {
            // Start padding takes the right inset in RTL layouts and the left inset otherwise. End
            // padding is never changed.
            padding.start += ViewCompat.isLayoutRtl(view) ? insets.right : insets.left;
        }
        int paddingStart = padding.start;
        int paddingTop = padding.top;
        int paddingEnd = padding.end;
        int paddingBottom = padding.bottom;
        view.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
        // The insets are returned unconsumed, so child views still receive them.
        return inset;
    }

    @Override
    public void onMenuPrepare(MenuBuilder menu) {
        // Kind 2 does nothing, and every other kind is treated as the action bar menu panel.
        switch (this.kind) {
            case 2:
                break;
            default:
                {
                    MenuPanelDelegate delegate = (MenuPanelDelegate) this.target;
                    boolean overflowShowing = delegate.toolbar.decor.isOverflowMenuShowing();
                    WindowCallback callback = delegate.callback;
                    // 108 = Window.FEATURE_ACTION_BAR
                    if (overflowShowing) {
                        callback.onPanelClosed(108, menu);
                        break;
                    }
                    if (callback.onPreparePanel(0, null, menu)) {
                        callback.onMenuOpened(108, menu);
                    }
                    break;
                }
        }
    }

    @Override
    public void onFormLoaded(ConsentListener form) {
        ((AtomicReference) this.target).set(form);
    }

    @Override
    public void clearRetryInProgress() {
        ConsentInfo consentInfo = (ConsentInfo) this.target;
        // The flag is cleared under the same lock as its readers, so they see the change.
        synchronized (consentInfo.lock) {
            consentInfo.retryInProgress = false;
        }
    }

    @Override
    public void l(Object obj) {
        ((Vi) this.target).p1((AdResponse) obj);
    }

    @Override
    public boolean openMenu(MenuBuilder menu) {
        // The window may have no callback. The method still returns true, so the menu counts as
        // opened either way.
        Window.Callback callback = ((MenuHost) this.target).window.getCallback();
        if (callback != null) {
            callback.onMenuOpened(108, menu);
        }
        return true;
    }

    @Override
    public void onTaskComplete(Task task) {
        // An exception takes precedence over cancellation. A task without one either cancels the
        // continuation or resumes it with its result.
        Exception exception = task.getException();
        if (exception == null) {
            if (((TaskCompletionSource) task).canceled) {
                ((CancellableContinuation) this.target).cancel(null);
                return;
            } else {
                ((CancellableContinuation) this.target).resumeWith(task.getResult());
                return;
            }
        }
        ((CancellableContinuation) this.target).resumeWith(Results.createFailure(exception));
    }

    @Override
    public Object then(Task task) {
        K1_2 client = (K1_2) this.target;
        Task result;
        // Successful and canceled tasks pass through unchanged, and so do failures that are not
        // ApiException.
        if (!task.isSuccessful() && !((TaskCompletionSource) task).canceled) {
            Exception exception = task.getException();
            if (exception instanceof ApiException) {
                int statusCode = ((ApiException) exception).q.q;
                // Status codes 43001, 43002, 43003 and 17 are retried through requestTask. 43000
                // and 15 become failed tasks with a fixed message. Any other code passes the
                // original task through.
                if (statusCode != 43001 && statusCode != 43002 && statusCode != 43003 && statusCode != 17) {
                    if (statusCode == 43000) {
                        Exception error = new Exception("Failed to get app set ID due to an internal error. Please try again later.");
                        TaskCompletionSource failed = new TaskCompletionSource();
                        failed.setException(error);
                        task = failed;
                    } else if (statusCode == 15) {
                        Exception error = new Exception("The operation to get app set ID timed out. Please try again later.");
                        TaskCompletionSource failed = new TaskCompletionSource();
                        result = failed;
                        failed.setException(error);
                        return result;
                    }
                } else {
                    task = ((ActivityBinding) client.s_3).requestTask();
                }
            }
        }
        result = task;
        return result;
    }

    @Override
    public TaskCompletionSource onSettingsLoaded(Object obj) {
        // With null settings no cached reports are sent, but the returned task still completes, so
        // the callers waiting on it are not blocked.
        if (obj == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null);
            return Tasks.forResult(null);
        }
        StartupAction startupAction = (StartupAction) this.target;
        // The controller is marked started, then its cached reports are sent, and only after that
        // is startupCompletion completed.
        SettingsController.markStarted((SettingsController) startupAction.controller);
        SettingsController controller = (SettingsController) startupAction.controller;
        controller.reportSender.sendReports(null, controller.config.value);
        controller.startupCompletion.trySetResult(null);
        return Tasks.forResult(null);
    }

    /**
     * No tab lookup happens here, so callers always get null, as they do from findTabByIndex.
     */
    public NodeInfo findTab(int tabType) {
        return null;
    }

    public NodeInfo findTabByIndex(int index) {
        return null;
    }

    /**
     * Returns a three-way answer: true or false when the metadata key is present, and null when it
     * is absent, so the caller can choose a default.
     */
    public Boolean isSessionsEnabled() {
        Bundle bundle = (Bundle) this.target;
        if (bundle.containsKey("firebase_sessions_enabled")) {
            return Boolean.valueOf(bundle.getBoolean("firebase_sessions_enabled"));
        }
        return null;
    }

    public void sendSessionEvent(SessionEvent event) {
        // The factory is fetched from the provider on each call.
        TransportFactory factory = (TransportFactory) ((Provider) this.target).get();
        Encoding encoding = new Encoding("json");
        SessionEventTransform transform = new SessionEventTransform(this, 0);
        ((TransportFactoryImpl) factory).getTransport("FIREBASE_APPQUALITY_SESSION", encoding, transform)
                .schedule(new Event(event, Priority.DEFAULT), new NoOpCallback(0));
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 28:
                // For kind 28 the string is "1" followed by one status code for each ConsentType
                // in declaration order. A type with no entry counts as UNSET.
                StringBuilder sb = new StringBuilder("1");
                for (ConsentType type : ConsentType.values()) {
                    ConsentStatusValue value = (ConsentStatusValue) ((EnumMap) this.target).get(type);
                    if (value == null) {
                        value = ConsentStatusValue.UNSET;
                    }
                    sb.append(value.code);
                }
                return sb.toString();
            default:
                return super.toString();
        }
    }

    public int allocateJobId(int maxId) {
        int jobId;
        // The class lock serializes allocations within this process. The transaction makes the
        // read and the write of the stored id a single step.
        synchronized (Dispatcher.class) {
            WorkDatabase database = (WorkDatabase) this.target;
            database.beginTransaction();
            int currentId;
            try {
                Long storedId = database.preferenceDao().getLongValue("next_job_scheduler_id");
                jobId = 0;
                if (storedId != null) {
                    currentId = storedId.intValue();
                } else {
                    currentId = 0;
                }
                // The stored counter wraps from Integer.MAX_VALUE back to 0. A missing stored
                // value counts as 0.
                int nextId = currentId == Integer.MAX_VALUE ? 0 : currentId + 1;
                database.preferenceDao().insertPreference(new Preference(nextId, "next_job_scheduler_id"));
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            // For example, with stored 5 and maxId 10 the result is 5 and 6 is stored. With stored
            // 11 the result is 0, and the stored value is reset to 1, outside the transaction, so
            // the next call returns 1.
            if (currentId >= 0 && currentId <= maxId) {
                jobId = currentId;
            } else {
                ((WorkDatabase) this.target).preferenceDao().insertPreference(new Preference(1, "next_job_scheduler_id"));
            }
        }
        return jobId;
    }

    @Override
    public void v(Throwable throwable) {
        aC future = (Vi) this.target;
        String message = throwable.getMessage();
        // The throwable's message, which may be null, is passed on while holding the target's
        // monitor.
        synchronized (future) {
            future.n1(new mx(message, 6));
        }
    }

    /**
     * No virtual view actions are handled, so every request reports false.
     */
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    public void registerListener(EventListener listener) {
        g0_2 client = (g0_2) this.target;
        ArrayList listeners;
        listeners = client.e;
        e0_2 wrapper;
        // Duplicate detection compares the listener with equals against the first element of each
        // stored pair, under the list's lock. A duplicate is logged and ignored.
        synchronized (listeners) {
            for (int index = 0; index < client.e.size(); index++) {
                if (listener.equals(((Pair) client.e.get(index)).first)) {
                    Log.w(client.a, "OnEventListener already registered.");
                    return;
                }
            }
            wrapper = new e0_2(listener);
            client.e.add(new Pair(listener, wrapper));
        }
        // Registration on the calling thread happens outside the lock. On any of the listed
        // exceptions it falls back to client.f with a p0_2 built from the same wrapper, and it
        // falls back the same way when client.i is null.
        if (client.i != null) {
            try {
                client.i.registerOnMeasurementEventListener(wrapper);
                return;
            } catch (RemoteException | BadParcelableException | IllegalArgumentException | IllegalStateException | NetworkOnMainThreadException | NullPointerException | SecurityException | UnsupportedOperationException e) {
                Log.w(client.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.");
            }
        }
        client.f(new p0_2(client, wrapper));
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so a checked exception is thrown unchanged. The
        // declared RuntimeException is never actually returned.
        throw (T) thrown;
    }
}

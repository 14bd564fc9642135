/*
 * One final class that plays many callback roles, chosen by the type each constructor sets, and
 * acts on whatever object sits in the public value field. Each method casts value to the one
 * object its role needs: a main-looper Handler, content info, a drawer or navigation view, a
 * billing activity, a signal generator, a crash listener, a Context or a Service. Some roles hand
 * work elsewhere: a telemetry record becomes a one-way binder call, and a WebView script message
 * becomes a start or finish of an ad session. The signal generator's success and failure callbacks
 * share its attempts counter and initialized flag, which together limit retries.
 */
package webview.support;

import signals.BackgroundTask;
import signals.InitResult;
import signals.PeerCallable;
import signals.SignalGenerator;

import viewsupport.ContentInfoDelegate;
import viewsupport.InsetsImpl;
import viewsupport.InsetsListener;
import viewsupport.ViewSupport;
import viewsupport.WindowInsetsWrapper;

import accessibility.ViewCommand;

import android.app.Application;
import android.app.Service;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.util.Log;
import android.util.Pair;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import actionbar.PanelDelegate;

import adconfig.AdFlags;
import adconfig.ListBinding;
import adcore.AdRuntime;
import adload.LoadCallback;
import adrequest.RequestParams;
import adutil.AdExecutors;
import adutil.AdLog;

import app.AppHolder;

import binder.BinderProxy;
import binder.ParcelCodec;

import boundary.ViewTintUtils;

import checks.NullChecks;

import consent.ApplicationProvider;
import consent.ConsentProvider;
import consent.ConsentUtil;
import consent.Dependency;
import consent.Preconditions;
import consent.ServiceHolder;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.google.android.gms.internal.ads.Tb;
import com.google.android.gms.internal.ads.Tp;
import com.google.android.gms.internal.ads.W7;
import com.google.android.gms.internal.ads.as;
import com.google.android.gms.internal.ads.fs;
import com.google.android.gms.internal.ads.nw;
import com.google.android.gms.internal.ads.u7;
import com.google.android.gms.internal.ads.y7;
import com.google.android.gms.internal.play_billing.B_2;
import com.google.android.gms.internal.play_billing.o0_2;
import com.google.android.material.navigation.NavigationView;

import crashlytics.CrashListener;
import crashlytics.SettingsController;

import de.eltarix.gpsconnector.status.model.StatusActivity;
import de.eltarix.lib.tracelog.Logger;

import graphics.InsetValues;
import handler.AsyncHandlers;
import holder.ValueHolder;
import instantapps.InstantApps;

import measurement.MeasurementLog;
import measurement.MeasurementRuntime;
import measurement.ResponseCallback;
import measurement.ResponseHandler;

import menu.MenuBuilderCallback;
import menu.MenuModel;

import navbar.NavigationBarView;
import navbar.OnItemSelectedListener;
import navmenu.NavMenuPresenter;

import platform.PlatformVersion;
import remote.RemoteCall;
import reporting.EventReporter;
import result.PurchaseResult;
import result.ResultCallback;

import service.ServiceClient;
import service.TelemetryData;
import settings.AppSettings;

import statusnav.StatusNavListener;
import app.gpsstatus.TabType;

import taskutil.TaskUtils;
import tasks.Task;
import tasks.TaskCompletionSource;
import tasks.TaskContinuation;
import tasks.TaskImpl;

import app.telemetry.client.TelemetryServiceClient;
import telemetry.TelemetryServiceProxy;

import text.TextViewHelper;

import webkitcompat.WebMessage;

import widget.ItemClickCallback;
import widget.MenuItemClickListener;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Library roles of TypedDelegate (WebView messaging, insets, billing proxy, ads signals, telemetry,
 * crash reporting) that nothing in the app constructs; kept out of the build.
 *
 * One class that fills many callback roles. Which methods are valid depends on type, and value
 * must hold the matching object, or the casts throw ClassCastException.
 */
public final class TypedDelegateInternals
  implements WebMessageListenerBoundaryInterface, InsetsListener, MenuBuilderCallback, nw, ContentInfoDelegate, RemoteCall, ResultCallback, ViewCommand, ServiceHolder, TaskContinuation, ItemClickCallback, MenuItemClickListener, ResponseCallback {


  // Fields
  // Selects which role this instance plays.
  public final int type;
  public Object value;


  // Constructors
  public TypedDelegateInternals() {
    // From API 28 the handler comes from AsyncHandlers.create. Before that, the hidden
    // Handler(Looper, Callback, boolean) constructor is reached by reflection, with true as its
    // async flag.
    this.type = 8;
    Looper l = Looper.getMainLooper();
    Handler h = null;
    if (Build.VERSION.SDK_INT >= 28) {
      h = AsyncHandlers.create(l);
    } else {
      try {
        Constructor<Handler> ctor = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class);
        h = ctor.newInstance(l, null, true);
      } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
        h = new Handler(l);
      } catch (InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) {
          throw (RuntimeException) cause;
        }
        if (cause instanceof Error) {
          throw (Error) cause;
        }
        throw new RuntimeException(cause);
      }
    }
    this.value = h;
  }

  public TypedDelegateInternals(ValueHolder holder) {
    this.type = 15;
    // The cast runs at construction, so a holder whose value isn't a B_2 fails here with
    // ClassCastException rather than later.
    this.value = (B_2) holder.value;
  }

  public TypedDelegateInternals(ContentInfo contentInfo) {
    this.type = 11;
    // getClass() throws NullPointerException on a null argument, so a type 11 instance never holds
    // null.
    contentInfo.getClass();
    this.value = (ContentInfo) contentInfo;
  }

  public TypedDelegateInternals(TextView textView) {
    this.type = 24;
    // Type 24 keeps a new TextViewHelper built around the view, not the view itself.
    this.value = new TextViewHelper(textView);
  }

  public TypedDelegateInternals(CrashListener listener, String string) {
    this.type = 23;
    // Type 23 keeps the listener whose settings controller handleSettings uses.
    this.value = listener;
  }
  // end of constructors

  public static void load(Context context, RequestParams params, LoadCallback callback) {
    y7.a(context);
    if ((Boolean) W7.j.s()) {
      u7 flag = y7.La;
      if ((Boolean) AdFlags.INSTANCE.store.get(flag)) {
        AdExecutors.background.execute(new BackgroundTask(context, params, callback, 3));
        return;
      }
    }
    new Tb(context, 0, params.payload).j(callback);
  }

  @Override
  public Object get() {
    // Type 20 builds an ApplicationProvider from the holder's application. Every other type falls
    // to the default, which needs a ValueHolder in value and a non-null ConsentUtil.dependency, or
    // checkNotNull fails.
    switch(this.type) {
      case 20:
        Application a = (Application) ((AppHolder) this.value).application;
        return new ApplicationProvider(a);
      default:
        Dependency dependency = ConsentUtil.dependency;
        Preconditions.checkNotNull(dependency);
        return new ConsentProvider((ValueHolder) this.value, dependency);
    }
  }

  @Override
  public void accept(Object obj1, Object obj2)  {
    // Sends the record as transaction code 1 with flag 1, which is IBinder.FLAG_ONEWAY, and no
    // reply parcel. The parcel holds the interface token, then 0 for a null record, or 1 followed
    // by the record's own fields.
    try {
      ServiceClient client = (TelemetryServiceClient) obj1;
      TaskCompletionSource taskCompletionSource = (TaskCompletionSource) obj2;
      BinderProxy proxy = (TelemetryServiceProxy) client.getService();
      Parcel obtain = Parcel.obtain();
      obtain.writeInterfaceToken(proxy.descriptor);
      int i2 = ParcelCodec.marker;
      TelemetryData next = (TelemetryData) this.value;
      if (next == null) {
        obtain.writeInt(0);
      } else {
        obtain.writeInt(1);
        next.writeToParcel(obtain, 0);
      }
      try {
        proxy.remote.transact(1, obtain, null, 1);
      }
      finally {
        obtain.recycle();
      }
      // The task completes with null only after transact returns. A failure leaves it unset and
      // leaves accept through sneakyThrow, checked exceptions included.
      taskCompletionSource.setResult(null);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public ClipData getClip() {
    return ((ContentInfo) this.value).getClip();
  }

  @Override
  public boolean closeDrawerIfOpen(View view) {
    DrawerLayout dl = (DrawerLayout) this.value;
    // Only when DrawerLayout.m(view) holds and h(view) isn't 2 does it call c(view, true) and
    // report the event as handled.
    if (DrawerLayout.m(view) && dl.h(view) != 2) {
      dl.c(view, true);
      return true;
    }
    return false;
  }

  @Override
  public int getFlags() {
    return ((ContentInfo) this.value).getFlags();
  }

  @Override
  public void onBillingResult(Object o) {
    PurchaseResult purchaseResult = (PurchaseResult) o;
    ProxyBillingActivityV2 proxyBillingActivityV2 = (ProxyBillingActivityV2) value;
    proxyBillingActivityV2.getClass();
    Intent mIntent = purchaseResult.intent;
    // The response code comes from the result intent through o0_2.c. It goes to the activity's
    // ResultReceiver, when one is set, with the intent's extras, or null extras for a null intent.
    int intExtra = o0_2.c(mIntent, "ProxyBillingActivityV2").a;
    ResultReceiver resultReceiver = proxyBillingActivityV2.s;
    if (resultReceiver != null) {
      resultReceiver.send(intExtra, mIntent == null ? null : mIntent.getExtras());
    }
    int i = purchaseResult.resultCode;
    // Only success goes unlogged: result code -1 (Activity.RESULT_OK) with response code 0. For
    // example, result code 0 with response code 1 logs "...resultCode 0 and billing's
    // responseCode: 1".
    if (i != -1 || intExtra != 0) {
      StringBuilder sb = new StringBuilder("Alternative billing only dialog finished with resultCode ");
      sb.append(i);
      sb.append(" and billing's responseCode: ");
      sb.append(intExtra);
      o0_2.f("ProxyBillingActivityV2", sb.toString());
    }
    // The activity finishes in every case, whether or not a receiver was set.
    proxyBillingActivityV2.finish();
  }

  @Override
  public String[] getSupportedFeatures() {
    // Tells WebView that this listener takes both web message listening and ArrayBuffer payloads.
    return new String[]{"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
  }

  @Override
  public ContentInfo getContentInfo() {
    return (ContentInfo) this.value;
  }

  @Override
  public void onMenuModeChange(MenuModel menu) {
  }

  @Override
  public void onResponse(String name, int status, IOException error, byte[] body, Map headers) {
    ((ResponseHandler) this.value).handleResponse(name, status, error, body, headers);
  }

  @Override
  public WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets) {
    NavigationView navigationView = (NavigationView) this.value;
    if (navigationView.r == null) {
      navigationView.r = new Rect();
    }
    navigationView.r.set(insets.getInsetLeft(), insets.getInsetTop(), insets.getInsetRight(), insets.getInsetBottom());
    NavMenuPresenter presenter = navigationView.y;
    presenter.getClass();
    int topInset = insets.getInsetTop();
    // Header top padding changes only when the top inset changes. It is 0 if the menu already has
    // children or applyTopInset is false. For example, top inset 48, an empty menu and
    // applyTopInset true give a top padding of 48.
    if (presenter.topInset != topInset) {
      presenter.topInset = topInset;
      int padding = presenter.menuView.getChildCount() > 0 || !presenter.applyTopInset ? 0 : presenter.topInset;
      View view2 = presenter.headerLayout;
      view2.setPadding(0, padding, 0, view2.getPaddingBottom());
    }
    View view3 = presenter.headerLayout;
    // Bottom padding always follows the bottom inset, whether or not the top inset changed.
    view3.setPadding(0, view3.getPaddingTop(), 0, insets.getInsetBottom());
    ViewSupport.dispatchApplyInsets(presenter.menuView, insets);
    InsetsImpl impl = insets.impl;
    // Drawing is switched off when the system insets are empty or q is null.
    navigationView.setWillNotDraw(impl.getSystemInsets().equals(InsetValues.EMPTY) || navigationView.q == null ? true : false);
    navigationView.postInvalidateOnAnimation();
    // Returns the insets with their system part consumed.
    return impl.consumeSystemInsets();
  }

  @Override
  public void l(Object o) {
    InitResult result = (InitResult) o;
    AdLog.debug("Initialized webview successfully for SDKCore.");
    u7 n9 = y7.n9;
    // The success event and the initialized flag depend only on the AdFlags entry for y7.n9. With
    // the flag off, initialized stays false.
    boolean booleanValue = ((Boolean) AdFlags.INSTANCE.store.get(n9)).booleanValue();
    if (booleanValue) {
      SignalGenerator generator = (SignalGenerator) this.value;
      // The event carries the current attempt count as sgi_rn. For example, a success after two
      // failed retries reports "2".
      EventReporter.report(generator.reporter, "sgs", new Pair("se", "query_g"), new Pair("ad_format", "BANNER"), new Pair("rtype", Integer.toString(6)), new Pair("scar", "true"), new Pair("sgi_rn", Integer.toString(generator.attempts.get())));
      generator.initialized.set(true);
    }
  }

  @Override
  public int getSource() {
    return ((ContentInfo) this.value).getSource();
  }

  public ApplicationInfo getAppInfo(int flags, String str) throws PackageManager.NameNotFoundException {
    // Unlike PackageManager, the flags come first here. An unknown package name throws
    // NameNotFoundException.
    return ((Context) this.value).getPackageManager().getApplicationInfo(str, flags);
  }

  public PackageInfo getPackageInfo2(int flags, String str) throws PackageManager.NameNotFoundException {
    return ((Context) this.value).getPackageManager().getPackageInfo(str, flags);
  }

  @Override
  public boolean onMenuItemClick(MenuItem row) {
    // Forwards the click as a menu item selection on feature id 0 of the wrapped window callback,
    // and returns its answer.
    return ((PanelDelegate) this.value).windowCallback.wrapped.onMenuItemSelected(0, row);
  }

  @Override
  public void onPostMessage(WebView webView, InvocationHandler webMessage, Uri sourceOrigin, boolean isMainFrame, InvocationHandler replyProxy) {
    WebMessageBoundaryInterface messageBoundary = (WebMessageBoundaryInterface) ViewTintUtils.castTo(WebMessageBoundaryInterface.class, webMessage);
    InvocationHandler[] messagePorts = messageBoundary.getPorts();
    TypedDelegate[] listenerPorts = new TypedDelegate[messagePorts.length];
    // Each port the message carries is wrapped in a new TypedDelegate of kind 6, with the port's
    // boundary interface as its value.
    for (int iPort = 0; iPort < messagePorts.length; iPort++) {
      InvocationHandler port = messagePorts[iPort];
      // map to listener port as peer
      TypedDelegate listenerPort = new TypedDelegate(6);
      listenerPort.value = (WebMessagePortBoundaryInterface) ViewTintUtils.castTo(WebMessagePortBoundaryInterface.class, port);
      listenerPorts[iPort] = listenerPort;
    }
    WebMessage data = null;
    String messageData;
    // Prefer the modern message payload if supported.
    if (WebViewFeatures.MESSAGE_PAYLOAD.isSupported()) {
      InvocationHandler payload = messageBoundary.getMessagePayload();
      WebMessagePayloadBoundaryInterface payloadBoundary =
          (WebMessagePayloadBoundaryInterface) ViewTintUtils.castTo(WebMessagePayloadBoundaryInterface.class, payload);
      switch (payloadBoundary.getType()) {
        case 0:
          messageData = payloadBoundary.getAsString();
          data = new WebMessage(messageData);
          break;

        case 1:
          byte[] messageBytes = payloadBoundary.getAsArrayBuffer();
          data = new WebMessage();
          Objects.requireNonNull(messageBytes);
          data.stringValue = null;
          data.type = 1;
          break;

        default:
          data = null;
          break;
      }
    }
    else {
      messageData = messageBoundary.getData();
      data = new WebMessage(messageData);
    }

    if (data != null) {
      InvocationHandler replyHandler = replyProxy;
      JsReplyProxyBoundaryInterface peerBoundary =
          (JsReplyProxyBoundaryInterface) ViewTintUtils.castTo(
              JsReplyProxyBoundaryInterface.class, replyHandler);

      JsReplyProxyPeer replyProxyPeer = (JsReplyProxyPeer) peerBoundary.getOrCreatePeer(new PeerCallable(peerBoundary, 1));

      Tp tp = (Tp) this.value;

      // Only string messages go on to parsing; a type 1 message throws IllegalStateException here.
      if (data.type != 0) {
        throw new IllegalStateException(
            "Wrong data accessor type detected. "
                + ((data.type != 0) ? ((data.type != 1) ? "Unknown" : "ArrayBuffer") : "String")
                + " expected, but got " + "String");
      }
      String dataString = data.stringValue;
      try {
      // The message must be JSON such as {"method":"startSession","data":{"adSessionId":"s1"}},
      // which starts session "s1" on the list binding. A missing key throws JSONException, which
      // is logged and not rethrown.
      JSONObject jSONObject = new JSONObject(dataString);
      String string = jSONObject.getString("method");
      JSONObject jSONObject2 = jSONObject.getJSONObject("data");
      String string2 = jSONObject2.getString("adSessionId");
      ListBinding listBinding = (ListBinding) tp.r;
      if (string.equals("startSession")) {
        ListBinding.startSession(listBinding, string2);
      } else if (string.equals("finishSession")) {
        // finishSession calls a() on the stored session and removes it. An unknown id, like any
        // other method name, is ignored.
        fs session = (fs) ((HashMap) listBinding.sessions).get(string2);
        if (session != null) {
          session.a();
          ((HashMap) listBinding.sessions).remove(string2);
        }
      }
      } catch (JSONException e) {
        as.r("Error parsing JS message in JavaScriptSessionService.", e);
      }
    }
  }

  @Override
  public TaskImpl handleSettings(Object o) {
    TaskImpl result;
    // Null settings give an already completed task with a null result. Otherwise the task returned
    // completes when both the pending submission and the report upload on the controller's
    // executor have finished.
    if ((AppSettings) o == null) {
      Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null);
      result = TaskUtils.forResult(null);
    } else {
      CrashListener listener = (CrashListener) this.value;
      TaskImpl pending = SettingsController.submitPending(listener.settingsController);
      SettingsController e = listener.settingsController;
      result = TaskUtils.whenAll((List) Arrays.asList(new Task[]{pending, e.reportUploader.upload(null, e.executors.executor)}));
    }
    return result;
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
    // The unchecked cast lets the compiler take T as an unchecked type, so a checked exception
    // leaves without a throws clause. Callers write "throw sneakyThrow(t)" only to satisfy flow
    // analysis, since the method never returns.
    throw (T) e;
  }

  public boolean isCallerInstantApp() {
    Context context = (Context) value;
    // A call from this app's own uid asks only whether this app is an instant app.
    if (Binder.getCallingUid() == android.os.Process.myUid()) {
        return InstantApps.isInstantApp(context);
    }
    // From Android O the caller's package name is looked up by uid. A uid with no name gives
    // false, and below O the answer is always false.
    if (PlatformVersion.isAtLeastO()) {
        String name = context.getPackageManager().getNameForUid(Binder.getCallingUid());
        return name != null && context.getPackageManager().isInstantApp(name);
    }
    return false;
  }

  public MeasurementLog getHelper() {
    // Takes the runtime for the service in value and passes its log to
    // MeasurementRuntime.checkInitialized before returning it.
    MeasurementRuntime e = MeasurementRuntime.getInstance((Service) value, null, null);
    MeasurementLog log = e.log;
    MeasurementRuntime.checkInitialized(log);
    return log;
  }


  @Override
  public String toString() {
    switch (this.type) {
      // For type 11 the result is "ContentInfoCompat{", then the content info's own string, then
      // "}". Other types use Object's form.
      case 11:
        String obj = String.valueOf((ContentInfo) this.value);
        StringBuilder sb = new StringBuilder("ContentInfoCompat{");
        sb.append(obj);
        sb.append("}");
        return sb.toString();

      default:
        return super.toString();
    }

  }

  public static TypedDelegate obtainCollectionItemInfo(int i, int i2, int i3, int i4, boolean z, boolean z2) {
    // The arguments pass in order to the platform's CollectionItemInfo.obtain: row index, row
    // span, column index, column span, heading, selected. The result is wrapped as kind 12.
    return new TypedDelegate(
      AccessibilityNodeInfo.CollectionItemInfo.obtain(i, i2, i3, i4, z, z2),
      12
    );
  }


  @Override
  public void v(Throwable th) {
    AdRuntime.instance.exceptionReporter.report(th, "SignalGeneratorImpl.initializeWebViewForSignalCollection");
    SignalGenerator generator = (SignalGenerator) value;
    AtomicInteger atomicInteger = generator.attempts;
    // The failure event records the exception message and the attempt count before this retry
    // decision.
    EventReporter.report(generator.reporter, "sgf", new Pair("sgf_reason", th.getMessage()), new Pair("se", "query_g"), new Pair("ad_format", "BANNER"), new Pair("rtype", Integer.toString(6)), new Pair("scar", "true"), new Pair("sgi_rn", Integer.toString(atomicInteger.get())));
    AdLog.error(th, "Failed to initialize webview for loading SDKCore. ");
    u7 n9 = y7.n9;
    AdFlags flags = AdFlags.INSTANCE;
    // A retry happens only when the n9 flag is on and no success has set initialized.
    // getAndIncrement counts each retry against the AdFlags limit under y7.o9: with a limit of 3,
    // counts 0, 1 and 2 retry and the fourth failure stops. With n9 off, the counter stays
    // unchanged.
    if (((Boolean) flags.store.get(n9)).booleanValue() && !generator.initialized.get()) {
      boolean intValue = atomicInteger.getAndIncrement() < ((Integer) flags.store.get(y7.o9)).intValue();
      if (intValue) {
        generator.initializeWebView();
      }
    }
  }


}

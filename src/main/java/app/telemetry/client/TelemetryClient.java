/*
 * Client for a telemetry API. The static API object is built once when the class loads, with the
 * name "ClientTelemetry.API", a ClientFactory and an AppSingleton. requestTelemetry packs a
 * TelemetryRecord into nested TypedDelegate objects, lists TelemetryFeatures.feature, and hands
 * the call to the inherited submit, returning its result.
 */
package app.telemetry.client;

import webview.support.TypedDelegate;

import calls.TaskCall;

import app.mainthread.ApiClient;
import app.mainthread.ClientOptions;
import app.mainthread.MainThreadExecutor;

import service.TelemetryRecord;

import features.ApiFeature;

import apifeatures.TelemetryFeatures;

import android.content.Context;

import com.google.android.gms.internal.measurement.K1_2;

import j2.o_2;

import clientkeys.AppSingleton;

public final class TelemetryClient
  extends ApiClient {
  public static final K1_2 API;

  static {
    AppSingleton clientSettings = new AppSingleton();
    ClientFactory util = new ClientFactory(0);
    API = new K1_2("ClientTelemetry.API", util, clientSettings);
  }

  public TelemetryClient(Context context, K1_2 delegate, ClientOptions callback, MainThreadExecutor executor) {
    super(context, delegate, callback, executor);
  }

  public final o_2 requestTelemetry(TelemetryRecord msg) {
    TypedDelegate clientSettings = new TypedDelegate(10);
    clientSettings.value = new TypedDelegate(msg, 13);
    ApiFeature[] argv = {TelemetryFeatures.feature};
    return submit(2, new TaskCall(clientSettings, argv, false, 0));
  }
}

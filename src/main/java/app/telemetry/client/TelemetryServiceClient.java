/*
 * Connection client for the Google Play services client-telemetry service. The constructor passes
 * the looper, settings and callbacks to ServiceClient and keeps the options. The overrides supply
 * the minimum version, feature list, extra arguments, interface descriptor and start action, and
 * createInterface turns the bound IBinder into a TelemetryServiceProxy.
 */
package app.telemetry.client;

import connection.ConnectionListener;

import service.ConnectionSettings;
import service.ServiceClient;
import service.TelemetryOptions;

import features.ApiFeature;

import apifeatures.TelemetryFeatures;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class TelemetryServiceClient
  extends ServiceClient {
  public final TelemetryOptions clientOptions;

  public TelemetryServiceClient(Context context, Looper looper, ConnectionSettings clientSettings, TelemetryOptions clientOptions, ConnectionListener connectionCallbacks, ConnectionListener connectionFailedListener) {
    super(context, looper, 270, clientSettings, connectionCallbacks, connectionFailedListener);
    this.clientOptions = clientOptions;
  }

  @Override
  public final int getMinimumVersion() {
    return 203400000;
  }

  @Override
  public final ApiFeature[] getFeatures() {
    return TelemetryFeatures.features;
  }

  @Override
  public final Bundle getExtraArgs() {
    TelemetryOptions clientOptions = this.clientOptions;
    Bundle bundle = new Bundle();
    String api = clientOptions.api;
    // The bundle carries an "api" entry only when clientOptions.api is non-null; otherwise it is
    // returned empty.
    if (api != null)
      bundle.putString("api", api);
    return bundle;
  }

  @Override
  public final IInterface createInterface(IBinder iBinder) {
    if (iBinder == null)
      return null;

    // queryLocalInterface returns the service object directly when it lives in this process under
    // the same descriptor. A result that is already a TelemetryServiceProxy is reused, and
    // anything else is replaced by a new proxy over the binder.
    IInterface iInterfaceQueryLocalInterface = iBinder.queryLocalInterface(getDescriptor());
    return iInterfaceQueryLocalInterface instanceof TelemetryServiceProxy ? (TelemetryServiceProxy) iInterfaceQueryLocalInterface : new TelemetryServiceProxy(iBinder, getDescriptor(), 0);
  }

  @Override
  public final String getDescriptor() {
    return "com.google.android.gms.common.internal.service.IClientTelemetryService";
  }

  @Override
  public final String getStartAction() {
    return "com.google.android.gms.common.telemetry.service.START";
  }

  @Override
  public final boolean isSupported() {
    return true;
  }
}

// Stand-in for the host's test location providers: as on a device, an app allowed to mock adds a
// provider, enables it and sets its positions, which reach the provider's listeners and last known
// location marked as mock. Robolectric's location shadow leaves these calls out.
package stubs.host;

import android.location.Location;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Implements(LocationManager.class)
public class ShadowTestProviderLocationManager extends ShadowLocationManager {
    private final Set<String> testProviders = ConcurrentHashMap.newKeySet();

    @Implementation
    protected void addTestProvider(String provider, boolean requiresNetwork, boolean requiresSatellite,
                                   boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude,
                                   boolean supportsSpeed, boolean supportsBearing, int powerRequirement, int accuracy) {
        testProviders.add(provider);
    }

    @Implementation
    protected void setTestProviderEnabled(String provider, boolean enabled) {
        known(provider);
        setProviderEnabled(provider, enabled);
    }

    @Implementation
    protected void setTestProviderLocation(String provider, Location location) {
        known(provider);
        Location mocked = new Location(location);
        mocked.setMock(true);
        simulateLocation(provider, mocked);
    }

    @Implementation
    protected void removeTestProvider(String provider) {
        known(provider);
        testProviders.remove(provider);
    }

    private void known(String provider) {
        if (!testProviders.contains(provider)) {
            throw new IllegalArgumentException("provider \"" + provider + "\" unknown");
        }
    }
}

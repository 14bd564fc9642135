package de.eltarix.launch;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric, its host: the application, then the launcher activity; lets the main looper
 * run a few seconds, prints the visible text of the screen and writes a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Activity activity = startActivity(app, launcherActivity(app)).get();
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("screen of " + activity.getClass().getSimpleName() + ":");
        printText(root, "  ");
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** The app's services as the host made them (by component) in startActivity. */
    public static final Map<ComponentName, Service> services = new HashMap<>();

    /**
     * Starts an activity of the app as the device would: with the permissions granted and the app's services
     * created, bound and started when the activity asks; tests use it too.
     */
    public static <T extends Activity> ActivityController<T> startActivity(Application app, Class<T> activityClass)
            throws Exception {
        PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS | PackageManager.GET_SERVICES);
        // The user says yes to every permission that the app asks for.
        shadowOf(app).grantPermissions(pkg.requestedPermissions);
        // The device creates the app's content providers when its process starts, not at their first query.
        for (ProviderInfo info : pkg.providers) {
            app.getContentResolver().acquireContentProviderClient(info.authority).close();
        }
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).create();
        // The host's part that Robolectric leaves out: the app's services exist, so that a bind reaches them
        // and a start command is delivered.
        services.clear();
        for (ServiceInfo info : pkg.services) {
            ComponentName name = new ComponentName(info.packageName, info.name);
            Intent intent = new Intent().setComponent(name);
            Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(intent));
            services.put(name, service);
        }
        controller.start();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Service service = services.get(started.getComponent());
            if (service != null) {
                service.onStartCommand(started, 0, 1);
            }
        }
        return controller.postCreate(null).resume().visible();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherActivity(Application app) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
    }

    private static void printText(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i), indent);
            }
        }
    }
}

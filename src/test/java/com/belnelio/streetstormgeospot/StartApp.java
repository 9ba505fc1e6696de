/*
 * Finds the launcher activity from the manifest rather than naming MainActivity, and grants
 * exactly the permissions that activity asked for. Native graphics mode makes the decor view draw
 * real pixels into the bitmap.
 */
package com.belnelio.streetstormgeospot;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as Android starts its launcher activity, grants the permissions
 * it asks for, feeds one GPS fix and writes target/main-screen.png. Not a test: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Resolves the activity that declares MAIN and LAUNCHER within this package.
        String name = context.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();

        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // grantResults holds two entries, matching the two permissions MainActivity requests.
        activity.onRequestPermissionsResult(0, permissions, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });

        // The fix carries no speed or bearing. It gives the screen a last location, so marking
        // works.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.60);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // Sized to the decor view, which setup has already laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen of " + name + ": target/main-screen.png");
    }
}

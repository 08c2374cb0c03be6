package info.telrerel.timer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part: starts the app as Android would (manifest providers, then the launcher
 * activity, then each activity it starts), prints the screen on show and writes target/screen.png.
 * Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Creates the manifest's ContentProviders, as Android does at process start. */
    @SuppressWarnings("unchecked")
    public static void createProviders() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // getPackageInfo leaves providers null when the manifest declares none; the empty array
        // then makes the loop run zero times instead of throwing.
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
            // info.name is the provider's class name from the manifest. Each provider is
            // registered under its manifest authority, so the app's content URIs reach it.
            Robolectric.setupContentProvider(
                    (Class<? extends ContentProvider>) Class.forName(info.name), info.authority);
        }
    }

    /** Starts the launcher activity and each activity started in turn; returns the one on show. */
    public static Activity launch() throws Exception {
        createProviders();
        android.content.Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        // When the launch intent names no component, resolving it supplies the activity class to
        // build.
        if (intent.getComponent() == null) {
            intent.setClassName(context, pm.resolveActivity(intent, 0).activityInfo.name);
        }
        Activity activity = null;
        // This follows the chain of started activities. Each one built replaces the previous, so
        // the last one built is returned as the screen on show.
        while (intent != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Five seconds of main-looper time let startup work, including delayed posts, run
            // before we ask what the activity started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // Only the app's own activities are built; system screens such as the permission
            // request are left to the system.
            do {
                intent = shadowOf(activity).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
        return activity;
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view gets an exact 480 by 800 size so layout and draw have bounds. The bitmap
        // has the same size, so nothing is clipped.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory of the test run.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and prints each non-empty text that is shown, in tree order.
     */
    private static void printTexts(View view) {
        // isShown is false if this view or any ancestor is not visible.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

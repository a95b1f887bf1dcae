// Stand-in for the device's launcher: starts the airline server's stand-in and opens the app on it
// in Robolectric, the app's host here. Run with: mvn -B -q test -Dtest=StartApp
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.StandIn;
import com.ixrerex.m2planehybrid.ak.activities.HomeScreenActivity;
import com.ixrerex.m2planehybrid.ak.configuration.MainApplication;
import com.ixrerex.m2planehybrid.core.model.VersionInformation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void start() throws Exception {
        System.out.println("Airline server stand-in at " + standIn.server().endpoint());
        final VersionInformation before = MainApplication.versionInformation;
        // Builds the home screen directly in Robolectric and takes it through setup, whereas a
        // device launcher only sends a launch intent; unlike a launcher, it then waits for the
        // version check, prints what the screen shows and saves a PNG of it.
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        StandIn.await("the version check", () -> MainApplication.versionInformation != before);
        // Lets the menu items slide in.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        System.out.println("Version check: app " + MainApplication.getAppVersionCode() + ", latest "
                + MainApplication.versionInformation.getLatestVersionCode() + ", minimum "
                + MainApplication.versionInformation.getMinVersionCode());
        System.out.println("Home screen menu:");
        ViewGroup menu = (ViewGroup) home.findViewById(R.id.menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            System.out.println("  " + text(item, R.id.menuitem_main_text) + " - " + text(item, R.id.menuitem_sub_text));
        }
        System.out.println("Login bar: " + text(home.getWindow().getDecorView(), R.id.login_toggle_text));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }

        View screen = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start/home.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the home screen: " + file.getPath());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

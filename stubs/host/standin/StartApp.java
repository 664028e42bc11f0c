// The start: runs the app as its host would, with Robolectric as the host. It starts the launcher
// activity named by the manifest, waits out its delays and loaders, follows every activity that is
// started, and prints what each screen shows: the activity, its title, visible texts and buttons,
// dialogs and toasts. It asserts nothing. Run it with `mvn test -Dtest=StartApp`; the plain test
// command does not. The server stand-in (AppServer) is started for the run by ServerListener.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static final int MAX_SCREENS = 10;

	private final Set<Dialog> printedDialogs = new HashSet<>();
	private int printedToasts;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Deque<Intent> intents = new ArrayDeque<>();
		intents.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		for (int screens = 0; !intents.isEmpty() && screens < MAX_SCREENS; screens++) {
			Intent intent = intents.poll();
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			settle(activity);
			print(activity);
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
				if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
					intents.add(next);
				} else {
					System.out.println("  starts outside the app: " + next);
				}
			}
		}
	}

	/** Runs the activity's delayed work and waits for its loaders, for at most about 15 s. */
	private static void settle(Activity activity) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		for (int i = 0; i < 1500 && activity instanceof FragmentActivity
				&& ((FragmentActivity) activity).getSupportLoaderManager().hasRunningLoaders(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\""
				+ (activity.isFinishing() ? " (finishing)" : ""));
		printViews(activity.getWindow().getDecorView(), "  ");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && printedDialogs.add(dialog)) {
				System.out.println("  dialog:");
				if (dialog instanceof AlertDialog) {
					System.out.println("    title: " + shadowOf((AlertDialog) dialog).getTitle());
				}
				printViews(dialog.getWindow().getDecorView(), "    ");
			}
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; printedToasts < toasts.size(); printedToasts++) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void printViews(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				System.out.println(indent + (view.isClickable() ? "button: " : "text: ") + text);
			}
		} else if (view instanceof ImageView && view.isClickable() && view.getContentDescription() != null) {
			System.out.println(indent + "button: " + view.getContentDescription());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printViews(group.getChildAt(i), indent);
			}
		}
	}
}

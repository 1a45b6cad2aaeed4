package br.com.brivalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the app as a user would: starts the launcher activity that AndroidManifest.xml names,
 * types into views, clicks them and follows the activity each screen starts.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** The activity the manifest declares as MAIN/LAUNCHER, created, started and resumed. */
	public static Activity startLauncher() {
		Intent main = launcherIntent();
		return start(main.getComponent().getClassName(), main);
	}

	/** The MAIN/LAUNCHER intent, aimed at the activity the manifest declares for it. */
	static Intent launcherIntent() {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
		return main.setClassName(context, launcher.activityInfo.name);
	}

	/** Starts the activity that {@code from} asked for last; fails when it asked for none. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		return (T) start(intent.getComponent().getClassName(), intent);
	}

	static Activity start(String className, Intent intent) {
		return launch(className, intent).get();
	}

	/**
	 * Runs the activity's lifecycle as Android launches it: created, then started, resumed and
	 * shown; one that calls finish() in onCreate only gets onDestroy.
	 */
	@SuppressWarnings("unchecked")
	static ActivityController<? extends Activity> launch(String className, Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
			if (controller.get().isFinishing()) {
				controller.destroy();
			} else {
				controller.start().postCreate(null).resume().visible().topActivityResumed(true);
			}
			ShadowLooper.idleMainLooper();
			return controller;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The error text an EditText shows, or null. */
	public static String error(Activity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	/** Registers a user on the launcher's form and returns the main screen it opens. */
	public static <T extends Activity> T registerUser(String login, String password) {
		Activity form = startLauncher();
		type(form, R.id.editTxtLogin, login);
		type(form, R.id.editTxtPassword, password);
		type(form, R.id.editTxtPasswordAgain, password);
		type(form, R.id.editTxtEmail, login + "@exemplo.com.br");
		type(form, R.id.editTxtCidade, "Curitiba");
		click(form, R.id.btnCadastar);
		return next(form);
	}
}

/*
 * Runs the whole app inside one JUnit test as a console session. run opens the launcher intent,
 * then reads one command per line and applies it to the views, dialogs or menus of the screen on
 * top of pilha. After each command it drains the main looper, runs any services the app asked for
 * (servicos), and replays started and finished activities onto pilha (seguir), so the printed
 * screen matches what a device would show. pilha is the shared state: abrir pushes onto it, seguir
 * pops from it, and show reads its top.
 */
package br.com.brivalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import br.com.brivalix.activities.PrincipalActivity;
import dalvik.system.CloseGuard;
import br.com.brivalix.sync.service.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * Starts the app in its host, Robolectric, at the manifest's launcher activity and lets a person
 * use it from the console: each screen is printed as its views, and a command per line acts on
 * them by id (see HELP). Not a test: surefire's default run leaves it out; the README runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	/**
	 * Printed at start and for any unknown first word; its command names are the cases of run's
	 * switch.
	 */
	private static final String HELP = "comandos: type <id> <texto> | click <id> | pick <id> <posição>"
			+ " | item <id> <posição> | hold <id> <posição> | menu <título> | nav <posição> | date <dd/MM/aaaa>"
			+ " | ok | cancel | back | start <Activity> | offline | online | show | quit";

	/** The back stack: each screen's controller, the one on top first. */
	private final Deque<ActivityController<? extends Activity>> pilha = new ArrayDeque<ActivityController<? extends Activity>>();
	/**
	 * Number of toasts show has already reported; a toast is printed only when ShadowToast's count
	 * has grown past it, so one toast does not reappear on every redraw.
	 */
	private int toastsVistos;
	/**
	 * The single SyncService instance, built on the first start request and rebuilt after it stops
	 * itself; null until the app first starts the service.
	 */
	private SyncService servico;
	/**
	 * Active network read at startup, kept so that online can restore it after offline has set it
	 * to null.
	 */
	private NetworkInfo rede;

	@Test
	public void run() throws Exception {
		// Unclosed cursors and databases go to Android's log, not to this console.
		CloseGuard.setReporter((message, allocationSite) -> { });
		rede = conectividade().getActiveNetworkInfo();
		// The launcher activity becomes the first entry of pilha, unless it comes back already
		// destroyed.
		abrir(TestSupport.launcherIntent());
		// Services and activity starts the launcher asked for are processed before the first
		// print, so the first screen shown is the one a device would settle on.
		servicos();
		seguir();
		System.out.println(HELP);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		show();
		String line;
		// Stops at end of input or once pilha is empty, that is, when back or finish has closed
		// the last screen.
		while ((line = in.readLine()) != null && !pilha.isEmpty()) {
			// Splits into at most three parts, so the text of type keeps its spaces: "type
			// editTxtCidade Sao Paulo" gives cmd[2] = "Sao Paulo".
			String[] cmd = line.trim().split("\\s+", 3);
			Activity atual = pilha.peek().get();
			try {
				switch (cmd[0]) {
				case "quit":
					return;
				// With no text the field is cleared; an id that is not an EditText fails the cast
				// and the catch below prints it.
				case "type":
					((EditText) view(atual, cmd[1])).setText(cmd.length > 2 ? cmd[2] : "");
					break;
				case "click":
					view(atual, cmd[1]).performClick();
					break;
				// Only moves the selection, as choosing in a Spinner does; it does not go through
				// performItemClick as item does.
				case "pick":
					((AdapterView<?>) view(atual, cmd[1])).setSelection(Integer.parseInt(cmd[2]));
					break;
				case "item":
					AdapterView<?> lista = (AdapterView<?>) view(atual, cmd[1]);
					int pos = Integer.parseInt(cmd[2]);
					// Calls the adapter view's item click listener as a tap on that row would,
					// passing the adapter's id for the position.
					lista.performItemClick(lista.getChildAt(pos), pos, lista.getItemIdAtPosition(pos));
					break;
				case "hold":
					AbsListView linhas = (AbsListView) view(atual, cmd[1]);
					int linha = Integer.parseInt(cmd[2]);
					linhas.setSelection(linha);
					// The selection is settled before the child is looked up; the child index is
					// the position minus the first visible one, e.g. row 12 with row 10 first on
					// screen is child 2.
					ShadowLooper.idleMainLooper();
					linhas.showContextMenuForChild(linhas.getChildAt(linha - linhas.getFirstVisiblePosition()));
					break;
				case "menu":
					// Re-split into two parts so a menu title containing spaces stays whole.
					menu(atual, line.trim().split("\\s+", 2)[1]);
					break;
				case "date":
					// data[0] is the day, data[1] the month, data[2] the year; DatePickerDialog
					// counts months from zero, so month 3 is passed as 2.
					String[] data = cmd[1].split("/");
					Dialog calendario = ShadowDialog.getLatestDialog();
					// Only a date dialog that is still showing can be set; the date is changed but
					// not confirmed, which ok does.
					if (!(calendario instanceof DatePickerDialog) || !calendario.isShowing()) {
						throw new IllegalStateException("nenhum calendário aberto");
					}
					((DatePickerDialog) calendario).updateDate(Integer.parseInt(data[2]),
							Integer.parseInt(data[1]) - 1, Integer.parseInt(data[0]));
					break;
				// Valid only while PrincipalActivity is on top; on any other screen the cast fails
				// and the error is printed.
				case "nav":
					((PrincipalActivity) atual).onNavigationItemSelected(Integer.parseInt(cmd[1]), 0);
					break;
				case "ok":
				case "cancel":
					// Acts on the newest alert dialog; with none yet the null dereference is
					// caught and printed like any other error.
					AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
					dialog.getButton(cmd[0].equals("ok") ? DialogInterface.BUTTON_POSITIVE
							: DialogInterface.BUTTON_NEGATIVE).performClick();
					break;
				case "start":
					// As Android's "am start" does: opens a declared activity no screen opens, such as
					// LoginActivity.
					abrir(new Intent().setClassName(atual, "br.com.brivalix.activities." + cmd[1]));
					break;
				case "back":
					// As on Android, the back key closes a dialog that shows before the screen.
					Dialog aberto = ShadowDialog.getLatestDialog();
					if (aberto != null && aberto.isShowing()) {
						aberto.cancel();
					} else {
						atual.onBackPressed();
					}
					break;
				case "offline":
				case "online":
					// offline clears the active network and online restores the one saved at
					// start; the broadcast then tells registered receivers that connectivity
					// changed.
					shadowOf(conectividade()).setActiveNetworkInfo(cmd[0].equals("online") ? rede : null);
					RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
					break;
				// Does nothing itself: the screen is printed after the switch, as for any command
				// other than type.
				case "show":
					break;
				default:
					System.out.println(HELP);
				}
			} catch (RuntimeException e) {
				System.out.println("erro: " + e);
			}
			// Runs the work the command posted to the main looper before services and activity
			// starts are followed.
			ShadowLooper.idleMainLooper();
			servicos();
			seguir();
			// type prints nothing, so filling a form field by field does not redraw it each time.
			if (!cmd[0].equals("type")) {
				show();
			}
		}
	}

	/**
	 * Follows what the screens did, running the lifecycle as Android does: a started activity goes
	 * on top, finished ones come off, and the one that comes back on top is restarted and resumed.
	 */
	private void seguir() {
		Intent intent;
		// Drains the activities the app asked to start since the last call, opening them in order.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			abrir(intent);
		}
		ActivityController<? extends Activity> topo = pilha.peek();
		// Finished screens below the top are destroyed and dropped at once; the top one is left to
		// the loop below so the screen beneath it can be resumed.
		for (Iterator<ActivityController<? extends Activity>> it = pilha.iterator(); it.hasNext();) {
			ActivityController<? extends Activity> tela = it.next();
			if (tela != topo && tela.get().isFinishing()) {
				tela.destroy();
				it.remove();
			}
		}
		// Pops finished screens from the top one after another; the new top is restarted and
		// resumed before the leaving one is stopped and destroyed, in that order.
		while (!pilha.isEmpty() && pilha.peek().get().isFinishing()) {
			ActivityController<? extends Activity> saindo = pilha.pop().pause();
			if (!pilha.isEmpty()) {
				pilha.peek().restart().resume().topActivityResumed(true);
			}
			saindo.stop().destroy();
			// Lets the destroy and resume callbacks' posted work run before the next top is
			// checked.
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Opens the app's activity the intent names or resolves to: the screen below is paused, and
	 * stopped once the new one shows (finished, if it was started with FLAG_ACTIVITY_NO_HISTORY).
	 * An intent for another app is only printed.
	 */
	private void abrir(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		// An explicit component is used as given; an implicit intent is resolved through the
		// package manager.
		ComponentName alvo = intent.getComponent();
		if (alvo == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			alvo = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		// Intents that nothing resolves, or that resolve to another package, are printed instead
		// of opened.
		if (alvo == null || !alvo.getPackageName().equals(app.getPackageName())) {
			System.out.println("  [intent] " + descrever(intent));
			return;
		}
		// The covered screen is paused before the new one is created, as on a device.
		ActivityController<? extends Activity> coberta = pilha.peek();
		if (coberta != null) {
			coberta.pause();
		}
		ActivityController<? extends Activity> nova = TestSupport.launch(alvo.getClassName(), intent);
		// A screen that comes back already destroyed, for instance one that finished itself while
		// starting, is not pushed, and the covered screen is resumed.
		if (nova.get().isDestroyed()) {
			if (coberta != null) {
				coberta.resume().topActivityResumed(true);
			}
			return;
		}
		if (coberta != null) {
			coberta.stop();
			// A covered screen started with FLAG_ACTIVITY_NO_HISTORY is destroyed and removed, so
			// back skips it.
			if ((coberta.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
				coberta.destroy();
				pilha.pop();
			}
		}
		pilha.push(nova);
	}

	/** The intent's action and data, and a chooser's own intent after it. */
	private static String descrever(Intent intent) {
		// Recurses into EXTRA_INTENT, so a chooser prints its own action followed by the wrapped
		// intent's action and data.
		Intent dentro = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		return intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
				+ (dentro != null ? " " + descrever(dentro) : "");
	}

	/** Taps the item with that title in the open context menu, else in the screen's options menu. */
	private static void menu(Activity atual, String titulo) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A showing list dialog is searched first; if it shows but has no item with that title,
		// the options menu is not tried and the error is thrown.
		ListAdapter itens = itens(dialog);
		if (itens != null) {
			for (int i = 0; i < itens.getCount(); i++) {
				if (titulo.equals(String.valueOf(itens.getItem(i)))) {
					shadowOf(dialog).clickOnItem(i);
					return;
				}
			}
		} else {
			Menu opcoes = opcoes(atual);
			for (int i = 0; opcoes != null && i < opcoes.size(); i++) {
				MenuItem item = opcoes.getItem(i);
				if (titulo.equals(String.valueOf(item.getTitle()))) {
					// Dispatched through onMenuItemSelected, as the framework does when an options
					// item is tapped.
					atual.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
					return;
				}
			}
		}
		throw new IllegalArgumentException("nenhum item " + titulo);
	}

	/** The items of the dialog that shows, such as a context menu's, or null. */
	private static ListAdapter itens(AlertDialog dialog) {
		return dialog != null && dialog.isShowing() && dialog.getListView() != null
				? dialog.getListView().getAdapter() : null;
	}

	/** The options menu as the menu key builds it, or null when the screen shows none. */
	private static Menu opcoes(Activity atual) {
		// A new RoboMenu on each call; both onCreatePanelMenu and onPreparePanel must return true
		// for the menu to count as shown.
		Menu menu = new RoboMenu(atual);
		return atual.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
				&& atual.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu) ? menu : null;
	}

	/**
	 * Runs the services the app started, as Android would: a new SyncService registers its
	 * receiver, which a device answers at once with the last (sticky) connectivity broadcast.
	 */
	private void servicos() {
		Application app = RuntimeEnvironment.getApplication();
		Intent pedido;
		// Drains every start request; a request that arrives while the service is running goes
		// only to onStartCommand.
		while ((pedido = shadowOf(app).getNextStartedService()) != null) {
			if (servico == null || shadowOf(servico).isStoppedBySelf()) {
				if (servico != null) {
					servico.onDestroy();
				}
				// The request intent is given to the new service, and create runs its onCreate,
				// where it registers its receiver.
				servico = Robolectric.buildService(SyncService.class, pedido).create().get();
				// Stands for the sticky connectivity broadcast a device delivers to a new
				// receiver, so the service sees the current network at once.
				app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			}
			// Each request is passed with flags 0 and startId 1.
			servico.onStartCommand(pedido, 0, 1);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * The application's ConnectivityManager, whose Robolectric shadow offline and online change.
	 */
	private static ConnectivityManager conectividade() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static View view(Activity activity, String id) {
		// Resolves the id name typed at the console, e.g. editTxtLogin, to its resource id;
		// getIdentifier gives 0 for an unknown name, and the error then names it.
		int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
		View view = activity.findViewById(res);
		if (view == null) {
			throw new IllegalArgumentException("nenhuma view " + id);
		}
		return view;
	}

	/**
	 * Prints the top screen's views, its visible options items, any new toast, and then the dialog
	 * that shows: a date picker, a list such as a context menu, or a message.
	 */
	private void show() {
		if (pilha.isEmpty()) {
			System.out.println("(aplicativo fechado)");
			return;
		}
		Activity atual = pilha.peek().get();
		System.out.println("=== " + atual.getClass().getSimpleName());
		// Starts at android.R.id.content, the root of the screen's layout, leaving out the window
		// decoration.
		print(atual.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		Menu opcoes = opcoes(atual);
		for (int i = 0; opcoes != null && i < opcoes.size(); i++) {
			if (opcoes.getItem(i).isVisible()) {
				System.out.println("  [menu] " + opcoes.getItem(i).getTitle());
			}
		}
		if (ShadowToast.shownToastCount() > toastsVistos) {
			System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
		}
		toastsVistos = ShadowToast.shownToastCount();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// DatePickerDialog is an AlertDialog, so it is checked first; the month is shown
		// one-based.
		if (dialog instanceof DatePickerDialog && dialog.isShowing()) {
			DatePicker picker = ((DatePickerDialog) dialog).getDatePicker();
			System.out.println(String.format("  [diálogo] %02d/%02d/%04d  (date dd/MM/aaaa | ok | cancel)",
					picker.getDayOfMonth(), picker.getMonth() + 1, picker.getYear()));
		} else if (itens(dialog) != null) {
			ListAdapter itens = itens(dialog);
			StringBuilder titulos = new StringBuilder();
			for (int i = 0; i < itens.getCount(); i++) {
				titulos.append(i > 0 ? ", " : "").append(itens.getItem(i));
			}
			System.out.println("  [diálogo] [" + titulos + "]  (menu <título> | back)");
		} else if (dialog != null && dialog.isShowing()) {
			System.out.println("  [diálogo] " + shadowOf(dialog).getMessage() + "  (ok | cancel)");
		}
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids in the app's resource package (top byte 0x7f) are named; framework and unnamed
		// views print as "-".
		String nome = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? view.getResources().getResourceEntryName(view.getId()) : null;
		String texto = null;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// Empty text shows the hint in parentheses, or nothing when there is no hint.
			texto = tv.getText().length() > 0 ? tv.getText().toString()
					: tv.getHint() != null ? "(" + tv.getHint() + ")" : "";
			if (view instanceof CheckBox || view instanceof android.widget.RadioButton) {
				texto = (((android.widget.CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + texto;
			}
			if (tv.getError() != null) {
				texto += "  <- " + tv.getError();
			}
		} else if (view instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) view;
			StringBuilder itens = new StringBuilder();
			for (int i = 0; i < av.getCount(); i++) {
				itens.append(i == av.getSelectedItemPosition() ? " *" : " ").append(i).append(':')
						.append(itemTexto(av, i));
			}
			texto = itens.toString();
		}
		// A view prints if it has an app id, or if it has text and is not a Button; CheckBox and
		// RadioButton are Buttons, so an unnamed one does not print.
		if (nome != null || (texto != null && texto.length() > 0 && !(view instanceof Button))) {
			System.out.println(indent + (nome != null ? nome : "-") + " " + view.getClass().getSimpleName()
					+ (texto != null ? ": " + texto : ""));
		}
		// Adapter views are not descended into; their rows are already listed as the numbered
		// items above, with "*" marking the selected one.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}

	private static String itemTexto(AdapterView<?> av, int position) {
		// Builds a new row view from the adapter and joins its texts; a row without text falls
		// back to the item object's string.
		View item = av.getAdapter().getView(position, null, av);
		StringBuilder sb = new StringBuilder();
		juntarTextos(item, sb);
		return sb.length() > 0 ? sb.toString().trim() : String.valueOf(av.getItemAtPosition(position));
	}

	private static void juntarTextos(View view, StringBuilder sb) {
		if (view instanceof TextView) {
			// Depth-first, each text followed by a space that itemTexto trims at the end.
			sb.append(((TextView) view).getText()).append(' ');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				juntarTextos(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}

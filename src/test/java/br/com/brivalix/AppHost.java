package br.com.brivalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import br.com.brivalix.activities.PrincipalActivity;
import br.com.brivalix.sync.service.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app in its host, Robolectric, at the manifest's launcher activity and lets a person
 * use it from the console: each screen is printed as its views, and a command per line acts on
 * them by id (see HELP). Not a test: surefire's default run leaves it out; the README runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	private static final String HELP = "comandos: type <id> <texto> | click <id> | pick <id> <posição>"
			+ " | item <id> <posição> | nav <posição> | ok | cancel | back | start <Activity> | offline | online"
			+ " | show | quit";

	private final Deque<Activity> pilha = new ArrayDeque<Activity>();
	private CharSequence ultimoToast;
	private SyncService servico;
	private NetworkInfo rede;

	@Test
	public void run() throws Exception {
		rede = conectividade().getActiveNetworkInfo();
		pilha.push(TestSupport.startLauncher());
		servicos();
		System.out.println(HELP);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		show();
		String line;
		while ((line = in.readLine()) != null && !pilha.isEmpty()) {
			String[] cmd = line.trim().split("\\s+", 3);
			Activity atual = pilha.peek();
			try {
				switch (cmd[0]) {
				case "quit":
					return;
				case "type":
					((EditText) view(atual, cmd[1])).setText(cmd.length > 2 ? cmd[2] : "");
					break;
				case "click":
					view(atual, cmd[1]).performClick();
					break;
				case "pick":
					((AdapterView<?>) view(atual, cmd[1])).setSelection(Integer.parseInt(cmd[2]));
					break;
				case "item":
					AdapterView<?> lista = (AdapterView<?>) view(atual, cmd[1]);
					int pos = Integer.parseInt(cmd[2]);
					lista.performItemClick(lista.getChildAt(pos), pos, lista.getItemIdAtPosition(pos));
					break;
				case "nav":
					((PrincipalActivity) atual).onNavigationItemSelected(Integer.parseInt(cmd[1]), 0);
					break;
				case "ok":
				case "cancel":
					AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
					dialog.getButton(cmd[0].equals("ok") ? DialogInterface.BUTTON_POSITIVE
							: DialogInterface.BUTTON_NEGATIVE).performClick();
					break;
				case "start":
					// As Android's "am start" does: opens a declared activity no screen opens, such as
					// LoginActivity.
					pilha.push(TestSupport.start("br.com.brivalix.activities." + cmd[1],
							new Intent()));
					break;
				case "back":
					atual.onBackPressed();
					break;
				case "offline":
				case "online":
					shadowOf(conectividade()).setActiveNetworkInfo(cmd[0].equals("online") ? rede : null);
					RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
					break;
				case "show":
					break;
				default:
					System.out.println(HELP);
				}
			} catch (RuntimeException e) {
				System.out.println("erro: " + e);
			}
			ShadowLooper.idleMainLooper();
			servicos();
			seguir();
			if (!cmd[0].equals("type")) {
				show();
			}
		}
	}

	/** Follows what the screen did: a started activity goes on top, a finished one comes off. */
	private void seguir() {
		Activity atual = pilha.peek();
		if (shadowOf(atual).peekNextStartedActivity() != null) {
			pilha.push(TestSupport.next(atual));
		} else {
			while (!pilha.isEmpty() && pilha.peek().isFinishing()) {
				pilha.pop();
			}
		}
	}

	/**
	 * Runs the services the app started, as Android would: a new SyncService registers its
	 * receiver, which a device answers at once with the last (sticky) connectivity broadcast.
	 */
	private void servicos() {
		Application app = RuntimeEnvironment.getApplication();
		Intent pedido;
		while ((pedido = shadowOf(app).getNextStartedService()) != null) {
			if (servico == null || shadowOf(servico).isStoppedBySelf()) {
				if (servico != null) {
					servico.onDestroy();
				}
				servico = Robolectric.buildService(SyncService.class, pedido).create().get();
				app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			}
			servico.onStartCommand(pedido, 0, 1);
			ShadowLooper.idleMainLooper();
		}
	}

	private static ConnectivityManager conectividade() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static View view(Activity activity, String id) {
		int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
		View view = activity.findViewById(res);
		if (view == null) {
			throw new IllegalArgumentException("nenhuma view " + id);
		}
		return view;
	}

	private void show() {
		if (pilha.isEmpty()) {
			System.out.println("(aplicativo fechado)");
			return;
		}
		Activity atual = pilha.peek();
		System.out.println("=== " + atual.getClass().getSimpleName());
		print(atual.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(ultimoToast)) {
			System.out.println("  [toast] " + toast);
		}
		ultimoToast = toast;
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  [diálogo] " + shadowOf(dialog).getMessage() + "  (ok | cancel)");
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String nome = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? view.getResources().getResourceEntryName(view.getId()) : null;
		String texto = null;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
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
		if (nome != null || (texto != null && texto.length() > 0 && !(view instanceof Button))) {
			System.out.println(indent + (nome != null ? nome : "-") + " " + view.getClass().getSimpleName()
					+ (texto != null ? ": " + texto : ""));
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}

	private static String itemTexto(AdapterView<?> av, int position) {
		View item = av.getAdapter().getView(position, null, av);
		StringBuilder sb = new StringBuilder();
		juntarTextos(item, sb);
		return sb.length() > 0 ? sb.toString().trim() : String.valueOf(av.getItemAtPosition(position));
	}

	private static void juntarTextos(View view, StringBuilder sb) {
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append(' ');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				juntarTextos(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}

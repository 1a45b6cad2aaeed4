/*
 * Tests registering, listing, changing and removing cars through the main screen. Each test
 * registers a user, opens the car screens through the helpers at the bottom, and reads the result
 * back through CarroDao or DatabaseHelper. The first car saved becomes the principal one; making
 * another car principal goes through a confirmation dialog, and the current principal cannot be
 * unchecked. In these lists the first car appears at row 1.
 */
package br.com.brivalix;

import static br.com.brivalix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivalix.activities.AlteraCarroActivity;
import br.com.brivalix.activities.CadastroCarroActivity;
import br.com.brivalix.activities.ListaCarroActivity;
import br.com.brivalix.activities.PrincipalActivity;
import br.com.brivalix.model.dao.CarroDao;
import br.com.brivalix.model.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarroTest {

	@Test
	public void dialogoDoPrincipalFechadoComVoltarNaoDeixaDoisPrincipais() throws Exception {
		PrincipalActivity principal = registerUser("ana", "123");
		salvar(abrirCadastro(principal), "ABC-1234", "Gol");
		salvar(abrirCadastro(principal), "DEF-5678", "Uno");
		// Row 2 is the second car, DEF-5678, which is not principal.
		Activity altera = menu(abrirLista(principal), 2, 0);
		click(altera, R.id.checkCarroPrincipal);
		// Cancelling the replace dialog, as back does, must leave the box unchecked, so saving
		// keeps ABC-1234 as the only principal.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		ShadowLooper.idleMainLooper();
		click(altera, R.id.btnAlterar);
		CarroDao dao = new CarroDao(altera);
		assertTrue(dao.getCarroByPlaca("ABC-1234").isPrincipal());
		assertFalse(dao.getCarroByPlaca("DEF-5678").isPrincipal());
	}

	@Test
	public void carroCadastradoListadoEAlteradoPelaTelaPrincipal() throws Exception {
		PrincipalActivity principal = registerUser("ana", "123");
		// With no car registered yet, tapping the fuel row opens car registration.
		click(principal, R.id.combustivelRow);
		Activity cadastro = next(principal);
		assertTrue(cadastro instanceof CadastroCarroActivity);
		CheckBox check = (CheckBox) cadastro.findViewById(R.id.checkCarroPrincipal);
		// For the first car the principal box is hidden, and the car is saved as principal anyway.
		assertEquals(View.GONE, check.getVisibility());

		salvar(cadastro, "ABC-1234", "Gol");
		assertEquals(cadastro.getString(R.string.msg_sucesso_carro_cadastrado), ShadowToast.getTextOfLatestToast());
		assertTrue(new CarroDao(cadastro).getCarroByPlaca("ABC-1234").isPrincipal());
		// Saving starts a new PrincipalActivity, which the rest of the test uses.
		principal = next(cadastro);

		ListaCarroActivity lista = abrirLista(principal);
		ListView list = (ListView) lista.findViewById(R.id.listCarro);
		// The row view is built straight from the adapter, with no layout pass needed.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("ABC-1234", ((TextView) row.findViewById(R.id.txtPlaca)).getText().toString());

		Activity altera = menu(lista, 1, 0);
		assertTrue(altera instanceof AlteraCarroActivity);
		// editTxtCarros holds the plate of the car being changed.
		assertEquals("ABC-1234", ((TextView) altera.findViewById(R.id.editTxtCarros)).getText().toString());
		type(altera, R.id.editTxtModelo, "Fox");
		click(altera, R.id.btnAlterar);
		assertEquals(altera.getString(R.string.msg_sucesso_carro_atualizado), ShadowToast.getTextOfLatestToast());
		assertEquals("Fox", new CarroDao(altera).getCarroByPlaca("ABC-1234").getModelo());
	}

	@Test
	public void cadastroRecusaCamposVaziosPlacaInvalidaEPlacaRepetida() throws Exception {
		PrincipalActivity principal = registerUser("ana", "123");
		Activity cadastro = abrirCadastro(principal);
		click(cadastro, R.id.btnSalvar);
		// An empty form gets an error on each of the four required fields, plus a summary toast.
		assertEquals("Favor informar a placa!", error(cadastro, R.id.editTxtPlaca));
		assertEquals("Favor informar o modelo!", error(cadastro, R.id.editTxtModelo));
		assertEquals("Favor informar a marca!", error(cadastro, R.id.editTxtMarca));
		assertEquals("Favor informar o Motor!", error(cadastro, R.id.editTxtMotor));
		assertEquals("Favor verificar inconsistências no cadastro!", ShadowToast.getTextOfLatestToast());

		// "AB-123" fails the plate format, so nothing is stored and getAll returns null.
		salvar(cadastro, "AB-123", "Gol");
		assertEquals("Favor informar uma placa válida!", error(cadastro, R.id.editTxtPlaca));
		assertNull(new CarroDao(cadastro).getAll());

		salvar(cadastro, "ABC-1234", "Gol");
		// A second registration with the same plate is refused with a toast, and the first car is
		// kept unchanged.
		salvar(abrirCadastro(principal), "ABC-1234", "Uno");
		assertEquals(cadastro.getString(R.string.erro_carro_ja_cadastrado), ShadowToast.getTextOfLatestToast());
		assertEquals(1, new CarroDao(cadastro).getAll().size());
		assertEquals("Gol", new CarroDao(cadastro).getCarroByPlaca("ABC-1234").getModelo());
	}

	@Test
	public void novoCarroSoViraPrincipalQuandoODialogoConfirma() throws Exception {
		PrincipalActivity principal = registerUser("ana", "123");
		salvar(abrirCadastro(principal), "ABC-1234", "Gol");

		Activity cadastro = abrirCadastro(principal);
		CheckBox check = (CheckBox) cadastro.findViewById(R.id.checkCarroPrincipal);
		assertEquals(View.VISIBLE, check.getVisibility());
		assertFalse(check.isChecked());
		// Checking the box shows the replace dialog, whose message ends with the current
		// principal's plate.
		click(cadastro, R.id.checkCarroPrincipal);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(cadastro.getString(R.string.msg_carro_principal_substituido) + "ABC-1234",
				shadowOf(dialogo).getMessage().toString());
		// The negative button leaves the box unchecked, so the new car is saved as not principal.
		botao(dialogo, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(check.isChecked());
		salvar(cadastro, "DEF-5678", "Uno");

		CarroDao dao = new CarroDao(cadastro);
		assertFalse(dao.getCarroByPlaca("DEF-5678").isPrincipal());
		assertEquals("ABC-1234", dao.getCarroPrincipal().getPlaca());

		cadastro = abrirCadastro(principal);
		click(cadastro, R.id.checkCarroPrincipal);
		// The positive button confirms, and the new car takes over as principal from ABC-1234.
		botao(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		salvar(cadastro, "GHI-9012", "Palio");
		assertTrue(dao.getCarroByPlaca("GHI-9012").isPrincipal());
		assertFalse(dao.getCarroByPlaca("ABC-1234").isPrincipal());
	}

	@Test
	public void alteracaoNaoDesmarcaOPrincipalEPromoveOutroComOk() throws Exception {
		PrincipalActivity principal = registerUser("ana", "123");
		salvar(abrirCadastro(principal), "ABC-1234", "Gol");
		salvar(abrirCadastro(principal), "DEF-5678", "Uno");

		Activity altera = menu(abrirLista(principal), 1, 0);
		CheckBox check = (CheckBox) altera.findViewById(R.id.checkCarroPrincipal);
		assertTrue(check.isChecked());
		// The current principal's box is checked and disabled; forcing it off and saving is
		// refused with a toast.
		assertFalse(check.isEnabled());
		check.setChecked(false);
		click(altera, R.id.btnAlterar);
		assertEquals(altera.getString(R.string.erro_carro_principal_desmarcado), ShadowToast.getTextOfLatestToast());
		CarroDao dao = new CarroDao(altera);
		assertTrue(dao.getCarroByPlaca("ABC-1234").isPrincipal());

		// Row 2 is a non-principal car, so its box is enabled and can be promoted.
		altera = menu(abrirLista(principal), 2, 0);
		assertTrue(altera.findViewById(R.id.checkCarroPrincipal).isEnabled());
		click(altera, R.id.checkCarroPrincipal);
		botao(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		click(altera, R.id.btnAlterar);
		assertTrue(dao.getCarroByPlaca("DEF-5678").isPrincipal());
		assertFalse(dao.getCarroByPlaca("ABC-1234").isPrincipal());
	}

	@Test
	public void exclusaoRemoveOCarroComAbastecimentosDespesasELembretes() throws Exception {
		PrincipalActivity principal = registerUser("ana", "123");
		salvar(abrirCadastro(principal), "ABC-1234", "Gol");
		salvar(abrirCadastro(principal), "DEF-5678", "Uno");
		CarroDao dao = new CarroDao(principal);
		int removido = dao.getCarroByPlaca("ABC-1234").getIdCarro();
		int mantido = dao.getCarroByPlaca("DEF-5678").getIdCarro();
		DatabaseHelper db = new DatabaseHelper(principal);
		// Each of the two cars gets one row, holding only fk_idCarro, in each of the three child
		// tables.
		for (int idCarro : new int[] { removido, mantido }) {
			for (String tabela : new String[] { "Abastecimento", "Despesa", "Lembrete" }) {
				ContentValues values = new ContentValues();
				values.put("fk_idCarro", idCarro);
				db.executeInsert(tabela, values);
			}
		}

		ListaCarroActivity lista = abrirLista(principal);
		// Item 1 is excluir, applied to row 1, the car ABC-1234.
		menu(lista, 1, 1);
		assertEquals(lista.getString(R.string.msg_sucesso_carro_removido), ShadowToast.getTextOfLatestToast());
		assertNull(dao.getCarroByPlaca("ABC-1234"));
		for (String tabela : new String[] { "Abastecimento", "Despesa", "Lembrete" }) {
			// Only the removed car's child rows are deleted; the other car keeps one row per
			// table.
			assertEquals(tabela, 0, linhas(db, tabela, removido));
			assertEquals(tabela, 1, linhas(db, tabela, mantido));
		}
		AdapterView<?> list = (AdapterView<?>) lista.findViewById(R.id.listCarro);
		// Two entries remain, with the kept car now at position 1.
		assertEquals(2, list.getCount());
		assertEquals("DEF-5678", list.getItemAtPosition(1));
	}

	@Test
	public void alteracaoSemCarroPrincipalSalvaOCarro() throws Exception {
		PrincipalActivity principal = registerUser("ana", "123");
		salvar(abrirCadastro(principal), "ABC-1234", "Gol");
		salvar(abrirCadastro(principal), "DEF-5678", "Uno");
		ListaCarroActivity lista = abrirLista(principal);
		// Removing the principal leaves DEF-5678 as the only car, with no principal at all.
		menu(lista, 1, 1);

		// Changing a car while no principal exists must still save it.
		Activity altera = menu(lista, 1, 0);
		assertEquals("DEF-5678", ((TextView) altera.findViewById(R.id.editTxtCarros)).getText().toString());
		type(altera, R.id.editTxtModelo, "Palio");
		click(altera, R.id.btnAlterar);
		assertEquals(altera.getString(R.string.msg_sucesso_carro_atualizado), ShadowToast.getTextOfLatestToast());
		assertEquals("Palio", new CarroDao(altera).getCarroByPlaca("DEF-5678").getModelo());
	}

	private static Activity abrirCadastro(PrincipalActivity principal) {
		// Navigation position 3 opens car registration and position 4 the car list; next returns
		// the started screen.
		principal.onNavigationItemSelected(3, 0);
		return next(principal);
	}

	private static ListaCarroActivity abrirLista(PrincipalActivity principal) {
		principal.onNavigationItemSelected(4, 0);
		return next(principal);
	}

	private static void salvar(Activity cadastro, String placa, String modelo) {
		type(cadastro, R.id.editTxtPlaca, placa);
		type(cadastro, R.id.editTxtModelo, modelo);
		type(cadastro, R.id.editTxtMarca, "VW");
		type(cadastro, R.id.editTxtMotor, "1.0");
		click(cadastro, R.id.btnSalvar);
	}

	/** Chooses item {@code id} (0 alterar, 1 excluir) of the context menu of row {@code posicao}. */
	private static Activity menu(ListaCarroActivity lista, int posicao, int id) {
		// No target view; position and id are both posicao, and the list screen reads them to find
		// the car.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, posicao, posicao);
		lista.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		ShadowLooper.idleMainLooper();
		// excluir stays on the list, while alterar starts the change screen, which next returns.
		return id == 0 ? next(lista) : lista;
	}

	private static void botao(AlertDialog dialogo, int qual) {
		dialogo.getButton(qual).performClick();
		// Runs the dialog's click handlers before the caller reads the checkbox or saves.
		ShadowLooper.idleMainLooper();
	}

	private static int linhas(DatabaseHelper db, String tabela, int idCarro) {
		// Counts the table's rows for that car, then closes the cursor.
		android.database.Cursor c = db.executeQueryReader(tabela, null, "fk_idCarro=?",
				new String[] { String.valueOf(idCarro) });
		int n = c.getCount();
		c.close();
		return n;
	}
}

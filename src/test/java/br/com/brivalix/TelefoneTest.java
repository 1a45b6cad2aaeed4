/*
 * Tests the phone book screens as a user reaches them. A user registered through TestSupport opens
 * the phone form from MaisKRActivity, saves a phone, and opens the list. From the list's context
 * menu the user calls, edits or deletes a phone, and the edit screen saves or deletes it. Each
 * helper follows the activity the previous screen started, and DAO reads check what reached the
 * database. TelefoneDao.getAll returns null rather than an empty list once no phone is stored.
 */
package br.com.brivalix;

import static br.com.brivalix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivalix.activities.AlteraTelefoneActivity;
import br.com.brivalix.activities.CadastroTelefonesActivity;
import br.com.brivalix.activities.ListaTelefoneActivity;
import br.com.brivalix.activities.PrincipalActivity;
import br.com.brivalix.model.dao.TelefoneDao;
import br.com.brivalix.model.entities.TelefoneEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TelefoneTest {

	/** A new user opens the phones form through MaisKRActivity. */
	private Activity abrirCadastro() {
		Activity principal = registerUser("bia", "123");
		click(principal, R.id.maisKRRow);
		Activity maisKR = next(principal);
		click(maisKR, R.id.rowTelefones);
		// next() starts the activity that maisKR asked for last, which is the phone form here.
		return next(maisKR);
	}

	/** The list screen, opened from the form over the given phones. */
	private Activity abrirLista(TelefoneEntity... telefones) throws Exception {
		Activity form = abrirCadastro();
		for (TelefoneEntity telefone : telefones) {
			// Rows go straight in through the DAO, bypassing the form, so the list has data when
			// it opens.
			new TelefoneDao(form).insertTelefone(telefone);
		}
		// The list button opens the list only when phones exist; with none it just shows a toast,
		// as valoresFaltandoNaoSalvam shows.
		click(form, R.id.btnListarTelefone);
		return next(form);
	}

	/** Long-presses a row of the list and picks an item of the context menu it shows. */
	private void menu(Activity lista, int row, int item) {
		ListView list = (ListView) lista.findViewById(R.id.listTelefone);
		// Idles the looper so the ListView lays out its rows; getChildAt only returns children
		// already laid out.
		ShadowLooper.idleMainLooper();
		list.showContextMenuForChild(list.getChildAt(row));
		// Menu items by index are 0 to call, 1 to edit and 2 to delete, as
		// menuDaListaLigaAlteraEExclui checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Idles again so the chosen item's toast, started activity or list refresh has happened
		// before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private String texto(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void telefoneSalvoEListado() throws Exception {
		Activity form = abrirCadastro();
		assertTrue(form instanceof CadastroTelefonesActivity);

		type(form, R.id.editTxtDescTelefone, "Guincho");
		type(form, R.id.editTxtTelefone, "0800123456");
		type(form, R.id.editTxtObservacaoTelefone, "24 horas");
		click(form, R.id.btnCadastrarTelefone);

		assertEquals(form.getString(R.string.msg_sucesso_telefone_cadastrado), ShadowToast.getTextOfLatestToast());
		List<TelefoneEntity> telefones = new TelefoneDao(form).getAll();
		assertEquals(1, telefones.size());
		assertEquals("Guincho", telefones.get(0).getDescricao());
		assertEquals("0800123456", telefones.get(0).getTelefone());
		assertEquals("24 horas", telefones.get(0).getObservacao());

		assertTrue(form.isFinishing());
		// Drops any activity the save started, so next(form) below gets the one the list button
		// starts.
		shadowOf(form).getNextStartedActivity();
		click(form, R.id.btnListarTelefone);
		Activity lista = next(form);
		assertTrue(lista instanceof ListaTelefoneActivity);
		ListView list = (ListView) lista.findViewById(R.id.listTelefone);
		assertEquals("Guincho", ((TextView) list.getChildAt(0).findViewById(R.id.txtConteudoDescricao)).getText().toString());
		assertEquals("0800123456", ((TextView) list.getChildAt(0).findViewById(R.id.txtConteudoTelefone)).getText().toString());
	}

	@Test
	public void valoresFaltandoNaoSalvam() throws Exception {
		Activity form = abrirCadastro();
		click(form, R.id.btnListarTelefone);
		assertEquals(form.getString(R.string.erro_telefone_nao_cadastrado), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());

		// Only the observation is filled in. Description and number each get their own toast, so
		// showedToast looks through all toasts rather than only the latest.
		type(form, R.id.editTxtObservacaoTelefone, "24 horas");
		click(form, R.id.btnCadastrarTelefone);
		assertTrue(ShadowToast.showedToast("Descrição inválida"));
		assertTrue(ShadowToast.showedToast("Telefone inválida"));
		assertNull(new TelefoneDao(form).getAll());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void menuDaListaLigaAlteraEExclui() throws Exception {
		// The constructor takes number, description and observation in that order, as the getters
		// in alteraTelefoneSalvaOuExclui confirm.
		Activity lista = abrirLista(new TelefoneEntity("190", "Polícia", ""),
				new TelefoneEntity("0800123456", "Guincho", ""));

		// Row 1 is Guincho, so rows follow insertion order. The call item shows a toast with the
		// number and starts ACTION_CALL on a tel: URI.
		menu(lista, 1, 0);
		assertEquals(lista.getString(R.string.msg_telefonando) + "0800123456", ShadowToast.getTextOfLatestToast());
		Intent ligar = shadowOf(lista).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, ligar.getAction());
		assertEquals("tel:0800123456", ligar.getDataString());

		// The edit item hands the whole entity to AlteraTelefoneActivity as the serializable extra
		// "Telefone".
		menu(lista, 1, 1);
		Intent altera = shadowOf(lista).getNextStartedActivity();
		assertEquals(AlteraTelefoneActivity.class.getName(), altera.getComponent().getClassName());
		assertEquals("Guincho", ((TelefoneEntity) altera.getSerializableExtra("Telefone")).getDescricao());

		TelefoneDao dao = new TelefoneDao(lista);
		// Deleting row 0 removes Polícia and refreshes the list, so Guincho becomes row 0 for the
		// second delete.
		menu(lista, 0, 2);
		assertEquals(lista.getString(R.string.msg_sucesso_telefone_removido), ShadowToast.getTextOfLatestToast());
		assertEquals(1, dao.getAll().size());
		assertEquals("Guincho", dao.getAll().get(0).getDescricao());

		menu(lista, 0, 2);
		assertNull(dao.getAll());
		assertEquals(0, ((ListView) lista.findViewById(R.id.listTelefone)).getCount());
		// Once the last phone is gone, the list screen sends the user back to PrincipalActivity.
		assertEquals(PrincipalActivity.class.getName(),
				shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void alteraTelefoneSalvaOuExclui() throws Exception {
		Activity lista = abrirLista(new TelefoneEntity("190", "Polícia", "urgência"));
		menu(lista, 0, 1);
		Activity altera = next(lista);
		assertEquals("190", texto(altera, R.id.editTxtTelefone));
		assertEquals("Polícia", texto(altera, R.id.editTxtDescTelefone));
		assertEquals("urgência", texto(altera, R.id.editTxtObservacaoTelefone));

		TelefoneDao dao = new TelefoneDao(altera);
		// An empty number is refused with a toast, and the stored row keeps 190.
		type(altera, R.id.editTxtTelefone, "");
		click(altera, R.id.btnSalvar);
		assertEquals("Numero inválida", ShadowToast.getTextOfLatestToast());
		assertEquals("190", dao.getAll().get(0).getTelefone());

		type(altera, R.id.editTxtTelefone, "193");
		type(altera, R.id.editTxtDescTelefone, "Bombeiros");
		// The save keeps the observation, which was not retyped, and replaces only number and
		// description.
		click(altera, R.id.btnSalvar);
		assertEquals(altera.getString(R.string.msg_sucesso_telefone_atualizado), ShadowToast.getTextOfLatestToast());
		TelefoneEntity telefone = dao.getAll().get(0);
		assertEquals("193", telefone.getTelefone());
		assertEquals("Bombeiros", telefone.getDescricao());
		assertEquals("urgência", telefone.getObservacao());

		// Deleting from the edit screen removes the row and returns to the list screen.
		click(altera, R.id.btnExcluir);
		assertNull(dao.getAll());
		assertEquals(altera.getString(R.string.msg_sucesso_telefone_removido), ShadowToast.getTextOfLatestToast());
		assertEquals(ListaTelefoneActivity.class.getName(),
				shadowOf(altera).getNextStartedActivity().getComponent().getClassName());
	}
}

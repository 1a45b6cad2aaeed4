/*
 * Exercises the reminder screens. abrirCadastro registers a user, stores a main car and reaches
 * the reminder form through two taps. Tests then save through that form, or seed rows with
 * LembreteDao and open the list. Reminders have type 0 for date and type 1 for km, with the km
 * held as a string. The menu helper opens a row's context menu and picks an item by index: 0 marks
 * the reminder seen, 1 opens the edit screen and 2 deletes it. Checks cover toasts, field errors,
 * visibility of the date and km rows, and rows read back.
 */
package br.com.brivalix;

import static br.com.brivalix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.brivalix.activities.AlteraLembreteActivity;
import br.com.brivalix.activities.CadastroLembretesActivity;
import br.com.brivalix.activities.ListaLembreteActivity;
import br.com.brivalix.activities.PrincipalActivity;
import br.com.brivalix.model.dao.CarroDao;
import br.com.brivalix.model.dao.LembreteDao;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.LembreteEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LembreteTest {


	/** A new user with one main car opens the reminders form through MaisKRActivity. */
	private Activity abrirCadastro() throws Exception {
		Activity principal = registerUser("ana", "123");
		// The final true makes this the main car, the one the form preselects and shows by plate.
		new CarroDao(principal).insertCarro(new CarroEntity("ABC1234", "Gol", "VW", "1.0", true));
		click(principal, R.id.maisKRRow);
		Activity maisKR = next(principal);
		click(maisKR, R.id.rowLembretes);
		return next(maisKR);
	}

	/**
	 * Looks the car up by plate because seeded reminders need its id as foreign key.
	 */
	private int idCarro(Activity activity) throws Exception {
		return new CarroDao(activity).getCarroByPlaca("ABC1234").getIdCarro();
	}

	/** Long-presses a row of the list and picks an item of the context menu it shows. */
	private void menu(Activity lista, int row, int item) {
		ListView list = (ListView) lista.findViewById(R.id.listLembrete);
		// Idles first so work still pending from an earlier action, such as a list refresh, has
		// run and getChildAt sees the current rows.
		ShadowLooper.idleMainLooper();
		// Opens the row's context menu directly instead of simulating a long press.
		list.showContextMenuForChild(list.getChildAt(row));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Reads the text of a view inside a visible list row.
	 */
	private String texto(Activity lista, int row, int id) {
		ListView list = (ListView) lista.findViewById(R.id.listLembrete);
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void lembreteDeKmSemDataOuComKmIlegivelNaoSalva() throws Exception {
		Activity form = abrirCadastro();
		LembreteDao dao = new LembreteDao(form);
		// A km reminder (type 1) for 15000, dated at the epoch.
		dao.insertLembrete(new LembreteEntity(idCarro(form), new Date(0), "15000", "Correia", "", 1));
		click(form, R.id.btnListarLembrete);
		Activity lista = next(form);
		menu(lista, 0, 1);
		Activity altera = next(lista);

		// Switched to date mode, the form refuses to save and sets an error on the date field.
		click(altera, R.id.radio_lembrete_date);
		click(altera, R.id.btnCadastrarLembrete);
		assertEquals("Favor informar data válida!", ((TextView) altera.findViewById(R.id.txtDtLembrete)).getError().toString());
		click(altera, R.id.radio_lembrete_km);
		// "." does not parse as a number, so the km is rejected with a toast.
		type(altera, R.id.editTxtKmLembrete, ".");
		click(altera, R.id.btnCadastrarLembrete);
		assertEquals("KM de lembrete inválida", ShadowToast.getTextOfLatestToast());
		// Neither failed save changed the stored row.
		assertEquals("15000", dao.getAll().get(0).getKM());
	}

	@Test
	public void lembretePorDataSalvoEListado() throws Exception {
		Activity form = abrirCadastro();
		assertTrue(form instanceof CadastroLembretesActivity);

		type(form, R.id.editTxtDescLembrete, "Trocar óleo");
		type(form, R.id.editTxtObservacaoLembrete, "Posto central");
		click(form, R.id.btnCadastrarLembrete);

		assertEquals(form.getString(R.string.msg_sucesso_lembrete_cadastrada), ShadowToast.getTextOfLatestToast());
		List<LembreteEntity> lembretes = new LembreteDao(form).getAll();
		assertEquals(1, lembretes.size());
		LembreteEntity lembrete = lembretes.get(0);
		// A form saved without touching the radio buttons is type 0 and takes today's date.
		assertEquals(0, lembrete.getTipoLembrete());
		assertEquals("Trocar óleo", lembrete.getDescricao());
		assertEquals("Posto central", lembrete.getObservacao());
		assertEquals(idCarro(form), lembrete.getFk_idCarro());
		SimpleDateFormat dia = new SimpleDateFormat("dd/MM/yyyy");
		assertEquals(dia.format(new Date()), dia.format(lembrete.getData()));

		assertTrue(form.isFinishing());
		// Consumes the activity started by the save, so that next returns the list screen opened
		// by the button.
		shadowOf(form).getNextStartedActivity();
		click(form, R.id.btnListarLembrete);
		Activity lista = next(form);
		assertTrue(lista instanceof ListaLembreteActivity);
		assertEquals("Trocar óleo", texto(lista, 0, R.id.txtConteudoDescricao));
		assertEquals("ABC1234", texto(lista, 0, R.id.txtConteudoPlaca));
		// A new reminder is listed as not seen ("Não").
		assertEquals("Não", texto(lista, 0, R.id.txtConteudoVisualizado));
	}

	@Test
	public void lembretePorKmEValoresFaltando() throws Exception {
		Activity form = abrirCadastro();
		// The form opens in date mode: the date row is visible and the km row is gone.
		assertEquals(View.VISIBLE, form.findViewById(R.id.lembrete_date_tablerow).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.lembrete_km_tablerow).getVisibility());

		// With no reminder stored, the list button only shows a toast.
		click(form, R.id.btnListarLembrete);
		assertEquals(form.getString(R.string.erro_lembrete_nao_cadastrada), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());

		// Choosing km mode swaps which of the two rows is visible.
		click(form, R.id.radio_lembrete_km);
		assertEquals(View.GONE, form.findViewById(R.id.lembrete_date_tablerow).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.lembrete_km_tablerow).getVisibility());
		// An empty description and an empty km each raise their own toast, and nothing is saved.
		click(form, R.id.btnCadastrarLembrete);
		assertTrue(ShadowToast.showedToast("Descrição inválida"));
		assertTrue(ShadowToast.showedToast("KM de lembrete inválida"));
		assertNull(new LembreteDao(form).getAll());
		assertNull(shadowOf(form).getNextStartedActivity());

		type(form, R.id.editTxtDescLembrete, "Revisão");
		// A km of "." still blocks the save, even with a valid description.
		type(form, R.id.editTxtKmLembrete, ".");
		click(form, R.id.btnCadastrarLembrete);
		assertNull(new LembreteDao(form).getAll());

		// A valid km saves a type 1 reminder whose km is kept exactly as typed.
		type(form, R.id.editTxtKmLembrete, "15000");
		click(form, R.id.btnCadastrarLembrete);
		LembreteEntity lembrete = new LembreteDao(form).getAll().get(0);
		assertEquals(1, lembrete.getTipoLembrete());
		assertEquals("15000", lembrete.getKM());
		assertEquals("Revisão", lembrete.getDescricao());
	}

	@Test
	public void menuDaListaMarcaVistoAlteraEExclui() throws Exception {
		Activity form = abrirCadastro();
		LembreteDao dao = new LembreteDao(form);
		// A date reminder with null km, then a km reminder for 15000.
		dao.insertLembrete(new LembreteEntity(idCarro(form), new Date(), null, "Trocar óleo", "", 0));
		dao.insertLembrete(new LembreteEntity(idCarro(form), new Date(), "15000", "Revisão", "", 1));
		click(form, R.id.btnListarLembrete);
		Activity lista = next(form);
		// A km-type row labels its date cell "KM " and shows the km in place of a date.
		assertEquals("KM ", texto(lista, 1, R.id.txtData));
		assertEquals("15000", texto(lista, 1, R.id.txtConteudoData));

		// Marking row 0 seen changes only that reminder, and the row updates to "Sim".
		menu(lista, 0, 0);
		assertEquals(lista.getString(R.string.msg_sucesso_lembrete_visualizado), ShadowToast.getTextOfLatestToast());
		assertTrue(dao.getAll().get(0).foiVisulizado());
		assertFalse(dao.getAll().get(1).foiVisulizado());
		assertEquals("Sim", texto(lista, 0, R.id.txtConteudoVisualizado));

		menu(lista, 1, 1);
		// The edit screen receives the chosen reminder as the serializable extra "Lembrete".
		Intent altera = shadowOf(lista).getNextStartedActivity();
		assertEquals(AlteraLembreteActivity.class.getName(), altera.getComponent().getClassName());
		assertEquals("Revisão", ((LembreteEntity) altera.getSerializableExtra("Lembrete")).getDescricao());

		// Deleting row 0 refreshes the list, so the km reminder moves up to row 0.
		menu(lista, 0, 2);
		assertEquals(lista.getString(R.string.msg_sucesso_lembrete_removido), ShadowToast.getTextOfLatestToast());
		assertEquals(1, dao.getAll().size());
		assertEquals("Revisão", texto(lista, 0, R.id.txtConteudoDescricao));

		// Deleting the last reminder empties both table and list, shows the "none stored" toast
		// and starts the main screen.
		menu(lista, 0, 2);
		assertNull(dao.getAll());
		assertEquals(lista.getString(R.string.erro_lembrete_nao_cadastrada), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) lista.findViewById(R.id.listLembrete)).getCount());
		assertEquals(PrincipalActivity.class.getName(),
				shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void alteraLembreteSalvaOuExclui() throws Exception {
		Activity form = abrirCadastro();
		LembreteDao dao = new LembreteDao(form);
		dao.insertLembrete(new LembreteEntity(idCarro(form), new Date(0), null, "Trocar óleo", "Posto", 0));
		click(form, R.id.btnListarLembrete);
		Activity lista = next(form);
		menu(lista, 0, 1);
		Activity altera = next(lista);
		// The edit form reflects the stored type, the epoch date formatted as dd/MM/yyyy, and the
		// car's plate.
		assertTrue(((RadioButton) altera.findViewById(R.id.radio_lembrete_date)).isChecked());
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(0)),
				((TextView) altera.findViewById(R.id.txtDtLembrete)).getText().toString());
		assertEquals("ABC1234", ((TextView) altera.findViewById(R.id.txtPlaca)).getText().toString());

		// After switching to km mode and saving, the type, km and description change while the
		// observation "Posto" is kept.
		click(altera, R.id.radio_lembrete_km);
		assertEquals(View.GONE, altera.findViewById(R.id.lembrete_date_tablerow).getVisibility());
		type(altera, R.id.editTxtKmLembrete, "20000");
		type(altera, R.id.editTxtDescLembrete, "Revisão geral");
		click(altera, R.id.btnCadastrarLembrete);
		assertEquals(altera.getString(R.string.msg_sucesso_lembrete_atualizado), ShadowToast.getTextOfLatestToast());
		LembreteEntity lembrete = dao.getAll().get(0);
		assertEquals(1, lembrete.getTipoLembrete());
		assertEquals("20000", lembrete.getKM());
		assertEquals("Revisão geral", lembrete.getDescricao());
		assertEquals("Posto", lembrete.getObservacao());

		// Delete removes the reminder, shows the removal toast and returns to the list screen.
		click(altera, R.id.btnExcluir);
		assertNull(dao.getAll());
		assertEquals(altera.getString(R.string.msg_sucesso_lembrete_removido), ShadowToast.getTextOfLatestToast());
		assertEquals(ListaLembreteActivity.class.getName(),
				shadowOf(altera).getNextStartedActivity().getComponent().getClassName());
	}
}

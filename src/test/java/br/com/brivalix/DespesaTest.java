/*
 * Drives the expense screens end to end under Robolectric. Each test registers a user and gives
 * them a main car with plate ABC1234. It then either fills in the expense form or seeds rows with
 * DespesaDao before opening the list. Private helpers pick dates through the DatePickerDialog,
 * long-press list rows to choose context-menu items, and format dates as dd/MM/yyyy so stored
 * dates compare by day. Assertions read toasts, field errors, rows returned by getAll and the next
 * started activity, so the steps inside each test depend on their order.
 */
package br.com.brivalix;

import static br.com.brivalix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.brivalix.activities.AlteraDespesaActivity;
import br.com.brivalix.activities.CadastroDespesaActivity;
import br.com.brivalix.activities.ListaDespesaActivity;
import br.com.brivalix.activities.PrincipalActivity;
import br.com.brivalix.adapters.CustomListDespesasOld;
import br.com.brivalix.model.dao.AbastecimentoDao;
import br.com.brivalix.model.dao.CarroDao;
import br.com.brivalix.model.dao.DespesaDao;
import br.com.brivalix.model.entities.AbastecimentoEntity;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.DespesaEntity;
import br.com.brivalix.model.entities.enums.PostoEnum;
import br.com.brivalix.model.entities.enums.TipoCombustivelEnum;
import br.com.brivalix.model.entities.enums.TipoDespesaEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DespesaTest {

	/**
	 * A fuel-up at 15000 km exists, but the seeded expense carries 9000 km. Saving the edit form
	 * untouched must keep 9000, so the stored km must not be replaced by the car's later odometer
	 * reading.
	 */
	@Test
	public void alteracaoMantemOKmDaPropriaDespesa() throws Exception {
		Activity principal = registerUser("eva", "123");
		CarroEntity carro = carroPrincipal(principal);
		AbastecimentoEntity abastecimento = new AbastecimentoEntity(carro.getIdCarro(), new Date(), TipoCombustivelEnum.GASOLINA,
				40, 5, 200, 15000);
		abastecimento.setPosto(PostoEnum.SHELL);
		new AbastecimentoDao(principal).insertAbastecimento(abastecimento);
		DespesaDao dao = new DespesaDao(principal);
		dao.insertDespesa(despesa(carro, 5, TipoDespesaEnum.OUTROS));
		Activity lista = listaDespesas(principal);
		// Context item 0 opens AlteraDespesaActivity, as the next test checks, and the form is
		// saved with no field changed.
		itemDeContexto(lista, 0, 0);
		click(next(lista), R.id.btnCadastrar);
		// A delta of 0 makes the km comparison exact.
		assertEquals(9000, dao.getAll(carro).get(0).getKmAtual(), 0);
	}

	@Test
	public void despesaCadastradaListadaFiltradaAlteradaEExcluida() throws Exception {
		Activity principal = registerUser("ana", "segredo");
		CarroEntity carro = carroPrincipal(principal);
		click(principal, R.id.despesasRow);
		Activity form = next(principal);
		assertTrue(form instanceof CadastroDespesaActivity);
		// The form preselects the main car's plate in the car spinner.
		assertEquals("ABC1234", ((Spinner) form.findViewById(R.id.spnCarros)).getSelectedItem());
		// Months are zero-based as in Calendar, so (2020, 0, 10) is 10 January 2020, which is read
		// back below as "10/01/2020".
		escolherData(form, R.id.txtDtServico, 2020, 0, 10);
		((Spinner) form.findViewById(R.id.spnTxtTipoServico)).setSelection(1);
		type(form, R.id.editTxtValor, "150.5");
		type(form, R.id.editTxtKm, "12000");
		type(form, R.id.editTxtLocalServico, "Oficina Central");
		type(form, R.id.editTxtObservacao, "Troca de óleo");
		click(form, R.id.btnCadastrar);

		assertEquals(form.getString(R.string.msg_sucesso_despesa_cadastrada), ShadowToast.getTextOfLatestToast());
		DespesaEntity salva = new DespesaDao(form).getAll(carro).get(0);
		assertEquals("10/01/2020", data(salva.getData()));
		// Spinner position 1 is stored as REVISAO.
		assertEquals(TipoDespesaEnum.REVISAO, salva.getTipoDespesa());
		assertEquals(150.5, salva.getValor(), 0);
		assertEquals(12000, salva.getKmAtual(), 0);
		assertEquals("Oficina Central", salva.getLocalServico());
		assertEquals("Troca de óleo", salva.getObservacao());

		// A successful save finishes the form and starts a fresh one. The second expense is
		// entered there with no date picked, and it is read back later with today's date.
		assertTrue(form.isFinishing());
		form = next(form);
		type(form, R.id.editTxtValor, "80");
		type(form, R.id.editTxtKm, "12500");
		click(form, R.id.btnCadastrar);
		click(form, R.id.btnListar);
		Activity lista = next(form);
		ListView list = (ListView) lista.findViewById(R.id.listDespesa);
		// With no filter set, both stored expenses are listed.
		assertEquals(2, list.getAdapter().getCount());

		// A start date of 1 January 2021 drops the January 2020 expense and leaves only the second
		// one, worth 80.
		escolherData(lista, R.id.txtConteudoDataIni, 2021, 0, 1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(80, ((DespesaEntity) list.getAdapter().getItem(0)).getValor(), 0);

		// Context item 0 on the remaining row opens the edit screen for that expense.
		itemDeContexto(lista, 0, 0);
		Activity altera = next(lista);
		assertTrue(altera instanceof AlteraDespesaActivity);
		type(altera, R.id.editTxtValor, "95");
		click(altera, R.id.btnCadastrar);
		assertEquals(altera.getString(R.string.msg_sucesso_despesa_atualizado), ShadowToast.getTextOfLatestToast());
		List<DespesaEntity> despesas = new DespesaDao(altera).getAll(carro);
		assertEquals(95, despesas.get(0).getValor(), 0);
		// Changing only the value keeps the expense's own date, which is today.
		assertEquals(data(new Date()), data(despesas.get(0).getData()));

		// Delete on the edit screen removes the edited expense. The one left is the first saved,
		// and the list screen is started again.
		click(altera, R.id.btnExcluir);
		despesas = new DespesaDao(altera).getAll(carro);
		assertEquals(1, despesas.size());
		assertEquals(salva.getIdDespesa(), despesas.get(0).getIdDespesa());
		assertTrue(next(altera) instanceof ListaDespesaActivity);
	}

	@Test
	public void valorEKmVaziosOuIlegiveisNaoSalvam() throws Exception {
		Activity principal = registerUser("bia", "123");
		CarroEntity carro = carroPrincipal(principal);
		click(principal, R.id.despesasRow);
		Activity form = next(principal);
		type(form, R.id.editTxtKm, "12a");
		click(form, R.id.btnCadastrar);

		assertEquals("Favor informar um valor válido!", error(form, R.id.editTxtValor));
		assertEquals("Favor informar KM atual válido!", error(form, R.id.editTxtKm));
		// getAll gives null, not an empty list, when the car has no expenses.
		assertNull(new DespesaDao(form).getAll(carro));
		assertNull(shadowOf(form).getNextStartedActivity());

		// With nothing stored, the list button shows a toast instead of opening the list.
		click(form, R.id.btnListar);
		assertEquals(form.getString(R.string.erro_despesa_nao_cadastrada), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listaFiltraAteDataFinalInclusiveEExcluiPeloMenu() throws Exception {
		Activity principal = registerUser("caio", "123");
		CarroEntity carro = carroPrincipal(principal);
		DespesaDao dao = new DespesaDao(principal);
		// Seeded on 10 and 20 March 2020, both with km 9000.
		dao.insertDespesa(despesa(carro, 10, TipoDespesaEnum.DESPESA));
		dao.insertDespesa(despesa(carro, 20, TipoDespesaEnum.OUTROS));
		Activity lista = listaDespesas(principal);
		ListView list = (ListView) lista.findViewById(R.id.listDespesa);
		assertEquals(2, list.getAdapter().getCount());

		// An end date of 10 March 2020 (month 2) still keeps the expense dated that very day, so
		// the end bound is inclusive.
		escolherData(lista, R.id.txtConteudoDataFim, 2020, 2, 10);
		assertEquals(1, list.getAdapter().getCount());
		// TipoDespesaEnum.DESPESA is displayed as "Manutenção".
		assertEquals("Manutenção", ((TextView) list.getChildAt(0).findViewById(R.id.txtConteudoTipoDespesa)).getText());

		// Context item 1 deletes the first row.
		itemDeContexto(lista, 0, 1);
		List<DespesaEntity> despesas = dao.getAll(carro);
		assertEquals(1, despesas.size());
		assertEquals(TipoDespesaEnum.OUTROS, despesas.get(0).getTipoDespesa());
		// The 20 March expense still exists, but the end-date filter hides it, so the list ends up
		// empty. The "none stored" toast is shown before the removal toast, which is the latest,
		// and the main screen is started.
		assertTrue(ShadowToast.showedToast(lista.getString(R.string.erro_despesa_nao_possui_cadastrado)));
		assertEquals(lista.getString(R.string.msg_sucesso_despesa_removido), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getCount());
		assertTrue(next(lista) instanceof PrincipalActivity);

		// The older adapter renders a row for a single plate string, showing the plate and a
		// non-null icon.
		View linha = new CustomListDespesasOld(lista, Arrays.asList("ABC1234")).getView(0, null, list);
		assertEquals("ABC1234", ((TextView) linha.findViewById(R.id.txtPlaca)).getText().toString());
		assertNotNull(((ImageView) linha.findViewById(R.id.imgDespesa)).getDrawable());
	}

	@Test
	public void alteracaoMantemTipoEDataGuardados() throws Exception {
		Activity principal = registerUser("duda", "123");
		CarroEntity carro = carroPrincipal(principal);
		DespesaDao dao = new DespesaDao(principal);
		dao.insertDespesa(despesa(carro, 5, TipoDespesaEnum.OUTROS));
		Activity lista = listaDespesas(principal);
		itemDeContexto(lista, 0, 0);
		Activity altera = next(lista);

		// The edit form shows the stored date, and TipoDespesaEnum.OUTROS appears in the spinner
		// as "Diversos".
		assertEquals("05/03/2020", ((TextView) altera.findViewById(R.id.txtDtServico)).getText().toString());
		assertEquals("Diversos", ((Spinner) altera.findViewById(R.id.spnTxtTipoServico)).getSelectedItem());
		type(altera, R.id.editTxtValor, "45");
		click(altera, R.id.btnCadastrar);

		// Only the value changed: the type and date read back as stored.
		DespesaEntity despesa = dao.getAll(carro).get(0);
		assertEquals(45, despesa.getValor(), 0);
		assertEquals(TipoDespesaEnum.OUTROS, despesa.getTipoDespesa());
		assertEquals("05/03/2020", data(despesa.getData()));
	}

	/**
	 * The last constructor argument true flags the car as the main one. It is read back by plate
	 * so the returned entity carries the id used as the expense foreign key.
	 */
	private static CarroEntity carroPrincipal(Activity activity) throws Exception {
		CarroDao carroDao = new CarroDao(activity);
		carroDao.insertCarro(new CarroEntity("ABC1234", "Gol", "VW", "1.0", true));
		return carroDao.getCarroByPlaca("ABC1234");
	}

	/** An expense of the car on the given day of March 2020. */
	private static DespesaEntity despesa(CarroEntity carro, int dia, TipoDespesaEnum tipo) {
		// GregorianCalendar months are zero-based, so month 2 is March. Every seeded expense has
		// km 9000, which the first test relies on.
		DespesaEntity despesa = new DespesaEntity(carro.getIdCarro(), new GregorianCalendar(2020, 2, dia).getTime(), 40, 9000,
				"", tipo);
		despesa.setLocalServico("");
		return despesa;
	}

	/** From the main screen through the expense form's list button. */
	private static Activity listaDespesas(Activity principal) {
		click(principal, R.id.despesasRow);
		Activity form = next(principal);
		click(form, R.id.btnListar);
		return next(form);
	}

	/**
	 * Formats in the default time zone and drops the time of day, so two moments on the same day
	 * compare equal.
	 */
	private static String data(Date data) {
		return new SimpleDateFormat("dd/MM/yyyy").format(data);
	}

	/**
	 * Clicking the date field is expected to open a DatePickerDialog. The date is set on it and
	 * its positive button pressed, then the main looper is idled so the list refilters before any
	 * assertion.
	 */
	private static void escolherData(Activity activity, int id, int ano, int mes, int dia) {
		click(activity, id);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(ano, mes, dia);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Long-presses a row of the list and picks an item of its context menu. */
	private static void itemDeContexto(Activity lista, int linha, int item) {
		((ListView) lista.findViewById(R.id.listDespesa)).getChildAt(linha).performLongClick();
		// Idled so the long-press dialog is showing before the latest alert dialog is fetched.
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Idled again so the effects of the chosen item, such as a new activity or a refreshed
		// list, have run.
		ShadowLooper.idleMainLooper();
	}
}

/*
 * Drives the fuel-up screens under Robolectric against a real database. Each test registers a user
 * with one main car, then adds fill-ups through the form, the list or AbastecimentoDao directly.
 * It then checks the consumption figures, the validation errors and the screens each step opens.
 * The helpers type into fields and fire focus-loss listeners by hand, so the form works out its
 * derived values. They also build context menu items that carry a chosen row, because the tests
 * call the activity callbacks directly instead of simulating touches.
 */
package br.com.brivalix;

import static br.com.brivalix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.brivalix.activities.AjudaTanqueCheioActivity;
import br.com.brivalix.activities.AlteraAbastecimentoActivity;
import br.com.brivalix.activities.CadastroAbastecimentoActivity;
import br.com.brivalix.activities.ListaAbastecimentoActivity;
import br.com.brivalix.activities.PrincipalActivity;
import br.com.brivalix.activities.RelatorioGeralActivity;
import br.com.brivalix.model.dao.AbastecimentoDao;
import br.com.brivalix.model.dao.CarroDao;
import br.com.brivalix.model.entities.AbastecimentoEntity;
import br.com.brivalix.model.entities.AbastecimentosEntity;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.enums.PostoEnum;
import br.com.brivalix.model.entities.enums.TipoCombustivelEnum;
import br.com.brivalix.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AbastecimentoTest {

	/**
	 * The main car's plate in every test; it has the three letters and four digits that
	 * Util.isPlacaValid accepts.
	 */
	private static final String PLACA = "ABC1234";

	@Test
	public void ajudaFechadaAntesDoTempoNaoAbreOFormulario() throws Exception {
		Activity form = abrirFormulario();
		click(form, R.id.txtSaibaPorque);
		ActivityController<? extends Activity> ajuda = launch(AjudaTanqueCheioActivity.class.getName(),
				shadowOf(form).getNextStartedActivity());
		// Back is pressed on the help screen before its timer can return to the form.
		ajuda.get().onBackPressed();
		ajuda.pause().stop().destroy();
		// Eleven seconds is enough for an open help screen to return on its own, as
		// tanqueCheioMostraAjudaEVoltaAoFormulario shows; after back and destroy, nothing may
		// start.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertNull(shadowOf(ajuda.get()).getNextStartedActivity());
	}

	@Test
	public void alteracaoComDivisorZeroOuValorIlegivelOuKmVazioFicaNaTela() throws Exception {
		Activity principal = principalComCarro();
		// One fill-up of 40 l on the 10th at 10000 km gives the list a row to edit.
		dao(principal).insertAbastecimento(abastecimento(new CarroDao(principal).getCarroByPlaca(PLACA).getIdCarro(), 10, 10000));
		((PrincipalActivity) principal).onNavigationItemSelected(2, 0);
		// Navigation entry 2 has opened the fuel-up list, which next returns.
		Activity lista = next(principal);
		// Context item id 0 on row 0 opens the edit screen for that fill-up.
		lista.onContextItemSelected(itemDeContexto((ListView) lista.findViewById(R.id.listAbastecimento), 0, 0));
		Activity altera = next(lista);
		// Each focus loss makes the form derive a value from the other fields. A zero price, zero
		// litres and the text "." must each leave the screen standing.
		sair(altera, R.id.editTxtValorLitro, "0");
		type(altera, R.id.editTxtValorLitro, "");
		sair(altera, R.id.editTxtCombustivel, "0");
		sair(altera, R.id.editTxtValorLitro, ".");

		type(altera, R.id.editTxtKm, "");
		// With km cleared, the save is refused, the km error is shown and no activity starts.
		click(altera, R.id.btnCadastrarAbastecimento);
		assertEquals(altera.getString(R.string.erro_abastecimento_km_invalidos), error(altera, R.id.editTxtKm));
		assertNull(shadowOf(altera).getNextStartedActivity());
	}

	@Test
	public void tresAbastecimentosDaoConsumoNoFormularioNaListaENaPrincipal() throws Exception {
		Activity form = abrirFormulario();
		assertTrue(form instanceof CadastroAbastecimentoActivity);

		// A price of 5.00 and a total of 200 give 40 l; the first fill-up has nothing before it to
		// measure against.
		form = encher(form, "5", "200", 10000);
		form = encher(form, "5", "200", 10500);
		// (10500 - 10000) km / 40 l = 12.5.
		assertEquals("12.5 km/l", texto(form, R.id.txtConsumoMedio));
		((Spinner) form.findViewById(R.id.spnTxtTipoCombustivel)).setSelection(1);
		((Spinner) form.findViewById(R.id.spnPosto)).setSelection(5);
		// Spinner positions 1 and 5 should be stored as ETANOL and as the posto asserted below;
		// 250 at 5.00 gives the 50 l checked there.
		form = encher(form, "5", "250", 11000);
		// (11000 - 10500) km / 50 l of the newest fill
		assertEquals("10.0 km/l", texto(form, R.id.txtConsumoMedio));
		AbastecimentoEntity ultimo = dao(form).getAbastecimentoAtualByPlaca(PLACA);
		assertEquals(50, ultimo.getCombustivel(), 0);
		assertEquals(250, ultimo.getValorTotal(), 0);
		assertEquals(TipoCombustivelEnum.ETANOL, ultimo.getTipoCombustivel());
		assertEquals(PostoEnum.SHELL, ultimo.getPosto());
		assertTrue(ultimo.isTanqueCheio());

		click(form, R.id.btnListar);
		Activity lista = next(form);
		assertTrue(lista instanceof ListaAbastecimentoActivity);
		ListView list = (ListView) lista.findViewById(R.id.listAbastecimento);
		// The list is newest first: row 0 is the 11000 km fill-up, and row 2 is the first one,
		// which has no consumption and shows "--".
		assertEquals(3, list.getCount());
		assertEquals("10.0 KM/L - GAS", texto(list.getAdapter().getView(0, null, list), R.id.txtConteudoAutonomia));
		assertEquals("50Lts - ÁLC", texto(list.getAdapter().getView(0, null, list), R.id.txtConteudoTipoCombustivel));
		assertEquals("12.5 KM/L - GAS", texto(list.getAdapter().getView(1, null, list), R.id.txtConteudoAutonomia));
		assertEquals("--", texto(list.getAdapter().getView(2, null, list), R.id.txtConteudoAutonomia));
		// 1000 km is 11000 - 10000; 11.25 is the mean of 10.0 and 12.5; 650 is 200 + 200 + 250.
		assertEquals("1000.0 Km", texto(lista, R.id.txtConteudoDistancia));
		assertEquals(Util.getFormatedDouble(11.25) + " Km/L", texto(lista, R.id.txtConteudoConsumoMedio));
		assertEquals("R$ " + Util.getFormatedDouble(650), texto(lista, R.id.txtConteudoCustoTotal));

		// Starting the app again must land on the main screen, which shows the newest consumption.
		Activity principalDepois = next(startLauncher());
		assertTrue(principalDepois instanceof PrincipalActivity);
		assertEquals("10.0 km/l", texto(principalDepois, R.id.txtConsumoMedio));
		assertEquals("GASOLINA", texto(principalDepois, R.id.txtTipoCombustivel));
	}

	@Test
	public void formularioRecusaValoresVaziosEKmRepetidoOuAcimaDeUmPosterior() throws Exception {
		Activity form = abrirFormulario();
		// With litres at 0 and the other fields empty, save must flag all four fields and store
		// nothing.
		type(form, R.id.editTxtCombustivel, "0");
		click(form, R.id.btnCadastrarAbastecimento);
		assertEquals(form.getString(R.string.erro_abastecimento_combustivel_invalido), error(form, R.id.editTxtCombustivel));
		assertEquals(form.getString(R.string.erro_abastecimento_km_invalidos), error(form, R.id.editTxtKm));
		assertEquals(form.getString(R.string.erro_abastecimento_valor_litro_invalido), error(form, R.id.editTxtValorLitro));
		assertEquals(form.getString(R.string.erro_abastecimento_valor_total_invalido), error(form, R.id.editTxtValorTotal));
		assertNull(dao(form).getAllByPlaca(PLACA));
		assertNull(shadowOf(form).getNextStartedActivity());

		// The two saved fill-ups here are 40 l at 10000 km and 50 l at 11000 km.
		form = abastecerEm(form, "10/1/2024", "40", 10000, true);
		form = abastecerEm(form, "20/1/2024", "50", 11000, true);
		form = abastecerEm(form, "25/1/2024", "40", 10000, false); // km already stored
		form = abastecerEm(form, "15/1/2024", "40", 11500, false); // above the fuel-up of 20/1
		// 10500 lies between the stored fill-ups in both date and km, so it is accepted. It splits
		// the stretch: (10500 - 10000) / 40 = 12.5 and (11000 - 10500) / 50 = 10.0.
		form = abastecerEm(form, "15/1/2024", "40", 10500, true);

		// newest km first, whatever the order they were entered in
		AbastecimentosEntity todos = dao(form).getAllByPlaca(PLACA);
		assertEquals(3, todos.getAbastecimentos().size());
		assertEquals(11000, todos.getAbastecimentos().get(0).getKmAtual(), 0);
		assertEquals(10.0, todos.getAbastecimentos().get(0).getAutonomiaAtual(), 0);
		assertEquals(12.5, todos.getAbastecimentos().get(1).getAutonomiaAtual(), 0);
		// The mean of 10.0 and 12.5; the distance is 11000 - 10000.
		assertEquals(11.25, todos.getAutonomiaMedia(), 0);
		assertEquals(1000, todos.getDistanciaPercorrida(), 0);
		// 1000 km over the 90 l put in after the oldest fill
		assertEquals(1000 / 90.0, todos.getConsumoTotal(), 1e-9);
		assertEquals(10.0, dao(form).getAutonomiaAtualByPlaca(PLACA), 0);

		// getAll lists every car, each newest first: no stretch is taken across two cars
		CarroDao carroDao = new CarroDao(form);
		// A second car, not main, with one fill-up at 500 km on the 1st.
		carroDao.insertCarro(new CarroEntity("DEF5678", "Uno", "Fiat", "1.0", false));
		dao(form).insertAbastecimento(abastecimento(carroDao.getCarroByPlaca("DEF5678").getIdCarro(), 1, 500));
		AbastecimentosEntity geral = dao(form).getAll();
		assertEquals(10.0, geral.getAbastecimentos().get(0).getAutonomiaAtual(), 0);
		assertEquals(12.5, geral.getAbastecimentos().get(1).getAutonomiaAtual(), 0);
		// Row 2 is the first car's 10000 km fill-up, which has no earlier fill-up in its car, so
		// its value is 0.
		assertEquals(0, geral.getAbastecimentos().get(2).getAutonomiaAtual(), 0);
		// The open form still shows the main car's latest 10.0 km/l.
		assertEquals("10.0 km/l", texto(form, R.id.txtConsumoMedio));
	}

	@Test
	public void tanqueCheioMostraAjudaEVoltaAoFormulario() throws Exception {
		Activity form = abrirFormulario();
		// Ticking the full-tank box shows a toast that begins with this text.
		click(form, R.id.checkTanqueCheio);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("checkTanqueCheio foi selecionado!"));
		click(form, R.id.txtSaibaPorque);
		Activity ajuda = next(form);
		assertTrue(ajuda instanceof AjudaTanqueCheioActivity);
		assertEquals(ajuda.getString(R.string.msg_ajuda_tanque_cheio), texto(ajuda, R.id.txtAviso));

		// After 11 seconds the help screen finishes by itself and reopens the form, passing the
		// plate in the extra named placa.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertTrue(ajuda.isFinishing());
		Activity volta = next(ajuda);
		assertTrue(volta instanceof CadastroAbastecimentoActivity);
		assertEquals(PLACA, volta.getIntent().getStringExtra("placa"));
	}

	@Test
	public void listaFiltraPorDataAlteraExcluiEAbreRelatorio() throws Exception {
		Activity principal = principalComCarro();
		AbastecimentoDao dao = dao(principal);
		int idCarro = new CarroDao(principal).getCarroByPlaca(PLACA).getIdCarro();
		// Days 10, 20 and 30 at 10000, 10500 and 11000 km, 40 l each.
		dao.insertAbastecimento(abastecimento(idCarro, 10, 10000));
		dao.insertAbastecimento(abastecimento(idCarro, 20, 10500));
		dao.insertAbastecimento(abastecimento(idCarro, 30, 11000));
		((PrincipalActivity) principal).onNavigationItemSelected(2, 0);
		Activity lista = next(principal);
		ListView list = (ListView) lista.findViewById(R.id.listAbastecimento);
		assertEquals(3, list.getCount());

		// Between the 15th and the 25th, only the fill-up of the 20th falls inside.
		escolherData(lista, R.id.txtConteudoDataIni, 15);
		escolherData(lista, R.id.txtConteudoDataFim, 25);
		assertEquals("15/01/2024", texto(lista, R.id.txtConteudoDataIni));
		assertEquals(1, list.getCount());
		assertEquals("20/01/24", texto(list.getAdapter().getView(0, null, list), R.id.txtConteudoData));

		list.performItemClick(null, 0, 0);
		lista.onContextItemSelected(itemDeContexto(list, 0, 0));
		Activity altera = next(lista);
		assertTrue(altera instanceof AlteraAbastecimentoActivity);
		assertEquals(PLACA, texto(altera, R.id.txtPlaca));
		// (10500 - 10000) / 40 l.
		assertEquals("12.5", texto(altera, R.id.txtConsumoAtual));
		// Only litres and km change, so the date and posto must keep their stored values.
		type(altera, R.id.editTxtCombustivel, "25");
		type(altera, R.id.editTxtKm, "10400");
		click(altera, R.id.btnCadastrarAbastecimento);
		assertEquals(altera.getString(R.string.msg_sucesso_abastecimento_atualizado), ShadowToast.getTextOfLatestToast());
		assertEquals(ListaAbastecimentoActivity.class.getName(), shadowOf(altera).getNextStartedActivity().getComponent().getClassName());
		// With km now 11000, 10400 and 10000, index 1 is expected to be the edited row.
		AbastecimentoEntity alterado = dao.getAbastecimentoByPlaca(PLACA, 1);
		assertEquals(10400, alterado.getKmAtual(), 0);
		assertEquals(25, alterado.getCombustivel(), 0);
		assertEquals(20, alterado.getData().getDate());
		assertEquals(PostoEnum.SHELL, alterado.getPosto());

		// Context item id 1 deletes the row at position 0, which is the filter's only row.
		lista.onContextItemSelected(itemDeContexto(list, 1, 0));
		assertEquals(lista.getString(R.string.msg_sucesso_abastecimento_removido), ShadowToast.getTextOfLatestToast());
		// Idling the looper lets the list refresh before its count is read.
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getCount());
		assertEquals(2, dao.getAllByPlaca(PLACA).getAbastecimentos().size());
		// After the delete, km 11000 and 10000 remain, so index 1 is now the 10000 km fill-up.
		assertEquals(10000, dao.getAbastecimentoByPlaca(PLACA, 1).getKmAtual(), 0);

		// The report menu item must start the general report screen.
		shadowOf(lista).clickMenuItem(R.id.opmenu_relatorios);
		assertEquals(RelatorioGeralActivity.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void precoOuLitrosZeroETextoQueNaoENumeroNaoDerrubamOFormulario() throws Exception {
		Activity form = abrirFormulario();
		type(form, R.id.editTxtValorTotal, "200");
		sair(form, R.id.editTxtValorLitro, "0");
		sair(form, R.id.editTxtValorTotal, "200");
		// With the price cleared and litres at 0, focus leaving the total must keep the price
		// empty rather than divide 200 by zero.
		type(form, R.id.editTxtValorLitro, "");
		sair(form, R.id.editTxtCombustivel, "0");
		sair(form, R.id.editTxtValorTotal, "200");
		assertEquals("", texto(form, R.id.editTxtValorLitro));
		// "." is not a number, so save flags the price field and nothing is stored.
		sair(form, R.id.editTxtValorLitro, ".");
		click(form, R.id.btnCadastrarAbastecimento);
		assertEquals(form.getString(R.string.erro_abastecimento_valor_litro_invalido), error(form, R.id.editTxtValorLitro));
		assertNull(dao(form).getAllByPlaca(PLACA));
	}

	/** Types the text into the field, then the field loses the focus. */
	private static void sair(Activity form, int id, String texto) {
		// Calls the focus listener directly with hasFocus false, as happens when focus leaves the
		// field. A field without a listener would throw a NullPointerException here.
		EditText campo = (EditText) form.findViewById(id);
		campo.setText(texto);
		campo.getOnFocusChangeListener().onFocusChange(campo, false);
	}

	/** The main screen of a new user with one main car. */
	private static Activity principalComCarro() throws Exception {
		Activity principal = registerUser("ana", "senha");
		new CarroDao(principal).insertCarro(new CarroEntity(PLACA, "Gol", "VW", "1.0", true));
		return principal;
	}

	/** Opens the fuel form from the main screen's fuel row. */
	private static Activity abrirFormulario() throws Exception {
		Activity principal = principalComCarro();
		// The fuel row of the main screen opens the fuel-up form.
		click(principal, R.id.combustivelRow);
		return next(principal);
	}

	/** Saves litres at 5.00 a litre on the given date (as the date picker writes it); expects it saved or refused. */
	private static Activity abastecerEm(Activity form, String data, String litros, int km, boolean salvo) {
		// Counts toasts first so the check below can tell whether a save toast was shown.
		int toasts = ShadowToast.shownToastCount();
		((TextView) form.findViewById(R.id.txtDtAbastecimento)).setText(data);
		type(form, R.id.editTxtCombustivel, litros);
		type(form, R.id.editTxtValorLitro, "5");
		// The total is typed without firing its focus listener, unlike in encher, so litres stay
		// as typed.
		type(form, R.id.editTxtValorTotal, "1");
		type(form, R.id.editTxtKm, String.valueOf(km));
		click(form, R.id.btnCadastrarAbastecimento);
		// A saved fill-up shows exactly one toast and finishes the form; a refused one shows none
		// and keeps the form open.
		assertEquals(salvo ? toasts + 1 : toasts, ShadowToast.shownToastCount());
		assertEquals(salvo, form.isFinishing());
		return salvo ? next(form) : form;
	}

	@SuppressWarnings("deprecation")
	private static AbastecimentoEntity abastecimento(int idCarro, int dia, int km) {
		// The deprecated constructor counts years from 1900 and months from 0, so 124 and 0 give
		// January of the year escolherData picks.
		AbastecimentoEntity abastecimento = new AbastecimentoEntity(idCarro, new Date(124, 0, dia),
				TipoCombustivelEnum.GASOLINA, 40, 5, 200, km);
		abastecimento.setPosto(PostoEnum.SHELL);
		return abastecimento;
	}

	/** Clicks the date field and picks that day of January 2024 in the dialog it opens. */
	private static void escolherData(Activity lista, int id, int dia) {
		click(lista, id);
		// The date field opens a DatePickerDialog; setting its date and pressing OK runs the same
		// listener a user's choice would.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(2024, 0, dia);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets posted work run so the list is filtered before the test reads it.
		ShadowLooper.idleMainLooper();
	}

	private static MenuItem itemDeContexto(final ListView list, int id, final int posicao) {
		// Overrides getMenuInfo so onContextItemSelected sees the chosen list position, as a long
		// press would give it.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(list, posicao, 0);
			}
		};
	}

	private static AbastecimentoDao dao(Activity activity) throws Exception {
		// Each call makes a new DAO on the activity's context, so it reads the same database the
		// screens write.
		return new AbastecimentoDao(activity);
	}

	/** Fills price and total (litres follow when the total field loses focus), km and full tank, then saves. */
	private static Activity encher(Activity form, String valorLitro, String valorTotal, int km) {
		type(form, R.id.editTxtValorLitro, valorLitro);
		EditText total = (EditText) form.findViewById(R.id.editTxtValorTotal);
		total.setText(valorTotal);
		// Firing focus loss on the total makes the form derive litres, for example 200 / 5 = 40.
		total.getOnFocusChangeListener().onFocusChange(total, false);
		type(form, R.id.editTxtKm, String.valueOf(km));
		// Ticks the full-tank box on the form before saving.
		click(form, R.id.checkTanqueCheio);
		click(form, R.id.btnCadastrarAbastecimento);
		// The save must succeed, since the next form comes from the activity that the save starts.
		assertEquals(form.getString(R.string.msg_sucesso_abastecimento_cadastrado), ShadowToast.getTextOfLatestToast());
		return next(form);
	}

	private static String texto(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The same read as above, on a row view built by the list's adapter.
	 */
	private static String texto(android.view.View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}

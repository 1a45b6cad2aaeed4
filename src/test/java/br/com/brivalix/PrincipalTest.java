/*
 * Tests the main screen: its rows, the action bar's list navigation, consumption figures built
 * from the main car's fuel-ups, and the toasts for due reminders when the app is reopened through
 * the launcher. Helpers insert a main car and fuel-ups through the DAOs, with timestamps placed a
 * whole number of days from now. The navigation positions used are 2 for the fuel-up list, 3 for
 * the car form and 6 for expenses. ShadowToast.reset is called before each check of toasts that
 * should come from a later action only.
 */
package br.com.brivalix;

import static br.com.brivalix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import br.com.brivalix.activities.CadastroCarroActivity;
import br.com.brivalix.activities.ListaAbastecimentoActivity;
import br.com.brivalix.activities.PrincipalActivity;
import br.com.brivalix.model.dao.AbastecimentoDao;
import br.com.brivalix.model.dao.CarroDao;
import br.com.brivalix.model.dao.LembreteDao;
import br.com.brivalix.model.entities.AbastecimentoEntity;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.LembreteEntity;
import br.com.brivalix.model.entities.enums.PostoEnum;
import br.com.brivalix.model.entities.enums.TipoCombustivelEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DIA = 24L * 60 * 60 * 1000;

	/** Picks a position of the action bar's list navigation, as a user does. */
	private static void navegar(Activity principal, int posicao) {
		// Selecting an item fires the navigation listener. Idling lets any activity start or toast
		// it causes happen before the caller checks.
		principal.getActionBar().setSelectedNavigationItem(posicao);
		ShadowLooper.idleMainLooper();
	}

	private static void abastecer(Activity ctx, CarroEntity carro, long km, TipoCombustivelEnum tipo, long quando)
			throws Exception {
		// Each fuel-up is 40 litres, the figure the consumption check divides by. Only km, fuel
		// type and time vary.
		AbastecimentoEntity a = new AbastecimentoEntity(carro.getIdCarro(), new Date(quando), tipo, 40, 5, 200, km,
				true, "");
		a.setPosto(PostoEnum.values()[0]);
		// A positive return from insertAbastecimento is taken as success.
		assertTrue(new AbastecimentoDao(ctx).insertAbastecimento(a) > 0);
	}

	private static CarroEntity carroPrincipal(Activity ctx) throws Exception {
		CarroDao carroDao = new CarroDao(ctx);
		carroDao.insertCarro(new CarroEntity("ABC1234", "Gol", "VW", "1.0", true));
		// Reads back through getCarroPrincipal, which finds the car inserted with the main flag
		// true.
		return carroDao.getCarroPrincipal();
	}

	@Test
	public void semCarroPrincipalAbastecerAbreCadastroDeCarroEDespesasNada() throws Exception {
		Activity principal = registerUser("eva", "123");
		CarroEntity antigo = carroPrincipal(principal);
		CarroDao carroDao = new CarroDao(principal);
		// A second car that is not main is added, then the main car is removed, leaving no main
		// car.
		carroDao.insertCarro(new CarroEntity("DEF5678", "Uno", "Fiat", "1.0", false));
		carroDao.removerCarro(antigo);
		// Without a main car the expenses row starts nothing, while the fuel row opens the car
		// form.
		click(principal, R.id.despesasRow);
		assertNull(shadowOf(principal).getNextStartedActivity());
		click(principal, R.id.combustivelRow);
		assertTrue(next(principal) instanceof CadastroCarroActivity);
	}

	@Test
	public void carroPrincipalMostraConsumoENavegacaoAbreTelas() throws Exception {
		Activity principal = registerUser("ana", "123");

		// Position 3 opens the car form. The car saved there becomes the main car, as
		// getCarroPrincipal then returns it.
		navegar(principal, 3);
		Activity cadastro = next(principal);
		assertTrue(cadastro instanceof CadastroCarroActivity);
		type(cadastro, R.id.editTxtPlaca, "ABC1234");
		type(cadastro, R.id.editTxtModelo, "Gol");
		type(cadastro, R.id.editTxtMarca, "VW");
		type(cadastro, R.id.editTxtMotor, "1.0");
		click(cadastro, R.id.btnSalvar);

		CarroEntity carro = new CarroDao(cadastro).getCarroPrincipal();
		long agora = System.currentTimeMillis();
		// Fuel-ups 10 days ago at 10000 km and 1 day ago at 10500 km.
		abastecer(cadastro, carro, 10000, TipoCombustivelEnum.ETANOL, agora - 10 * DIA);
		abastecer(cadastro, carro, 10500, TipoCombustivelEnum.GASOLINA, agora - DIA);

		principal = next(cadastro);
		assertTrue(principal instanceof PrincipalActivity);
		// 500 km over the 40 l of the latest fuel-up; the fuel is the one burnt on that stretch.
		assertEquals("12.5 km/l", ((TextView) principal.findViewById(R.id.txtConsumoMedio)).getText().toString());
		// ETANOL is displayed as "ÁLCOOL".
		assertEquals("ÁLCOOL", ((TextView) principal.findViewById(R.id.txtTipoCombustivel)).getText().toString());

		navegar(principal, 2);
		Activity lista = next(principal);
		assertTrue(lista instanceof ListaAbastecimentoActivity);
		// The fuel-up list receives the main car's plate as the "placa" extra.
		assertEquals("ABC1234", lista.getIntent().getStringExtra("placa"));
	}

	@Test
	public void semCarroAbastecimentoOuDespesaMostraMensagem() throws Exception {
		Activity principal = registerUser("bia", "123");
		String semAbastecimento = principal.getString(R.string.erro_abastecimento_nao_cadastrado);
		String semDespesa = principal.getString(R.string.erro_despesa_nao_cadastrada);

		// With no car, positions 2 and 6 only show their toasts, position 1 starts nothing, and
		// the fuel row opens the car form.
		navegar(principal, 2);
		assertEquals(semAbastecimento, ShadowToast.getTextOfLatestToast());
		navegar(principal, 6);
		assertEquals(semDespesa, ShadowToast.getTextOfLatestToast());
		navegar(principal, 1);
		assertNull(shadowOf(principal).getNextStartedActivity());
		click(principal, R.id.combustivelRow);
		assertTrue(next(principal) instanceof CadastroCarroActivity);

		// Even with a main car, an empty expense table still gives the toast and starts no screen.
		carroPrincipal(principal);
		ShadowToast.reset();
		navegar(principal, 6);
		assertEquals(semDespesa, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(principal).getNextStartedActivity());
	}

	@Test
	public void lembretesVencidosAparecemEmToast() throws Exception {
		Activity principal = registerUser("caio", "123");
		CarroEntity carro = carroPrincipal(principal);
		abastecer(principal, carro, 10500, TipoCombustivelEnum.GASOLINA, System.currentTimeMillis() - DIA);
		LembreteDao lembreteDao = new LembreteDao(principal);
		Date ontem = new Date(System.currentTimeMillis() - DIA);
		Date amanha = new Date(System.currentTimeMillis() + DIA);
		// The two trailing arguments are the seen flag and the type. The tests check three things:
		// a date reminder due yesterday fires and one due tomorrow does not; with the last fuel-up
		// at 10500 km, km 10000 fires and km 11000 does not; and a seen reminder never fires.
		lembreteDao.insertLembrete(new LembreteEntity(carro.getIdCarro(), ontem, "", "Licenciamento", "", 0, 0));
		lembreteDao.insertLembrete(new LembreteEntity(carro.getIdCarro(), amanha, "", "Seguro", "", 0, 0));
		lembreteDao.insertLembrete(new LembreteEntity(carro.getIdCarro(), ontem, "10000", "Trocar óleo", "", 0, 1));
		lembreteDao.insertLembrete(new LembreteEntity(carro.getIdCarro(), ontem, "11000", "Pneus", "", 0, 1));
		lembreteDao.insertLembrete(new LembreteEntity(carro.getIdCarro(), ontem, "", "Visto", "", 1, 0));

		ShadowToast.reset();
		// The app opened again goes from the launcher straight to the main screen.
		Activity aberta = next(startLauncher());

		assertTrue(ShadowToast.showedToast("Lembrar : \"Licenciamento\".Ver lembretes."));
		assertTrue(ShadowToast.showedToast("Lembrar : \"Trocar óleo\".Ver lembretes."));
		assertFalse(ShadowToast.showedToast("Lembrar : \"Seguro\".Ver lembretes."));
		assertFalse(ShadowToast.showedToast("Lembrar : \"Pneus\".Ver lembretes."));
		assertFalse(ShadowToast.showedToast("Lembrar : \"Visto\".Ver lembretes."));
		assertTrue(aberta instanceof PrincipalActivity);
	}

	@Test
	public void lembreteDeKmUsaOKmDoProprioCarroMesmoSemCarroPrincipal() throws Exception {
		Activity principal = registerUser("davi", "123");
		CarroEntity principalAntigo = carroPrincipal(principal);
		CarroDao carroDao = new CarroDao(principal);
		carroDao.insertCarro(new CarroEntity("DEF5678", "Uno", "Fiat", "1.0", false));
		CarroEntity outro = carroDao.getCarroByPlaca("DEF5678");
		long ontem = System.currentTimeMillis() - DIA;
		abastecer(principal, principalAntigo, 1000, TipoCombustivelEnum.GASOLINA, ontem);
		abastecer(principal, outro, 20000, TipoCombustivelEnum.GASOLINA, ontem);
		LembreteDao lembreteDao = new LembreteDao(principal);
		lembreteDao.insertLembrete(new LembreteEntity(outro.getIdCarro(), new Date(ontem), "15000", "Correia", "", 0, 1));
		lembreteDao.insertLembrete(new LembreteEntity(outro.getIdCarro(), new Date(ontem), "25000", "Pneus", "", 0, 1));

		ShadowToast.reset();
		assertTrue(next(startLauncher()) instanceof PrincipalActivity);
		assertTrue(ShadowToast.showedToast("Lembrar : \"Correia\".Ver lembretes."));
		assertFalse(ShadowToast.showedToast("Lembrar : \"Pneus\".Ver lembretes."));

		// The main car deleted as the car list deletes it: the other car's reminder still fires.
		carroDao.removerCarro(principalAntigo);
		assertNull(carroDao.getCarroPrincipal());
		ShadowToast.reset();
		assertTrue(next(startLauncher()) instanceof PrincipalActivity);
		assertTrue(ShadowToast.showedToast("Lembrar : \"Correia\".Ver lembretes."));
	}
}

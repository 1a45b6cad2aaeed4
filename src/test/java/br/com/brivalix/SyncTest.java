package br.com.brivalix;

import static br.com.brivalix.TestSupport.registerUser;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import br.com.brivalix.model.dao.AbastecimentoDao;
import br.com.brivalix.model.dao.CarroDao;
import br.com.brivalix.model.dao.SyncDao;
import br.com.brivalix.model.dao.UsuarioDao;
import br.com.brivalix.model.entities.AbastecimentoEntity;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.SyncEntity;
import br.com.brivalix.model.entities.enums.PostoEnum;
import br.com.brivalix.model.entities.enums.TipoCombustivelEnum;
import br.com.brivalix.sync.manager.Sender;
import br.com.brivalix.sync.manager.SyncUserMgr;
import br.com.brivalix.sync.manager.Updater;
import br.com.brivalix.sync.service.SyncService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 11: the sync of user, cars and fuel-ups against the server stand-in (stubs/SyncServer.java). */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private static Process servidor;
	/** The lines the stand-in printed: one a request, with its answer. */
	private static final List<String> recebidos = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void iniciaServidor() throws Exception {
		servidor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SyncServer.java", "18080").redirectErrorStream(true).start();
		Thread leitor = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(servidor.getInputStream(), "UTF-8"))) {
				for (String linha; (linha = in.readLine()) != null;) {
					recebidos.add(linha);
				}
			} catch (Exception e) {
				// the stand-in stopped
			}
		});
		leitor.setDaemon(true);
		leitor.start();
		// Listening once it says so; it ends at once if the port is taken.
		for (long fim = System.currentTimeMillis() + 60000; !recebidos.toString().contains("SyncServer em"); Thread.sleep(200)) {
			assertTrue("o stand-in não iniciou: " + recebidos, servidor.isAlive() && System.currentTimeMillis() < fim);
		}
	}

	@AfterClass
	public static void paraServidor() {
		servidor.destroy();
	}

	/**
	 * Sender and Updater keep their DAOs in static fields, made once from the app context. In the
	 * app that context lives as long as the process; here each test gets a new application and
	 * database, so the fields are emptied as a new process would have them.
	 */
	@Before
	public void novoProcesso() throws Exception {
		for (String campo : new String[] { "syncDao", "userDao" }) {
			Field f = Sender.class.getDeclaredField(campo);
			f.setAccessible(true);
			f.set(null, null);
		}
		Field f = Updater.class.getDeclaredField("syncDao");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void cadastroCarroEAbastecimentoChegamAoServidor() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity principal = registerUser("maria", "segredo");
		UsuarioDao usuarioDao = new UsuarioDao(principal);
		int idUsuario = usuarioDao.getAll().get(0).getIdUsuario();
		String hash = usuarioDao.getHashbyId(idUsuario);
		assertNotNull(hash);
		assertTrue(recebeu("upload {\"type\":\"user\"", "\"login\":\"maria\"", "\"user_id\":\"" + idUsuario + "\"",
				"\"hash\":\"" + hash + "\""));
		// Remove and update name the user by the hash the server gave it.
		assertEquals(hash, SyncUserMgr.createTransaction(usuarioDao.getAll().get(0), "remove").getJSONObject("data").getString("hash"));
		assertEquals(hash, SyncUserMgr.createTransaction(usuarioDao.getAll().get(0), "update").getJSONObject("data").getString("user"));

		CarroEntity carro = novoCarro(principal, "ABC1234");
		assertTrue(recebeu("\"type\":\"vehicle\"", "\"vehicle_id\":" + carro.getIdCarro() + ",", "\"license\":\"ABC1234\"",
				"\"user\":\"" + hash + "\"}} -> {\"status\":\"SUCC\"}"));
		SyncDao syncDao = new SyncDao(principal);
		assertNull(syncDao.getAll());

		shadowOf(app).clearStartedServices();
		novoAbastecimento(principal, carro);
		assertEquals(1, syncDao.getAll().size());
		Intent servico = shadowOf(app).getNextStartedService();
		assertEquals(SyncService.class.getName(), servico.getComponent().getClassName());

		Robolectric.buildService(SyncService.class, servico).create().startCommand(0, 1);
		conectividadeMuda();
		assertNull(syncDao.getAll());
		assertTrue(recebeu("\"type\":\"fuel\"", "\"fuel_id\":1,", "\"license\":\"ABC1234\"", "\"user\":\"" + hash + "\"", "\"status\":\"SUCC\""));
	}

	@Test
	public void offlineFicaNaFilaEAsLinhasSemSuccFicam() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo rede = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);

		Activity principal = registerUser("joao", "segredo");
		novoCarro(principal, "XYZ9876");
		SyncDao syncDao = new SyncDao(principal);
		UsuarioDao usuarioDao = new UsuarioDao(principal);
		int idUsuario = usuarioDao.getAll().get(0).getIdUsuario();
		assertEquals(tipos("user", "vehicle"), tipos(syncDao.getAll()));
		assertNull(usuarioDao.getHashbyId(idUsuario));
		Intent servico = shadowOf(app).getNextStartedService();
		assertEquals(SyncService.class.getName(), servico.getComponent().getClassName());

		// The service sends nothing while offline.
		Robolectric.buildService(SyncService.class, servico).create().startCommand(0, 1);
		conectividadeMuda();
		assertEquals(2, syncDao.getAll().size());
		// A first vehicle sync with no user hash yet queues nothing, and leaves it for a later run.
		principal.getSharedPreferences(Updater.CAR_SYNC, 0).edit().clear().commit();
		Updater.syncVehicle();
		assertEquals(2, syncDao.getAll().size());

		// Online: the user upload is answered SUCC with a hash, which is stored, and its row is
		// removed; the car was queued before there was a hash, so the server refuses it and its
		// row stays for the next run.
		String carroNaFila = syncDao.getAll().get(1).getJson().toString();
		shadowOf(cm).setActiveNetworkInfo(rede);
		conectividadeMuda();
		assertNotNull(usuarioDao.getHashbyId(idUsuario));
		assertEquals(tipos("vehicle"), tipos(syncDao.getAll()));
		assertTrue(recebeu(carroNaFila + " -> {\"status\":\"FAIL\""));
		Updater.syncVehicle();
		assertEquals(tipos("vehicle", "vehicle"), tipos(syncDao.getAll()));
		assertEquals("XYZ9876", syncDao.getAll().get(1).getJson().getJSONObject("data").getString("license"));
	}

	@Test
	public void updaterEnfileiraCadaCarroUmaVezECadaAbastecimentoSempre() throws Exception {
		Activity principal = registerUser("ana", "segredo");
		CarroEntity carro = novoCarro(principal, "AAA1111");
		novoCarro(principal, "BBB2222");
		novoAbastecimento(principal, carro);
		SyncDao syncDao = new SyncDao(principal);
		assertEquals(tipos("fuel"), tipos(syncDao.getAll()));

		// The main screen already ran the vehicle sync once, when there were no cars yet.
		Updater.syncVehicle();
		assertEquals(1, syncDao.getAll().size());

		// Without the stored flag (cars that were there before the sync) every car is queued once.
		principal.getSharedPreferences(Updater.CAR_SYNC, 0).edit().clear().commit();
		Updater.syncVehicle();
		Updater.syncVehicle();
		List<SyncEntity> fila = syncDao.getAll();
		assertEquals(tipos("fuel", "vehicle", "vehicle"), tipos(fila));
		assertEquals("AAA1111", fila.get(1).getJson().getJSONObject("data").getString("license"));
		assertEquals("BBB2222", fila.get(2).getJson().getJSONObject("data").getString("license"));

		Updater.syncFuel();
		Updater.syncFuel();
		assertEquals(tipos("fuel", "vehicle", "vehicle", "fuel", "fuel"), tipos(syncDao.getAll()));
	}

	private static CarroEntity novoCarro(Context context, String placa) throws Exception {
		CarroDao carroDao = new CarroDao(context);
		carroDao.insertCarro(new CarroEntity(placa, "Gol", "VW", "1.0", true));
		return carroDao.getCarroByPlaca(placa);
	}

	private static void novoAbastecimento(Context context, CarroEntity carro) throws Exception {
		AbastecimentoEntity abastecimento = new AbastecimentoEntity(carro.getIdCarro(), new Date(),
				TipoCombustivelEnum.GASOLINA, 30, 5, 150, 1000, true, "");
		abastecimento.setPosto(PostoEnum.SHELL);
		assertTrue(new AbastecimentoDao(context).insertAbastecimento(abastecimento) > 0);
	}

	private static void conectividadeMuda() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
	}

	private static List<String> tipos(String... tipos) {
		return Arrays.asList(tipos);
	}

	private static List<String> tipos(List<SyncEntity> fila) throws Exception {
		List<String> tipos = new ArrayList<String>();
		for (SyncEntity sync : fila) {
			tipos.add(sync.getJson().getString("type"));
		}
		return tipos;
	}

	/** Whether the stand-in printed a line holding every part (it may print a moment later). */
	private static boolean recebeu(String... partes) throws InterruptedException {
		for (long fim = System.currentTimeMillis() + 5000; System.currentTimeMillis() < fim; Thread.sleep(50)) {
			for (String linha : recebidos) {
				boolean todas = true;
				for (String parte : partes) {
					todas &= linha.contains(parte);
				}
				if (todas) {
					return true;
				}
			}
		}
		return false;
	}
}

/*
 * Tests LoginActivity, built straight from Robolectric after registerUser has stored an account.
 * Each test types a user and password and presses the login button. It then expects either
 * PrincipalActivity to start or toasts and field errors to appear. The tests also check what the
 * "br.com.brivalix" shared preferences hold after a login.
 */
package br.com.brivalix;

import static br.com.brivalix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import br.com.brivalix.activities.LoginActivity;
import br.com.brivalix.activities.PrincipalActivity;
import br.com.brivalix.model.entities.UsuarioEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Nothing in the app starts LoginActivity, so each test builds it directly after registering a
 * user on the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static Activity abrirLogin() {
		// setup runs the activity through create, start and resume, so any start-up logic runs.
		// The last test depends on that to log in again without typing.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void senhaFicaSoEmResumoEDigitadaValeSobreAAnterior() {
		registerUser("rita", "segredo");
		Activity login = abrirLogin();
		type(login, R.id.editTxtUser, "rita");
		type(login, R.id.editTxtPassword, "segredo");
		click(login, R.id.btnLogin);
		assertTrue(next(login) instanceof PrincipalActivity);
		// No value in the preferences equals the password.
		assertFalse(login.getSharedPreferences("br.com.brivalix", 0).getAll().containsValue("segredo"));

		// Back on the login screen: what is typed now counts, not the pair of the last login.
		type(login, R.id.editTxtUser, "rita");
		type(login, R.id.editTxtPassword, "errada");
		click(login, R.id.btnLogin);
		// The wrong password typed now blocks the login, even though the previous login with this
		// user succeeded.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void senhaErradaDepoisCertaAbrePrincipalELembraUsuario() {
		registerUser("maria", "segredo");
		Activity login = abrirLogin();

		type(login, R.id.editTxtUser, "maria");
		type(login, R.id.editTxtPassword, "errada");
		click(login, R.id.btnLogin);
		assertEquals(login.getString(R.string.erro_usuario_senha_invalidos), ShadowToast.getTextOfLatestToast());
		// A failed login clears both fields.
		assertEquals("", text(login, R.id.editTxtUser));
		assertEquals("", text(login, R.id.editTxtPassword));
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.editTxtUser, "maria");
		type(login, R.id.editTxtPassword, "segredo");
		click(login, R.id.btnLogin);
		Activity principal = next(login);
		assertTrue(principal instanceof PrincipalActivity);
		// The logged-in user reaches the main screen as the serializable extra "Usuario".
		assertEquals("maria", ((UsuarioEntity) principal.getIntent().getSerializableExtra("Usuario")).getLogin());

		// The pair kept in the preferences logs the next opening in straight away.
		assertTrue(next(abrirLogin()) instanceof PrincipalActivity);
	}

	@Test
	public void camposVaziosMostramErros() {
		registerUser("joao", "123");
		Activity login = abrirLogin();

		// Only the user is typed and the password stays empty, so login must not go ahead.
		type(login, R.id.editTxtUser, "joao");
		click(login, R.id.btnLogin);

		assertEquals(login.getString(R.string.erro_usuario_invalido), error(login, R.id.editTxtUser));
		assertEquals(login.getString(R.string.erro_senha_invalida), error(login, R.id.editTxtPassword));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/**
	 * Reads the current text of an EditText.
	 */
	private static String text(Activity activity, int id) {
		return ((android.widget.EditText) activity.findViewById(id)).getText().toString();
	}
}

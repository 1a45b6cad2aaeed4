/*
 * Tests the user registration screen the launcher opens. A valid registration is saved and opens
 * the main screen; an invalid form saves nothing and marks each bad field; once a user exists, the
 * launcher finishes and goes straight to the main screen. The TestSupport helpers drive the
 * screens and fill in the values the first test checks.
 */
package br.com.brivalix;

import static br.com.brivalix.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import br.com.brivalix.activities.CadastroUsuarioActivity;
import br.com.brivalix.activities.PrincipalActivity;
import br.com.brivalix.model.dao.UsuarioDao;
import br.com.brivalix.model.entities.UsuarioEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CadastroUsuarioTest {

	@Test
	public void novoUsuarioCadastradoAbrePrincipal() throws Exception {
		Activity principal = registerUser("maria", "segredo");

		assertTrue(principal instanceof PrincipalActivity);
		// Exactly one user is stored, with the values registerUser typed.
		ArrayList<UsuarioEntity> usuarios = new UsuarioDao(principal).getAll();
		assertEquals(1, usuarios.size());
		UsuarioEntity usuario = usuarios.get(0);
		assertEquals("maria", usuario.getLogin());
		assertEquals("maria@exemplo.com.br", usuario.getEmail());
		assertEquals("Curitiba", usuario.getCidade());
		assertEquals("AC", usuario.getUF());
		// The password must not appear in the entity's string form.
		assertFalse(usuario.toString().contains("segredo"));
	}

	@Test
	public void formularioInvalidoNaoSalvaEMostraErros() throws Exception {
		Activity form = startLauncher();
		assertTrue(form instanceof CadastroUsuarioActivity);
		// Login left empty, the two passwords differ, and the email has no "@"; the city is valid.
		type(form, R.id.editTxtPassword, "segredo");
		type(form, R.id.editTxtPasswordAgain, "outra");
		type(form, R.id.editTxtEmail, "maria.exemplo.com");
		type(form, R.id.editTxtCidade, "Curitiba");
		click(form, R.id.btnCadastar);

		assertEquals(form.getString(R.string.erro_usuario_invalido), error(form, R.id.editTxtLogin));
		assertEquals(form.getString(R.string.erro_senha_repetida_invalida), error(form, R.id.editTxtPasswordAgain));
		assertEquals(form.getString(R.string.erro_email_invalido), error(form, R.id.editTxtEmail));
		// A valid field gets no error even when the rest of the form fails.
		assertNull(error(form, R.id.editTxtCidade));
		assertEquals(form.getString(R.string.erro_inconsistencias), ShadowToast.getTextOfLatestToast());
		// The DAO returns null, not an empty list, when no user is stored.
		assertNull(new UsuarioDao(form).getAll());
		// The form stays open: no screen was started.
		assertNull(org.robolectric.Shadows.shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void usuarioJaCadastradoVaiDiretoParaPrincipal() throws Exception {
		registerUser("joao", "123");

		Activity launcher = startLauncher();
		// With a user stored, the launcher finishes itself and starts PrincipalActivity.
		assertTrue(launcher.isFinishing());
		assertTrue(next(launcher) instanceof PrincipalActivity);
	}
}

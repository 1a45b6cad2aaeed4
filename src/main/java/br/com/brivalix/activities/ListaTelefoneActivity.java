/*
 * Shows every stored phone number and offers, per row, call, edit or remove. carregaLista loads
 * them through getTelefones into the adapter, or with none shows a message, clears the list and
 * opens the main screen. The telefones field backs both the adapter and the context menu, so a
 * menu position selects the entity of that row. The call action places the call at once with
 * ACTION_CALL instead of only opening the dialer.
 */
package br.com.brivalix.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import br.com.brivalix.R;
import br.com.brivalix.adapters.CustomListTelefones;
import br.com.brivalix.model.dao.TelefoneDao;
import br.com.brivalix.model.entities.TelefoneEntity;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

public class ListaTelefoneActivity extends Activity {

	private TelefoneDao telefoneDao;
	private TelefoneEntity telefone;
	/**
	 * List behind the current adapter; context-menu positions index into it.
	 */
	private List<TelefoneEntity> telefones;
	private ListView list;
	private String placa;
	
	private String TAG = ListaTelefoneActivity.class.getName();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			
			setView(savedInstanceState);
			
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private void setView(Bundle savedInstanceState) throws IOException, ParseException {
		setContentView(R.layout.lista_telefone_layout);
				
		list = (ListView) findViewById(R.id.listTelefone);		
		
		// Loading before registering the menu also creates the telefoneDao that the remove action
		// uses.
		carregaLista();
		
		registerForContextMenu(list);
	}	
	
	private void carregaLista(){
		try {						
			
			telefones = getTelefones();
			
			if (telefones != null && telefones.size() > 0) {
				CustomListTelefones adapter = new CustomListTelefones(this, telefones);
				list.setAdapter(adapter);
			} else{
				Toast.makeText(ListaTelefoneActivity.this, getString(R.string.erro_telefone_nao_cadastrado),
						Toast.LENGTH_LONG).show();
				// The adapter would keep the list of the last load, so rows no longer stored
				// would still show when the user comes back here.
				list.setAdapter(null);
				this.redirecionarPrincipal();
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Builds a new DAO on every call, replacing the field the menu actions use.
	 */
	private List<TelefoneEntity> getTelefones() throws IOException, ParseException{		
		telefoneDao = new TelefoneDao(this);
		return telefoneDao.getAll();
	}
	
	private void redirecionarPrincipal(){
		Intent intent = new Intent(getBaseContext(), PrincipalActivity.class);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes this screen and returns true to consume the key.
			ListaTelefoneActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.listTelefone) {
			// Item ids are the array indexes, 0 call, 1 edit and 2 remove, matching the switch in
			// onContextItemSelected.
			String[] menuItems = {
					getResources().getString(R.string.label_ligar),
					getResources().getString(R.string.label_alterar),
					getResources().getString(R.string.label_excluir) };
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	public void redirecionarAlterarTelefone(){
		Intent intent = new Intent(getBaseContext(), AlteraTelefoneActivity.class);
		intent.putExtra("Telefone", telefone);
		intent.putExtra("placa", placa);
		// With FLAG_ACTIVITY_NO_HISTORY the edit screen is not kept on the back stack once the
		// user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// info.position indexes the telefones list the adapter was built from, so the pressed row
		// and the entity match.
		telefone = telefones.get(info.position);

		switch (item.getItemId()) {
		case 0://Ligar
			
			Toast.makeText(ListaTelefoneActivity.this, getString(R.string.msg_telefonando) + telefone.getTelefone(),Toast.LENGTH_LONG).show();

            // ACTION_CALL dials without a confirm step and needs the CALL_PHONE permission; the
            // stored number is appended to a tel: URI as it is.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telefone.getTelefone()));
            startActivity(intent);
			
			break;
		case 1:
			redirecionarAlterarTelefone();
			break;
		case 2:
			telefoneDao.removerTelefone(telefone);
			Toast.makeText(ListaTelefoneActivity.this, 
					getString(R.string.msg_sucesso_telefone_removido),
					Toast.LENGTH_LONG).show();
			// The reload may find no numbers left and send the user to the main screen.
			carregaLista();
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}

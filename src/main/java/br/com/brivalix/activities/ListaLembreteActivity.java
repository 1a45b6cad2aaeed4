/*
 * Shows every stored reminder and offers, per row, mark as viewed, edit or remove. carregaLista
 * fetches them through getLembretes and sets an adapter that also receives a CarroDao. With no
 * reminders it shows a message, clears the list and opens the main screen. The lembretes field
 * feeds both the adapter and the context menu, so a menu position points at the entity shown in
 * that row, and each action reloads or leaves the screen afterwards.
 */
package br.com.brivalix.activities;

import android.app.Activity;
import android.content.Intent;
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
import br.com.brivalix.adapters.CustomListLembretes;
import br.com.brivalix.model.dao.CarroDao;
import br.com.brivalix.model.dao.LembreteDao;
import br.com.brivalix.model.entities.LembreteEntity;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

public class ListaLembreteActivity extends Activity {

	private LembreteDao lembreteDao;
	private LembreteEntity lembrete;
	/**
	 * List behind the current adapter; context-menu positions index into it.
	 */
	private List<LembreteEntity> lembretes;
	private ListView list;
	private Bundle bundle;
	
	private String TAG = ListaLembreteActivity.class.getName();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			bundle = getIntent().getExtras();
			setView(savedInstanceState);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private void setView(Bundle savedInstanceState) throws IOException, ParseException {
		setContentView(R.layout.lista_lembrete_layout);
				
		list = (ListView) findViewById(R.id.listLembrete);
		
		// The list is loaded before the context menu is registered, and that load also creates the
		// lembreteDao the menu actions use.
		carregaLista();
		
		registerForContextMenu(list);
	}	
	
	private void carregaLista(){
		try {						
			
			lembretes = getLembretes();
			
			if (lembretes != null && lembretes.size() > 0) {
				CustomListLembretes adapter = new CustomListLembretes(this, lembretes, new CarroDao(this));
				list.setAdapter(adapter);
			} else{
				Toast.makeText(ListaLembreteActivity.this, getString(R.string.erro_lembrete_nao_cadastrada),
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
	private List<LembreteEntity> getLembretes() throws IOException, ParseException{		
		lembreteDao = new LembreteDao(this);
		return lembreteDao.getAll();
	}
	
	private void redirecionarPrincipal(){
		Intent intent = new Intent(getBaseContext(), PrincipalActivity.class);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and returns true to consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ListaLembreteActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.listLembrete) {
			// Item ids are the array indexes, 0 viewed, 1 edit and 2 remove, matching the switch
			// in onContextItemSelected.
			String[] menuItems = {
					getResources().getString(R.string.label_visualizado),
					getResources().getString(R.string.label_alterar),
					getResources().getString(R.string.label_excluir) };
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	public void redirecionarAlterarLembrete(){
		Intent intent = new Intent(getBaseContext(), AlteraLembreteActivity.class);
		intent.putExtra("Lembrete", lembrete);
		// With FLAG_ACTIVITY_NO_HISTORY the edit screen is not kept on the back stack once the
		// user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// info.position indexes the lembretes list the adapter was built from, so the pressed row
		// and the entity match.
		lembrete = lembretes.get(info.position);

		switch (item.getItemId()) {
		case 0:
			Toast.makeText(ListaLembreteActivity.this, 
					getString(R.string.msg_sucesso_lembrete_visualizado),
					Toast.LENGTH_LONG).show();
			// Viewed is stored as the int 1; the change is saved first, then the list reloads so
			// the row reflects it.
			lembrete.setVisualizado(1);
			lembreteDao.updateLembrete(lembrete);
			carregaLista();
			break;
		case 1:
			redirecionarAlterarLembrete();
			break;
		case 2:
			lembreteDao.removerLembrete(lembrete);
			Toast.makeText(ListaLembreteActivity.this, 
					getString(R.string.msg_sucesso_lembrete_removido),
					Toast.LENGTH_LONG).show();
			// The reload may find no reminders left and send the user to the main screen.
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

/*
 * Shows the plate of every stored car in a list and lets a long press edit or delete one.
 * carregaLista builds the plates through getCarros, which puts a blank entry first, and binds them
 * to the adapter; context-menu positions index that same list. Deleting looks the car up by plate
 * through the DAO kept in carroDao, then reloads the list.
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
import br.com.brivalix.adapters.CustomListCarros;
import br.com.brivalix.model.dao.CarroDao;
import br.com.brivalix.model.entities.CarroEntity;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ListaCarroActivity extends Activity {

	private String TAG = ListaCarroActivity.class.getName();

	private CarroDao carroDao;
	/**
	 * Plates with a leading blank entry; context-menu positions index this list.
	 */
	private List<String> carrosStr;
	private ListView list;
	/**
	 * Plate of the row last long-pressed.
	 */
	private String placa;
	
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

	private void setView(Bundle savedInstanceState)
			throws IOException, ParseException {

		setContentView(R.layout.lista_carro_layout);

		list = (ListView) findViewById(R.id.listCarro);
		carregaLista();

		registerForContextMenu(list);

	}

	/**
	 * Rebuilds the plate list from storage and replaces the adapter on each call.
	 */
	private void carregaLista() {
		try {
			carrosStr = getCarros();

			// The blank entry alone means no car is stored.
			if (carrosStr != null && carrosStr.size() > 1) {
				CustomListCarros adapter = new CustomListCarros(this, carrosStr);
				list.setAdapter(adapter);
			} else {
				Toast.makeText(this,
						getString(R.string.erro_despesa_nao_possui_cadastrado),
						Toast.LENGTH_LONG).show();
				list.setAdapter(null);
			}

		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private List<String> getCarros() throws IOException, ParseException {
		carroDao = new CarroDao(this);
		List<CarroEntity> carros = carroDao.getAll();

		List<String> carrosNomes = new ArrayList<String>();
		carrosNomes.add("");
		// With no cars the result is just the blank entry, which carregaLista treats as empty.
		if (carros != null) {
			for (CarroEntity carroEntity : carros) {
				carrosNomes.add(carroEntity.getPlaca());
			}
		}
		return carrosNomes;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.listCarro) {
			String[] menuItems = {
					getResources().getString(R.string.label_alterar),
					getResources().getString(R.string.label_excluir) };
			for (int i = 0; i < menuItems.length; i++) {
				// Item ids equal the array positions, so 0 means edit and 1 means delete in
				// onContextItemSelected.
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	private void redirecionaAtualizarVeiculo() {
		// The blank entry gives an empty plate, which opens no edit screen.
		if (!"".equals(placa)) {
			Intent intent = new Intent(getApplicationContext(),
					AlteraCarroActivity.class);
			intent.putExtra("placa", placa);
			startActivity(intent);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// carroDao was set by getCarros while the list loaded during setView.
		placa = carrosStr.get(info.position);
		switch (item.getItemId()) {
		case 0: {
			redirecionaAtualizarVeiculo();
			break;
		}
		case 1: {
			try {
				// The car is removed and the list reloaded only when the lookup finds it; a
				// ParseException is only logged.
				CarroEntity carro = carroDao.getCarroByPlaca(placa);
				if (carro != null) {
					carroDao.removerCarro(carro);
					Toast.makeText(this,
							getString(R.string.msg_sucesso_carro_removido),
							Toast.LENGTH_LONG).show();
					carregaLista();
				}

			} catch (ParseException e) {
				Log.e(TAG, e.getMessage());
			}
			break;
		}
		}
		return true;
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back closes this screen explicitly instead of using the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // Back key pressed
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	
}

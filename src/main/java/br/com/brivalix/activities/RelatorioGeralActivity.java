/*
 * Builds a cost report for one car over an inclusive date range, from the car's fuel fills and its
 * expenses. setView builds the screen and fills the plate spinner. Choosing a plate or a date
 * calls carregaLista. That method reloads the fills, drops those outside the range and totals
 * distance, fuel cost, cost per km and consumption, both overall and per fuel.
 * preencheRelatorioDespesa then adds the expense rows, a TOTAL row follows, and the rows feed two
 * list adapters. The fields placa, dataInicial and dataFinal are shared state read by every
 * loader, and carroDao must be created by getCarros before preencheRelatorioDespesa runs.
 */
package br.com.brivalix.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brivalix.R;
import br.com.brivalix.adapters.CustomListRelatorioGeral;
import br.com.brivalix.adapters.CustomListRelatorioGeralComparativo;
import br.com.brivalix.model.dao.AbastecimentoDao;
import br.com.brivalix.model.dao.CarroDao;
import br.com.brivalix.model.dao.DespesaDao;
import br.com.brivalix.model.entities.AbastecimentoEntity;
import br.com.brivalix.model.entities.AbastecimentosEntity;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.DespesaEntity;
import br.com.brivalix.model.entities.RelatorioEntity;
import br.com.brivalix.model.entities.RelatorioGeralEntity;
import br.com.brivalix.model.entities.enums.TipoCombustivelEnum;
import br.com.brivalix.model.entities.enums.TipoDespesaEnum;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTimeComparator;

public class RelatorioGeralActivity extends Activity {

	/**
	 * Fills that survived the date filter in the most recent carregaLista run.
	 */
	private List<AbastecimentoEntity> abastecimentos;
	/**
	 * Spinner items: a blank placeholder at index 0, then every plate, so list index i matches
	 * spinner position i.
	 */
	private List<String> carrosStr;
	private AbastecimentoDao abastecimentoDao;
	private AbastecimentosEntity abastecimentosEntity;
	private List<DespesaEntity> despesasEntities;
	/**
	 * Start of the report range; only the calendar day matters, because every comparison uses a
	 * date-only comparator.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private Spinner spnCarro;
	private ArrayAdapter<String> spnAdapterCarro;
	/**
	 * Created in getCarros during setView and reused by preencheRelatorioDespesa to look up the
	 * car, so expense loading needs setView to have run first.
	 */
	private CarroDao carroDao;
	private DespesaDao despesaDao;
	private List<RelatorioGeralEntity> relatorioGeralEntities;

	private RelatorioGeralEntity relatorioGeralEntity;

	private ListView list;
	private ListView listComparativo;

	private Map<TipoCombustivelEnum, RelatorioGeralEntity> relatorioGeralEntitiesMap;

	/**
	 * Plate being reported on; getAbastecimentos and preencheRelatorioDespesa both query by it, so
	 * it must be set before carregaLista.
	 */
	private String placa;
	private TextView txtDtInicialAbastecimento;
	private TextView txtDtFinalAbastecimento;

	private String TAG = RelatorioGeralActivity.class.getName();

	private ImageView imageAd;

	/**
	 * Passed through Html.fromHtml in setView; LinkMovementMethod makes the anchor tappable.
	 */
	private static final String linkText = "Não entendeu o relatório? <a href=\"http://www.site-oficial.example/p/relatorio-gerencial.html\">Clique Aqui";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setView(savedInstanceState);
			// setView runs before this assignment, so code inside setView still sees placa unset;
			// the spinner selection callback sets it and loads the report.
			placa = getIntent().getStringExtra("placa");
		} catch (IOException e) {
			// Load errors are only printed, and the activity stays on screen with whatever setView
			// had built before the exception.
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void setView(Bundle savedInstanceState) throws IOException, ParseException {
		setContentView(R.layout.relatorio_layout);
		// The year, month and day captured here are the initial values of both date pickers,
		// whatever date the fields show later.
		Calendar mcurrentDate = Calendar.getInstance();
		int year = mcurrentDate.get(Calendar.YEAR);
		int month = mcurrentDate.get(Calendar.MONTH);
		int day = mcurrentDate.get(Calendar.DAY_OF_MONTH);
		carrosStr = getCarros();
		txtDtInicialAbastecimento = (TextView) findViewById(R.id.txtConteudoDataIni);
		// Both fields start at today, so until the user picks dates or a plate, the range covers a
		// single day.
		txtDtInicialAbastecimento.setText(
				new SimpleDateFormat("dd/MM/yyyy")
						.format(new Date()));
		String[] dataArray = txtDtInicialAbastecimento.getText().toString()
				.trim().split("/");
		// Date(String) expects month/day/year
		dataInicial = new Date(dataArray[1] + "/" + dataArray[0] + "/"
				+ dataArray[2]);

		txtDtInicialAbastecimento
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DatePickerDialog mDatePicker = new DatePickerDialog(
								RelatorioGeralActivity.this,
								new DatePickerDialog.OnDateSetListener() {

									@Override
									public void onDateSet(DatePicker datepicker,
											int selectedyear,
											int selectedmonth, int selectedday) {

										// The picker's month is zero-based, so it is shifted by
										// one: picker month 0 is written as 01.
										txtDtInicialAbastecimento
												.setText(String.format(
														"%02d/%02d/%4d",
														selectedday,
														selectedmonth + 1,
														selectedyear));

										// Rebuilt in month/day/year order for Date(String), then
										// the report reloads so the new start takes effect at
										// once.
										dataInicial = new Date(selectedmonth+1 + "/" + selectedday	+ "/" + selectedyear);
										carregaLista();
									}
								}, year, month, day);
						mDatePicker.setTitle("Selecione a data inicial");
						mDatePicker.show();
					}
				});

		txtDtFinalAbastecimento = (TextView) findViewById(R.id.txtConteudoDataFim);
		txtDtFinalAbastecimento.setText(
				new SimpleDateFormat("dd/MM/yyyy")
						.format(new Date()));
		dataArray = txtDtFinalAbastecimento.getText().toString().trim()
				.split("/");
		dataFinal = new Date(dataArray[1] + "/" + dataArray[0] + "/"
				+ dataArray[2]);

		txtDtFinalAbastecimento.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog mDatePicker = new DatePickerDialog(
						RelatorioGeralActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker datepicker,
									int selectedyear, int selectedmonth,
									int selectedday) {

								txtDtFinalAbastecimento.setText(String.format(
										"%02d/%02d/%4d", selectedday,
										selectedmonth + 1, selectedyear));

								// Same reordering as for the start date, followed by an immediate
								// reload with the new end.
								dataFinal = new Date(selectedmonth+1 + "/" + selectedday	+ "/" + selectedyear);
								carregaLista();

							}
						}, year, month, day);
				mDatePicker.setTitle("Selecione a data final");
				mDatePicker.show();
			}
		});

		imageAd = (ImageView) findViewById(R.id.image);
		imageAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the banner opens the address in whatever app handles ACTION_VIEW,
				// usually a browser.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.anunciante.example")));
			}
		});

		spnCarro = (Spinner) findViewById(R.id.spnCarros);
		spnAdapterCarro = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, carrosStr);
		spnCarro.setAdapter(spnAdapterCarro);
		// Index 0 is the blank placeholder added by getCarros. The plate passed in the intent is
		// selected, else index 1, the first plate.
		if (carrosStr.size() > 0)
			spnCarro.setSelection(Math.max(1, spnAdapterCarro.getPosition(getIntent().getStringExtra("placa"))));
		spnCarro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Position 0 is the blank placeholder; any other position picks a real plate.
				if(position != 0){
					placa = carrosStr.get(position);
					try {
						AbastecimentosEntity abastecimentosEntity = getAbastecimentos();
						if(abastecimentosEntity != null){
							List<AbastecimentoEntity> abastecimentos = abastecimentosEntity.getAbastecimentos();
							if(abastecimentos != null && abastecimentos.size()>0){
								// The date of the last fill in the loaded list becomes the start
								// date, so the range runs from that fill to the current end date.
								Date abastecimentoData = abastecimentos.get(abastecimentos.size()-1).getData();
								txtDtInicialAbastecimento.setText(
										new SimpleDateFormat("dd/MM/yyyy")
												.format(abastecimentoData));
								String[] dataArray = txtDtInicialAbastecimento.getText().toString()
										.trim().split("/");
								dataInicial = new Date(dataArray[1] + "/" + dataArray[0] + "/"
										+ dataArray[2]);
							}
						}
                        // The report reloads even when the plate has no fills; the date fields
                        // then stay unchanged.
                        carregaLista();
                    }catch (Exception e){
                        // Any failure, including runtime ones, is only logged, and the lists keep
                        // their previous contents.
                        Log.e(TAG, "Error onItemSelected");
                    }
                }else{
                    // Choosing the blank entry snaps the spinner back to the plate already being
                    // reported.
                    spnCarro.setSelection(spnAdapterCarro.getPosition(placa));
                }
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		list = (ListView) findViewById(R.id.listRelatorioGeral);
		listComparativo = (ListView) findViewById(R.id.listRelatorioGeralComparativo);

		TextView linkView = (TextView) findViewById(R.id.site);
		linkView.setText(Html.fromHtml(linkText));
		linkView.setMovementMethod(LinkMovementMethod.getInstance());

		if(placa != null && placa !="") carregaLista();
	}

	/**
	 * Removes, in place, every fill dated before dataInicial or after dataFinal. The entity's own
	 * list is changed, and that is the list carregaLista reads next.
	 */
	private void filtrarAbastecimentosPorData(AbastecimentosEntity abastecimentosEntity) {
		if(abastecimentosEntity != null && abastecimentosEntity.getAbastecimentos().size() > 0){
			Iterator<AbastecimentoEntity> abastecimentoIter = abastecimentosEntity.getAbastecimentos().iterator();
			while(abastecimentoIter.hasNext()){
				AbastecimentoEntity abastecimento = abastecimentoIter.next();
				Log.v(TAG,"Data Inicial"+ dataInicial.toString());
				Log.v(TAG,"Data Final"+ dataFinal.toString());

				// Comparisons ignore the time of day, so a fill on the start or end day itself is
				// kept.
				if(abastecimento != null && DateTimeComparator.getDateOnlyInstance().compare(abastecimento.getData(), dataInicial) == -1
						|| DateTimeComparator.getDateOnlyInstance().compare(abastecimento.getData(), dataFinal) == 1){
					abastecimentoIter.remove();
				}
			}
		}

	}

	/**
	 * Recomputes the whole report from freshly loaded fills. It totals distance and fuel cost over
	 * the filtered list, then makes one per-fuel pass each for ETANOL, GASOLINA and DIESEL. It
	 * appends the expense rows and a TOTAL row and replaces both adapters. IO and parse errors are
	 * logged and leave the lists as they were.
	 */
	private void carregaLista() {
		try {
			AbastecimentosEntity abastecimentosEntity = getAbastecimentos();
			filtrarAbastecimentosPorData(abastecimentosEntity);

			double distanciaPercorrida = 0;
			double custoPorKM = 0;
			double custoTotal = 0;

			if (abastecimentosEntity != null) {
				relatorioGeralEntities = new ArrayList<RelatorioGeralEntity>();
				abastecimentos = abastecimentosEntity.getAbastecimentos();
				RelatorioEntity relatorioCombustivel = new RelatorioEntity();
				relatorioCombustivel.setTipo("COMBUSTÍVEL");
				ArrayList<Double> consumosMedios = new ArrayList<Double>();
				List<Double> precos;

				// One comparative row for every fuel except IRRELEVANTE, created up front so that
				// fuels without fills still show zeroed rows.
				HashMap<TipoCombustivelEnum, RelatorioGeralEntity> relatoriosComparativos = new HashMap<TipoCombustivelEnum, RelatorioGeralEntity>();
				for(TipoCombustivelEnum combustivel : TipoCombustivelEnum.values()){
					if(combustivel != TipoCombustivelEnum.IRRELEVANTE){
						RelatorioGeralEntity r = new RelatorioGeralEntity();
						r.setTipoCombustivel(combustivel);
						relatoriosComparativos.put(combustivel, r);
					}
				}
				int pos = 0;
				if (abastecimentos != null && abastecimentos.size() > 0) {

					AbastecimentoEntity abastecimentoAnterior = null;
					for (AbastecimentoEntity abastecimento : abastecimentos) {
						// Distance adds the previous entry's km minus this one's: fills at 30000,
						// 29500 and 29000 km give 500 + 500 = 1000.
						if (abastecimentoAnterior != null)
							distanciaPercorrida += abastecimentoAnterior.getKmAtual()	- abastecimento.getKmAtual();

						// The first entry's cost is left out: with costs 200, 180 and 150 the
						// total is 330, and over 1000 km that is 0.33 per km.
						if (pos != 0) {
							custoTotal += abastecimento.getValorTotal();
						}

						// Fills with zero autonomy are not averaged in.
						if (abastecimento.getAutonomiaAtual() != 0.0) {
							consumosMedios.add(abastecimento.getAutonomiaAtual());
						}
						pos++;
						abastecimentoAnterior = abastecimento;
					}
					// Guards the division: a single fill, or fills all at the same km, give a cost
					// per km of 0.
					if (distanciaPercorrida != 0){
						custoPorKM = custoTotal / distanciaPercorrida;
					}else{
						custoPorKM = 0;
					}
					TipoCombustivelEnum[] combustiveis = {TipoCombustivelEnum.ETANOL, TipoCombustivelEnum.GASOLINA, TipoCombustivelEnum.DIESEL};
					for(TipoCombustivelEnum combustivel : combustiveis){
						if(combustivel != TipoCombustivelEnum.IRRELEVANTE){
							double custoTotalComparativo = 0;
							double distanciaPercorridaComparativo = 0;
							double custoPorKMComparativo = 0;
							abastecimentoAnterior = null;
							ArrayList<Double> consumosMediosComparativo = new ArrayList<Double>();
							RelatorioGeralEntity r = relatoriosComparativos.get(combustivel);
							precos = new ArrayList<Double>();
							pos = 0;
							for (AbastecimentoEntity abastecimento : abastecimentos) {
								if(combustivel == abastecimento.getTipoCombustivel()){
									// The previous entry is whatever fill came before, of any
									// fuel. For GASOLINA at 30000, ETANOL at 29500 and GASOLINA at
									// 29000, gasoline gets 29500 - 29000 = 500 km, the ETANOL
									// fill's autonomy, and only the last fill's cost.
									if (abastecimentoAnterior != null){
										distanciaPercorridaComparativo += abastecimentoAnterior.getKmAtual() - abastecimento.getKmAtual();
										if(abastecimentoAnterior.getAutonomiaAtual() != 0.0)
											consumosMediosComparativo.add(abastecimentoAnterior.getAutonomiaAtual());
									}

									// pos counts every fill, not only this fuel's, so only the
									// overall first fill's cost is skipped.
									if (pos != 0) {
										custoTotalComparativo += abastecimento.getValorTotal();
									}
									// Every fill of this fuel contributes its price per litre, the
									// first one included.
									precos.add(abastecimento.getValorLitro());

								}
								pos++;
								abastecimentoAnterior = abastecimento;
							}
							if (distanciaPercorridaComparativo != 0){
								custoPorKMComparativo = custoTotalComparativo / distanciaPercorridaComparativo;
							}
							r.setPrecos(precos);
							r.setCusto(custoTotalComparativo);
							r.setConsumos(consumosMediosComparativo);
							r.setCustoPorKM(custoPorKMComparativo);
						}
					}
				}

				relatorioCombustivel.setCusto(custoTotal);
				relatorioCombustivel.setConsumos(consumosMedios);
				relatorioCombustivel.setCustoPorKM(custoPorKM);
				// Row order is fuel, then revision, expense and other costs, then TOTAL.
				ArrayList<RelatorioGeralEntity> relatorios = new ArrayList<RelatorioGeralEntity>();
				relatorios.add(relatorioCombustivel);
				preencheRelatorioDespesa(relatorios, distanciaPercorrida);

				// TOTAL sums cost and cost per km across the rows. The rows share one distance
				// denominator, so the summed per-km figure equals total cost over distance
				// whenever that distance is nonzero.
				double custoKM = 0;
				custoTotal = 0;
				for (RelatorioGeralEntity r : relatorios) {
					custoTotal += r.getCusto();
					custoKM += r.getCustoPorKM();
				}
				RelatorioEntity despesaTotal = new RelatorioEntity();
				despesaTotal.setCusto(custoTotal);
				despesaTotal.setTipo("TOTAL");
				despesaTotal.setCustoPorKM(custoKM);
				// TOTAL reuses the overall fuel consumption list.
				despesaTotal.setConsumos(consumosMedios);
				relatorios.add(despesaTotal);

				if (relatorios.size() > 0) {
					CustomListRelatorioGeral adapter = new CustomListRelatorioGeral(this,relatorios);
					list.setAdapter(adapter);
					CustomListRelatorioGeralComparativo adapterComparativo = new CustomListRelatorioGeralComparativo(this,new ArrayList<RelatorioGeralEntity>(relatoriosComparativos.values()));
					listComparativo.setAdapter(adapterComparativo);
				}

			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Appends revision, expense and other rows, each summing the car's expenses of that type
	 * within the date range. Cost per km divides by the fuel distance passed in and stays at its
	 * default when that distance is 0. On an IO or parse error, none of the three rows is added.
	 */
	private void preencheRelatorioDespesa(ArrayList<RelatorioGeralEntity> relatorios , double distanciaPercorrida) {
		RelatorioEntity relatorioDespesa = new RelatorioEntity();
		relatorioDespesa.setTipo(TipoDespesaEnum.DESPESA.getNome().toUpperCase());
		RelatorioEntity relatorioRevisao = new RelatorioEntity();
		relatorioRevisao.setTipo(TipoDespesaEnum.REVISAO.getNome().toUpperCase());
		RelatorioEntity relatorioOutros = new RelatorioEntity();
		relatorioOutros.setTipo(TipoDespesaEnum.OUTROS.getNome().toUpperCase());
		try {
			// Relies on carroDao, which getCarros created during setView.
			despesasEntities = getDespesas(carroDao.getCarroByPlaca(placa));
			if(despesasEntities != null && despesasEntities.size()>0){
				for(DespesaEntity despesa : despesasEntities){
					// The same date-only range test as for fills, so expenses dated on the
					// boundary days count.
					if(despesa != null && DateTimeComparator.getDateOnlyInstance().compare(despesa.getData(), dataInicial) == -1
							|| DateTimeComparator.getDateOnlyInstance().compare(despesa.getData(), dataFinal) == 1){
						continue;
					}
						if (despesa.getTipoDespesa() ==  TipoDespesaEnum.DESPESA){
							relatorioDespesa.setCusto(relatorioDespesa.getCusto() + despesa.getValor());
						}
						if (despesa.getTipoDespesa() ==  TipoDespesaEnum.REVISAO){
							relatorioRevisao.setCusto(relatorioRevisao.getCusto() + despesa.getValor());
						}
						if (despesa.getTipoDespesa() ==  TipoDespesaEnum.OUTROS){
							relatorioOutros.setCusto(relatorioOutros.getCusto() + despesa.getValor());
						}
				}
				if(distanciaPercorrida!= 0){
					relatorioDespesa.setCustoPorKM(relatorioDespesa.getCusto() / distanciaPercorrida);
					relatorioRevisao.setCustoPorKM(relatorioRevisao.getCusto() / distanciaPercorrida);
					relatorioOutros.setCustoPorKM(relatorioOutros.getCusto() / distanciaPercorrida);
				}
			}
			// These three rows are added even when the car has no expenses, with their costs
			// unchanged from a fresh RelatorioEntity.
			relatorios.add(relatorioRevisao);
			relatorios.add(relatorioDespesa);
			relatorios.add(relatorioOutros);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private List<DespesaEntity> getDespesas(CarroEntity carro) throws IOException, ParseException {
		// A new DAO is created on every call, and the list is loaded for the given car.
		despesaDao = new DespesaDao(this);
		return despesaDao.getAll(carro);
	}

	/**
	 * Builds the spinner items. If the DAO returns null, the user is told to add a car and sent to
	 * the main screen, and this activity finishes.
	 */
	private List<String> getCarros() throws IOException, ParseException {
		carroDao = new CarroDao(this);
		List<CarroEntity> carros = carroDao.getAll();
		List<String> carrosNomes = new ArrayList<String>();
		// The blank entry keeps position 0 free, so a real plate is always selected from position
		// 1 onward.
		carrosNomes.add("");
		if (carros != null) {
			for (CarroEntity carroEntity : carros) {
				carrosNomes.add(carroEntity.getPlaca());
			}
		} else {
			Toast.makeText(this, "Adicione um carro", Toast.LENGTH_LONG).show();
			redirecionarPrincipal();
			finish();
		}

		return carrosNomes;
	}

	/**
	 * Reloads every fill for the current plate on each call and also stores the result in the
	 * abastecimentosEntity field.
	 */
	private AbastecimentosEntity getAbastecimentos() throws IOException,ParseException {
		abastecimentoDao = new AbastecimentoDao(this);
		abastecimentosEntity = abastecimentoDao.getAllByPlaca(placa);
		return abastecimentosEntity;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_abastecimentos_lista, menu);
		return true;
	}

	/**
	 * Only the reports item is handled, with a toast and true; any other item returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
			case R.id.opmenu_relatorios:
				result = true;
				Toast.makeText(this, "SERÃO EXIBIDOS OS RELATÓRIOS", Toast.LENGTH_LONG).show();
				break;
		}
		return result;
	}

	private void redirecionarPrincipal() {
		Intent intent = new Intent(getBaseContext(), PrincipalActivity.class);
		startActivity(intent);
	}

	/**
	 * Back closes the activity and consumes the key; every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}

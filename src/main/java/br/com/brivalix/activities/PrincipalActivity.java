/*
 * Shows the home screen for the main car: its current average consumption and fuel type, toasts
 * for reminders that are due, and an action-bar drop-down plus tappable rows that open the entry
 * and list screens. Data comes through four DAOs that the private getters create on first use and
 * keep in fields. The main car is re-read by getCarroPrincipal into the shared carro field, which
 * helpers such as isPossuiDespesasCadastrados read afterwards. onCreate stores the user from the
 * launching intent, builds the view, asks Updater to sync and sets up list navigation; onResume
 * refreshes consumption and reminders whenever the screen returns.
 */
package br.com.brivalix.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brivalix.R;
import br.com.brivalix.model.dao.AbastecimentoDao;
import br.com.brivalix.model.dao.CarroDao;
import br.com.brivalix.model.dao.DespesaDao;
import br.com.brivalix.model.dao.LembreteDao;
import br.com.brivalix.model.entities.AbastecimentoEntity;
import br.com.brivalix.model.entities.AbastecimentosEntity;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.DespesaEntity;
import br.com.brivalix.model.entities.LembreteEntity;
import br.com.brivalix.model.entities.UsuarioEntity;
import br.com.brivalix.sync.manager.Updater;
import br.com.brivalix.util.SpinnerNavItem;
import br.com.brivalix.util.TitleNavigationAdapter;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Activity Principal
 */
public class PrincipalActivity extends Activity implements ActionBar.OnNavigationListener {

    /**
     * Log tag is the full class name, so entries show the package too.
     */
    private String TAG = PrincipalActivity.class.getName();

    /**
     * Cached DAOs; read them through the getters at the end of the class, which create each one on
     * first use and leave the field null if creation fails with IOException.
     */
    private LembreteDao lembreteDao;

    private AbastecimentoDao abastecimentoDao;
    private CarroDao carroDao;
    private DespesaDao despesaDao;

    /**
     * Main car as last loaded by getCarroPrincipal; several helpers read this field right after
     * that call instead of querying again.
     */
    private CarroEntity carro;
    /**
     * Static, so the user outlives a single instance; onCreate replaces it only when the intent
     * carries a Usuario extra, and the form and list screens receive it as that same extra.
     */
    private static UsuarioEntity usuario;


    /**
     * Autonomy of the current fill-up; zero means the consumption labels are left untouched.
     */
    private double consumoMedio;

    private TextView txtConsumoMedio, txtTipoCombustivel;
    ActionBar actionBar;

    private ImageView imageAd;

    /**
     * Drop-down entries; an entry's index in this list is the position handled in
     * onNavigationItemSelected, with 0 as the resting title item.
     */
    private ArrayList<SpinnerNavItem> navSpinner;

    private TitleNavigationAdapter adapter;

    private Bundle bundle;

    String[] actions = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();

        // Without the extra, usuario keeps whatever an earlier instance stored.
        if (bundle != null && bundle.containsKey("Usuario")) {
            usuario = (UsuarioEntity) bundle.getSerializable("Usuario");
        }

        // setView must run first because it inflates the layout that the later findViewById calls
        // need; it already fills consumption and checks reminders, so on first launch both also
        // run again in onResume.
        setView();
        updateData();

        //Hide the action bar title
        actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        //Enable Dropdown navigation
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        //Initializing array list
        navSpinner = new ArrayList<SpinnerNavItem>();

        //Adding pages menu in array list
        navSpinner.add(new SpinnerNavItem(getString(R.string.title_navegacao), R.drawable.ic_manu));
        // Order matters: this entry is position 1 in onNavigationItemSelected, and so on up to
        // position 8 for the contact e-mail.
        navSpinner.add(new SpinnerNavItem(getString(R.string.title_cadastro_abastecimento), R.drawable.ic_bomba));
        navSpinner.add(new SpinnerNavItem(getString(R.string.title_listar_abastecimento), R.drawable.ic_bomba));
        navSpinner.add(new SpinnerNavItem(getString(R.string.title_cadastro_carro), R.drawable.ic_automovel));
        navSpinner.add(new SpinnerNavItem(getString(R.string.title_listar_carro), R.drawable.ic_automovel));
        navSpinner.add(new SpinnerNavItem(getString(R.string.title_cadastro_despesa), R.drawable.ic_automovel));
        navSpinner.add(new SpinnerNavItem(getString(R.string.title_listar_despesa), R.drawable.ic_automovel));
        navSpinner.add(new SpinnerNavItem(getString(R.string.label_ajuda), R.drawable.ic_action_action_help));
        navSpinner.add(new SpinnerNavItem(getString(R.string.label_fale_conosco), R.drawable.ic_action_content_email));

        //Setting the navigation adapter
        adapter = new TitleNavigationAdapter(getApplicationContext(), navSpinner);

        //Setando o listener
        actionBar.setListNavigationCallbacks(adapter, this);

    }

    /**
     * Starts vehicle sync through Updater; nothing in this class reads its outcome.
     */
    public void updateData() {
        Updater.syncVehicle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu, so navigation goes only through the drop-down and
        // the rows.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }


    //Listener da navegacao da action bar
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // result tells the action bar whether the pick was handled; it stays false for position 0
        // and for a fill-up entry when there is no main car.
        boolean result = false;
        switch (itemPosition) {
            case 1:
                if (getCarroPrincipal() != null) {
                    redirecionarCadastroAbastecimento();
                    result = true;
                }
                break;
            case 2:
                result = true;
                // Listing fill-ups needs a main car and at least one stored fill-up; otherwise a
                // toast explains, and result is still true.
                if (getCarroPrincipal() != null && isPossuiAbastecimentosCadastrados()) {
                    redirecionarListaAbastecimento();
                    result = true;
                } else {
                    Toast.makeText(this, getResources().getText(R.string.erro_abastecimento_nao_cadastrado), Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                redirecionarCadastroCarro();
                result = true;
                break;
            case 4:
                result = false;
                try {
                    // The car list opens whenever getAll returns a list, even an empty one; on
                    // ParseException result stays false.
                    if (this.getCarroDao().getAll() != null) {
                        redirecionarListaCarro();
                        result = true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;

            case 5:
                result = true;
                // Without a main car nothing opens here, yet result is already true.
                if (getCarroPrincipal() != null) {
                    redirecionarCadastroDespesa();
                    result = true;
                }
                break;
            case 6:
                result = true;
                // isPossuiDespesasCadastrados reads the carro field that getCarroPrincipal has
                // just set, so the order of these two checks matters.
                if (getCarroPrincipal() != null && isPossuiDespesasCadastrados()) {
                    redirecionarListaDespesa();
                    result = true;
                } else {
                    Toast.makeText(this, getResources().getText(R.string.erro_despesa_nao_cadastrada), Toast.LENGTH_SHORT).show();
                }
                break;
            case 7:
                result = true;
                redirecionarAjudaActivity();
                break;
            case 8:
                result = true;
                // Opens the system chooser for a mail app with a fixed recipient and subject.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contato@kr-app.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contato Aplicativo KR");
                startActivity(Intent.createChooser(emailIntent, "Enviando e-mail..."));
                break;
        }
        // Resets the drop-down to the title item so the same entry can be picked again; that
        // reselection calls back with position 0, which no case handles.
        actionBar.setSelectedNavigationItem(0);
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after returning from the entry screens, so a new fill-up or reminder shows up
        // without recreating the activity.
        setConsumoMedio();
        checarLembretes();
    }

    //Metodo para setar view
    private void setView() {
        setContentView(R.layout.principal_layout);

        // Preenche os itens de consumo medio com o seus devidos valores
        setConsumoMedio();
        checarLembretes();

        // Tapping the banner image opens a web page in the browser.
        imageAd = (ImageView) findViewById(R.id.image);
        imageAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.anunciante.example")));
            }
        });
    }

    private void checarLembretes() {
        try {
            // Reminders are checked for every stored car, not only the main one.
            ArrayList<CarroEntity> carros = this.getCarroDao().getAll();
            ArrayList<LembreteEntity> tempLembretes = new ArrayList<LembreteEntity>();

            // Truncates today to midnight so date reminders compare by day: one dated today at
            // 00:00 compares equal and fires, one dated later today does not yet.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            Date currDate = c.getTime();
            if (carros != null) {
                for (CarroEntity carro : carros) {
                    tempLembretes = this.getLembreteDao().getAll(carro);

                    if (tempLembretes != null) {
                        // Each car's reminders are checked against that car's own latest fill-up km.
                        AbastecimentoEntity ultimoAbastecimento = this.getAbastecimentoDao().getUltimoByCarro(carro);

                        // Stays 0 when the car has no fill-up, so a km reminder then fires only if
                        // its km is 0 or less.
                        double kmAtual=0;

                        if (ultimoAbastecimento != null) {
                            kmAtual = ultimoAbastecimento.getKmAtual();
                        }

                        for (LembreteEntity lembrete : tempLembretes) {

                            boolean lembrar = false;

                            // Reminders already marked as viewed never toast again.
                            if (!lembrete.foiVisulizado()) {
                                // Type 0 is by date: due on or before today's midnight.
                                if (lembrete.getTipoLembrete() == 0) {
                                    if (lembrete.getData().compareTo(currDate) <= 0) {
                                        lembrar = true;
                                    }
                                }
                                // Type 1 is by km, parsed from text: with kmAtual 15200, a
                                // reminder at "15000" fires and one at "16000" does not.
                                if (lembrete.getTipoLembrete() == 1) {
                                    if (kmAtual >= Double.parseDouble(lembrete.getKM())) {
                                        lembrar = true;
                                    }
                                }
                            }

                            // Each due reminder gets its own long toast, so several due reminders
                            // show several toasts in turn.
                            if (lembrar) {
                                Toast.makeText(this, "Lembrar : \"" + lembrete.getDescricao() + "\".Ver lembretes.", Toast.LENGTH_LONG).show();
                            }


                        }


                    }

                }
            }
        } catch (ParseException e) {
            // A ParseException from any DAO read ends the checks for the remaining cars in this
            // pass.
            e.printStackTrace();
        }

    }

    //Metodo para showing the consumo medio detalhes especificos
    private void setConsumoMedio() {
        // Null when there is no main car or no current fill-up; then the screen keeps the layout's
        // own text.
        AbastecimentoEntity abastecimento = getAbastecimentoAtual();
        if (abastecimento != null) {
            consumoMedio = (abastecimento == null ? 0 : abastecimento.getAutonomiaAtual());

            //Se nao for zerado
            if (consumoMedio != 0) {
                //Exibe o consumo medio
                txtConsumoMedio = (TextView) findViewById(R.id.txtConsumoMedio);
                txtConsumoMedio.setText(String.valueOf(consumoMedio) + " " + getString(R.string.label_kml));

                txtTipoCombustivel = (TextView) findViewById(R.id.txtTipoCombustivel);
                try {
                    carro = this.getCarroPrincipal();
                    // abastecimentoDao was set by getAbastecimentoAtual above, which only returns
                    // a fill-up when there is a main car; the fuel type comes from the fill-up
                    // this DAO returns for the plate with argument 1, not from the current one.
                    AbastecimentoEntity secondAbastEntity = abastecimentoDao.getAbastecimentoByPlaca(carro.getPlaca(), 1);
                    if (secondAbastEntity != null) {
                        txtTipoCombustivel = (TextView) findViewById(R.id.txtTipoCombustivel);
                        txtTipoCombustivel.setText(secondAbastEntity.getTipoCombustivel().getNome());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //Redireciona a Cadastro Carro Activity
    private void redirecionarCadastroCarro() {
        Intent intent = new Intent(getBaseContext(), CadastroCarroActivity.class);
        intent.putExtra("Usuario", usuario);
        startActivity(intent);
    }

    // Obtem o carro principal.
    private CarroEntity getCarroPrincipal() {
        // Queries the DAO on every call; on ParseException the carro field keeps its earlier
        // value, which is then returned.
        try {
            carroDao = this.getCarroDao();
            carro = carroDao.getCarroPrincipal();
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return carro;
    }

    /**
     * Dispatches by the tapped row's id; ids not listed do nothing.
     */
    public void onRowClicked(View view) {
        switch (view.getId()) {
            case R.id.consumoRow:
                redirecionarInformacoesMelhoraConsumoActivity();
                break;
            case R.id.combustivelRow:
                // With cars but none main (the main one deleted), the car form opens to add one.
                if (isPossuiCarroCadastrado() && getCarroPrincipal() != null) {
                    redirecionarCadastroAbastecimento();
                } else {
                    redirecionarCadastroCarro();
                }
                break;
            case R.id.despesasRow:
                // Without a main car, tapping the expenses row does nothing, unlike the fuel row,
                // which falls back to the car form.
                if (isPossuiCarroCadastrado() && getCarroPrincipal() != null) {
                    redirecionarCadastroDespesa();
                }
                break;
            case R.id.maisKRRow:
                redirecionarMaisKRActivity();
                break;
            case R.id.avisoRow:
                redirecionarInformacoesMelhoraConsumoActivity();
                break;
        }
    }

    // Verifica se existe algum carro cadastrado.
    private boolean isPossuiCarroCadastrado() {
        // Starts true, so a ParseException reports that cars exist.
        boolean result = true;
        try {
            carroDao = this.getCarroDao();
            List<CarroEntity> carros = carroDao.getAll();
            if (carros != null && carros.size() > 0) {
                result = true;
            } else {
                result = false;
            }
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    // Verifica se existem abastecimentos cadastrados.
    private boolean isPossuiAbastecimentosCadastrados() {
        // Only a null result counts as no fill-ups; starting true means a ParseException also
        // reports that some exist.
        boolean result = true;
        try {
            abastecimentoDao = this.getAbastecimentoDao();
            AbastecimentosEntity abastecimentosEntity = abastecimentoDao.getAll();

            if (abastecimentosEntity == null) {
                result = false;
            } else {
                result = true;
            }

        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * Counts expenses of the carro field, so callers must load the main car first; null or an
     * empty list means none, and a ParseException yields true.
     */
    private boolean isPossuiDespesasCadastrados() {
        boolean result = true;
        try {
            List<DespesaEntity> despesas = this.getDespesaDao().getAll(carro);
            if (despesas != null && despesas.size() > 0) {
                result = true;
            } else {
                result = false;
            }
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    // Obtem o atual abastecimento.
    private AbastecimentoEntity getAbastecimentoAtual() {
        // Stays null when there is no main car or a read fails; setConsumoMedio treats null as
        // nothing to show.
        AbastecimentoEntity abastecimentoAtual = null;
        try {
            // Also refreshes the carro field, which setConsumoMedio reads again right after.
            carro = this.getCarroPrincipal();
            if (carro != null) {
                abastecimentoDao = this.getAbastecimentoDao();
                abastecimentoAtual = abastecimentoDao.getAbastecimentoAtualByPlaca(carro.getPlaca());
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return abastecimentoAtual;
    }

    //Redireconar a cadastro abastecimento
    private void redirecionarCadastroAbastecimento() {
        Intent intent = new Intent(getBaseContext(), CadastroAbastecimentoActivity.class);
        intent.putExtra("Usuario", usuario);
        // getCarroPrincipal runs again here; callers check it for null first, since the plate is
        // read from it.
        intent.putExtra("placa", getCarroPrincipal().getPlaca());
        startActivity(intent);
    }

    //Redireconar a cadastro despesa
    private void redirecionarCadastroDespesa() {
        Intent intent = new Intent(getBaseContext(), CadastroDespesaActivity.class);
        intent.putExtra("Usuario", usuario);
        // The plate extra ties the new expense to the main car at the moment of the tap.
        intent.putExtra("placa", getCarroPrincipal().getPlaca());
        startActivity(intent);
    }

    //Redireconar a lista carro
    private void redirecionarListaCarro() {
        Intent intent = new Intent(getBaseContext(), ListaCarroActivity.class);
        intent.putExtra("Usuario", usuario);
        startActivity(intent);
    }

    private void redirecionarListaDespesa() {
        Intent intent = new Intent(getBaseContext(), ListaDespesaActivity.class);
        intent.putExtra("Usuario", usuario);
        // The list screen gets the main car's plate, the same car whose expenses
        // isPossuiDespesasCadastrados counted.
        intent.putExtra("placa", getCarroPrincipal().getPlaca());
        startActivity(intent);
    }

    private void redirecionarListaAbastecimento() {
        Intent intent = new Intent(getBaseContext(), ListaAbastecimentoActivity.class);
        intent.putExtra("Usuario", usuario);
        // Passes the main car's plate as the placa extra.
        intent.putExtra("placa", getCarroPrincipal().getPlaca());
        startActivity(intent);
    }

    private void redirecionarInformacoesMelhoraConsumoActivity() {
        Intent intent = new Intent(getBaseContext(), InformacoesMelhoraConsumoActivity.class);
        startActivity(intent);
    }

    private void redirecionarMaisKRActivity() {
        Intent intent = new Intent(getBaseContext(), MaisKRActivity.class);
        startActivity(intent);
    }

    private void redirecionarAjudaActivity() {
        Intent intent = new Intent(getBaseContext(), AjudaActivity.class);
        startActivity(intent);
    }

    @SuppressWarnings("unused")
    private void redirecionarWeb(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /*Detecta a tecla pressionada!*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checa para ver se o botao voltar foi pressionado
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always closes this screen and returns true so the key is consumed; other keys
            // go to the default handling.
            finish();
            return (true);
        }
        return (super.onKeyDown(keyCode, event));
    }

    private CarroDao getCarroDao() {
        // Created once and reused; if the constructor throws IOException the error is logged, null
        // is returned, and the next call tries again.
        if (this.carroDao == null) {
            try {
                this.carroDao = new CarroDao(this);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return this.carroDao;
    }

    private LembreteDao getLembreteDao() {
        // Same lazy pattern as getCarroDao; checarLembretes relies on it for each car's reminders.
        if (this.lembreteDao == null) {
            try {
                this.lembreteDao = new LembreteDao(this);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return this.lembreteDao;
    }

    private AbastecimentoDao getAbastecimentoDao() {
        // Same lazy pattern; callers that store the result in the field make later direct reads of
        // abastecimentoDao work.
        if (this.abastecimentoDao == null) {
            try {
                this.abastecimentoDao = new AbastecimentoDao(this);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return this.abastecimentoDao;
    }

    private DespesaDao getDespesaDao() {
        // Same lazy pattern; only isPossuiDespesasCadastrados uses it.
        if (this.despesaDao == null) {
            try {
                this.despesaDao = new DespesaDao(this);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);

            }
        }
        return this.despesaDao;
    }


}

/*
 * Lists LembreteEntity reminders as rows showing a trigger (date or kilometre), the description,
 * whether the reminder was viewed, and the car plate. Each getView call inflates a fresh
 * lista_lembrete_row. For the plate it queries the injected CarroDao with the reminder's car id,
 * so every displayed row costs one lookup.
 */
package br.com.brivalix.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.brivalix.R;
import br.com.brivalix.model.dao.CarroDao;
import br.com.brivalix.model.entities.CarroEntity;
import br.com.brivalix.model.entities.LembreteEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class CustomListLembretes extends ArrayAdapter<LembreteEntity> {
    private final Activity context;
    private final List<LembreteEntity> lembretes;
    /**
     * Supplied by the caller and used on every getView call to resolve the plate.
     */
    private CarroDao carroDao;

    public CustomListLembretes(Activity context, List<LembreteEntity> lembretes, CarroDao carroDao) {
        super(context, R.layout.lista_despesa_layout, lembretes);
        this.context = context;
        this.lembretes = lembretes;
        this.carroDao = carroDao;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();

        View rowView = inflater.inflate(R.layout.lista_lembrete_row, null, true);
        LembreteEntity lembrete = lembretes.get(position);
        String placa = "";
        TextView txtConteudoData = (TextView) rowView.findViewById(R.id.txtConteudoData);
        TextView txtConteudoDescricao = (TextView) rowView.findViewById(R.id.txtConteudoDescricao);
        TextView txtConteudoVisualizado = (TextView) rowView.findViewById(R.id.txtConteudoVisualizado);
        TextView txtData = (TextView) rowView.findViewById(R.id.txtData);
        TextView txtConteudoPlaca = (TextView) rowView.findViewById(R.id.txtConteudoPlaca);

        // Type 0 shows the formatted date. Type 1 relabels the field as "KM" in grey and shows the
        // kilometre value instead. Any other type leaves both texts as the layout defines them.
        if(lembrete.getTipoLembrete() == 0 )
            txtConteudoData.setText(new SimpleDateFormat("dd/MM/yy").format(lembrete.getData()));

        if(lembrete.getTipoLembrete() == 1 ) {
            txtData.setText("KM ");
            txtData.setTextColor(Color.parseColor("#8B8989"));
            txtConteudoData.setText(lembrete.getKM());
        }

        txtConteudoDescricao.setText(lembrete.getDescricao());
        // The viewed flag is shown as a Portuguese yes or no.
        txtConteudoVisualizado.setText(lembrete.foiVisulizado() ? "Sim" : "Não");

        CarroEntity carro;
        try {
            // A missing car shows "--". If the lookup throws ParseException, the exception is
            // discarded and the plate stays empty.
            carro = carroDao.getCarroById(lembrete.getFk_idCarro());
            if(carro != null)
                placa = carro.getPlaca();
            else
                placa = "--";
        } catch (ParseException e) {}

        txtConteudoPlaca.setText(placa);

        return rowView;
    }
}

/*
 * Turns a list of AbastecimentoEntity records into rows showing date, odometer reading, litres
 * with fuel abbreviation, and km-per-litre. Each getView call fills a row from the item at that
 * position. It also reads the item that follows it in the list for the abbreviation added to the
 * km-per-litre text.
 */
package br.com.brivalix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.brivalix.R;
import br.com.brivalix.model.entities.AbastecimentoEntity;

import java.text.SimpleDateFormat;
import java.util.List;

public class CustomListAbastecimentos extends ArrayAdapter<AbastecimentoEntity> {
    private final Activity context;
    private final List<AbastecimentoEntity> abastecimentos;

    public CustomListAbastecimentos(Activity context, List<AbastecimentoEntity> abastecimentos) {
        // The layout given to the superclass only serves ArrayAdapter's default views; rows here
        // come from the overridden getView.
        super(context, R.layout.lista_carro_layout, abastecimentos);
        this.context = context;
        this.abastecimentos = abastecimentos;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();

        // The recycled view argument is not used, so every call inflates a new row.
        View rowView = inflater.inflate(R.layout.lista_abastecimento_row, null, true);
        TextView txtConteudoData = (TextView) rowView.findViewById(R.id.txtConteudoData);
        TextView txtConteudoKM = (TextView) rowView.findViewById(R.id.txtConteudoKM);
        TextView txtConteudoAutonomia = (TextView) rowView.findViewById(R.id.txtConteudoAutonomia);
        TextView txtConteudoTipoCombustivel = (TextView) rowView.findViewById(R.id.txtConteudoTipoCombustivel);
        String siglaAbastecimentoAnterior = "";

        // The abbreviation comes from the item at position + 1. The last item gets no suffix, and
        // so does an item whose follower has no fuel type.
        if( (position + 1) < abastecimentos.size() && abastecimentos.get((position + 1) ).getTipoCombustivel() != null){
            siglaAbastecimentoAnterior = " - " + abastecimentos.get((position + 1) ).getTipoCombustivel().getSigla();
        }

        AbastecimentoEntity abastecimento = abastecimentos.get(position);
        txtConteudoData.setText(new SimpleDateFormat("dd/MM/yy").format(abastecimento.getData()));
        // Cutting the text at the decimal point truncates the reading, e.g. 12345.6 becomes
        // "12345".
        txtConteudoKM.setText(Double.valueOf(abastecimento.getKmAtual()).toString().split("\\.")[0]);

        String sigla;
        if(abastecimento.getTipoCombustivel() != null)
            sigla = abastecimento.getTipoCombustivel().getSigla();
        else
            sigla = "";
        txtConteudoTipoCombustivel.setText(Double.valueOf(abastecimento.getCombustivel()).toString().split("\\.")[0] + "Lts - "+ sigla);

        // A zero autonomy shows "--". Otherwise the raw double is shown, e.g. 12.5 gives "12.5
        // KM/L - " followed by the next item's abbreviation.
        if(abastecimento.getAutonomiaAtual() != 0)
            txtConteudoAutonomia.setText(Double.valueOf(abastecimento.getAutonomiaAtual()).toString() + " KM/L" + siglaAbastecimentoAnterior);
        else
            txtConteudoAutonomia.setText("--");

        return rowView;
    }
}

/*
 * Fills relatorio_comparativo_row rows with fuel type name, total cost, average consumption and
 * cost per kilometre for each RelatorioGeralEntity. Zero values show a literal "00,00", and other
 * numbers use "%04.2f".
 */
package br.com.brivalix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.brivalix.R;
import br.com.brivalix.model.entities.RelatorioGeralEntity;

import java.util.List;

public class CustomListRelatorioGeralComparativo extends ArrayAdapter<RelatorioGeralEntity> {

    private final Activity context;
    private final List<RelatorioGeralEntity> relatorioGeralEntities;
    /**
     * Overwritten with the current item on each getView call, so it only ever holds the data of
     * the last rendered row.
     */
    private RelatorioGeralEntity relatorioGeralEntity;

    public CustomListRelatorioGeralComparativo(Activity context, List<RelatorioGeralEntity> relatorioGeralEntities) {
        super(context, R.layout.lista_carro_layout, relatorioGeralEntities);
        this.context = context;
        this.relatorioGeralEntities = relatorioGeralEntities;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.relatorio_comparativo_row, null, true);
        TextView txtConteudoTipoCombustivelRow = (TextView) rowView.findViewById(R.id.txtConteudoTipoCombustivelRow);
        TextView txtConteudoCustoTotalRow = (TextView) rowView.findViewById(R.id.txtConteudoCustoTotalRow);
        TextView txtConteudoConsumoMedioRow = (TextView) rowView.findViewById(R.id.txtConteudoConsumoMedioRow);
        TextView txtConteudoCustoKMRow = (TextView) rowView.findViewById(R.id.txtConteudoCustoKMRow);

        relatorioGeralEntity = relatorioGeralEntities.get(position);
        // Requires each item to have a non-null fuel type, since its name is read directly.
        txtConteudoTipoCombustivelRow.setText(relatorioGeralEntity.getTipoCombustivel().getNome());

        // Formatting keeps two decimals and pads with zeros to four characters, e.g. 0.5 is "0.50"
        // and 25 is "25.00". The separator follows the default locale, while the zero placeholder
        // is always written with a comma.
        if(relatorioGeralEntity.getConsumoMedio() != 0)
            txtConteudoConsumoMedioRow.setText(String.format("%04.2f", relatorioGeralEntity.getConsumoMedio()));
        else
            txtConteudoConsumoMedioRow.setText("00,00");

        if(relatorioGeralEntity.getCusto() != 0)
          txtConteudoCustoTotalRow.setText(String.format("%04.2f", (relatorioGeralEntity.getCusto())));
        else
            txtConteudoCustoTotalRow.setText("00,00");

        if(relatorioGeralEntity.getCustoPorKM() != 0){
            // Costs under 10 are prefixed with two spaces so their text is as wide as two-digit
            // values, e.g. 3.2 shows "  3.20" and 15 shows "15.00".
            if (relatorioGeralEntity.getCustoPorKM() < 10 )
                txtConteudoCustoKMRow.setText(String.format("  %04.2f", (relatorioGeralEntity.getCustoPorKM())));
            else
                txtConteudoCustoKMRow.setText(String.format("%04.2f", (relatorioGeralEntity.getCustoPorKM())));
        }else
            txtConteudoCustoKMRow.setText("00,00");

        return rowView;
    }
}

/*
 * Renders DespesaEntity items as rows of date, total value in reais and expense type name,
 * inflating a new lista_despesa_row on each getView call.
 */
package br.com.brivalix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.brivalix.R;
import br.com.brivalix.model.entities.DespesaEntity;

import java.text.SimpleDateFormat;
import java.util.List;

public class CustomListDespesas extends ArrayAdapter<DespesaEntity> {
    private final Activity context;
    private final List<DespesaEntity> despesas;

    public CustomListDespesas(Activity context, List<DespesaEntity> despesas) {
        super(context, R.layout.lista_despesa_layout, despesas);
        this.context = context;
        this.despesas = despesas;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();

        View rowView = inflater.inflate(R.layout.lista_despesa_row, null, true);
        DespesaEntity despesa= despesas.get(position);

        TextView txtConteudoData = (TextView) rowView.findViewById(R.id.txtConteudoData);
        TextView txtValorTotal = (TextView) rowView.findViewById(R.id.txtConteudoValorTotal);
        TextView txtConteudoTipoDespesa = (TextView) rowView.findViewById(R.id.txtConteudoTipoDespesa);

        // The date uses a two-digit day/month/year pattern, with a new formatter built for every
        // row.
        txtConteudoData.setText(new SimpleDateFormat("dd/MM/yy").format(despesa.getData()));
        // The value always shows two decimals with the default locale's separator, e.g. 150.5
        // becomes "R$ 150.50", or "R$ 150,50" where the separator is a comma.
        txtValorTotal.setText("R$ " + String.format("%.2f", despesa.getValor()));
        // The expense type must be non-null here, since its name is read without a check.
        txtConteudoTipoDespesa.setText(despesa.getTipoDespesa().getNome());

        return rowView;
    }
}

/*
 * Shows a list of strings as expense rows, each with the string and a fixed icon.
 */
package br.com.brivalix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivalix.R;

import java.util.List;

public class CustomListDespesasOld extends ArrayAdapter<String> {
    private final Activity context;
    private final List<String> placa;

    public CustomListDespesasOld(Activity context, List<String> placa) {
        // Rows do not use this superclass layout, since getView is overridden.
        super(context, R.layout.lista_despesa_layout, placa);
        this.context = context;
        this.placa = placa;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();

        // A new lista_despesa_row is inflated on each call. The text goes into the view with id
        // txtPlaca, and the imgDespesa image view always gets ic_manutencao.
        View rowView = inflater.inflate(R.layout.lista_despesa_row, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.txtPlaca);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.imgDespesa);
        txtTitle.setText(placa.get(position));
        imageView.setImageResource(R.drawable.ic_manutencao);

        return rowView;
    }
}

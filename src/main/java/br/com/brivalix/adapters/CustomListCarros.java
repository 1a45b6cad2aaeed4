/*
 * Shows a list of plate strings as rows, each with the plate text and a fixed icon.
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

public class CustomListCarros extends ArrayAdapter<String> {
    private final Activity context;
    private final List<String> placa;

    public CustomListCarros(Activity context, List<String> placa) {
        super(context, R.layout.lista_carro_layout, placa);
        this.context = context;
        this.placa = placa;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();

        // Each call inflates a new lista_carro_row and ignores the recycled view argument. The
        // plate comes straight from the list at that position, and the image is always
        // ic_manutencao whatever the item.
        View rowView = inflater.inflate(R.layout.lista_carro_row, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.txtPlaca);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.imgCarro);
        txtTitle.setText(placa.get(position));
        imageView.setImageResource(R.drawable.ic_manutencao);

        return rowView;
    }
}

/*
 * Shows TelefoneEntity items as rows of description and phone number, inflating a new
 * lista_telefone_row on each getView call.
 */
package br.com.brivalix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.brivalix.R;
import br.com.brivalix.model.entities.TelefoneEntity;

import java.util.List;

public class CustomListTelefones extends ArrayAdapter<TelefoneEntity> {
    private final Activity context;
    private final List<TelefoneEntity> telefones;

    public CustomListTelefones(Activity context, List<TelefoneEntity> telefones) {
        // The lista_despesa_layout id given to the superclass is not used for these rows, since
        // getView builds each row itself.
        super(context, R.layout.lista_despesa_layout, telefones);
        this.context = context;
        this.telefones = telefones;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();

        View rowView = inflater.inflate(R.layout.lista_telefone_row, null, true);
        TelefoneEntity telefone = telefones.get(position);

        TextView txtConteudoDescricao = (TextView) rowView.findViewById(R.id.txtConteudoDescricao);
        TextView txtConteudoTelefone = (TextView) rowView.findViewById(R.id.txtConteudoTelefone);

        // Both texts are copied unchanged from the entity at the requested position.
        txtConteudoDescricao.setText(telefone.getDescricao());
        txtConteudoTelefone.setText(telefone.getTelefone());

        return rowView;
    }
}

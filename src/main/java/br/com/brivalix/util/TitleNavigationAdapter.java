/*
 * Feeds the action bar's navigation spinner from a list of items, each with a title and an icon.
 * The closed spinner and its drop-down rows are drawn with the same inflated layout and the same
 * binding.
 */
package br.com.brivalix.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivalix.R;

import java.util.ArrayList;

/**
 * Adapter of the action bar's list navigation: each row shows the item's icon and title.
 */
public class TitleNavigationAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list itself is held, so later changes to it show once the adapter is told its
	 * data changed.
	 */
	private ArrayList<SpinnerNavItem> spinnerNavItems;

	public TitleNavigationAdapter(Context context, ArrayList<SpinnerNavItem> spinnerNavItems) {
		this.context = context;
		this.spinnerNavItems = spinnerNavItems;
	}

	@Override
	public int getCount() {
		return spinnerNavItems.size();
	}

	@Override
	public Object getItem(int position) {
		return spinnerNavItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, because the items carry no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its icon and title are set again, so each call must
		// set both fields.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_title_navigation, parent, false);
		}
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
		SpinnerNavItem item = spinnerNavItems.get(position);
		imgIcon.setImageResource(item.getIcon());
		txtTitle.setText(item.getTitle());
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows use the same layout and binding as the closed spinner.
		return getView(position, convertView, parent);
	}

}

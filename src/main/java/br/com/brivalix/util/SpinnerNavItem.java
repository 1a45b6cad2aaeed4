package br.com.brivalix.util;

/**
 * One entry of the action bar's list navigation: its title and the id of its icon.
 */
public class SpinnerNavItem {

	private String title;
	private int icon;

	public SpinnerNavItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

}

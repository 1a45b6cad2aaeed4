/*
 * Fuel kinds exposed through EnumNameValue, with an EMPTY constant that has an empty name and is
 * the one isEmpty recognises.
 */
package br.com.brivalix.models;

import java.util.ArrayList;

public enum ECombustivel implements EnumNameValue {
    
    GASOLINA(1, "Gasolina"),
    ALCOOL(2, "Álcool"),
    DIESEL(3, "Diesel"),
    GAS(4, "Gás"),
    EMPTY(5, "");

    private int Value;
    private String Name;

    private ECombustivel(int value, String name) {
        Value = value;
        Name = name;
    }

    @Override
    public int getValue() {
        return Value;
    }

    @Override
    public String getName() {
        return Name;
    }

    /**
     * Builds a new list on each call holding GASOLINA, ALCOOL and GAS in that order; DIESEL and
     * EMPTY are not added.
     */
    public static ArrayList<EnumNameValue> getAll(){
        ArrayList<EnumNameValue> list = new ArrayList<EnumNameValue>();

        list.add(GASOLINA);
        list.add(ALCOOL);
        list.add(GAS);

        return list;

    }

	@Override
	public boolean isEmpty() {
		
		// Enum equality is identity, so only EMPTY reports true.
		return this.equals(ECombustivel.EMPTY);
	}

}

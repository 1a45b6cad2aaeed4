/*
 * Expense kinds exposed through EnumNameValue, where EMPTY (value 4, empty name) is the only
 * constant for which isEmpty is true.
 */
package br.com.brivalix.models;

import java.util.ArrayList;

public enum EDespesa implements EnumNameValue {
    
    ABASTECIMENTO(1, "Abastecimento"),
    MANUTENCAO(2, "Manutenção"),
    OUTROS(3, "Outros"),
    EMPTY(4, "");

    private int Value;
    private String Name;

    private EDespesa(int value, String name) {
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
     * Returns a fresh list that holds no constants.
     */
    public static ArrayList<EnumNameValue> getAll(){
        ArrayList<EnumNameValue> list = new ArrayList<EnumNameValue>();

        return list;

    }

	@Override
	public boolean isEmpty() {
		
		return this.equals(EDespesa.EMPTY);
	}

}

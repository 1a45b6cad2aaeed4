/*
 * Place kinds exposed through EnumNameValue. EMPTY carries value 4 and an empty name, and it is
 * the only constant isEmpty accepts.
 */
package br.com.brivalix.models;

import java.util.ArrayList;

public enum EPonto implements EnumNameValue {
    
    AEROPORTO(1, "Aeroporto"),
    TIP(2, "Rodoviária"),
    OUTROS(3, "Outros"),
    EMPTY(4, "");

    private int Value;
    private String Name;

    private EPonto(int value, String name) {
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

    @Override
    public boolean isEmpty() {
        
        return this.equals(EPonto.EMPTY);
    }

    /**
     * Each call builds a new list of AEROPORTO, TIP and OUTROS in that order, leaving out EMPTY.
     */
    public static ArrayList<EnumNameValue> getAll(){
        ArrayList<EnumNameValue> list = new ArrayList<EnumNameValue>();

        list.add(AEROPORTO);
        list.add(TIP);
        list.add(OUTROS);

        return list;

    }

}

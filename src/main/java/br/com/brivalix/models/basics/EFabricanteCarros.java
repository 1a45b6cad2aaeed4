/*
 * Car makers exposed through EnumNameValue, where each maker pairs the value 1 with a display
 * name. isEmpty compares against ECombustivel.EMPTY, a constant of another enum, so it returns
 * false for every maker.
 */
package br.com.brivalix.models.basics;

import br.com.brivalix.models.ECombustivel;
import br.com.brivalix.models.EnumNameValue;

import java.util.ArrayList;

public enum EFabricanteCarros implements EnumNameValue{

    GM(1,"General Motors"),
    WW(1,"Wolks Wagen"),
    FIAT(1, "Fiat");

    private int Value;
    private String Name;

    private EFabricanteCarros(int value, String name) {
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
     * Each call returns a new list of all three makers in declaration order.
     */
    public static ArrayList<EnumNameValue> getAll(){
        ArrayList<EnumNameValue> list = new ArrayList<EnumNameValue>();

        list.add(GM);
        list.add(WW);
        list.add(FIAT);

        return list;

    }

    @Override
    public boolean isEmpty() {
        return this.equals(ECombustivel.EMPTY);
    }

}

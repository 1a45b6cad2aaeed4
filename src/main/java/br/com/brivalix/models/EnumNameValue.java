/*
 * The common contract of the model enums: a display name, an integer value and an empty check, all
 * serializable.
 */
package br.com.brivalix.models;

import java.io.Serializable;

public interface EnumNameValue extends Serializable {
    
    String getName();

    int getValue();

    boolean isEmpty();

}

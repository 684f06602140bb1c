package com.zalrilio.model;

import java.io.Serializable;

/**
 *
 * ParamItem class.
 * utility class to hold an item in the request object
 */

public class ParamItem implements Serializable {

    /**
     * A null value stands for SQL NULL; SQLType is a java.sql.Types constant and is kept even when
     * value is null.
     */
    public Serializable value;
    public int SQLType;

    public ParamItem(Serializable value, int SQLType) {
        this.value = value;
        this.SQLType = SQLType;
    }
}

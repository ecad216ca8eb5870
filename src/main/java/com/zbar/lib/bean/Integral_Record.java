/*
 * Wraps a list of Integral_Record_List entries, storing and returning the same list reference.
 */
package com.zbar.lib.bean;

import java.util.List;

public class Integral_Record {

    private List<Integral_Record_List> list;

    public List<Integral_Record_List> getList() {
        return list;
    }

    public void setList(List<Integral_Record_List> list) {
        this.list = list;
    }
}

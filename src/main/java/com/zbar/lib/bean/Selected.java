/*
 * Wraps a list of Selected_List entries, storing and returning the same reference.
 */
package com.zbar.lib.bean;

import java.util.List;

public class Selected {

    private List<Selected_List> list;

    public List<Selected_List> getList() {
        return list;
    }

    public void setList(List<Selected_List> list) {
        this.list = list;
    }
}

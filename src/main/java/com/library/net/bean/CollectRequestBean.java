/*
 * Has setters only: the three private fields have no getters, so the class is only written to.
 */
package com.library.net.bean;

/** Request of play/collectMovie; action 1 = collect, 0 = remove. */
public class CollectRequestBean {
    private int action;
    private int id;
    private String typeId;

    public void setAction(int action) {
        this.action = action;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}

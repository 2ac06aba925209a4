package com.cydelor.login.model;

import java.io.Serializable;

/** One of the user's category tags ("categoryTags" in the user's JSON). */
public class Hobbies implements Serializable {
    private static final long serialVersionUID = 1L;

    public Hobbies copy() {
        return new Hobbies();
    }
}

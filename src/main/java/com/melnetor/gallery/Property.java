package com.melnetor.gallery;

/** Settings of the gallery picker. */
public class Property {

    /** A button of the picker, given by its label. */
    public static class Action {
        public final int labelRes;

        public Action(int labelRes) {
            this.labelRes = labelRes;
        }
    }
}

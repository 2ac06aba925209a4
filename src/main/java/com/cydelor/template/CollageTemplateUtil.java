package com.cydelor.template;

/** Reads a template's cell count from its name, c_CELLS_NUMBER. */
public class CollageTemplateUtil {

    /** 0 when the name is not a template's. */
    public static int getCellCount(String name) {
        String[] parts = name == null ? new String[0] : name.split("_");
        if (parts.length < 3 || !parts[0].equals("c") || !parts[1].matches("\\d+")) {
            return 0;
        }
        return Integer.parseInt(parts[1]);
    }
}

package com.cydelor.template;

import android.content.Context;
import android.graphics.RectF;

import com.melnetor.base.ResourceStateHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A collage template: where its cells lie on the square collage. Its text form is a header line
 * "name kind state [desc]" (kind grid, funny or hidden; state as ResourceStateHelper counts it)
 * and a line "left top right bottom" (0..1) a cell. The built-in ones are read from
 * assets/collage/templates.txt; a shop template is a folder, files/new_collage_list/NAME, holding
 * template.txt and its picture 0.png, which shows behind the cells.
 */
public class CollageTemplate {
    static final String FILE = "template.txt";

    private String path;
    private String name;
    private String kind = "funny";
    private int state;
    private String desc = "";
    private final List<RectF> cells = new ArrayList<>();

    /** The downloaded template in the folder; without its file it has no cells. */
    public CollageTemplate(Context context, String folder) {
        path = folder;
        name = new File(folder).getName();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(new File(folder, FILE)), "UTF-8"))) {
            read(reader, folder);
        } catch (IOException e) {
            // not downloaded
        }
    }

    CollageTemplate() {
    }

    /** Reads one template from the reader, up to a blank line; false at the end of the text. */
    boolean read(BufferedReader reader, String folder) throws IOException {
        String line;
        while ((line = reader.readLine()) != null && line.trim().isEmpty()) {
            // blank lines between templates
        }
        if (line == null) {
            return false;
        }
        String[] head = line.trim().split("\\s+", 4);
        name = head[0];
        path = folder == null ? "collage/" + name : folder;
        kind = head[1];
        state = Integer.parseInt(head[2]);
        desc = head.length > 3 ? head[3] : "";
        while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
            String[] v = line.trim().split("\\s+");
            cells.add(new RectF(Float.parseFloat(v[0]), Float.parseFloat(v[1]),
                    Float.parseFloat(v[2]), Float.parseFloat(v[3])));
        }
        ResourceStateHelper.updateState(state, 9, name);
        return true;
    }

    public boolean isHidden() {
        return "hidden".equals(kind);
    }

    public boolean isFunny() {
        return "funny".equals(kind);
    }

    public String getDesc() {
        return desc;
    }

    /** Its folder or asset path; the last part is its name. */
    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getCellCount() {
        return cells.size();
    }

    /** The cells, in parts (0..1) of the collage. */
    public List<RectF> getCells() {
        return cells;
    }

    int getState() {
        return state;
    }

    /** The picture behind the cells, or null. */
    public File getBackground() {
        File file = new File(path, "0.png");
        return file.isFile() ? file : null;
    }
}

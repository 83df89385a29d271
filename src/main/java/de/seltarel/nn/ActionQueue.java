/*
 * Holds an ordered list of actions and renders it as text: one block per action, each followed by
 * its input and output names.
 */
package de.seltarel.nn;

import java.util.ArrayList;

public final class ActionQueue extends NativeObject {

    public ArrayList<Action> actions = new ArrayList<>();

    @Override
    public final String toString() {
        String ret = "ActionQueueSWIG{ actions = {\n";
        for (Action act: actions) {
            // Newlines inside an action's text get extra indentation, so multi-line entries stay
            // nested under their action.
            ret += "  " + act.toString().replaceAll("\n", "\n    ") + "\n";
            ret += "    in : " + formatArgs(act.inputs) + "\n";
            ret += "    out: " + formatArgs(act.outputs) + "\n";
        }
        return ret + "}";
    }

    /**
     * Joins the names with commas; an empty list gives an empty string.
     */
    private static String formatArgs(ArrayList<DataObject> in) {
        String ret = "";
        boolean first = true;
        for (DataObject obj: in) {
            if (!first)
                ret += ", ";
            first = false;
            ret += obj.name;
        }
        return ret;
    }
}

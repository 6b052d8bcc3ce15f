/*
 * Placeholder entry for team 1 that holds no extra data.
 */
package com.privavio.vb;

public class ActionNoAction extends Action {
    public ActionNoAction() {
        super(1);
    }
}

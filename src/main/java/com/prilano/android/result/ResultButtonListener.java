/*
 * Clicking a result button calls its handler's handleButtonPress with the index fixed at
 * construction, the button's place in the handler's list.
 */
package com.prilano.android.result;

import android.view.View;

public final class ResultButtonListener implements View.OnClickListener {
    private final ResultActionHandler handler;
    private final int index;

    public ResultButtonListener(ResultActionHandler handler, int index) {
        this.handler = handler;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        handler.handleButtonPress(index);
    }
}

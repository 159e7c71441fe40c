/*
 * Contract for views that can be shown and hidden on request.
 */
package com.obrovel.mzwd.view;

public interface ViewBaseAction {
    public abstract void show();
    public abstract void hide();
}

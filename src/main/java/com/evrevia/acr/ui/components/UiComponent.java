/*
 * Base for UI pieces a host displays: subclasses build a view and decide whether to show it, and
 * report back through the listener fixed at construction.
 */
package com.evrevia.acr.ui.components;

import android.view.View;

public abstract class UiComponent
{
    private final ComponentListener listener;

    public interface ComponentListener
    {
        void onComponentShown(UiComponent component);

        void onComponentDismissed(UiComponent component);
    }

    protected UiComponent(ComponentListener listener)
    {
        this.listener = listener;
    }

    protected ComponentListener getListener()
    {
        return listener;
    }

    public abstract View createView();

    public abstract boolean shouldShow();

    public void onDisplayed()
    {
    }
}

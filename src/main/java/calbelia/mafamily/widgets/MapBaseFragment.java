/*
 * Adds an abstract reset() to BaseFragment's timing and hooks.
 */
package calbelia.mafamily.widgets;

public abstract class MapBaseFragment extends BaseFragment{
    public abstract void reset();
}

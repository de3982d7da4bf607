package net.dortero.tsp.ui.base;

/**
 * Base activity of every screen. Some screens name a type here, most extend it raw. All members
 * live in the non-generic BaseUI: a listener class declared inside a generic class would lose its
 * supertypes for the screens that extend this class raw.
 */
public class MyBaseActivity<T> extends BaseUI {
}

/*
 * Declares a single back-press hook that fragments implement, returning a boolean.
 */
package ui;

public interface FragmentBack
{
    boolean onFragmentBackPress();
}

/*
 * Enumerates two selection modes, single and multiple, with no behavior.
 */
package app.mode;

public enum SelectionMode
{
    MODE_SINGLE, MODE_MULTIPLE
}

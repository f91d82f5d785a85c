/*
 * Four named picker styles with no behaviour of their own.
 */
package unnamed;

public enum PickerStyle
{
    DropdownSelect,
    MultiInput,
    SingleInput,
    SimpleSelect
}

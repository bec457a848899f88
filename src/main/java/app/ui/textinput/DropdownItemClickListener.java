/*
 * Handles a click in the AutoCompleteDropdown's popup. It passes the clicked item to
 * setTextFromSelection, forwards the click to any listener set on the dropdown, and then dismisses
 * the popup, in that order.
 */
package app.ui.textinput;

import android.view.View;
import android.widget.AdapterView;

public class DropdownItemClickListener implements AdapterView.OnItemClickListener {
    public final AutoCompleteDropdown dropdown;

    public DropdownItemClickListener(AutoCompleteDropdown dropdown) {
        this.dropdown = dropdown;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AutoCompleteDropdown.setTextFromSelection(dropdown, parent.getItemAtPosition(position));
        AdapterView.OnItemClickListener listener = dropdown.getOnItemClickListener();
        if (listener != null) {
            listener.onItemClick(parent, view, position, id);
        }
        dropdown.popup.dismiss();
    }
}

/*
 * A pick-only dropdown built on AutoCompleteTextView that holds plain string items and tracks the
 * choice as an index. A user pick or setSelectedIndex updates the index and notifies the listener,
 * but only when the index actually changes. The inner adapter's filter never alters its data, so
 * the popup always lists every added item. Use clear to empty the list and selection.
 */
package com.torbevia.pricechecker;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class DropDownList extends AppCompatAutoCompleteTextView {

    /**
     * -1 means nothing is selected, both initially and after clear.
     */
    private int selectedIndex = -1;
    private AutocompleteAdapter adapter;
    private Action1<Integer> onChangedListener;

    public DropDownList(Context context) {
        super(context);
        init();
    }

    public DropDownList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DropDownList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // TYPE_NULL stops the keyboard from editing the text, so the field changes only through
        // item picks.
        this.setInputType(InputType.TYPE_NULL);

        adapter = new AutocompleteAdapter(getContext(), R.layout.dropdown_item, new ArrayList<>());
        this.setAdapter(adapter);
        this.setOnItemClickListener((adapterView, view, i, l) -> {
            // notify only when the selection actually changes
            if (selectedIndex != i) {
                selectedIndex = i;
                if (onChangedListener != null) onChangedListener.run(selectedIndex);
            }
        });
    }

    public void addItem(String text) {
        adapter.add(text);
        adapter.notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        // Out-of-range indexes, including -1, are ignored, so this cannot deselect; clear does
        // that.
        if (index < 0 || index >= adapter.getCount()) return;

        if (selectedIndex != index) {
            selectedIndex = index;

            // Passing false for filter sets the shown text without running the filter or opening
            // the popup.
            this.setText(adapter.getItem(selectedIndex), false);

            if (onChangedListener != null) onChangedListener.run(selectedIndex);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Resets everything without calling the change listener.
     */
    public void clear() {
        selectedIndex = -1;
        adapter.clear();
        adapter.notifyDataSetChanged();
        this.setText("", false);
    }

    public void setOnChangedListener(Action1<Integer> listener) {
        onChangedListener = listener;
    }

    public class AutocompleteAdapter extends ArrayAdapter<String> {

        public AutocompleteAdapter(Context context, int resource, List<String> data) {
            super(context, resource, data);
        }

        @Override
        public Filter getFilter() {
            // Returns null results and publishes nothing, so the typed text never narrows the
            // adapter's items.
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    return null;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                }
            };
        }
    }
}

/*
 * Draws stored messages as rows with a title and a shortened body, keeping its own list instead of
 * the ArrayAdapter's internal one. getCount returns the size of that list, so the parent's empty
 * storage is never read. Rows are reused whenever Android passes a convertView.
 */
package ir.synofen.manzoom.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.synofen.manzoom.R;

import java.util.List;

public class MessagesListAdapter extends ArrayAdapter<String> {

    private List<Message> items;

    public MessagesListAdapter(Context context, int textViewResourceId, List<Message> items) {
        super(context, textViewResourceId);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.text_list_item, parent, false);
        }

        final Message message = items.get(position);

        if (message != null) {

            TextView title = (TextView) v.findViewById(R.id.text_title);
            title.setText(message.title);
            TextView tt = (TextView) v.findViewById(R.id.text_list);
            // Texts longer than 70 characters show their first 69 characters plus " ..."; a
            // 100-character text becomes 69 characters and the suffix.
            if (message.text.length() > 70) {
                tt.setText(message.text.substring(0, 69) + " ...");
            } else {
                tt.setText(message.text);
            }
        }
        return v;
    }
}

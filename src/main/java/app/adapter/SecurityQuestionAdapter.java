/*
 * Feeds a list of question strings to an ArrayAdapter for a drop-down list and builds both the
 * closed view and the drop-down rows itself. Each view reuses convertView when one is given, finds
 * its single TextView, passes it to FontManager.applyProductSansFont and sets the string at that
 * position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.util.FontManager;

import java.util.List;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class SecurityQuestionAdapter extends ArrayAdapter {

    private final Context context;
    private final List items;

    public SecurityQuestionAdapter(Context context, List list) {
        super(context, R.layout.item_security_question_row_spn, list);
        this.items = list;
        this.context = context;
    }

    @Override
    public String getItem(int position) {
        return (String) this.items.get(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is passed in. If the system returns no
        // LayoutInflater, this method returns null instead of a row.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
            if (layoutInflater == null) {
                return null;
            }
            convertView = layoutInflater.inflate(R.layout.item_security_question_row_spn, parent, false);
        }
        TextView textView = convertView.findViewById(R.id.row_spn_tv);
        FontManager.applyProductSansFont(this.context, textView);
        textView.setText((CharSequence) this.items.get(position));
        return convertView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates the _dropdown layout when no recycled view is given, and looks up the text view
        // by that layout's own id.
        if (view == null) {
            view = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.item_security_question_row_spn_dropdown, parent, false);
        }
        TextView textView = view.findViewById(R.id.row_spn_tv_dropdown);
        FontManager.applyProductSansFont(this.context, textView);
        textView.setText((CharSequence) this.items.get(position));
        return view;
    }
}

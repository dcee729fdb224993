/*
 * Feeds a fixed array of security question strings to a spinner. The closed view and the dropdown
 * rows each inflate their own layout, reuse a recycled view when one is given, and apply the font
 * helper before setting the text.
 */
package app.lock.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.util.FontManager;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

/**
 * Custom adapter for creating a customizable ArrayAdapter view
 * for the methods use to display the spinner dropdown
 */

public class SecurityQuestionAdapter extends ArrayAdapter<String>
{
    // Items array
    private final String[] items;

    // Context used for the layout inflater service and fonts
    private final Context context;

    /**
     * The array is kept as given, so getItem and both view methods index it directly.
     */
    public SecurityQuestionAdapter(Context context, String[] objects)
    {
        super(context, R.layout.item_security_question_row_spn, objects);

        items = objects;
        this.context = context;
    }

    @Override
    public String getItem(int position)
    {
        // Reads straight from the array; an index outside its bounds throws.
        return items[position];
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent)
    {
        // Inflates only when no recycled view is supplied.
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(inflater == null)
            {
                // Returns no view if the inflater service is unavailable.
                return null;
            }
            view = inflater.inflate(R.layout.item_security_question_row_spn, parent, false);
        }

        TextView spinnerTextView = view.findViewById(R.id.row_spn_tv);
        FontManager.applyProductSansFont(context,spinnerTextView);

        spinnerTextView.setText(items[position]);

        return view;
    }

    /**
     * The closed spinner view uses the dropdown row layout and its row_spn_tv_dropdown text view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.item_security_question_row_spn_dropdown, parent, false);
        }

        TextView questionTextView = convertView.findViewById(R.id.row_spn_tv_dropdown);
        FontManager.applyProductSansFont(context,questionTextView);

        questionTextView.setText(items[position]);

        return convertView;
    }


}

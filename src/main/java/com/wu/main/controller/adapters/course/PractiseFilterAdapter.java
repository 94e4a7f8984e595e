/*
 * Shows filter labels as toggle buttons and tracks which are checked in a boolean array that runs
 * parallel to the label array. A checked set can be restored with setLastChecked, read back in
 * label order with getLabel, or reset with clear. Clicking a button flips both its displayed state
 * and the matching array entry directly, without redrawing the list.
 */
package com.wu.main.controller.adapters.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.wu.main.R;

import java.util.Arrays;

public class PractiseFilterAdapter extends BaseAdapter{

    private String[] label;
    /**
     * check[i] belongs to label[i], and both arrays always have the same length.
     */
    private boolean[] check;
    private Context mContext;

    public PractiseFilterAdapter(Context context, String[] label){
        this.mContext = context;
        this.label = label;
        this.check = new boolean[this.label == null ? 0 : this.label.length];
    }

    /**
     * Marks every label equal to any given one, including repeated labels. Earlier checks are kept
     * rather than cleared, and nothing redraws, so call this before the list is shown or redraw
     * afterwards. Entries must not be null, since equals is called on each one.
     */
    public void setLastChecked(String[] lastLabels){
        if(lastLabels == null || lastLabels.length <= 0 || this.getCount() <= 0){
            return;
        }
        for(String last : lastLabels){
            int size = label.length;
            for (int i = 0; i < size; i++){
                if(last.equals(label[i])){
                    check[i] = true;
                }
            }
        }
    }

    /**
     * Replaces the array with a new one of the same length, then redraws so every button shows as
     * unchecked.
     */
    public void clear(){
        this.check = new boolean[this.label == null ? 0 : this.label.length];
        notifyDataSetChanged();
    }


    public String[] getAllLabel(){
        return label;
    }

    /**
     * Collects the checked labels in label order into a full-size array, then trims it to the
     * count found: labels {A, B, C} with checks {true, false, true} give {A, C}. With nothing
     * checked the result is an empty array, not null.
     */
    public String[] getLabel(){
        final int length = (label == null ? 0 : label.length);
        String[] checkedLabels = new String[length];
        int size = 0;
        for(int i = 0; i < length; i++){
            if(check[i]){
                checkedLabels[size++] = label[i];
            }
        }
        return Arrays.copyOf(checkedLabels, size);
    }

    @Override
    public int getCount() {
        return label == null ? 0 : label.length;
    }

    @Override
    public String getItem(int position) {
        return label[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_practise_filter, parent, false);
        }
        RadioButton mTextView = (RadioButton) convertView.findViewById(R.id.btv_more);
        mTextView.setText(label[position]);
        mTextView.setChecked(check[position]);
        // the tag mirrors the checked state so that a click toggles it
        mTextView.setTag(check[position]);
        // A new listener on every bind ties a recycled button to the position it now shows.
        mTextView.setOnClickListener(new Click(position));
        return convertView;
    }

    private class Click extends OnBaseClickListener{

        private int position;
        public Click(int position){
            this.position = position;
        }
        @Override
        public void onBaseClick(View v) {
            RadioButton button = (RadioButton) v;
            // The tag holds the button's current state. Flipping the tag and check together keeps
            // getLabel in step with what the user sees.
            if((boolean)v.getTag()){
                button.setChecked(false);
                button.setTag(false);
                check[position] = false;
            }else{
                button.setChecked(true);
                button.setTag(true);
                check[position] = true;
            }
        }
    }
}

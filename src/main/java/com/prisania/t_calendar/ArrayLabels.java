/*
 * Looks up an entry of the area_labels string array by index, returning an empty string for any
 * index outside the array.
 */
package com.prisania.t_calendar;

import android.content.Context;

public class ArrayLabels {

    private Context context;
    
    ArrayLabels(Context context){
    	this.context = context;
    }
    
	String getLabel(int index){
		
		String[] labels = context.getResources().getStringArray(R.array.area_labels);
		if (index >= 0 && index < labels.length) {
			return labels[index];
		} else {
			return "";
		}
	}
}

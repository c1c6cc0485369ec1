/*
 * Binds each row of paired pictures to a photo_delete_item view with one delete button per
 * picture, and turns a button press into a delete request on PhotoDeleteAct. Each button's tag
 * holds the picture's position as text. onClick parses that tag into selectedIndex and opens the
 * activity's confirmation dialog.
 */
package com.prisania.t_calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;

class PhotoDeleteAdapter extends ArrayAdapter<PhotoDeleteItem> implements View.OnClickListener
{
	final PhotoDeleteAct photoDeleteAct;

	private LayoutInflater inflater;

	PhotoDeleteAdapter(final PhotoDeleteAct photoDeleteAct, final Context context, final int resourceId, final ArrayList objects)
	{

		super(context, resourceId, objects);
		this.photoDeleteAct = photoDeleteAct;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(final int position, View convertView, final ViewGroup parent)
	{

		final PhotoDeleteItem item = this.getItem(position);
		// Views are reused, so only a null convertView is inflated.
		if (convertView == null)
		{
			convertView = this.inflater.inflate(R.layout.photo_delete_item, null);
		}
		final ImageButton deleteBtn1 = (ImageButton) convertView.findViewById(R.id.btn_delete1);
		final ImageView imageView1 = (ImageView) convertView.findViewById(R.id.photo1);
		imageView1.setImageBitmap(item.leftImage.getBitmap());
		deleteBtn1.setTag(item.leftIndex);
		deleteBtn1.setOnClickListener(this);

		// A missing right picture is hidden with INVISIBLE so the left one keeps its place. The
		// else branch must set VISIBLE again, because a reused view may have been hidden for an
		// earlier row.
		if (item.rightIndex == null)
		{
			convertView.findViewById(R.id.photo_right).setVisibility(View.INVISIBLE);
		}
		else
		{
			convertView.findViewById(R.id.photo_right).setVisibility(View.VISIBLE);
			final ImageButton deleteBtn2 = (ImageButton) convertView.findViewById(R.id.btn_delete2);
			final ImageView imageView2 = (ImageView) convertView.findViewById(R.id.photo2);
			imageView2.setImageBitmap(item.rightImage.getBitmap());
			deleteBtn2.setTag(item.rightIndex);
			deleteBtn2.setOnClickListener(this);
		}

		return convertView;
	}

	public void onClick(final View v)
	{
		final String tag = (String) v.getTag();
		// Tags are set from String.valueOf of a position, so parsing gives back that position.
		this.photoDeleteAct.selectedIndex = Integer.valueOf(tag);

		this.photoDeleteAct.adapter.notifyDataSetChanged();

		this.photoDeleteAct.activity.showDialog(1);
	}
}

/*
 * Lists the PNG pictures saved in the app's folder on external storage as a two-column list and
 * deletes one after confirmation. onCreate reads the folder, builds one thumbnail per file and
 * pairs them into rows for PhotoDeleteAdapter. A delete button stores its index in selectedIndex
 * and opens dialog 1, whose yes handler removes the file, drops its name and thumbnail, and
 * rebuilds the rows. onResume applies the theme and, if storage is not mounted, shows dialog 0,
 * which closes the screen.
 */
package com.prisania.t_calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class PhotoDeleteAct extends Activity implements View.OnClickListener
{
	/**
	 * fileNames and thumbnails run in parallel: index i in both is the same picture, and row
	 * indices refer to these positions.
	 */
	ArrayList<String> fileNames;
	ArrayList<PhotoDeleteItem> rows;
	ArrayList<BitmapDrawable> thumbnails;
	PhotoDeleteAdapter adapter;
	Activity activity;
	/**
	 * Position in fileNames of the picture the confirmation dialog will delete. The adapter sets
	 * it before opening dialog 1.
	 */
	int selectedIndex = 0;

	private ListView listView;

	private int spare = 0;

	public void onClick(final View v)
	{
		switch (v.getId())
		{
		case R.id.btn_done:
			finish();
			break;
		}
	}

	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_delete);

		this.activity = this;

		this.fileNames = new ArrayList<String>();

		final File path = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.prisania/koinu_calendar");

		final String[] files_org = path.list();
		// File.list() returns null when the folder is missing or unreadable, which leaves the list
		// empty.
		if (files_org != null)
		{

			//now only list png
			for (int i = 0; i < files_org.length; i++)
			{
				// Keeps names that contain ".png" after their first character, so "a.png" passes
				// but ".png" alone does not. The match is case-sensitive.
				if (files_org[i].indexOf(".png") > 0)
				{
					this.fileNames.add(files_org[i]);
				}
			}
		}

		this.listView = (ListView) this.findViewById(R.id.listView);

		this.thumbnails = new ArrayList<BitmapDrawable>();

		for (int i = 0; i < this.fileNames.size(); i++)
		{
			// Thumbnails are decoded from the full files, one per name, in the same order.
			this.thumbnails.add(new BitmapDrawable(getResources(), path + "/" + this.fileNames.get(i)));
		}

		this.rows = new ArrayList<PhotoDeleteItem>();

		PhotoDeleteItem item = null;

		int count = 0;
		final int size = this.fileNames.size();
		for (int i = 0; i < size; i++)
		{
			count++;
			// Odd counts start a row with the left picture, and even counts fill its right half
			// and store it. Five pictures give rows (0,1), (2,3) and (4).
			if (count % 2 == 1)
			{
				item = new PhotoDeleteItem(this);
				item.leftIndex = String.valueOf(i);
				item.leftImage = this.thumbnails.get(i);
			}
			else
			{
				item.rightIndex = String.valueOf(i);
				item.rightImage = this.thumbnails.get(i);
				this.rows.add(item);
			}
		}
		// With an odd total the last row has no right cell. Its rightIndex stays null, which hides that
		// half.
		if (count % 2 == 1)
		{
			this.rows.add(item);
		}

		// The adapter wraps this same rows list, so later changes to rows appear after
		// notifyDataSetChanged.
		this.adapter = new PhotoDeleteAdapter(this, this, 0, this.rows);

		this.listView.setAdapter(this.adapter);

		this.findViewById(R.id.btn_done).setOnClickListener(this);

	}

	/**
	 * showDialog keeps each dialog after it is first created, so the yes handler reads
	 * selectedIndex when pressed instead of capturing it at creation.
	 */
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case 0:
			// Cannot be cancelled; OK closes the whole screen.
			return new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_alert).setTitle(R.string.RR_22).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int whichButton)
				{
					PhotoDeleteAct.this.finish();
				}
			}).create();
		case 1:
			return new AlertDialog.Builder(this.activity).setIcon(R.drawable.ic_dialog_alert).setTitle(R.string.W_24).setMessage(R.string.W_25).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int id)
				{
					dialog.cancel();

					// 画像ファイル名
					final String fileName = PhotoDeleteAct.this.fileNames.get(PhotoDeleteAct.this.selectedIndex);

					// 画像ファイルを消す
					final File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.prisania/koinu_calendar/" + fileName);
					file.delete();

					// 画像情報をリストから消す

					PhotoDeleteAct.this.adapter.clear();
					PhotoDeleteAct.this.rows.clear();

					// Removing the same index from both parallel lists keeps them aligned. Later
					// pictures shift down one, and the rebuilt rows carry the new positions as
					// their tags.
					PhotoDeleteAct.this.fileNames.remove(PhotoDeleteAct.this.selectedIndex);

					PhotoDeleteAct.this.thumbnails.remove(PhotoDeleteAct.this.selectedIndex);

					// The same pairing as in onCreate, run on the shortened lists.
					int count = 0;

					PhotoDeleteItem item = null;

					final int size = PhotoDeleteAct.this.fileNames.size();
					for (int i = 0; i < size; i++)
					{
						count++;
						if (count % 2 == 1)
						{
							item = new PhotoDeleteItem(PhotoDeleteAct.this);
							item.leftIndex = String.valueOf(i);
							item.leftImage = PhotoDeleteAct.this.thumbnails.get(i);
						}
						else
						{
							item.rightIndex = String.valueOf(i);
							item.rightImage = PhotoDeleteAct.this.thumbnails.get(i);
							PhotoDeleteAct.this.rows.add(item);
						}
					}
					if (count % 2 == 1)
					{
						PhotoDeleteAct.this.rows.add(item);
					}
					PhotoDeleteAct.this.adapter.notifyDataSetChanged();
				}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int id)
				{
					dialog.cancel();
				}

			}).create();
		}
		// Ids other than 0 and 1 get null.
		return dialog;
	}

	protected void onResume()
	{
		super.onResume();

		int[] theme = ThemeManager.getThemeResources(this);

		findViewById(R.id.calendar_main_back).setBackgroundResource(theme[0]);
		((TextView) this.findViewById(R.id.hohoemi)).setTextColor(getResources().getColor(theme[3]));
		((Button) this.findViewById(R.id.btn_done)).setTextColor(getResources().getColor(theme[3]));

		final String state = Environment.getExternalStorageState();

		// Theming happens first, then the storage check. When storage is not mounted, dialog 0
		// appears and closes the screen on OK.
		if (!Environment.MEDIA_MOUNTED.equals(state))
		{
			this.showDialog(0);
			return;
		}
	}

}

/*
 * List adapter for podcast rows that adds an edit mode. Rows built by the base adapter show a
 * delete checkbox and hide the chevron while editing, and do the reverse otherwise.
 */
package com.mirabex.playlists.podcast;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mirabex.R;
import com.mirabex.api.Podcast;
import com.mirabex.favorites.ISupportEditMode;
import com.norvazo.widget.list.DataAccessor;
import com.norvazo.widget.list.DataAdapter;
import com.norvazo.widget.list.ListItemCreator;

public class PodcastDataAdapter extends DataAdapter<Podcast> implements ISupportEditMode {
	private boolean editMode = false;

	public PodcastDataAdapter(Context context, DataAccessor<Podcast> dataAccessor, ListItemCreator<Podcast> listItemCreator,
			Podcast template) {
		super(context, dataAccessor, listItemCreator, template);
	}

	@Override
	public void setEditMode(boolean aEditMode) {
		editMode = aEditMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		View checkBox = v.findViewById(R.id.playlist_item_checkToDelete);
		View chevron = v.findViewById(R.id.chevron);
		// Rows whose layout lacks the checkbox are returned as built. The chevron is made
		// INVISIBLE, which keeps its space, while the unused checkbox is GONE.
		if (checkBox != null) {
			if (editMode) {
				checkBox.setVisibility(View.VISIBLE);
				chevron.setVisibility(View.INVISIBLE);
			} else {
				checkBox.setVisibility(View.GONE);
				chevron.setVisibility(View.VISIBLE);

			}

		}

		return v;
	}

	@Override
	public boolean getEditMode() {
		return editMode;
	}

}

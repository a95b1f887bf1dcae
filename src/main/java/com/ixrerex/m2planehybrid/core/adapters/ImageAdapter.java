package com.ixrerex.m2planehybrid.core.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixrerex.m2planehybrid.core.model.ImageAction;
import com.ixrerex.m2planehybrid.core.views.GridIconImageView;

import java.util.ArrayList;
import java.util.List;

/*
 * Array Adapter to display GridViews to present a collection of items in a two-dimensional, scrollable grid. 
 * The grid items are retrieved from ImageAction class. 
 */

public class ImageAdapter extends BaseAdapter {
	private Context context;
	private List<ImageAction> imageActions;

/**
	 * Create a new ImageAdapter for displaying grid icons.
	 * 
	 * @param context	The current context.
	 */
	public ImageAdapter(Context context) {
		this.context = context;
		this.imageActions = new ArrayList<ImageAction>();
	}

	/**
	 * Add a given image to the list of icons to be displayed by this ImageAdapter. 
	 * 
	 * @param imageResource		Reference to a drawable object to display.
	 * @param action			Action for transaction page. 
	 * @param iconText			String to be displayed with the icon. 
	 */
	public void addImage(int imageResource, ImageAction.Action action, String iconText) {
		imageActions.add(new ImageAction(imageResource, action, iconText));
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return imageActions.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return imageActions.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Get a View that displays the data at the specified position in the data set(list).
	 * 
	 * @param position		The position of the item within the adapter's data set of the item whose view we want.
	 * @param convertView	The GridIconImageView which be reused, if possible. 
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridIconImageView grid;
		if (convertView == null) {
			grid = new GridIconImageView(context);
			grid.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			grid.setScaleType(ImageView.ScaleType.CENTER_CROP);
			grid.setPadding(10, 10, 10, 10);
		} else {
			grid = (GridIconImageView) convertView;
		}

		grid.setImageResource(imageActions.get(position).getImageResource());
		grid.setImageText(imageActions.get(position).getIconText());

		return grid;
	}

}

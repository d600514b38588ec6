/*
 * Builds list rows for Category items from a CategoryManager, grouping rows under a header bar
 * titled by inspection kind. A header shows on the first row and on any row whose kind differs
 * from the row above. Each kind gets a single header only if the manager keeps categories of the
 * same kind next to each other. Each row also shows the category's display name, read as HTML, and
 * a check image when the category is selected. Rows alternate grey and white, and any exception
 * while building a row is dropped, returning the view reached so far.
 */
package com.cytario.oregoninspectionrequest.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytario.oregoninspectionrequest.Common;
import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.datastructures.Category;
import com.cytario.oregoninspectionrequest.datastructures.CategoryManager;

public class AdapterGroupCode extends ArrayAdapter<Category> {

	private CategoryManager categoryManager;

	public AdapterGroupCode(Context context, int textViewResourceId, CategoryManager categoryManager){
		super(context, textViewResourceId, categoryManager.getCategoryList());
		this.categoryManager = categoryManager;
	}

	public View getView(int position, View convertView, ViewGroup parent){
		View view = convertView;
		try{
			LayoutInflater inflater  = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_inspection_code, null);

			if (position%2==1) {
				((RelativeLayout)view.findViewById(R.id.relativeLayoutInspection)).setBackgroundColor(Color.parseColor("#dfdfdf"));
			}
			else {
				((RelativeLayout)view.findViewById(R.id.relativeLayoutInspection)).setBackgroundColor(Color.parseColor("#ffffff"));
			}

			// Content comes from the manager by position, not from ArrayAdapter.getItem.
			Category category = categoryManager.getCategoryAt(position);

			RelativeLayout relativeLayoutBar = (RelativeLayout) view.findViewById(R.id.relativeLayoutBar);
			TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);

			// The title stays empty for InspectionTypeNone and for any kind not matched below.
			String title = "";

			if (category.getInspectionKind()!=Common.InspectionTypeKind.InspectionTypeNone) {
				if (category.getInspectionKind()== Common.InspectionTypeKind.InspectionTypeRequiredOrPending)
					title = "Required";
				else if (category.getInspectionKind()==Common.InspectionTypeKind.InspectionTypeAlreadyScheduled)
					title = "Already Scheduled";
				else if (category.getInspectionKind()==Common.InspectionTypeKind.InspectionTypeOthersOrAdditional)
					title = "Additional";
			}

			// The first row has no row above it, so it always shows its header.
			if (position == 0) {
				relativeLayoutBar.setVisibility(View.VISIBLE);
				textViewTitle.setText(title);
			}
			if (position > 0) {
				Category previousCategory = categoryManager.getCategoryAt(position - 1);
				// Kinds compare by identity. For kinds Required, Required, Additional, the bar
				// shows at positions 0 and 2 and is hidden at 1.
				if (category.getInspectionKind()==previousCategory.getInspectionKind())
					relativeLayoutBar.setVisibility(View.GONE);
				else {
					relativeLayoutBar.setVisibility(View.VISIBLE);
					textViewTitle.setText(title);
				}
			}

			TextView textViewInspection = (TextView) view.findViewById(R.id.textViewInspection);
			// The display name is parsed as HTML, so markup in it renders as styling rather than
			// literal tags.
			textViewInspection.setText(Html.fromHtml(category.getDisplayName()));

			ImageView imageViewSelect = (ImageView) view.findViewById(R.id.imageViewSelect);
			if (category.isSelected())
				imageViewSelect.setVisibility(View.VISIBLE);
			else
				imageViewSelect.setVisibility(View.GONE);
		}
		catch (Exception e){
		}
		return view;
	}
}

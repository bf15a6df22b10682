/*
 * Shows the next upcoming events as a vertical list of rows built by hand inside a LinearLayout.
 * CursorFragment calls loadData on every start, which runs ClosestEventsLoadTask, and its result
 * reaches onCursorLoaded or showEmpty. onCursorLoaded keeps the cursor in the shared cursor field
 * and tags each row with its cursor position. onClick then moves that same cursor back to the row
 * and opens its detail screen, so the cursor stays open until CursorFragment closes it in onStop.
 */
package softline.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import softline.mobile.R;
import softline.mobile.util.DateFormatter;
import softline.mobile.util.DimensionUtils;
import softline.mobile.util.NetworkChecker;
import softline.mobile.util.ViewUtils;
import softline.mobile.ui.elements.SwipableTabHost;
import softline.mobile.ui.event.EventDetailActivity;
import softline.mobile.ui.event.SeminarsActivity;

public class ClosestEventsFragment extends CursorFragment implements OnClickListener {

	public static String TAG = "ClosestEventsFragment";
	/**
	 * The mainEventsContainer layout, looked up again and emptied by initContainer on each load or
	 * empty result.
	 */
	protected LinearLayout container;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View fragmentView = inflater.inflate(R.layout.fragment_closest_events, container, false);
		
		final View goToAllEventsButton = fragmentView.findViewById(R.id.goToAllEventsButton);
		goToAllEventsButton.setOnClickListener(this);
		
		// Found in the activity's view, not in this fragment's; onClick reads its current tab, and
		// CursorFragment sets it back to null in onDestroyView.
		tabHost = (SwipableTabHost)getActivity().findViewById(android.R.id.tabhost);
		
		return fragmentView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId())  {
		case (R.id.goToAllEventsButton):
			Intent goToAllEvents = new Intent(context, SeminarsActivity.class);
			startActivity(goToAllEvents);			
			break;
		default:
			// Any other view is an event row whose tag is the cursor position stored in
			// onCursorLoaded, so a tag of 3 moves to the fourth row. Nothing opens unless the
			// cursor is still held (onStop nulls it) and tab index 1 is current.
			if (cursor != null && tabHost.getCurrentTab() == 1) {
				cursor.moveToPosition(Integer.valueOf(v.getTag().toString()));				
				openEventDetail(cursor);						
			}
			break;				
		}					
	}
	
	/**
	 * Casts to LinearLayout.LayoutParams, so the view's parent must be a LinearLayout; left, top
	 * and right margins are set to 0 on the existing params object.
	 */
	protected void setBottomMargin(View view, int bottomMargin) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
		layoutParams.setMargins(0, 0, 0, bottomMargin);
	}
	
	protected void bindEventItem(Cursor cursor, View view) {
		
		// is_webinar is read as text, and Boolean.valueOf is true only for "true" in any letter
		// case, so null or any other value binds the row as a seminar.
		boolean isWebinar = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("is_webinar")));
		TextView closestEventTitleTextView = ((TextView)view.findViewById(R.id.closestEventTitleTextView));
		closestEventTitleTextView.setText(cursor.getString(cursor.getColumnIndex("header")));				
		
		String textDate = DateFormatter.formatDateRange(cursor.getLong(cursor.getColumnIndex("start_date")), 
			cursor.getLong(cursor.getColumnIndex("end_date")));			
		
		TextView closestEventDescrTextView = (TextView)view.findViewById(R.id.closestEventDescrTextView);
		
		// There are three outcomes. A seminar with a region name shows the name and date beside a
		// seminar icon. A seminar without a name hides the description, date included, and gives
		// the title a bottom margin of dpToPx(context, 13f) instead. A webinar shows only the date
		// beside a webinar icon.
		if (!isWebinar) {
				
			String regionLoc = cursor.getString(cursor.getColumnIndex("name"));
			
			if (regionLoc != null && regionLoc.length() > 0) {
				// location
				closestEventDescrTextView.setText(regionLoc.length() > 0 ? regionLoc + "\n" + textDate : textDate);
				
				Drawable icoSeminarsList = getResources().getDrawable(R.drawable.ic_seminar_list_gray_ico);			
				closestEventDescrTextView.setCompoundDrawablesWithIntrinsicBounds(icoSeminarsList, null, null, null);
				
				setBottomMargin(closestEventTitleTextView, 0);
				closestEventDescrTextView.setVisibility(View.VISIBLE);
			} else {
				closestEventDescrTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				
				setBottomMargin(closestEventTitleTextView, DimensionUtils.dpToPx(context, 13f));
				closestEventDescrTextView.setVisibility(View.GONE);
			}				
		}	
		else {
			
			Drawable icoWebinarsList = getResources().getDrawable(R.drawable.webinar_list_gray_ico);			
			closestEventDescrTextView.setCompoundDrawablesWithIntrinsicBounds(icoWebinarsList, null, null, null);			
			closestEventDescrTextView.setText(textDate);
			
			setBottomMargin(closestEventTitleTextView, 0);
			closestEventDescrTextView.setVisibility(View.VISIBLE);
		}				
	}
	
	protected void initContainer(View fragmentView) {
		
		this.container = (LinearLayout)fragmentView.findViewById(R.id.mainEventsContainer);
		// Emptied first so that a reload replaces the rows instead of adding a second set.
		this.container.removeAllViews();		
	}	
	
	@SuppressLint("InflateParams")
	@Override
	public void onCursorLoaded(Cursor cursor) {
		View fragView = getView();
		// The load task can finish after the view is gone. The result is then closed and
		// this.cursor is not replaced.
		if (fragView != null) {
			
			TextView emptyEventsTextView = (TextView)fragView.findViewById(R.id.mainClosestEventsEmptyTextView);
			emptyEventsTextView.setVisibility(View.GONE);	
			
			View goToAllEventsButton = fragView.findViewById(R.id.goToAllEventsButton);
			goToAllEventsButton.setVisibility(View.VISIBLE);
			
			this.cursor = cursor;
			
			initContainer(fragView);	
			
			int closestEventsCount = cursor.getCount();
			
			if (closestEventsCount > 0) {
								
				// Rewinds to before the first row so that the moveToNext loop starts at row 0,
				// wherever the cursor was left.
				cursor.moveToPosition(-1);	
	            
				LayoutInflater li = getLayoutInflater(null);
	    
	    		while (cursor.moveToNext()) {
	    			
	    			LinearLayout closestEventItem = (LinearLayout)li.inflate(R.layout.closest_event_item, null);	    				    			
	    			closestEventItem.setOnClickListener(this);	    			
	    			// The position is stored as an Integer, and onClick reads it back through
	    			// toString.
	    			closestEventItem.setTag(cursor.getPosition());
	    			
	    			bindEventItem(cursor, closestEventItem);	    				    				    			
	    			container.addView(closestEventItem);
	    			
	    			// The last row hides its gray divider; with six rows that is position 5.
	    			if (cursor.getPosition() == closestEventsCount - 1)  {
	    				View grayDivider = closestEventItem.findViewById(R.id.closestEventsGrayDivider);
	    				grayDivider.setVisibility(View.GONE);
	    			}
	    		}
			}
			notifyActivity();
	   } else {
			cursor.close();
	   }
	}																	

	@Override
	public void loadData() {
		ClosestEventsLoadTask eventsLoadTask = new ClosestEventsLoadTask(getActivity().getApplicationContext(), this);
		eventsLoadTask.execute(new Void[0]);		
	}

	@Override
	public void showEmpty() {
		View fragView = getView();
		if (fragView != null) {
		    
		    boolean isTelephony = NetworkChecker.hasTelephony(getActivity());
		    
			TextView emptyEventsTextView = (TextView)fragView.findViewById(R.id.mainClosestEventsEmptyTextView);
			ViewUtils.setHtmlText(R.string.closest_events_empty, emptyEventsTextView, isTelephony);			
			emptyEventsTextView.setVisibility(View.VISIBLE);
			
			initContainer(fragView);
			
			View goToAllEventsButton = fragView.findViewById(R.id.goToAllEventsButton);
			goToAllEventsButton.setVisibility(View.GONE);
		}		
	}		
	
	/**
	 * Reads the cursor's current row, so callers must position it first. The title comes from a
	 * string array at index 1 for webinars and 0 otherwise, so the array needs two entries. The
	 * activity, not this fragment, starts the screen with request code 0 and receives its result.
	 */
	protected void openEventDetail(Cursor cursor) {
		Intent openExtraEvent = new Intent(context, EventDetailActivity.class);

		openExtraEvent.putExtra("event_item", cursor.getString(cursor.getColumnIndex("event_id")));
		openExtraEvent.putExtra("event_name", getResources().getStringArray(R.array.title_activity_seminar_detail)
				[Boolean.valueOf(cursor.getString(cursor.getColumnIndex("is_webinar")))  ? 1 : 0]);
		openExtraEvent.putExtra("in_webinar", Boolean.valueOf(cursor.getString(cursor.getColumnIndex("is_webinar"))));		
		
		getActivity().startActivityForResult(openExtraEvent, 0);
	}
}

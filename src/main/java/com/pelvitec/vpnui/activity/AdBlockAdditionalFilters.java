/*
 * Shows the user's extra ad-block filters in a swipeable list and lets the user add, edit, enable
 * or disable and delete them. Filters are loaded on a background task into a static list owned by
 * the nested adapter, and the adapter is attached to the list only after loading finishes. Swipe,
 * long-press and menu handlers all change that shared list in memory. On pause, a second
 * background task saves the list and notifies the service. The dialog labels are static fields set
 * in onCreate, so the adapter's add dialog depends on onCreate having run first.
 */
package com.pelvitec.vpnui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.ad.AdditionalFilter;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import java.util.ArrayList;
import java.util.List;

public class AdBlockAdditionalFilters extends VPNBaseActivity {
	
	private SwipeMenuListView filterList;
	private FilterAdapter filterAdapter;
	private String editedContent = "";
	/**
	 * Static so the static nested adapter can read the dialog texts; they are filled from
	 * resources in onCreate.
	 */
	private static String filterDialogTitle = "";
	private static String okLabel = "";
	private static String cancelLabel = "";
	private String addFiltersTitle = "";
	private String toggleLabel = "";
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_block_additional_filters);
		context = this;
		addFiltersTitle = getString(R.string.menu_item_add_filters);
		toggleLabel = getString(R.string.toggle);
		filterDialogTitle =  getString(R.string.enter_filter);
		okLabel = getString(R.string.button_ok);
		cancelLabel =  getString(R.string.button_cancel);
		
		getToolbar(addFiltersTitle, true);	
		filterList = (SwipeMenuListView) findViewById(R.id.additional_filters_list);
				
		filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					filterAdapter.setSelectedPosition(position);
					filterAdapter.notifyDataSetChanged();
			}
			
		});
		
		(new AsyncTask<Void, Void, Void>(){

			// The adapter constructor loads filters through ServiceAPIManager, so it is built off
			// the main thread. Until onPostExecute runs, filterAdapter can still be null, which is
			// why later handlers check it before notifying.
			@Override
			protected Void doInBackground(Void... params) {
				filterAdapter = new FilterAdapter(AdBlockAdditionalFilters.this);
				return null;
			}
			
			protected void onPostExecute(Void result) {
				// onPostExecute runs on the UI thread, so the adapter is attached to the view here
				// rather than in doInBackground.
				filterList.setAdapter(filterAdapter);
			}
			
		}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		
		// Each row gets two menu items. The order they are added sets the index passed to
		// onMenuItemClick: 0 is the toggle and 1 is the delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {	            	
	
                SwipeMenuItem toggleItem = new SwipeMenuItem(
                        getApplicationContext());
	                toggleItem.setBackground(new ColorDrawable(getResources().getColor(R.color.actionButton)));
					// Widths are given in dp and converted to pixels. For example, at a display
					// density of 2.0 the 90 dp toggle becomes 180 px.
					toggleItem.setWidth(dpToPx(90));
					toggleItem.setTitle(toggleLabel);
					toggleItem.setTitleSize(18);
					toggleItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(toggleItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(com.pelvitec.util.R.color.colorPrimary)));
                deleteItem.setWidth(dpToPx(50));
                deleteItem.setIcon(R.drawable.ic_action_discard_small);
                menu.addMenuItem(deleteItem);
            } 
        };
      
        filterList.setMenuCreator(creator);
        
        filterList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The index is the menu item's place in the row menu, as built by the creator
				// above.
				switch (index) {
                case 0:
                	// Flipping the flag and notifying makes getItemViewType return the other type,
                	// so the row is redrawn with the enabled or disabled layout.
                	if(position > -1 && FilterAdapter.filters.get(position) != null){
                		if(FilterAdapter.filters.get(position).isEnabled()){
                			FilterAdapter.filters.get(position).setEnabled(false);	
                		}else{
                			FilterAdapter.filters.get(position).setEnabled(true);	
                		}
                    	if(filterAdapter!=null){
            				filterAdapter.notifyDataSetChanged();
            			}
                	}
                	
                    break;
                case 1:
                	// The filter is removed from the in-memory list only; storage changes when
                	// onPause saves.
                	FilterAdapter.filters.remove(position);
                	if(filterAdapter!=null){
        				filterAdapter.notifyDataSetChanged();
        			}
                    break;
            }
				return false;
			}
		});
               
        filterList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            
            @Override
            public void onSwipeStart(int position) {
            }
            @Override
            public void onSwipeEnd(int position) {
            }
        });
 
       
        filterList.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {}
 
            @Override
            public void onMenuClose(int position) {}
        });
        filterList.setCloseInterpolator(new BounceInterpolator());
        
        // A long press opens an edit dialog for that row. The position is final, so the OK handler
        // writes back to the same list index.
        filterList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(filterDialogTitle);

				// Set up the input
				final EditText input = new EditText(context);
				// Specify the type of input expected
				input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
				// The field is prefilled with the current rule text so the user edits it rather
				// than retyping it.
				input.setText(FilterAdapter.filters.get(position).getContent());
				builder.setView(input);

				// Set up the buttons
				builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() { 
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				       editedContent = input.getText().toString();
				       // The filter object is changed in place, and the change is stored only by
				       // the save in onPause.
				       FilterAdapter.filters.get(position).setContent(editedContent);
				       if (filterAdapter != null) {
				           filterAdapter.notifyDataSetChanged();
				       }
				    }
				});
				builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.cancel();
				    }
				});

				builder.show();
				return false;
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		(new AsyncTask<Void, Void, Void>(){

			// The save runs before the service notification, and both run in this one task. The
			// serial executor runs tasks one at a time in order, so this save also runs after the
			// load queued in onCreate.
			@Override
			protected Void doInBackground(Void... params) {
				if(filterAdapter!=null){
    			filterAdapter.saveFilters();
				}
				try {
					ServiceAPIManager.getInstance().notifyAdditionalEasylistUpdate();
				} catch (Exception e) {
					if (Logger.isError()) {
						LOG.error("Failed to notifyAdditionalEasylistUpdate", e);
					}
				}
				return null;
			}
		}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);	    
		
		// Only a screen that is being left goes up to its parent; a pause such as the home button
		// keeps it.
		if (isFinishing()) {
			NavUtils.navigateUpFromSameTask(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_additional_filters, menu);
		return true;
	}

	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
        // The toolbar's up arrow takes the same path as the back key.
        case android.R.id.home:
            onBackPressed();
            result=true;
            break;
		// This menu action opens the add dialog; the filters themselves are written in onPause.
		case R.id.action_save:
			if (filterAdapter != null) {
				filterAdapter.showAddDialog();
			}
			result=true;
			break;

		default:
			result=super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	/**
	 * applyDimension multiplies dp by the display density. The int cast drops any fraction, so 50
	 * dp at density 1.5 gives 75 px.
	 */
	private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
	/**
	 * The adapter backs the list with the static filters list, so the activity's handlers can
	 * reach the same list directly as FilterAdapter.filters.
	 */
	static class FilterAdapter extends BaseSwipListAdapter{

		private Context context;
		private LayoutInflater inflater;
		/**
		 * The list is static, so it is shared by every adapter instance. Each constructor call
		 * replaces it with a newly loaded list.
		 */
		private static List<AdditionalFilter> filters = new ArrayList<>();
		private int selectedPosition = -1;
		
		public FilterAdapter(Context context) {
			super();
			this.context = context;
			try {
				// If loading throws, the error is logged and the list keeps its previous contents,
				// which is an empty list the first time.
				filters =ServiceAPIManager.getInstance().loadAdditionalFilters();
			} catch (Exception e) {
				if (Logger.isError()) {
					LOG.error("Failed to loadAdditionalFilters", e);
				}
			}
			inflater = LayoutInflater.from(this.context);
		}
		
		public void showAddDialog(){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(filterDialogTitle);

			// Set up the input
			final EditText input = new EditText(context);
			// Specify the type of input expected
			input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
			builder.setView(input);

			// Set up the buttons
			builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() { 
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	// A new filter starts enabled and is added at the end of the list. The
			    	// selected position is then the last index; for example, with 3 filters the
			    	// new one sits at index 3.
			    	AdditionalFilter newFilter = new AdditionalFilter();
			    	newFilter.setEnabled(true);
			    	newFilter.setContent(input.getText().toString());
			        filters.add(newFilter);
			        notifyDataSetChanged();
			        setSelectedPosition(filters.size()-1);
			    }
			});
			builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        dialog.cancel();
			    }
			});

			builder.show();
		}
		
		public void saveFilters(){
			try {
				ServiceAPIManager.getInstance().saveAdditionalFilters(filters);
			} catch (Exception e) {
				if (Logger.isError()) {
					LOG.error("Failed to saveAdditionalFilters",e);
				}
			}
		}

		/**
		 * The holder is stored as the tag of both the row and its text view, so a recycled row can
		 * be rebound without another findViewById.
		 */
		private static class ViewHolder {
			AdditionalFilter filter;
			int position;
			TextView textView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// ListView only hands back a recycled row of the same view type, so a reused row
			// already has the right enabled or disabled layout and only its text is rebound.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = newView(vh, position, parent);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			AdditionalFilter item = vh.filter = filters.get(position);
			vh.position = position;
			vh.textView.setText(item.getContent());
			return convertView;
		}

		/***
		 * Inflates the row layout matching the item's enabled state and binds it to the holder.
		 */
		private View newView(ViewHolder holder, int p, ViewGroup parent) {
			int layoutId = R.layout.ad_block_additional_filters_item;
			// Type 0 (enabled) uses the normal row layout and type 1 (disabled) uses the disabled
			// row layout. The default set just before covers any other value.
			switch (getItemViewType(p)) {
			case 0:
				layoutId = R.layout.ad_block_additional_filters_item;
				break;
			case 1:
				layoutId = R.layout.ad_block_additional_filters_item_disabled;
				break;
			}

			View convertView = inflater.inflate(layoutId, parent, false);
			holder.textView = (TextView) convertView
					.findViewById(R.id.rule_content);

			convertView.setTag(holder);
			holder.textView.setTag(holder);
			return convertView;
		}

		@Override
		public int getCount() {
			return filters.size();
		}

		@Override
		public Object getItem(int position) {
			return filters.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the position, so ids shift down after a row is deleted.
			return position;
		}
		
		public void setSelectedPosition(int pos){
			this.selectedPosition = pos;
		}
		
		@Override
		public int getItemViewType(int position){
			// The view type comes only from the enabled flag, which lets the list keep separate
			// recycling pools for the two layouts.
			return filters.get(position).isEnabled()?0:1;
		}
		
		@Override
		public int getViewTypeCount(){
			// This must equal the number of distinct values returned by getItemViewType, here 0
			// and 1.
			return 2;
		}
		
		@Override
		public boolean getSwipEnableByPosition(int pos) {
	        // Every row can be swiped open, whatever its position or state.
	        return true;
	    }

	}

}

/*
 * Shows the current mobile network parameters from AppService in a ListView, with a clock of the
 * last refresh. loadNetworkInfo flattens the parameter Bundle into label/value rows: five
 * top-level fields, then a header and detail rows for each cell in CELL_LIST. onResume loads once
 * and schedules refreshRunnable after refreshIntervalMs on the handler. onPause removes it, so no
 * refresh is pending while the screen is paused.
 */
package com.pelvitec.vpnui.networkmeasure;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.adclear.china.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NetworkMeasureActivity extends Activity {

	private NetworkInfoAdapter infoAdapter;
	private TextView timeText;

	/**
	 * The handler is created with the activity on the main thread, so posted runnables run on the
	 * UI thread and may touch views.
	 */
	Handler handler = new Handler();
	/**
	 * One second between refreshes.
	 */
	final long refreshIntervalMs = 1000;
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	Runnable refreshRunnable = new RefreshRunnable(this);

	/**
	 * Rebuilds the whole row list on each call instead of editing rows in place. The clock text is
	 * updated before any fetch, so it advances even when parameters are unavailable.
	 */
	final void loadNetworkInfo() {

		String time = timeFormat.format(new Date());
		timeText.setText(time);

		List<NetworkInfoItem> networkInfoItems = new ArrayList<NetworkInfoItem>();

		// If the fetch throws or returns null, the adapter keeps its previous rows and only the
		// timestamp changes.
		Bundle networkParams = null;
		try {
			networkParams = com.pelvitec.app.AppService.getInstance()
					.getNetworkParams();
		} catch (Exception e) {
		}
		if (networkParams != null) {

			NetworkInfoItem infoItem = new NetworkInfoItem();
			infoItem.label = "MCC";
			infoItem.value = networkParams.getString("MCC", "");
			networkInfoItems.add(infoItem);

			infoItem = new NetworkInfoItem();
			infoItem.label = "MNC";
			infoItem.value = networkParams.getString("MNC", "");
			networkInfoItems.add(infoItem);

			infoItem = new NetworkInfoItem();
			infoItem.label = "LATITUDE";
			infoItem.value = networkParams.getString("LATITUDE", "");
			networkInfoItems.add(infoItem);

			infoItem = new NetworkInfoItem();
			infoItem.label = "LONGITUDE";
			infoItem.value = networkParams.getString("LONGITUDE", "");
			networkInfoItems.add(infoItem);

			infoItem = new NetworkInfoItem();
			infoItem.label = "DATA_TYPE";
			infoItem.value = networkParams.getString("DATA_TYPE", "");
			networkInfoItems.add(infoItem);

			// for network cell list
			ArrayList<Bundle> cellList = (ArrayList<Bundle>) networkParams
					.getSerializable("CELL_LIST");

			// Cells are numbered from 1 in list order, e.g. the second bundle gets a "Cell 2"
			// header row with an empty value.
			int cellNum = 1;
			for (Bundle cell : cellList) {

				infoItem = new NetworkInfoItem();
				infoItem.label = "Cell " + cellNum++;
				infoItem.value = "";
				networkInfoItems.add(infoItem);

				String cellType = cell.getString("CELL_TYPE");
				infoItem = new NetworkInfoItem();
				// Leading spaces indent detail rows under their cell header. CELL_TYPE is read
				// without a default, so its value may be null.
				infoItem.label = "  CELL_TYPE";
				infoItem.value = cellType;
				networkInfoItems.add(infoItem);

				infoItem = new NetworkInfoItem();
				infoItem.label = "  AREA_CODE";
				infoItem.value = cell.getString("AREA_CODE", "");
				networkInfoItems.add(infoItem);

				infoItem = new NetworkInfoItem();
				infoItem.label = "  CELLID";
				infoItem.value = cell.getString("CELLID", "");
				networkInfoItems.add(infoItem);

				infoItem = new NetworkInfoItem();
				infoItem.label = "  SIGNAL_STRENGTH";
				infoItem.value = cell.getString("SIGNAL_STRENGTH", "");
				networkInfoItems.add(infoItem);

				infoItem = new NetworkInfoItem();
				infoItem.label = "  SIGNAL_LEVEL";
				infoItem.value = cell.getString("SIGNAL_LEVEL", "");
				networkInfoItems.add(infoItem);

				// For LTE
				if ("LTE".equals(cellType)) {
					infoItem = new NetworkInfoItem();
					infoItem.label = "  LTE_RSRP";
					infoItem.value = cell.getString("LTE_RSRP", "");
					networkInfoItems.add(infoItem);

					infoItem = new NetworkInfoItem();
					infoItem.label = "  LTE_ENBID";
					infoItem.value = cell.getString("LTE_ENBID", "");
					networkInfoItems.add(infoItem);
				}
			}

			infoAdapter.setItems(networkInfoItems);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.networkmeasure_activity);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Network Measurements");

		ListView listView = (ListView) findViewById(R.id.listViewNetworkMeasure);

		timeText = (TextView) findViewById(R.id.Time_Text);

		infoAdapter = new NetworkInfoAdapter(this);
		listView.setAdapter(infoAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate closes the screen.
		case android.R.id.home:
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(refreshRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Removing before posting keeps a repeated resume from queuing a second copy of the
		// runnable.
		handler.removeCallbacks(refreshRunnable);
		handler.postDelayed(refreshRunnable, refreshIntervalMs);

		loadNetworkInfo();
	}

}

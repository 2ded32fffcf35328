/*
 * Shows weather icon sets from the provider's icon table and lets the user apply, delete or
 * download one, depending on the "icon_load" argument: mode 1 lists rows with downloaded up to 3,
 * and mode 2 lists downloadable rows (downloaded 4). A CursorLoader feeds IconListAdapter, whose
 * ViewHolder tags carry each row's homepage and donation to the click handlers, which open one of
 * three nested dialogs. Applying a set writes its name to one of three preference keys chosen by
 * the "type_of_icon" argument, and the adapter rereads that key to mark the selected row. In
 * download mode, a broadcast receiver registered from onResume to onPause turns status broadcasts
 * from the download service into loading state and toasts for the hosting activity, which is
 * expected to implement IconCallbacks.
 */
package org.brivelor.app.weather.ui.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.cache.PermissionUtils;
import org.brivelor.app.weather.cache.ThemeHelper;
import org.brivelor.app.weather.cache.WeatherIcons;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.weather.db.WeatherProvider;
import org.brivelor.app.weather.service.IconDownloadService;
import org.brivelor.app.weather.service.WidgetUpdateService;
import org.brivelor.app.weather.ui.dialog.MessageDialogFragment;
import org.brivelor.lib.log.LogSettings;
import org.brivelor.lib.log.Logger;
import org.brivelor.weather.R;

@SuppressLint("InflateParams")
public class IconSelectionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = "b";
	/**
	 * Loader id for the installed list; download mode uses this plus one, so the two lists never
	 * share a loader.
	 */
	private static final int ICON_LOADER_ID 	= 1001;
	/**
	 * Request code matched in onRequestPermissionsResult to resume addIcon.
	 */
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE	= 2424;
	
	/**
	 * Set in onAttach from the hosting activity; used for the loading state and for opening the
	 * icon picker.
	 */
	private IconCallbacks listener;
	private ListView listView;
	private IconListAdapter adapter;
	
	/**
	 * Use this factory so every lifecycle method finds its arguments: loadMenu goes to "icon_load"
	 * (1 installed list, 2 download list, which also picks the menu, loader and query) and type
	 * goes to "type_of_icon" (0 app, 1 widget, 2 notification preference key).
	 */
	public static IconSelectionFragment newInstance (int loadMenu, int type) {
		Bundle arguments = new Bundle();
		arguments.putInt("icon_load", loadMenu);
		arguments.putInt("type_of_icon", type);
		
		IconSelectionFragment fragment = new IconSelectionFragment();
		fragment.setArguments(arguments);
		
		return fragment;
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_local_icon, null);

		listView = (ListView)rootView.findViewById(R.id.listview);
		// Tapping the title opens the icon picker, but only in the installed list; in download
		// mode the tap does nothing.
		rootView.findViewById(R.id.title_main).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isDownloadMode()) {
					listener.showIconPicker();
				}
			}
		});
		
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
		
		return rootView;
	}
	
	@Override
	public void onAttach (Context activity) {
		super.onAttach(activity);
		Logger.log(TAG, "onAttach");
		try {
			// A cast failure is only printed and leaves listener unset.
			listener = (IconCallbacks) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		Logger.log(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		
		setupList();
		
		// Download mode also asks the service for the remote list; its progress comes back through
		// statusReceiver broadcasts.
		if (isDownloadMode()) {
			IconDownloadService.requestIconList(getActivity(), false);
		}
	}
	
	private void setupList() {
		// Starts with no cursor; rows arrive when the loader delivers one in onLoadFinished.
		adapter = new IconListAdapter(getActivity(), null, 0);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Clicks go to onItemClicked, which picks the dialog by mode.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
				onItemClicked((ListView) parent, view, position, id);
			}
		});
		
		initLoader();
	}

	/**
	 * Returns false without showing anything in download mode or for either built-in set name, so
	 * callers can tell whether a confirmation opened; otherwise it shows DeleteIconDialog
	 * targeting this fragment and returns true.
	 */
	public boolean confirmDelete (String name, long id) {
		if (isDownloadMode()) {
			return false;
		}
		
		// The built-in icon sets cannot be deleted
		if ("기본 아이콘(흰색)".equals(name) || "기본 아이콘(검정)".equals(name)) {
			return false;
		}

		DeleteIconDialog dialog = new DeleteIconDialog(name, id);		
		dialog.setTarget(this);
		dialog.show(getFragmentManager(), "confirm_dialog");
		return true;
	}
	
	public void onItemClicked (ListView parent, View view, int position, long id) {
		if (isDownloadMode()) {
			showChoiceDialog(parent, view, position, id);
		} else {
			showSkinDialog(parent, view, position, id);
		}
	}
	
	private boolean isDownloadMode() {
		// Mode 2 is the download list; any other value, including a missing argument (read as 0),
		// counts as the installed list.
		return getArguments().getInt("icon_load") == 2;
	}
	
	private void showSkinDialog (ListView parent, View view, int position, long id) {
		// The row view's tag is the ViewHolder filled by bindView, so homepage and donation here
		// belong to the clicked row.
		ViewHolder holder = (ViewHolder) view.getTag();
		String iconName = holder.nameView.getText().toString();
		String homepage = holder.homepage;
		String donation = holder.donation;
		
		if (LogSettings.verbose) {
			Log.d(TAG, "SkinName : " + iconName);
			Log.d(TAG, "Homepage : " + homepage);
			Log.d(TAG, "donation : " + donation);
		}
		
		SkinChoiceDialog dialog = new SkinChoiceDialog(iconName, homepage, donation, id);
		dialog.setTarget(this);
		dialog.show(getFragmentManager(), "skin_selection");
	}
	
	private void showChoiceDialog (ListView parent, View view, int position, long id) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// Skips the dialog when the clicked view carries no holder.
		if (holder != null) {
			IconActionDialog dialog = new IconActionDialog(holder.nameView.getText().toString(), holder.homepage);
			dialog.show(getFragmentManager(), "choice_dialog");
		}
	}
	
	/* ******** DATA HANDLING SECTION ******* */
	private void initLoader() {
		// Clears the adapter first so rows from the previous query are not shown while the loader
		// reloads.
		if (adapter != null) {
			adapter.swapCursor(null);
		}
		
		LoaderManager manager = getLoaderManager();
		int loaderId = isDownloadMode() ? ICON_LOADER_ID + 1 : ICON_LOADER_ID;
		Loader<Cursor> loader = manager.getLoader(loaderId);
		// The first call creates the loader; later calls restart it so the query runs again.
		if (loader == null) {
			manager.initLoader(loaderId, null, this);
		} else {
			manager.restartLoader(loaderId, null, this);
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public Loader<Cursor> onCreateLoader (int id, Bundle args) {
		// Rows sort by _id, then name. Mode 1 yields the selection "downloaded <= 3", mode 2
		// yields "downloaded = 4", and any other mode leaves selection null, which queries every
		// row.
		int iconLoad = getArguments().getInt("icon_load");
		String order = String.format("%s ASC, %s ASC"
							, "_id"
							, "name");
		String selection = null;
		if (iconLoad == 1) {
			selection = String.format("%s <= %d", "downloaded", 3);
		} else if (iconLoad == 2) {
			selection = String.format("%s = %d", "downloaded", 4);
		}
		
		return new CursorLoader(getActivity(), WeatherProvider.ICON_URI, null, selection, null, order);
	}

	@Override
	public void onLoadFinished (Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset (Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader releases the cursor.
		adapter.swapCursor(null);
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(TAG, "onCreate");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Logger.log(TAG, "onDetach");
	}

	/**
	 * Opens the address in whatever activity handles ACTION_VIEW; SkinChoiceDialog uses it for
	 * homepage and donation links.
	 */
	public void openUrl (String homepage) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(homepage));
		startActivity(browserIntent);
	}
	
	/**
	 * Confirms deletion of one set; name and id travel in the arguments, while target is a plain
	 * field set by setTarget after construction.
	 */
	@SuppressLint("ValidFragment")
	public static class DeleteIconDialog extends DialogFragment {
		IconSelectionFragment target;
		
		public DeleteIconDialog (String name, long id) {
			Bundle arguments = new Bundle();
			arguments.putString("skin", name);
			arguments.putLong("id", id);
			setArguments(arguments);
		}
		
		@Override
		public Dialog onCreateDialog (Bundle savedInstanceState) {
			Logger.log(TAG, "onCreateDialog");
			
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    	builder.setTitle(R.string.title_delete);
	    	builder.setMessage(R.string.msg_delete_icon);
	    	builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick (DialogInterface dialog, int which) {
					String name = getArguments().getString("skin");
					// If the deleted set is the one saved for this fragment's icon type, the
					// choice falls back to the white built-in set first, so the preference does
					// not keep naming the removed set.
					if (target != null && name.equals(target.loadIconStyle(getActivity()))) {
						target.applyIconStyle(getActivity(), "기본 아이콘(흰색)");
					}
					// Deletion itself runs in IconDownloadService, keyed by row id and name.
					IconDownloadService.requestIconDeletion(getActivity(), getArguments().getLong("id"), name);
					dialog.dismiss();
				}
			});
	    	builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick (DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
	    	return builder.create();
		}
		
		public void setTarget (IconSelectionFragment target) {
			this.target = target;
		}
	}

	/**
	 * Action list for an installed set; both the items shown and the meaning of each item index
	 * depend on choiceType.
	 */
	@SuppressLint("ValidFragment")
	public static class SkinChoiceDialog extends DialogFragment {
		IconSelectionFragment target;
		/**
		 * Number of actions offered: 4 means apply, homepage, donation and delete, with fewer when
		 * links are missing. onCreateDialog sets it before the click handler reads it.
		 */
		private int choiceType = 4;
		
		public SkinChoiceDialog (String iconName, String homepage, String donation, long id) {
			Bundle arguments = new Bundle();
			arguments.putString("skin", iconName);
			arguments.putString("homepage", homepage);
			arguments.putString("donation", donation);
			arguments.putLong("id", id);
			setArguments(arguments);
		}
		
		@Override
		public Dialog onCreateDialog (Bundle savedInstanceState) {
			Logger.log(TAG, "onCreateDialog");
			final String skin = getArguments().getString("skin");
			final String homepage = getArguments().getString("homepage");
			final String donation = getArguments().getString("donation");
			final long id = getArguments().getLong("id");
			
			// Checks run in order and later ones override earlier ones. For example, an empty
			// homepage with donation "x" ends as type 2 (apply, delete) without the donation link,
			// and either built-in name ends as type 1 (apply only) whatever its links.
			int skinChoice = R.array.skin_choice_action_four;
			
			if (TextUtils.isEmpty(donation)) {
				skinChoice = R.array.skin_choice_action_three;
				choiceType = 3;
			}
			
			if (TextUtils.isEmpty(homepage)) {
				skinChoice = R.array.skin_choice_action_two;
				choiceType = 2;
			}
			
			if ("기본 아이콘(흰색)".equals(skin) || "기본 아이콘(검정)".equals(skin)) {
				skinChoice = R.array.skin_choice_action_one;
				choiceType = 1;
			}

	    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_icon_action);
	    	builder.setItems(skinChoice, new DialogInterface.OnClickListener() {
				@Override
				public void onClick (DialogInterface dialog, int which) {
					dialog.dismiss();
					// Item 0 applies the set: it saves it, clears the WeatherIcons cache, returns
					// RESULT_OK to the caller, closes the activity, and then asks
					// WidgetUpdateService to update the widgets.
					if (which == 0) {
						if (target != null) {
							target.applyIconStyle(getActivity(), skin);
						}	
						WeatherIcons.clearCache();
						getActivity().setResult(Activity.RESULT_OK, new Intent());
						getActivity().finish();
						
						WidgetUpdateService.startUpdate(getActivity(), false);
					} else if (which == 1) {
						// Index 1 is delete when only apply and delete are offered (type 2),
						// otherwise the homepage link.
						if (choiceType == 2) {
							target.confirmDelete(skin, id);
						} else {
							target.openUrl(homepage);
						}
					} else if (which == 2) {
						// Index 2 is delete for type 3 and the donation link for type 4; index 3
						// exists only in type 4 and is delete.
						if (choiceType == 3) {
							target.confirmDelete(skin, id);
						} else if (choiceType == 4) {
							target.openUrl(donation);
						}
					} else if (which == 3) {
						target.confirmDelete(skin, id);
					}					
				}
			});
			return builder.create();
		}
		
		public void setTarget (IconSelectionFragment target) {
			this.target = target;
		}
	}

	/**
	 * Actions for a row in the download list, keyed by item index: 0 downloads the set, 1 opens
	 * its homepage.
	 */
	@SuppressLint("ValidFragment")
	public static class IconActionDialog extends DialogFragment {
		public IconActionDialog (String name, String homepage) {
			Bundle arguments = new Bundle();
			arguments.putString("skin", name);
			arguments.putString("homepage", homepage);
			setArguments(arguments);
		}
		
		@Override
		public Dialog onCreateDialog (Bundle savedInstanceState) {
			Logger.log(TAG, "onCreateDialog");
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_icon_action);
	    	builder.setItems(R.array.icon_action, new DialogInterface.OnClickListener() {
				@Override
				public void onClick (DialogInterface dialog, int which) {
					dialog.dismiss();
					final String skinName = getArguments().getString("skin");
					final String homepage = getArguments().getString("homepage");
					
					if (which == 0) {
						// A download is requested only if the provider does not already report the
						// set as downloaded, so a tap on a downloaded set sends no request.
						if (!WeatherDataAccess.isIconDownloaded(getActivity().getContentResolver(), skinName)) {
							IconDownloadService.requestIconDownload(getActivity(), skinName);
						}
					} else if (which == 1) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW);
						browserIntent.setData(Uri.parse(homepage));
						startActivity(browserIntent);
					}
				}
			});
			return builder.create();
		}
	}
	
	/**
	 * Per-row state kept on each row view: the widgets found once in newView, plus the homepage,
	 * donation and downloaded values copied in bindView for the click dialogs to read.
	 */
	private static class ViewHolder {
		String homepage;
		String donation;
		ImageView iconView;
		TextView nameView;
		TextView authorView;
		TextView selectedView;
		int downloaded;
	}
	
	/**
	 * Built on the first onResume in download mode and reused afterwards.
	 */
	private IntentFilter intentFilter = null;
	/**
	 * Receives status broadcasts from the download service while this fragment is resumed in
	 * download mode.
	 */
	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive (Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			try {
				String action = intent.getAction();
				// Status 0 starts loading, 2 and 3 end it
				if ("org.brivelor.app.weather.RESULT_ICON_STATUS".equals(action)) {
					Logger.log(TAG, "RECEIVE ICON DOWNLOAD STATUS");
					
					// A missing status extra defaults to 2, so it is treated as a finished
					// download and clears the loading state.
					int iconStatus = intent.getIntExtra("status", 2);
					switch (iconStatus) {
						case 0 :
							listener.setLoading(true);
							break;
						case 2 :
							Toast.makeText(getActivity().getApplicationContext(), R.string.succeeded_download, Toast.LENGTH_SHORT).show();
							listener.setLoading(false);
							break;
						case 3 :
							Toast.makeText(getActivity().getApplicationContext(), R.string.failed_download, Toast.LENGTH_SHORT).show();
							listener.setLoading(false);
							break;
						default :
							break;
					}
					
				} else if ("org.brivelor.app.weather.RESULT_ICONLIST_STATUS".equals(action)) {
					Logger.log(TAG, "RECEIVE ICON DOWNLOAD STATUS");
					
					// List-fetch status uses the same codes but reports success silently; only
					// failure shows a toast.
					int iconStatus = intent.getIntExtra("status", 2);
					switch (iconStatus) {
						case 0 :
							listener.setLoading(true);
							break;
						case 2 :
							listener.setLoading(false);
							break;
						case 3 :
							Toast.makeText(getActivity().getApplicationContext(), R.string.failed_download, Toast.LENGTH_SHORT).show();
							listener.setLoading(false);
							break;
						default :
							break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Registration happens only in download mode, and onPause unregisters under the same
		// check, so the calls stay paired.
		if (isDownloadMode()) {
			if (intentFilter == null) {
				intentFilter = new IntentFilter("org.brivelor.app.weather.RESULT_ICONLIST_STATUS");
				intentFilter.addAction("org.brivelor.app.weather.RESULT_ICON_STATUS");
			}
			getActivity().registerReceiver(statusReceiver, intentFilter);
		}
	}

	@Override
	public void onPause() {
		if (isDownloadMode()) {
			getActivity().unregisterReceiver(statusReceiver);
		}
		super.onPause();
	}
	
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		// Mode 1 gets the icon_list menu, mode 2 the icon_download menu, and any other value gets
		// no menu.
		int loadMenu = getArguments().getInt("icon_load");
		switch (loadMenu) {
			case 1 :
				inflater.inflate(R.menu.icon_list, menu);
				break;
			case 2 :
				inflater.inflate(R.menu.icon_download, menu);
				break;
		}	
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_refresh :
				// Refresh passes true, unlike the automatic request in onActivityCreated, which
				// passes false.
				IconDownloadService.requestIconList(getActivity(), true);
				break;
			case R.id.action_add :
				addIcon();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the picker if write permission on external storage is held; otherwise it requests it,
	 * and onRequestPermissionsResult calls this method again on grant.
	 */
	void addIcon() {
		if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			listener.showIconPicker();
		} else {
			requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
		}
	}

	private void saveIconStyle (Context context, String name) {
		// type_of_icon picks the preference key: 0 app, 1 widget, 2 notification; any other value
		// saves nothing.
		switch (getArguments().getInt("type_of_icon")) {
		case 0 :
			AppPrefs.setStringPreference(context, "icon_style_app", name); 
			break;
		case 1 :
			AppPrefs.setStringPreference(context, "icon_style_widget", name);
			break;
		case 2 :
			AppPrefs.setStringPreference(context, "icon_style_notification", name);
			break;
		default :
			break;
		}
		
	}
	
	/**
	 * Reads the key matching type_of_icon; unlike saveIconStyle, any other value falls back to the
	 * app key.
	 */
	private String loadIconStyle (Context context) {
		switch (getArguments().getInt("type_of_icon")) {
		case 0 :
			return AppPrefs.getStringPreference(context, "icon_style_app");
		case 1 :
			return AppPrefs.getStringPreference(context, "icon_style_widget");
		case 2 :
			return AppPrefs.getStringPreference(context, "icon_style_notification");
		default :
			return AppPrefs.getStringPreference(context, "icon_style_app");
		}
	}
	
	/**
	 * Both dialogs call this through their target; it changes only the preference for this
	 * fragment's icon type.
	 */
	public void applyIconStyle (Context context, String name) {
		saveIconStyle(context, name);
		// The style is saved first, then reread into the adapter, and the rows are bound again so
		// the marker moves.
		adapter.refreshSelection();
		adapter.notifyDataSetChanged();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE : {
                // An empty results array, which the platform returns for an interrupted request,
                // counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addIcon();
                } else {
                    // When the system will no longer show the prompt, the dialog's OK opens this
                    // app's settings page so the permission can be granted there; otherwise only
                    // the explanation is shown.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        MessageDialogFragment dialog = MessageDialogFragment.newInstance(getString(R.string.title_permission_alarm), getString(R.string.message_intro_storage));
                        dialog.setOnOkListener(new MessageDialogFragment.OnOkListener() {
                            @Override
                            public void onOk() {
                                Activity activity = getActivity();
                                PermissionUtils.openAppSettings(activity, activity.getPackageName());
                            }
                        });
                        dialog.show(getFragmentManager(), "storage_permission_dialog");
                    } else {
                        MessageDialogFragment.newInstance(getString(R.string.title_permission_alarm), getString(R.string.message_intro_storage))
                                .show(getFragmentManager(), "storage_permission_dialog");
                    }
                }
                break;
            }
        }
    }

	/**
	 * selectedName holds the saved style name used to mark the chosen row; it is read at
	 * construction and again only through refreshSelection.
	 */
	private class IconListAdapter extends CursorAdapter {
		String selectedName = null;
		LayoutInflater inflater;
		
		IconListAdapter (Context context, Cursor cursor, int flags) {
			super(context, cursor, flags);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			selectedName = loadIconStyle(mContext);
		}
		
		@Override
		public void bindView (View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) view.getTag();
			
			// Columns are looked up by name on each bind, and the row's values are copied into the
			// holder for the click dialogs.
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String author = cursor.getString(cursor.getColumnIndex("author"));
			String homepage = cursor.getString(cursor.getColumnIndex("homepage"));
			String donation = cursor.getString(cursor.getColumnIndex("donation"));
			int downloaded = cursor.getInt(cursor.getColumnIndex("downloaded"));
			holder.nameView.setText(name);
			holder.homepage = homepage;
			holder.downloaded = downloaded;
			holder.donation = donation;
			
			// downloaded selects the image source: 1 and 2 use bundled drawables, 3 loads a bitmap
			// by set name through loadSunnyBitmap, and 4 through loadCachedBitmap; other values
			// leave whatever image the reused view already had.
			if (downloaded == 1) {
				holder.iconView.setImageResource(R.drawable.default_sunny);
			} else if (downloaded == 2) {
				holder.iconView.setImageResource(R.drawable.default_black_sunny);
			} else if (downloaded == 3) {
				Bitmap bitmap = WeatherIcons.loadSunnyBitmap(mContext, name);
				holder.iconView.setImageBitmap(bitmap);
			} else if (downloaded == 4) {
				Bitmap bitmap = WeatherIcons.loadCachedBitmap(mContext, name);
				holder.iconView.setImageBitmap(bitmap);
			}
			
			// The round background follows the current theme setting, which is read on every bind.
			holder.iconView.setBackgroundResource(ThemeHelper.getRoundDrawable(AppPrefs.getThemeType(getActivity())));
						
			// An empty or null author shows the fallback string resource instead.
			if (TextUtils.isEmpty(author)) {
				holder.authorView.setText(R.string.didache);
			} else {
				holder.authorView.setText(author);
			}
			
			int iconLoad = getArguments().getInt("icon_load");
			boolean isDownloadList = (iconLoad == 2);
			// Only the row whose name equals the saved style gets the marker, and never in the
			// download list; INVISIBLE rather than GONE keeps the row layout the same size.
			if (!TextUtils.isEmpty(selectedName) && selectedName.equals(name) && !isDownloadList) {
				holder.selectedView.setVisibility(View.VISIBLE);
			} else {
				holder.selectedView.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public View newView (Context context, Cursor cursor, ViewGroup parent) {
			// Passing false uses parent only for layout parameters; the ListView attaches the row
			// itself.
			View view = inflater.inflate(R.layout.item_list_icon, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.iconView = (ImageView) view.findViewById(R.id.icon);
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.authorView = (TextView) view.findViewById(R.id.author);
			holder.selectedView = (TextView) view.findViewById(R.id.selected);
			view.setTag(holder);
			return view;
		}

		void refreshSelection () {
			selectedName = loadIconStyle(mContext);
		}
	}

	/**
	 * Implemented by the hosting activity: setLoading receives the loading state from download
	 * broadcasts, and showIconPicker opens the picker for adding a set.
	 */
	interface IconCallbacks {
		void setLoading (boolean isLoading);
		void showIconPicker ();
	}
}

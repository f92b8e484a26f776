/*
 * Runs the signed-in customer's main screen: a navigation drawer and toolbar around one fragment
 * slot that shows the item list, the item-by-group list, the cart or the order summary, chosen
 * through selectOption and remembered in selectedOption. On each resume it pulls item masters from
 * the REST service into the local SQLite tables. When the launching intent set init, it then
 * chains on to the group, category, unit and price masters and the party's outstanding balances,
 * and redraws the current screen when the chain ends. Placing an order runs two child activities
 * in turn, delivery address and then narration. The stored order is then packed as JSON and
 * posted, and the returned numbers are written back. Drawer counters and the cart badge are
 * re-read from the database after each change.
 */
package in.velletec.app.mclientpro.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.mclientpro.R;
import in.velletec.app.mclientpro.datatypes.ItemListDataHolder;
import in.velletec.app.mclientpro.datatypes.OrderTransactionData;
import in.velletec.app.mclientpro.fragment.CartFragment;
import in.velletec.app.mclientpro.fragment.HomeFragmentnew;
import in.velletec.app.mclientpro.fragment.ItemListByGroup;
import in.velletec.app.mclientpro.fragment.OrderSummaryFragment;
import in.velletec.app.mclientpro.helper.CartRateValidateUtils;
import in.velletec.app.mclientpro.helper.CountDrawable;
import in.velletec.app.mclientpro.helper.Utils;
import in.velletec.app.mclientpro.network.APIRequests;
import in.velletec.app.mclientpro.network.APIResponse;
import in.velletec.app.mclientpro.network.MClientProRestAdapter;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;
import in.velletec.app.teamaddonsdatabase.sharedprefdb.SPDBUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The list, cart and summary fragments call back into these listener methods, so navigation, cart
 * dialogs and order placement all run through this activity rather than inside the fragments.
 */
public class UserHomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, ItemListByGroup.OnFragmentInteractionListener,
 HomeFragmentnew.OnFragmentInteractionListener, CartFragment.OnFragmentInteractionListener, OrderSummaryFragment.OnFragmentInteractionListener {

	/**
	 * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult;
	 * the two values must stay distinct for the switch there to tell the requests apart.
	 */
	private static final int LOCATION_PERMISSION = 1002;
	private static final int WR_STORAGE_REQUEST = 1003;

	/**
	 * Screen ids stored in selectedOption and switched on in selectOption; HOME and ITEMBYGROUP
	 * are the two item lists, and only they show the grid/list toggle.
	 */
	private static final int HOME = 1;
	private static final int CART = 2;
	private static final int ORDER_SUMMARY = 3;
	private static final int ITEMBYGROUP = 4;

	/**
	 * Read and write handles taken from the application object in onCreate; this activity uses
	 * them but never opens or closes them.
	 */
	private SQLiteDatabase dbr,dbw;
	private DrawerLayout drawer;
	private ActionBar actionBar;
	/**
	 * Menu kept from onPrepareOptionsMenu so that setCount can reach the cart item; setCount must
	 * not run before the menu has been prepared at least once.
	 */
	private Menu defaultMenu;

	/**
	 * Screen currently in the fragment slot; the sync callbacks and the offline path reload it
	 * through selectOption(selectedOption).
	 */
	private int selectedOption;
	private MClientProRestAdapter mRESTAdapter;

	/**
	 * While true, a finished item sync continues into the other masters and the outstanding
	 * balances; it is cleared before that step, so later resumes sync items only.
	 */
	private boolean init;
	private String lastSyncTime;
	private Calendar cal;

	private AlertDialog.Builder alertDialogBuilder;
	/**
	 * Group whose contents the group list shows. The value 0 means unset and is replaced by the
	 * root group from getInitGroupId; back presses walk it up through getGroupParent.
	 */
	private int lastGroupId;
	/**
	 * Search text handed to the list fragments each time they are rebuilt, so a rebuild keeps the
	 * user's filter.
	 */
	private String searchName;

	/**
	 * Cursors over the order being sent; synchTOServer closes each one once its rows are copied.
	 */
	private Cursor master,details,ledger;
	/**
	 * Orders packed for the sync request, serialized together as one JSON array.
	 */
	private ArrayList<OrderTransactionData> soSendData;
	/**
	 * Request codes for the two child activities of order placement, matched in onActivityResult.
	 */
	private final int MCLIENTPRO_PLACEORDER = 555;
	private final int MCLIENTPRO_DELIVERYADDRESS = 666;
	private int deliveryLocationId = 0;

	private NavigationView navigationView;
	private TextView tvUSerName,tvContactNo;
	private TextView tvItemCount;
	private TextView tvCartItems;
	private TextView tvOutStandingAmount;
	/**
	 * True for two seconds after the first back press at the root of the home screen; a second
	 * press inside that window exits.
	 */
	boolean doubleBackToExitPressedOnce = false;


	/**
	 * Re-inflates the toolbar menu on each invalidateOptionsMenu and sets the cart badge from the
	 * cart row count. The toggle shows the mode it would switch to: the list icon while grid mode
	 * is stored, the grid icon otherwise.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		defaultMenu = menu;
		getMenuInflater().inflate(R.menu.user_home, menu);
		// Relies on defaultMenu having been assigned two lines above, because setCount looks up
		// the cart item in it.
		setCount(this, DBUtils.getCartItemCont(dbr));

		MenuItem item = defaultMenu.findItem(R.id.action_item_listing);
		if (SPDBUtils.getItemListModeIsGrid(UserHomeActivity.this)) {
			// getDrawable with a theme argument exists only from Lollipop on; older versions set
			// the icon by resource id.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				item.setIcon(getResources().getDrawable(R.drawable.ic_list, null));
			} else {
				item.setIcon(R.drawable.ic_list);
			}
		} else {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				item.setIcon(getResources().getDrawable(R.drawable.ic_gridicon, null));
			} else {
				item.setIcon(R.drawable.ic_gridicon);
			}
		}

		// The grid/list toggle only affects item lists, so it is hidden on the cart and order
		// summary screens.
		if (selectedOption == HOME || selectedOption == ITEMBYGROUP) {
			item.setVisible(true);
		} else {
			item.setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The cart icon opens the cart screen and consumes the event.
		if (item.getItemId() == R.id.action_cart) {
			selectOption(CART);
			return true;
		} else if (item.getItemId() == R.id.action_item_listing) {
			// Flips the stored grid flag, redraws the menu for the new icon and rebuilds the
			// current list fragment so it reads the new mode; this branch still falls through to
			// super.
			SPDBUtils.setItemListModeIsGrid(UserHomeActivity.this, !SPDBUtils.getItemListModeIsGrid(UserHomeActivity.this));
			invalidateOptionsMenu();
			if (selectedOption == HOME || selectedOption == ITEMBYGROUP) {
				selectOption(selectedOption);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. The database handles must be taken before any DBUtils call, and the
		// drawer counter views must be found before selectOption or onResume refresh them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_home);

		mRESTAdapter = MClientProAppliction.mRESTAdapter;
		dbr = MClientProAppliction.dbr;
		dbw = MClientProAppliction.dbw;

		// Picked up once per creation; see the init field for how it steers the sync chain.
		init = getIntent().getBooleanExtra("init", false);
		alertDialogBuilder = new AlertDialog.Builder(this);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		// Permission requests start here, once per creation; see permissionCheck for the
		// location-then-storage order.
		permissionCheck();
		cal = Calendar.getInstance();

		drawer = findViewById(R.id.drawer_layout);
		navigationView = findViewById(R.id.nav_view);
		View header = navigationView.getHeaderView(0);
		tvUSerName=(TextView)header.findViewById(R.id.tvUserName);
		tvContactNo=(TextView)header.findViewById(R.id.tvContactNo);
		ImageView imageView = header.findViewById(R.id.imageView);
		Utils.loadIconBitmap(imageView,dbr);
		// The drawer items' action views are TextViews used as counters for items, cart rows and
		// the outstanding amount, all filled by setNavigationCountInitialize.
		tvItemCount=(TextView) navigationView.getMenu().findItem(R.id.nav_home).getActionView();
		tvCartItems=(TextView) navigationView.getMenu().findItem(R.id.nav_cart).getActionView();
		tvOutStandingAmount=(TextView) navigationView.getMenu().findItem(R.id.nav_outstanding).getActionView();

		// Starts at the root group with no search, so the first list shows top-level entries
		// unfiltered.
		lastGroupId = DBUtils.getInitGroupId(dbr);
		searchName = "";

		tvUSerName.setText(DBUtils.getloguserName(dbr));
		tvContactNo.setText(DBUtils.getlogusercontactNo(dbr));

		final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		// Shows the home list at once from local data; onResume reloads it after the sync.
		selectOption(HOME);
		setNavigationMenus();
		navigationView.setNavigationItemSelectedListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// When the cart has rows, their rates are rechecked through CartRateValidateUtils each
		// time the activity becomes visible.
		if (DBUtils.getCartItemCont(dbr) > 0) {
			CartRateValidateUtils cartRateValidateUtils = new CartRateValidateUtils();
			cartRateValidateUtils.refreshCartRate();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("######### : on Resume");
		// Each return to this screen refreshes the drawer counters, starts an item sync and
		// redraws the menu so the badge matches the cart.
		setNavigationCountInitialize();
		synchItemMasterDatas();
		invalidateOptionsMenu();
	}

	/*
	 * SYNCHRONIZE ITEM MASTERS
	 * */

	private void synchItemMasterDatas() {
		// Online, the progress dialog opened here is closed at the end of the sync chain. Offline,
		// the current screen is redrawn from stored items if any exist; with an empty ItemMaster
		// table only a no-network toast appears and the slot keeps what it had.
		if (Utils.isNetworkAvailable(this)) {
			showProgressDialog();
			getItemMaster();
		} else {
			Cursor itemMaster = DBUtils.getItemMaster(dbr);
			if (itemMaster != null && itemMaster.getCount() > 0) {
				selectOption(selectedOption);
			} else {
				Utils.showNoNetWORKToast();
			}
			// Closed on both branches, since the cursor is only used for its count.
			if (itemMaster != null) itemMaster.close();
		}
	}

	private void synchMasterDatas() {
		// Starts the other-master step on its own when online, without the item step; the dialog
		// it opens is closed by getPartyOutStanding at the end of that chain.
		if (Utils.isNetworkAvailable(this)) {
			showProgressDialog();
			getOtherMaster();
		}
	}

	private void getItemMaster() {
		// Time is captured before the request but stored only after a successful reply, so a
		// failed call leaves the old item sync time for the next attempt.
		lastSyncTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(cal.getTime());
		// Sends the database access string, customer id and last stored item sync time; each
		// returned item is updated in place or inserted, and stored items missing from the reply
		// are left as they are.
		mRESTAdapter.getItemMaster(
				new APIRequests.GetMasterData(SPDBUtils.getDBAccess(UserHomeActivity.this),
						DBUtils.getCustId(dbr),
						SPDBUtils.getLastItemSyncTime(UserHomeActivity.this)),
				new Callback<APIResponse.ItemMaster>() {
					@Override
					public void onResponse(Call<APIResponse.ItemMaster> call, Response<APIResponse.ItemMaster> response) {
						// Needs both HTTP success and the body's own success flag; body() is read
						// only after isSuccessful has passed.
						if (response.isSuccessful() && response.body().isSuccess()) {

							// A null or empty list writes nothing, yet the sync time below is
							// still advanced.
							if (response.body().data != null && response.body().data.size() > 0) {
								for (int i = 0; i < response.body().data.size(); i++) {
									ContentValues values = new ContentValues();
									values.put("itemId", response.body().data.get(i).ID);
									values.put("groupId", response.body().data.get(i).GroupID);
									values.put("categoryId", response.body().data.get(i).CategoryID);
									values.put("itemName", response.body().data.get(i).ItemName);
									values.put("alias", response.body().data.get(i).Alias);
									values.put("localName", response.body().data.get(i).LocalName);
									values.put("mainUnit", response.body().data.get(i).MainUnit);
									values.put("altUnit", response.body().data.get(i).AltUnit);
									values.put("denom", response.body().data.get(i).Denom);
									values.put("conversion", response.body().data.get(i).Conversion);
									values.put("VAT", response.body().data.get(i).VAT);
									values.put("CGST", response.body().data.get(i).CGST);
									values.put("SGST", response.body().data.get(i).SGST);
									values.put("IGST", response.body().data.get(i).IGST);
									values.put("CESS", response.body().data.get(i).Cess);
									values.put("kfc", response.body().data.get(i).KFCess);
									values.put("image", response.body().data.get(i).Image);
									values.put("active", response.body().data.get(i).Active);
									values.put("stockUpdated", response.body().data.get(i).StockUpdated);

									// Upsert keyed on itemId: for example, ID 42 already stored is
									// updated with where itemId='42', and an unseen ID gets a new
									// row.
									if (DBUtils.isItemExists(dbr, response.body().data.get(i).ID)) {
										dbw.update("ItemMaster", values, "itemId=?", new String[]{String.valueOf(response.body().data.get(i).ID)});
									} else {
										dbw.insert("ItemMaster", null, values);
									}

								}
							}
							SPDBUtils.setLastItemSyncTime(UserHomeActivity.this, lastSyncTime);
							setNavigationCountInitialize();
							// On the init run the progress dialog stays open, because
							// getOtherMaster and getPartyOutStanding still follow and the last of
							// them closes it.
							if (init) {
								init = false;
								getOtherMaster();
							} else {
								hideProgressDialog();
								selectOption(selectedOption);
							}
						} else {
							// An error status or a failure reply is handled as a failed call, so the first
							// run still goes on to the other masters.
							onFailure(call, null);
						}
					}

					@Override
					public void onFailure(Call<APIResponse.ItemMaster> call, Throwable t) {
						// Mirrors the end of a successful reply, so the init chain continues and
						// the dialog closes whether or not the item call worked.
						if (init) {
							init = false;
							getOtherMaster();
						} else {
							hideProgressDialog();
							selectOption(selectedOption);
						}
					}
				});
	}

	private void getOtherMaster() {
		lastSyncTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(cal.getTime());
		// Full refresh of groups, categories, units and prices, filtered by the party's price list
		// id; the chain continues to getPartyOutStanding whatever the outcome.
		mRESTAdapter.getOtherMaster(
				new APIRequests.GetMasterData(SPDBUtils.getDBAccess(UserHomeActivity.this),
						DBUtils.getCustId(dbr), "",0,
						DBUtils.getPriceListId(dbr)),
				new Callback<APIResponse.OtherMaster>() {
					@Override
					public void onResponse(Call<APIResponse.OtherMaster> call, Response<APIResponse.OtherMaster> response) {
						if (response.isSuccessful() && response.body().isSuccess()) {


							if (response.body().data != null && response.body().data.size() > 0) {
								// Each table is emptied just before its refill and only when its
								// list in the reply is non-empty, so a missing or empty list keeps
								// the old rows.
								dbw.delete("GroupMaster", null, null);
								for (int i = 0; i < response.body().data.size(); i++) {
									ContentValues values = new ContentValues();
									values.put("masterId", response.body().data.get(i).ID);
									values.put("groupName", response.body().data.get(i).GroupName);
									values.put("localName", response.body().data.get(i).LocalName);
									// The reply's Under field becomes parent, which getGroupParent
									// later follows when back walks up the group tree.
									values.put("parent", response.body().data.get(i).Under);
									dbw.insert("GroupMaster", null, values);
								}
							}
							if (response.body().data1 != null && response.body().data1.size() > 0) {
								dbw.delete("CategoryMaster", null, null);
								for (int i = 0; i < response.body().data1.size(); i++) {
									ContentValues values = new ContentValues();
									values.put("masterId", response.body().data1.get(i).ID);
									values.put("categoryName", response.body().data1.get(i).Category);
									values.put("localName", response.body().data1.get(i).LocalName);
									values.put("parent", response.body().data1.get(i).Under);
									dbw.insert("CategoryMaster", null, values);
								}
							}
							if (response.body().data2 != null && response.body().data2.size() > 0) {
								dbw.delete("UnitMaster", null, null);
								for (int i = 0; i < response.body().data2.size(); i++) {
									ContentValues values = new ContentValues();
									values.put("masterId", response.body().data2.get(i).ID);
									values.put("unitName", response.body().data2.get(i).UnitName);
									values.put("unitType", response.body().data2.get(i).UnitType);
									values.put("noDP", response.body().data2.get(i).NoDP);
									values.put("firstUnit", response.body().data2.get(i).FirstU);
									values.put("conversion", response.body().data2.get(i).Conversion);
									values.put("secondUnit", response.body().data2.get(i).SecU);
									dbw.insert("UnitMaster", null, values);
								}
							}
							if (response.body().data3 != null && response.body().data3.size() > 0) {
								// Price rows carry a quantity range fromQty to toQty per item and
								// unit, dated by appDate; the whole table is replaced in one pass.
								dbw.delete("ItemPrice", null, null);
								for (int i = 0; i < response.body().data3.size(); i++) {
									ContentValues values = new ContentValues();
									values.put("itemId", response.body().data3.get(i).ItemID);
									values.put("appDate", response.body().data3.get(i).AppDate);
									values.put("rate", response.body().data3.get(i).Rate);
									values.put("unit", response.body().data3.get(i).Unit);
									values.put("fromQty", response.body().data3.get(i).QtyF);
									values.put("toQty", response.body().data3.get(i).QtyT);
									dbw.insert("ItemPrice", null, values);
								}
							}
							// Stored only on a successful reply; a failed one leaves the previous
							// time.
							SPDBUtils.setLastOtherSyncTime(UserHomeActivity.this, lastSyncTime);

						}
						// Called outside the success check, so an error reply still moves on to
						// the outstanding step and the dialog is closed there.
						getPartyOutStanding();
					}

					@Override
					public void onFailure(Call<APIResponse.OtherMaster> call, Throwable t) {
						getPartyOutStanding();
					}
				});
	}

	private void getPartyOutStanding() {
		lastSyncTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(cal.getTime());
		// Last step of the chain: replaces the bill rows in OutStandingDetails and writes closing,
		// on-account and overdue figures into PartyMaster, tagged with the logged-in user id.
		mRESTAdapter.getOutstanding(
				new APIRequests.GetMasterData(SPDBUtils.getDBAccess(UserHomeActivity.this),
						DBUtils.getCustId(dbr), "OutStanding",""+DBUtils.getloguserId(dbr)),
				new Callback<APIResponse.OutstandingResponse>() {
					@Override
					public void onResponse(Call<APIResponse.OutstandingResponse> call, Response<APIResponse.OutstandingResponse> response) {
						if (response.isSuccessful() && response.body().isSuccess()) {

							if (response.body().data != null && response.body().data.size() > 0) {
								dbw.delete("OutStandingDetails", null, null);
								for (int i = 0; i < response.body().data.size(); i++) {
									ContentValues values = new ContentValues();
									values.put("billName", response.body().data.get(i).BillName);
									values.put("billDate", response.body().data.get(i).BillDate);
									values.put("dueDate", response.body().data.get(i).DueDate);
									values.put("amount", response.body().data.get(i).Amount);
									dbw.insert("OutStandingDetails", null, values);
								}
							}
							if (response.body().data1 != null && response.body().data1.size() > 0) {
								for (int i = 0; i < response.body().data1.size(); i++) {
									ContentValues values = new ContentValues();
									values.put("ClosingBalance", response.body().data1.get(i).Closing);
									values.put("onAccount", response.body().data1.get(i).AccVal);
									values.put("overDue", response.body().data1.get(i).Overdue);
									// No where clause, so every PartyMaster row receives these
									// values; with several entries in data1 the last one is what
									// remains.
									dbw.update("PartyMaster", values, null, null);
								}
							}
							SPDBUtils.setLastOutstandingSyncTime(UserHomeActivity.this, lastSyncTime);
							// Refreshes the drawer so the outstanding total shows the new figure.
							setNavigationCountInitialize();
						}
						// Reached in every outcome of this call, so the dialog opened by
						// synchItemMasterDatas or synchMasterDatas always closes and the current
						// screen is reloaded.
						hideProgressDialog();
						selectOption(selectedOption);
					}

					@Override
					public void onFailure(Call<APIResponse.OutstandingResponse> call, Throwable t) {
						hideProgressDialog();
						selectOption(selectedOption);
					}
				});
	}

	private void setNavigationMenus() {
		navigationView.getMenu();
	}

	@Override
	public void onBackPressed() {
		// Checks run in order: close an open drawer; in the group list below the root, climb one
		// group; on any screen other than home, go home; at home in group mode, climb too. Only at
		// the root of home does the exit rule apply.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else if (selectedOption == ITEMBYGROUP && lastGroupId != DBUtils.getInitGroupId(dbr)) {
			lastGroupId = DBUtils.getGroupParent(dbr, lastGroupId);
			selectOption(ITEMBYGROUP);
		} else if (selectedOption != HOME) {
			selectOption(HOME);
		} else if (DBUtils.getItemListBy(dbr)==2) {
			if (lastGroupId != DBUtils.getInitGroupId(dbr)) {
				lastGroupId = DBUtils.getGroupParent(dbr, lastGroupId);
				selectOption(HOME);
			} else {
				if (doubleBackToExitPressedOnce) {
					super.onBackPressed();
					return;
				}
				this.doubleBackToExitPressedOnce = true;
				Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
				// The flag resets after 2000 ms: a press at t=0 arms it, a press at 1.5 s exits,
				// and a press at 2.5 s only shows the toast again.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						doubleBackToExitPressedOnce = false;
					}
				}, 2000);
			}
		} else {
			if (doubleBackToExitPressedOnce) {
				super.onBackPressed();
				return;
			}
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int id = item.getItemId();
		// This check is a separate if, so the else-if chain below also runs for nav_home; none of
		// its branches match that id, and the drawer still closes.
		if (id == R.id.nav_home) {
			searchName = "";
			selectOption(HOME);
		}
		if (id == R.id.nav_item_bygroup) {
			// Opening the by-group list always starts from the root group with an empty search.
			lastGroupId = DBUtils.getInitGroupId(dbr);
			searchName = "";
			selectOption(ITEMBYGROUP);
		} else if (id == R.id.nav_cart) {
			selectOption(CART);
		} else if (id == R.id.nav_outstanding) {
			startActivity(new Intent(UserHomeActivity.this, OutStandingActivity.class));
		} else if (id == R.id.nav_ordersummary) {
			selectOption(ORDER_SUMMARY);
		} else if (id == R.id.nav_profile) {
			Intent intent=new Intent(UserHomeActivity.this,UserProfileEditActivity.class);
			intent.putExtra("FROMSTATUS",1);
			startActivity(intent);
		} else if (id == R.id.nav_logout) {
			// Not cancelable from outside; only Yes or No closes it.
			AlertDialog.Builder builder = new AlertDialog.Builder(UserHomeActivity.this);
			builder.setMessage("Do you want to Log out your Account?");
			builder.setTitle("Log out");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On Yes, party rows, login data and all stored sync times are removed; the
					// login screen starts and this activity finishes, so it leaves the back stack.
					dbw.delete("PartyMaster", null, null);
					DBUtils.clearLoginDatas(dbw);
					SPDBUtils.resetAllSyncTyme(UserHomeActivity.this);
					startActivity(new Intent(UserHomeActivity.this, LoginActivity.class));
					finish();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setCancelable(false);
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (id == R.id.nav_share) {
			// Exports the database through Utils, then opens a share chooser with the referral
			// text.
			Utils.exportDatabse(UserHomeActivity.this);
			triggerShare();
		}
		else if (id == R.id.nav_send) {
			startActivity(new Intent(UserHomeActivity.this, InboxActivity.class));
		}


		drawer.closeDrawer(GravityCompat.START);
		return true;
	}


	private void selectOption(int option) {
		// Central screen switch: stores the choice, redraws the menu for toggle visibility and
		// badge, replaces the single fragment in nav_host_fragment and sets the toolbar title.
		selectedOption = option;
		invalidateOptionsMenu();
		switch (option) {

			case HOME:
				// An unset group (0) becomes the root group before any group list is built.
				if (lastGroupId == 0) {
					lastGroupId = DBUtils.getInitGroupId(dbr);
				}

				// List mode 1 shows the flat HomeFragmentnew with the search text, and mode 2
				// shows ItemListByGroup at lastGroupId; any other value leaves the slot unchanged
				// while the title still becomes Home.
				if(DBUtils.getItemListBy(dbr)==1){
					getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, HomeFragmentnew.newInstance(searchName)).commit();
				}
				else  if(DBUtils.getItemListBy(dbr)==2){
					getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, ItemListByGroup.newInstance(lastGroupId, searchName)).commit();
				}

				actionBar.setTitle("Home");
				actionBar.setSubtitle("");
				break;
			case ITEMBYGROUP:
				if (lastGroupId == 0) {
					lastGroupId = DBUtils.getInitGroupId(dbr);
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, ItemListByGroup.newInstance(lastGroupId, searchName)).commit();
				actionBar.setTitle("Item By Group");
				actionBar.setSubtitle("");
				break;
			case CART:

				// commitAllowingStateLoss does not throw when the activity state has already been
				// saved, unlike the plain commit used for the other screens.
				getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, CartFragment.newInstance()).commitAllowingStateLoss();
				actionBar.setTitle("Your Cart");
				// Subtitle shows the cart row count, for example 3 rows gives "3 items".
				actionBar.setSubtitle(DBUtils.getCartItemCont(dbr) + " items");
				break;
			case ORDER_SUMMARY:
				getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, OrderSummaryFragment.newInstance()).commit();
				actionBar.setTitle("Order Summary");
				actionBar.setSubtitle("");
				break;
		}
	}

	@Override
	public void onListViewFieldSelect(ItemListDataHolder value, String searchName) {
		// Called by the list fragments on a tap. A group row (isGrp exactly "Yes") becomes
		// lastGroupId, and the same screen is rebuilt one level down with the search kept.
		if (value.isGrp.equals("Yes")) {
			lastGroupId = value.id;
			this.searchName = searchName;

			selectOption(selectedOption);

		} else {
			// Items open the quantity screen only when stockUpdated is exactly "Yes"; the match is
			// case-sensitive, so "yes" shows the out-of-stock toast.
			if (value.stockUpdated.equals("Yes")) {
				this.searchName = searchName;
				// The isRunning check keeps a double tap from opening two quantity screens.
				if (!UpdateQuantityActivity.isRunning) {
					Intent intent = new Intent(UserHomeActivity.this, UpdateQuantityActivity.class);
					intent.putExtra("itemSelected", value);
					startActivity(intent);
				}
			} else {
				Utils.showToast("Item Out Of Stock",Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public void onRefreshbanners() {
		// Fragments call this after cart changes so that the drawer counts, the badge and, on the
		// cart screen, the subtitle follow the database.
		setNavigationCountInitialize();
		invalidateOptionsMenu();
		if (selectedOption == CART) {
			actionBar.setSubtitle(DBUtils.getCartItemCont(dbr) + " items");
		}
	}

	@Override
	public void onActionClearCart() {

		AlertDialog.Builder builder = new AlertDialog.Builder(UserHomeActivity.this);
		builder.setMessage("Do you want to clear Order");
		builder.setTitle("Alert");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Empties CartDetails entirely, then refreshes counters and badge and returns
				// home, because the cart screen would now be empty.
				dbw.delete("CartDetails", null, null);
				Utils.showToast("Order Clear , make your new Order",Toast.LENGTH_LONG);
				setNavigationCountInitialize();
				invalidateOptionsMenu();
				selectOption(HOME);

			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	public void onPlaceOrder() {
		// First step of placing an order; the isRunning guard keeps the address picker from
		// opening twice, and its result comes back under MCLIENTPRO_DELIVERYADDRESS.
		if (!SelectDeliveryAddressActivity.isRunning) {
			startActivityForResult(new Intent(UserHomeActivity.this, SelectDeliveryAddressActivity.class), MCLIENTPRO_DELIVERYADDRESS);
		}
	}

	@Override
	public void onDeleteAction() {
		// After a cart row is deleted, the subtitle, drawer counters and badge are re-read from
		// the database.
		actionBar.setSubtitle(DBUtils.getCartItemCont(dbr) + " items");
		setNavigationCountInitialize();
		invalidateOptionsMenu();
	}

	@Override
	public void onActionSelectItem(int itemId) {
		// Opens quantity editing for the tapped cart item by its id, guarded against a second
		// open.
		if(!EditCartItemQuantityActivity.isRunning){
			Intent intent = new Intent(UserHomeActivity.this, EditCartItemQuantityActivity.class);
			intent.putExtra("itemID", itemId);
			startActivity(intent);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Order placement in two steps: an address result leads to the narration screen, and a
		// narration result sends the order. Cancelled results do nothing at either step.
		switch (requestCode) {
			case MCLIENTPRO_PLACEORDER:
				if (resultCode != RESULT_CANCELED) {
					if (data.getBooleanExtra("isSucess", false)) {
						// The cart is cleared locally before the send, because the order is
						// already stored under the returned ID; a failed send leaves that order's
						// status unchanged.
						dbw.delete("CartDetails",null,null);
						long id = data.getLongExtra("ID", 0);
						invalidateOptionsMenu();
						setNavigationCountInitialize();
						synchTOServer(id);
					}
				}
				break;
			case MCLIENTPRO_DELIVERYADDRESS:
				if (resultCode != RESULT_CANCELED) {
					// A zero locationID stops the flow; a nonzero one is passed on to the
					// narration screen.
					if (data.getIntExtra("locationID",0)!=0) {
						Intent intent=new Intent(UserHomeActivity.this,PlaceOrderNarrationActivity.class);
						intent.putExtra("locationID",data.getIntExtra("locationID",0));
						startActivityForResult(intent,MCLIENTPRO_PLACEORDER);
					}
				}
				break;
		}

	}

	/*
	 * PERMISSION CHECKINGS
	 * */

	private void permissionCheck() {
		// Runtime permissions exist only from M on. Location is checked first, and storage is
		// asked only once both location permissions are held. Because onRequestPermissionsResult
		// calls back in after a grant, the two requests come one after the other.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (!(ContextCompat.checkSelfPermission(UserHomeActivity.this,
					android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(UserHomeActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

				// When the system reports that a rationale should be shown, an explaining dialog
				// comes first and its Allow button makes the request; Not allow just closes it.
				if (ActivityCompat.shouldShowRequestPermissionRationale(UserHomeActivity.this,
						android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
					// The shared builder is re-titled on each use, so the storage dialog below
					// overwrites these texts when it is built.
					alertDialogBuilder.setTitle("Location Permission");
					alertDialogBuilder.setMessage("We need to Location Permission").setCancelable(false)
							.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									ActivityCompat.requestPermissions(UserHomeActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION);
									dialog.cancel();
								}
							}).setNegativeButton("Not allow", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});

					AlertDialog alert = alertDialogBuilder.create();
					alert.show();
				} else {
					ActivityCompat.requestPermissions(UserHomeActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION);
				}
			} else if (!(ContextCompat.checkSelfPermission(UserHomeActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(UserHomeActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(UserHomeActivity.this,
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					alertDialogBuilder.setTitle("WRITE_EXTERNAL_STORAGE");
					alertDialogBuilder.setMessage("We need permission your WRITE_EXTERNAL_STORAGE").setCancelable(false)
							.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									ActivityCompat.requestPermissions(UserHomeActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, WR_STORAGE_REQUEST);
									dialog.cancel();
								}
							}).setNegativeButton("Not allow", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});

					AlertDialog alert = alertDialogBuilder.create();
					alert.show();
				} else {
					ActivityCompat.requestPermissions(UserHomeActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, WR_STORAGE_REQUEST);
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Decides on grantResults[0] for each request code. A grant calls permissionCheck again to
		// move on to the next group, and unknown codes go to super.
		switch (requestCode) {
			case LOCATION_PERMISSION:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					permissionCheck();
				} else {
					Toast.makeText(UserHomeActivity.this, "SEND SMS Service permission not granded", Toast.LENGTH_SHORT).show();
				}
				return;
			case WR_STORAGE_REQUEST:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(UserHomeActivity.this, "Required permissions granded", Toast.LENGTH_SHORT).show();
					permissionCheck();
				} else {
					Toast.makeText(UserHomeActivity.this, "Write storage permission not granded", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/*
	 * SEND THE PLACED ORDER TO THE SERVER AND STORE THE RETURNED ORDER NO IN DATABASE
	 * */

	private void synchTOServer(final long id) {

		// Matches the single order by _id only while its status is 0, with limit "1"; an order
		// already marked sent (status 1) yields no row and nothing is posted.
		master = dbr.query("OrderMaster", null, "_id=" + id + " and status=0", null, null, null, null, "1");
		soSendData = new ArrayList<>();

		if (master != null && master.getCount() > 0) {

			for (int i = 0; i < master.getCount(); i++) {
				master.moveToPosition(i);
				OrderTransactionData soPosData = new OrderTransactionData();
				soPosData.MobileID = master.getInt(master.getColumnIndex("_id"));
				// Customer and party ids are stored as text and parsed here; a non-numeric value
				// throws NumberFormatException.
				soPosData.customerId = Integer.parseInt(DBUtils.getCustId(dbr));
				soPosData.partyId = Integer.parseInt(DBUtils.getloguserId(dbr));
				soPosData.voucherDate = master.getString(master.getColumnIndex("voucherDate"));
				soPosData.amount = master.getDouble(master.getColumnIndex("voucherValue"));
				soPosData.narration = master.getString(master.getColumnIndex("narration"));
				soPosData.itemCount = master.getInt(master.getColumnIndex("itemcount"));
				soPosData.deliveryAddress = master.getInt(master.getColumnIndex("deliveryAddress"));
				soPosData.paymentMode = master.getString(master.getColumnIndex("paymentMode"));
				soPosData.paymentRef = master.getString(master.getColumnIndex("paymentRef"));

				soPosData.details = new ArrayList<LinkedHashMap<String, String>>();
				soPosData.ledger = new ArrayList<LinkedHashMap<String, String>>();

				// Detail rows are linked to the order through orderId equal to the master row's
				// _id.
				details = dbr.query("OrderDetails", null, "orderId=?", new String[]{String.valueOf(master.getInt(master.getColumnIndex("_id")))}, null, null, null);
				if (details != null && details.getCount() > 0) {

					for (int j = 0; j < details.getCount(); j++) {
						details.moveToPosition(j);
						LinkedHashMap<String, String> detailRow = new LinkedHashMap<>();

						// Map keys become JSON field names through Gson, so renaming a key changes
						// what the server receives; LinkedHashMap keeps the fields in insertion
						// order.
						detailRow.put("itemId", details.getString(details.getColumnIndex("itemId")));
						detailRow.put("itemName", details.getString(details.getColumnIndex("itemName")));
						detailRow.put("quantity", details.getString(details.getColumnIndex("quantity")));
						detailRow.put("unit", details.getString(details.getColumnIndex("unit")));
						detailRow.put("qtyMF", details.getString(details.getColumnIndex("qtyMF")) );
						detailRow.put("qtyMS", details.getString(details.getColumnIndex("qtyMS")));
						detailRow.put("qtyAF", details.getString(details.getColumnIndex("qtyAF")));
						detailRow.put("qtyAS", details.getString(details.getColumnIndex("qtyAS")));
						detailRow.put("rate", details.getString(details.getColumnIndex("rate")));
						detailRow.put("rateInc", details.getString(details.getColumnIndex("rateInc")));
						detailRow.put("rateUnit", details.getString(details.getColumnIndex("rateUnit")));
						detailRow.put("cgstAmt", details.getString(details.getColumnIndex("cgstAmt")));
						detailRow.put("sgstAmt", details.getString(details.getColumnIndex("sgstAmt")));
						detailRow.put("cessAmt", details.getString(details.getColumnIndex("cessAmt")));
						detailRow.put("kfcAmt", details.getString(details.getColumnIndex("kfcAmt")));
						detailRow.put("taxAmount", details.getString(details.getColumnIndex("taxAmount")));
						detailRow.put("totalAmount", details.getString(details.getColumnIndex("totalAmount")));
						detailRow.put("quantityString", details.getString(details.getColumnIndex("quantityString")));
						detailRow.put("rateString", details.getString(details.getColumnIndex("rateString")));
						detailRow.put("rateIncString", details.getString(details.getColumnIndex("rateIncString")));

						soPosData.details.add(detailRow);
					}
				}
				if (details != null) details.close();

				ledger = dbr.query("OrderLedgerDetails", null, "orderId=?", new String[]{String.valueOf(master.getInt(master.getColumnIndex("_id")))}, null, null, null);
				if (ledger != null && ledger.getCount() > 0) {

					for (int j = 0; j < ledger.getCount(); j++) {
						ledger.moveToPosition(j);

						LinkedHashMap<String, String> ledgerRow = new LinkedHashMap<>();
						ledgerRow.put("ledgerName", ledger.getString(ledger.getColumnIndex("ledgerName")));
						ledgerRow.put("rate", ledger.getString(ledger.getColumnIndex("rate")));
						ledgerRow.put("Amount", ledger.getString(ledger.getColumnIndex("Amount")));

						soPosData.ledger.add(ledgerRow);
					}
				} else {
					// With no ledger rows, one row with an empty name and zero rate and amount is
					// added, so the ledger array is never empty.
					LinkedHashMap<String, String> ledgerRow = new LinkedHashMap<>();
					ledgerRow.put("ledgerName", "");
					ledgerRow.put("rate", "0");
					ledgerRow.put("Amount", "0");
					soPosData.ledger.add(ledgerRow);
				}
				if (ledger != null) ledger.close();
				soSendData.add(soPosData);
			}
			master.close();

			Gson gson = new Gson();
			// The whole list becomes one JSON string sent as a single field of the sync request.
			String jsonArray = gson.toJson(soSendData);
			// Offline, the order stays unsent and the order summary is shown directly.
			if (Utils.isNetworkAvailable(UserHomeActivity.this)) {
				showProgressDialog();
				mRESTAdapter.syncSalesOrder(
						new APIRequests.SyncSalesOrder(SPDBUtils.getDBAccess(UserHomeActivity.this),
								DBUtils.getCustId(dbr), jsonArray),
						new Callback<APIResponse.SyncSalesOrder>() {
							@Override
							public void onResponse(Call<APIResponse.SyncSalesOrder> call, Response<APIResponse.SyncSalesOrder> response) {

								if (response.isSuccessful() && response.body().isSuccess()) {
									ContentValues values = new ContentValues();
									// The reply's ID and Message are stored as orderNo and
									// voucherNo, and status 1 marks the order as sent so
									// synchTOServer will not pick it up again.
									values.put("orderNo", response.body().ID);
									values.put("voucherNo", response.body().Message);
									values.put("status", 1);
									dbw.update("OrderMaster", values, "_id=?", new String[]{String.valueOf(id)});
									// Only a successful reply switches to the order summary here;
									// an unsuccessful one just closes the dialog and keeps the
									// current screen.
									selectOption(ORDER_SUMMARY);
								}
								hideProgressDialog();
							}

							@Override
							public void onFailure(Call<APIResponse.SyncSalesOrder> call, Throwable t) {
								hideProgressDialog();
								// A failed call still shows the order summary, with the order left
								// unsent.
								selectOption(ORDER_SUMMARY);
							}
						});
			} else {
				Utils.showNoNetWORKToast();
				selectOption(ORDER_SUMMARY);
			}
		}
	}


	@Override
	public void onActionOrderDetails(int orderId) {
		// Opens the detail screen for the tapped order, passing its id as OrderID.
		Intent intent=new Intent(UserHomeActivity.this,OrderSummaryActivity.class);
		intent.putExtra("OrderID",orderId);
		startActivity(intent);
	}

	public void setCount(Context context, int count) {
		MenuItem item = defaultMenu.findItem(R.id.action_cart);
		// The cart icon must be a LayerDrawable with an ic_cart_count layer; a CountDrawable
		// already in that layer is reused, otherwise a new one is made.
		LayerDrawable icon = (LayerDrawable) item.getIcon();

		Drawable drawable = icon.findDrawableByLayerId(R.id.ic_cart_count);
		CountDrawable cntDrawable;

		if (drawable != null && drawable instanceof CountDrawable) {
			cntDrawable = (CountDrawable) drawable;
		} else {
			cntDrawable = new CountDrawable(context);
		}

		// A positive count shows its text, while zero sets the text and hides the badge; both
		// branches put the badge back into the layer.
		if (count > 0) {
			cntDrawable.setCount(String.valueOf(count));
			// mutate keeps the changed layer from being shared with other uses of the same
			// drawable resource.
			icon.mutate();
			icon.setDrawableByLayerId(R.id.ic_cart_count, cntDrawable);
		} else {
			cntDrawable.setCount(String.valueOf(count));
			cntDrawable.setVisible(false, true);
			icon.mutate();
			icon.setDrawableByLayerId(R.id.ic_cart_count, cntDrawable);
		}
	}

	private void setNavigationCountInitialize()
	{
		tvItemCount.setGravity(Gravity.CENTER_VERTICAL);
		tvCartItems.setGravity(Gravity.CENTER_VERTICAL);
		tvOutStandingAmount.setGravity(Gravity.CENTER_VERTICAL);
		tvItemCount.setTypeface(null, Typeface.BOLD);
		tvCartItems.setTypeface(null, Typeface.BOLD);
		tvOutStandingAmount.setTypeface(null, Typeface.BOLD);

		// Re-reads the three totals from the database each time, so callers only need to call this
		// after a change.
		int tItemCount=DBUtils.getTotalItemCount(dbr);
		int tCartItemCount=DBUtils.getCartItemCont(dbr);
		double totalOutStanding=DBUtils.getTotalOutStanding(dbr);

		// Each counter is hidden when its value is not positive; INVISIBLE keeps its space in the
		// drawer row.
		if(tItemCount>0)
		{
			tvItemCount.setVisibility(View.VISIBLE);
			// The item counter is capped: 73 items shows "50+ items", while 12 shows "12 items".
			if(tItemCount>50){
				tvItemCount.setText("50+ items");
			}
			else {
				tvItemCount.setText(tItemCount+" items");
			}

		}
		else
		{
			tvItemCount.setVisibility(View.INVISIBLE);
		}

		if(tCartItemCount>0)
		{
			tvCartItems.setVisibility(View.VISIBLE);
			tvCartItems.setText(DBUtils.getCartItemCont(dbr) + " items");
		}
		else
		{
			tvCartItems.setVisibility(View.INVISIBLE);
		}
		if(totalOutStanding>0)
		{
			tvOutStandingAmount.setVisibility(View.VISIBLE);
			// The decimal places come from MClientProAppliction.noDecimal: with 2, the format is
			// "%.2f" and 1234.5 shows as "1234.50".
			tvOutStandingAmount.setText(String.format("%."+MClientProAppliction.noDecimal+"f",totalOutStanding));
		}
		else
		{
			tvOutStandingAmount.setVisibility(View.INVISIBLE);
		}
		navigationView.refreshDrawableState();
		navigationView.invalidate();
	}

	private void triggerShare() {
		// Fills share_ref_string with the package name and an empty second argument, then lets the
		// user pick a sending app through the chooser.
		String message = String.format(getResources().getString(R.string.share_ref_string), getPackageName(), "");
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(sharingIntent, "Share Offer Via"));
	}


}

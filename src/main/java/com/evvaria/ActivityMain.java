/*
 * Builds the main screen: a right-side sliding menu with a header image and menu rows, plus a
 * fragment container whose content follows the chosen menu item. A loader fills the in-memory menu
 * list that the RecyclerView adapter draws. Separately, WorkerHandler fetches the menu from the
 * API on the looper from getWorkerLooper, caches the header image link and menu rows, picks an
 * item, and hands it back through UiHandler to openMenuItem. That method shows the login fragment
 * while no user is set; otherwise it opens a fixed fragment for known actions or a WebFragment for
 * a link. Results from fragments come back through onObjectsReceived as id codes.
 */
package com.evvaria;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.evvaria.activity.BaseWorkerActivity;
import com.evvaria.constants.Const;
import com.evvaria.domain.ItemMenu;
import com.evvaria.domain.SearchResult;
import com.evvaria.domain.Symposium;
import com.evvaria.domain.response.ResponseMenu;
import com.evvaria.fragment.DocumentsFragment;
import com.evvaria.fragment.FragmentLogin;
import com.evvaria.fragment.MessagesFragment;
import com.evvaria.fragment.MyAgendaFragment;
import com.evvaria.fragment.PresentationFragment;
import com.evvaria.fragment.QaFragment;
import com.evvaria.fragment.ScientificProgramFragment;
import com.evvaria.fragment.SearchResultsFragment;
import com.evvaria.fragment.VotaFragment;
import com.evvaria.fragment.WebFragment;
import com.evvaria.interfaces.OnBackPressListener;
import com.evvaria.loader.MenuLoader;
import com.evvaria.network.Api;
import com.evvaria.provider.Provider;
import com.evvaria.system.App;
import com.evvaria.system.AppContext;
import com.evvaria.system.AppSettings;
import com.evvaria.utils.DomainHelper;
import com.evvaria.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class ActivityMain extends BaseWorkerActivity implements LoaderManager.LoaderCallbacks<List<ItemMenu>> {

    private static final String TAG = ActivityMain.class.getSimpleName();
    private static final String STATE_MENU_POSITION = "menu_position";
    private SharedPreferences memory;
    private RecyclerView.Adapter adapter;
    /**
     * Backing list for the adapter, refilled only in onLoadFinished; adapter positions are one
     * higher than indexes here because row 0 is the header image.
     */
    private final List<ItemMenu> mMenu = new ArrayList<>();
    private SlidingMenu slidingMenu;
    /**
     * Index into mMenu (not an adapter position) of the highlighted row; it is saved in
     * onSaveInstanceState and read back in onCreate.
     */
    private int mMenuPosition;

    private UiHandler mUihandler;
    private WorkerHandler mWorkerHandler;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_MENU_POSITION, mMenuPosition);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The English locale is applied before super.onCreate and setContentView so resources and
        // inflated layouts already use it.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        super.onCreate(savedInstanceState);
        mUihandler = new UiHandler(this);
        // Results of worker messages are posted to mUihandler; the handler must exist before
        // loadMenu is called at the end of onCreate.
        mWorkerHandler = new WorkerHandler(getWorkerLooper(), mUihandler);

        setContentView(R.layout.activity_main);

        memory = getApplicationContext().getSharedPreferences(Constants.APP_TO_SMART, MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Inflated with the content view as parent only for layout params (attachToRoot false),
        // then added to the toolbar by hand.
        View bar = getLayoutInflater().inflate(R.layout.toolbar, (ViewGroup) findViewById(android.R.id.content),false);
        toolbar.addView(bar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        getWindow().setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.background_main));
        getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.background_main));

        // Falls back to 0, the first menu row, on a first launch with no saved state.
        mMenuPosition = Utils.getInteger(savedInstanceState, STATE_MENU_POSITION, 0);
        getSupportLoaderManager().initLoader(R.id.code_menu_loader, null, this);
        // configure the SlidingMenu
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setFadeEnabled(false);
        slidingMenu.setBehindWidth(Utils.convertDpToPixel(270));
        slidingMenu.setBehindScrollScale(0.5f);
        // SLIDING_CONTENT makes only the content area slide, leaving the action bar in place.
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.menu);

        // The view set by setMenu is cast straight to RecyclerView, so the root of R.layout.menu
        // must be a RecyclerView.
        settingMenu((RecyclerView) slidingMenu.getMenu());

        // With no user the login fragment opens at once; the worker also skips loading in that
        // case, so nothing replaces it.
        if (AppSettings.getInstance().getUser() == null) openMenuItem(null);

        // An optional intent extra names the menu action to open after loading; when it is absent
        // or unmatched the first item is opened.
        mWorkerHandler.loadMenu(Utils.getString(getIntent(), "EXTRA_ACTION"));
    }

    private void settingMenu(RecyclerView recyclerView) {
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        adapter = new RecyclerView.Adapter() {

            class ViewHolder extends RecyclerView.ViewHolder{

                ViewHolder(View itemView, int viewType) {
                    super(itemView);
                    if (viewType == Constants.TYPE_ITEM){
                        itemView.setPadding(Const.DP_16, Const.DP_8, Const.DP_16, Const.DP_8);
                        itemView.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, Const.DP_40));
                        ((TextView)itemView).setTextColor(Color.WHITE);
                        ((TextView)itemView).setTypeface(((TextView)itemView).getTypeface(), Typeface.BOLD);
                        ((TextView)itemView).setSingleLine(true);
                        ((TextView)itemView).setEllipsize(TextUtils.TruncateAt.END);
                    } else {
                        itemView.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        ((NetworkImageView)itemView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }

            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int position) {
                RecyclerView.ViewHolder holder;

                switch (position) {
                    case Constants.TYPE_IMAGE:
                        holder = new ViewHolder(new NetworkImageView(getApplicationContext()), position);
                        break;
                    default:
                        holder = new ViewHolder(new TextView(getApplicationContext()), position);
                        break;
                }

                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

                if (position != Constants.TYPE_IMAGE){
                    // Converts the adapter position to an mMenu index: with three menu items there
                    // are four rows, and tapping row 2 selects mMenu index 1.
                    final int finalPosition = position -1;
                    if (mMenu.get(finalPosition).isActive())
                        holder.itemView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_menu_dark_background));
                    else holder.itemView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_menu_background));
                    ((TextView)holder.itemView).setText(mMenu.get(finalPosition).getTitleEn());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Order on tap: update the highlight, toggle the sliding menu (it is
                            // open while a row is tapped, so it closes), then open the item.
                            notifyMenu(finalPosition);
                            callMenu(null);
                            // Bounds check so a stale row maps to null, which openMenuItem ignores
                            // for a logged-in user.
                            ItemMenu itemMenu = finalPosition >= 0 && finalPosition < mMenu.size() ? mMenu.get(finalPosition) : null;
                            openMenuItem(itemMenu);
                        }
                    });
                } else {
                    // The link comes from the worker's cached menu response; when it is blank no
                    // image is set and the header stays empty.
                    String menuImage = memory.getString(Constants.MEMORY_IMG_MENU, Constants.EMPTY);
                    if (!menuImage.trim().isEmpty()) {
                        ((NetworkImageView)holder.itemView).setImageUrl(menuImage, (((App) getApplication()).getImageLoader()));
                    }
                }
            }

            @Override
            public int getItemViewType(int position) {
                // The header is the only row whose position equals TYPE_IMAGE (0); every other row
                // is a text item.
                return position == Constants.TYPE_IMAGE ? Constants.TYPE_IMAGE : Constants.TYPE_ITEM;
            }

            @Override
            public int getItemCount() {
                // One extra row for the header image, so an empty menu still shows the header.
                return mMenu.size() + 1;
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Clears every active flag, remembering the last active index, marks the new one, and redraws
     * both rows with the header offset. Example: index 2 active, tap index 0, so rows 3 and 1 are
     * refreshed. With no active item prevPosition stays 0 and row 1 is redrawn.
     */
    private void notifyMenu(int finalPosition) {
        mMenuPosition = finalPosition;
        int prevPosition = 0;
        for (int i=0; i < mMenu.size(); i++){
            if (mMenu.get(i).isActive()){
                mMenu.get(i).setActive(false);
                prevPosition = i;
            }
        }
        mMenu.get(finalPosition).setActive(true);
        adapter.notifyItemChanged(prevPosition+1);
        adapter.notifyItemChanged(finalPosition+1);

    }

    private void openMenuItem(@Nullable ItemMenu itemMenu) {
        // The login check comes first, so a null item or any action opens the login fragment until
        // a user is set.
        if (AppSettings.getInstance().getUser() == null) {
            startFragmentSimple(FragmentLogin.newInstance(), false);
        } else if (itemMenu != null) {
            // Only the active flags change here; the adapter is not notified, so row backgrounds
            // update only through notifyMenu or a later rebind.
            for (ItemMenu item : mMenu) item.setActive(false);
            itemMenu.setActive(true);
            // The four named actions open fixed fragments; any other action is treated as a web
            // link.
            switch (itemMenu.getAction()) {
                case "messages":{
                    startFragmentSimple(MessagesFragment.newInstance());
                    break;
                }
                case "documents":{
                    startFragmentSimple(DocumentsFragment.newInstance());
                    break;
                }
                case "agenda":{
                    startFragmentSimple(MyAgendaFragment.newInstance());
                    break;
                }
                case "sciprog":{
                    startFragmentSimple(ScientificProgramFragment.newInstance());
                    break;
                }
                default:{
                    String url = itemMenu.getLink();
                    // An empty or invalid link leaves the current screen unchanged.
                    if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
                        if (AppSettings.getInstance().getUser() != null)
                            url = url + (url.contains("?") ? "&" : "?") + "id_user_app=" + String.valueOf(AppSettings.getInstance().getUser().getUserId());

                        // An open WebFragment is reused by loading the new address instead of
                        // stacking another fragment.
                        Fragment fragment = getFragmentFromContainer();
                        if (fragment != null && fragment instanceof WebFragment){
                            ((WebFragment) fragment).openUrl(url);
                        }else {
                            // The back stack is cleared before the new WebFragment is started, so
                            // back does not return to earlier screens.
                            popBackStackAll();
                            startFragmentSimple(WebFragment.newInstance(url), false);
                        }
                    }
                    break;
                }
            }


        }
    }

    /**
     * The view argument is ignored, so code can pass null.
     */
    public void callMenu(View view) {
        slidingMenu.toggle();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open sliding menu before doing anything else.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
        else {
            FragmentManager manager = getSupportFragmentManager();
            Fragment fragment = getFragmentFromContainer();
            // The fragment gets first say; only if it is not a listener or returns false does the
            // activity pop the back stack, and with an empty stack the default back handling runs.
            if (!(fragment instanceof OnBackPressListener) || !((OnBackPressListener) fragment).onBackPressed()) {
                if (manager.getBackStackEntryCount() > 0) {
                    manager.popBackStack();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.container;
    }

    @Override
    public Loader<List<ItemMenu>> onCreateLoader(int id, Bundle args) {
        return new MenuLoader();
    }

    @Override
    public void onLoadFinished(Loader<List<ItemMenu>> loader, List<ItemMenu> data) {
        // A null result leaves the list empty, so only the header row remains.
        mMenu.clear();
        if (data != null){
            mMenu.addAll(data);
        }
        // Restores the saved highlight only when the index still fits the freshly loaded list.
        if (mMenuPosition >= 0 && mMenuPosition < mMenu.size()) mMenu.get(mMenuPosition).setActive(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<ItemMenu>> loader) {
        mMenu.clear();
    }

    @Override
    public void onObjectsReceived(int code, Object... objects) {
        switch (code) {

            case R.id.code_send_quesion:{
                // The question screen is popped first, and the confirmation dialog then shows over
                // the previous screen.
                onBackPressed();
                // A missing or non-true first value means no dialog.
                Boolean ok = Utils.getFromArray(objects, 0, false);
                if (ok) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.thank_you)
                            .setMessage(R.string.Your_question_was_sent)
                            .setPositiveButton(R.string.close, null)
                            .create()
                            .show();
                }
                break;
            }

            case R.id.code_popbackstack:{
                onBackPressed();
                break;
            }
            case R.id.code_logged_in:{

                // After login the menu is fetched again with no action, so the first menu item is
                // opened.
                mWorkerHandler.loadMenu(null);
                break;
            }
            case R.id.code_search:{
                SearchResult searchResult = Utils.getFromArray(objects, 0);
                if (searchResult != null){
                    showMessage(searchResult.toString());
                    startFragmentSimple(SearchResultsFragment.newInstance(searchResult));
                }
                break;
            }
            case R.id.code_symposium_clicked:{
                Symposium symposium = Utils.getFromArray(objects, 0);
                if (symposium != null){
                    startFragmentSimple(PresentationFragment.newInstance(symposium), true);
                }

                break;
            }
            case R.id.code_start_vota:{
                Symposium symposium = Utils.getFromArray(objects, 0);
                if (symposium != null){
                    startFragmentSimple(VotaFragment.newInstance(symposium), true);
                }

                break;
            }
            case R.id.code_start_qa:{
                Symposium symposium = Utils.getFromArray(objects, 0);
                if (symposium != null){
                    startFragmentSimple(QaFragment.newInstance(symposium), true);
                }

                break;
            }

            default: super.onObjectsReceived(code, objects);
        }
    }

    /**
     * Runs the menu request on the looper from getWorkerLooper, so the blocking execute call stays
     * out of the activity's own methods.
     */
    private static final class WorkerHandler extends com.evvaria.utils.worker.WorkerHandler<UiHandler> {

        private static final int WHAT_LOAD_MENU = 0;

        WorkerHandler(@NonNull Looper looper, @NonNull UiHandler uiHandler) {
            super(looper, uiHandler);
        }

        void loadMenu(@Nullable String actionForOpen){
            sendMessage(obtainMessage(WHAT_LOAD_MENU, actionForOpen));
        }

        @Override
        protected void onHandleMessage(Message msg, @NonNull UiHandler uiHandler) throws Exception {
            switch (msg.what) {
                case WHAT_LOAD_MENU:{

                    // Without a logged-in user nothing is fetched and nothing is posted back.
                    if (AppSettings.getInstance().getUser() != null){
                        String action =  Utils.cast(msg.obj);
                        ItemMenu itemMenu = null;

                        Api.Common service = Api.createService(Api.Common.class);
                        // execute is Retrofit's synchronous call and returns only when the
                        // response has arrived.
                        Response<ResponseMenu> response = service.getMenu().execute();
                        if (response != null) {
                            ResponseMenu responseMenu = response.body();

                            if (responseMenu != null) {

                                // The static handler has no activity reference, so the preferences
                                // are opened through the application context under the same file
                                // name as memory.
                                SharedPreferences.Editor editor = AppContext.getApplicationContext()
                                        .getSharedPreferences(Constants.APP_TO_SMART, MODE_PRIVATE).edit();
                                editor.putString(Constants.MEMORY_IMG_MENU, responseMenu.getImgMenu());
                                editor.apply();

                                // The cached menu table is replaced only when the response holds
                                // menus, so an empty list keeps the previous rows.
                                if (!Utils.isNullOrEmpty(responseMenu.getMenus())) {
                                    DomainHelper.delete(Provider.CONTENT_MENU);
                                    DomainHelper.insert(Provider.CONTENT_MENU, responseMenu.getMenus());
                                }

                                // Matches the requested action to the first menu with the same
                                // action string, ignoring case.
                                if (!TextUtils.isEmpty(action)){
                                    for (ItemMenu menu : responseMenu.getMenus()){
                                        if (action.equalsIgnoreCase(menu.getAction())){
                                            itemMenu = menu;
                                            break;
                                        }
                                    }
                                }
                                if (itemMenu == null && !responseMenu.getMenus().isEmpty()){
                                    itemMenu = responseMenu.getMenus().get(0);
                                }
                            }
                        }

                        // Posted even when itemMenu is null; for a logged-in user openMenuItem
                        // then does nothing.
                        uiHandler.openMenuItem(itemMenu);
                    }

                    break;
                }
                default: break;
            }
        }
    }

    /**
     * Delivers worker results to the activity, passing the chosen item to openMenuItem.
     */
    private static final class UiHandler extends com.evvaria.utils.worker.UiHandler<ActivityMain> {

        private static final int WHAT_OPEN_MENU_ITEM = 0;

        UiHandler(@NonNull ActivityMain uiLayer) {
            super(uiLayer);
        }

        void openMenuItem(@Nullable ItemMenu itemMenu){
            sendMessage(obtainMessage(WHAT_OPEN_MENU_ITEM, itemMenu));
        }

        @Override
        protected void onHandleMessage(Message msg, @NonNull ActivityMain uiLayer) {
            switch (msg.what){
                case WHAT_OPEN_MENU_ITEM:{
                    ItemMenu menu = Utils.cast(msg.obj);
                    uiLayer.openMenuItem(menu);
                    break;
                }
                default: break;
            }
        }
    }

}

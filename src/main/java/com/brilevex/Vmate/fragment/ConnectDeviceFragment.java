/*
 * Shows either a Wi-Fi search screen, with a scanning animation and a pull-to-refresh list of
 * SSIDs read from WifiBroadcast, or a connection screen. The connection screen shows one of two
 * sub-layouts, chosen from the key flag and whether Communication reports an authenticated Wi-Fi.
 * EventBus events are delivered only between onResume and onPause, and they drive list updates and
 * screen switches. Tapping a list item either records the network as connected and posts a connect
 * event, or switches to the connection screen and starts an auto-connect timer. A refresh re-reads
 * the list, starts a scan and queues an 8-second timeout that ends the refresh if no scan result
 * arrives first.
 */
package com.brilevex.Vmate.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.brilevex.Vmate.R;
import com.brilevex.Vmate.activity.WifiBroadcast;
import com.brilevex.Vmate.adapter.WifiListAdapter;
import com.brilevex.Vmate.view.FreshHeaderLayout;
import com.brilevex.Vmate.view.MyListView;
import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.Log;
import com.brilevex.motioncamera.communication.Communication;
import com.brilevex.motioncamera.view.DiffuseView;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectDeviceFragment extends BaseFragment implements View.OnClickListener {

    private ImageView backhomepage;
    private View searchView;
    private DiffuseView diffuseView;
    private View nowifisearchView;
    private MyListView wifi_listview;
    private Button serachotherdevice;
    /**
     * connectlayout is the connection screen; every code path here that touches
     * getcodeconnetlayout and normalconnetlayout shows one and hides the other.
     */
    private View connectlayout,getcodeconnetlayout,normalconnetlayout;
    private ImageView getcodesureimg;
    private SmartRefreshLayout refreshlayout;
    /*wifi列表*/
    private ArrayList<String> wifiList;
    /*wifi列表适配器*/
    private WifiListAdapter wifiListAdapter;

    private static final String TAG = "ConnectDeviceDebug";
    /**
     * The only message code the handler reacts to; refresh() queues it and scanResultsAvailable()
     * cancels it.
     */
    private static final int msg_refresh_time_out = 1;
    /*是否已经获取key成功,true:获取到了;false:未获取到*/
    private boolean sendGetKeysucceed;
    /**
     * Set in onCreateView; sendGetKeySucceed and homePageSelection check it because callers
     * outside this fragment can reach them before the views exist.
     */
    private boolean hasInitView;
    /*刷新超时后结束刷新并更新无wifi提示*/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == msg_refresh_time_out) {
                // Reached only when no scan result arrived within 8 seconds of refresh(), because
                // scanResultsAvailable removes this message first.
                refreshlayout.finishRefresh();
                if (wifiList.size() > 0) {
                    nowifisearchView.setVisibility(View.GONE);
                } else {
                    nowifisearchView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_device, null);
        initView(view);
        hasInitView = true;
        // Must run after initView, since it feeds the adapter and toggles the views that initView
        // looks up.
        initData();
        return view;
    }

    @Override
    public void onResume() {
        // Subscribes only while resumed, so events posted while the fragment is paused never reach
        // broadcastAction.
        EventBus.getDefault().register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
    /**
     * 设置是否获取key成功
     * @param success true:成功 ;false:失败
     */
    public void sendGetKeySucceed(boolean success){
        Log.d(TAG, "sendGetKeysucceed  ="+success);
        // The flag is stored even before views exist, so a later searchviewVisible(false) still
        // picks the matching sub-layout.
        sendGetKeysucceed = success;
        if (success) {
            // On success the key-code layout is shown only when views exist and a device network
            // is connected; otherwise the layouts are left as they are.
            if (hasInitView && WifiBroadcast.getInstance().isWifiConnected()) {
                getcodeconnetlayout.setVisibility(View.VISIBLE);
                normalconnetlayout.setVisibility(View.GONE);
            }
        } else if (hasInitView) {
            getcodeconnetlayout.setVisibility(View.GONE);
            normalconnetlayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 页面切换时调用
     *
     * @param position 选中的页面位置
     */
    public void homePageSelection(int position) {
        if (!hasInitView) {
            return;
        }
        if (position == 1) {
            /*如果是搜索界面,那么就开始搜索wifi*/
            if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
                // Scans only while the search screen is showing, so selecting the page from the
                // connection screen does not start a scan.
                WifiBroadcast.getInstance().startScaner(false);
            }
        }
    }

    private void initView(View view) {
        backhomepage = view.findViewById(R.id.backhomepage);
        searchView = view.findViewById(R.id.searchView);
        diffuseView = view.findViewById(R.id.diffuseView);
        diffuseView.setLittle(false);
        nowifisearchView = view.findViewById(R.id.nowifisearch);
        wifi_listview = view.findViewById(R.id.wifi_listview);
        connectlayout = view.findViewById(R.id.connectlayout);
        getcodeconnetlayout = view.findViewById(R.id.getcodeconnetlayout);
        getcodesureimg = view.findViewById(R.id.getcodesureimg);
        // Only the language code "zh" gets the Chinese image; every other locale gets the English
        // one.
        if ("zh".equals(Locale.getDefault().getLanguage())){
            getcodesureimg.setImageResource(R.mipmap.pic_vmate_connect_cn);
        }else {
            getcodesureimg.setImageResource(R.mipmap.pic_vmate_connect_en);
        }
        normalconnetlayout = view.findViewById(R.id.normalconnetlayout);
        serachotherdevice = view.findViewById(R.id.serachotherdevice);

        refreshlayout = view.findViewById(R.id.refreshlayout);
        // Only pull-down refresh is used; load-more is turned off.
        refreshlayout.setEnableLoadMore(false);
        refreshlayout.setRefreshHeader(new FreshHeaderLayout(getActivity()));
        refreshlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        serachotherdevice.setOnClickListener(this);
        backhomepage.setOnClickListener(this);

        wifiListAdapter = new WifiListAdapter(getActivity());
        wifi_listview.setAdapter(wifiListAdapter);
        wifi_listview.setOnItemClickListener(onItemClickListener);

    }

    private void initData() {
        // Fills the list from WifiBroadcast's current list, so networks found before this fragment
        // was created appear at once.
        if (wifiList == null) {
            wifiList = new ArrayList<>();
        }
        wifiList.clear();
        wifiList.addAll(WifiBroadcast.getInstance().getWifiList());
        wifiListAdapter.setData(wifiList);

        /*是否已连接设备wifi,未连接时开始搜索*/
        if (WifiBroadcast.getInstance().isWifiConnected()) {
            searchviewVisible(false);
        } else {
            searchviewVisible(true);
            WifiBroadcast.getInstance().startScaner(false);
        }
    }

    public void setBundle(Bundle bundle) {
        // A null bundle, or a missing or false "connect" entry, shows the search screen, because
        // getBoolean defaults to false.
        if (bundle != null && bundle.getBoolean("connect")) {
            searchviewVisible(false);
        } else {
            searchviewVisible(true);
        }
    }
    /**
     * 界面显示改变
     *
     * @param visible true:显示搜索界面;false:显示连接界面
     */
    private void searchviewVisible(boolean visible) {
        // Calls made before onCreateView are dropped, because searchView is still null then.
        if (searchView == null || wifiList == null) {
            return;
        }
        if (visible) {
            searchView.setVisibility(View.VISIBLE);
            connectlayout.setVisibility(View.GONE);
            if (wifiList.size() > 0) {
                nowifisearchView.setVisibility(View.GONE);
            } else {
                nowifisearchView.setVisibility(View.VISIBLE);
            }
        } else {
            connectlayout.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
            // Sub-layout choice: if the key was obtained and no Wi-Fi is authenticated yet, the
            // key-code layout is shown. If the key was obtained and a Wi-Fi is already
            // authenticated, or if there is no key, the normal layout is shown.
            if (sendGetKeysucceed){
                if (Communication.getInstance().isHasAuthenticationWifi()){
                    getcodeconnetlayout.setVisibility(View.GONE);
                    normalconnetlayout.setVisibility(View.VISIBLE);
                }else {
                    getcodeconnetlayout.setVisibility(View.VISIBLE);
                    normalconnetlayout.setVisibility(View.GONE);
                }
            }else {
                getcodeconnetlayout.setVisibility(View.GONE);
                normalconnetlayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void scanResultsAvailable() {
        if (wifiList == null) {
            wifiList = new ArrayList<>();
        }
        // The pending timeout is cancelled so the handler does not later end the refresh and redo
        // the hint; this method ends the refresh itself.
        handler.removeMessages(msg_refresh_time_out);
        refreshlayout.finishRefresh();
        wifiList.clear();
        wifiList.addAll(WifiBroadcast.getInstance().getWifiList());
        wifiListAdapter.setData(wifiList);
        if (wifiList.size() > 0 ){
            nowifisearchView.setVisibility(View.GONE);
        }else {
            nowifisearchView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void broadcastAction(BroadcastActionEvent event) {
        String action = event.getAction();
        // Events without an action are ignored.
        if (action == null) {
            return;
        }
        switch (action) {
            case "action_wifi_scanresult":
                scanResultsAvailable();
                break;
            /*连接wifi成功*/
            case "action_broadcast_wifi_connect":
            /*wifi热点断开*/
            case "action_wifi_dissconnect":
                // Both a connect and a disconnect drop the key flag and fall back to the normal
                // layout. enterMotionActivity posts the connect event itself, so while resumed
                // this case also runs right after a tap on an already connected network.
                sendGetKeysucceed = false;
                getcodeconnetlayout.setVisibility(View.GONE);
                normalconnetlayout.setVisibility(View.VISIBLE);
                break;
            case "action_start_connect_wifi":
                // The event's boolean picks the screen: true shows search, false shows the
                // connection screen.
                searchviewVisible(event.isaBoolean());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /*搜索其他设备*/
            case R.id.serachotherdevice:
                // Clears the key flag and marks Wi-Fi as not connected with a null SSID, then
                // returns to the search screen and starts a fresh scan.
                sendGetKeysucceed = false;
                getcodeconnetlayout.setVisibility(View.GONE);
                normalconnetlayout.setVisibility(View.VISIBLE);
                WifiBroadcast.getInstance().setWifiConnected(false,null);
                searchviewVisible(true);
                refresh();
                break;
            case R.id.backhomepage:
                // Only posts a page-select event with position 0; its subscriber performs the page
                // change.
                EventBus.getDefault().post(new BroadcastActionEvent("action_home_page_select_position",0));
                break;
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores positions outside the current list, for example when the list shrank between
            // drawing and tapping.
            if (position < 0 || position >= wifiList.size()){
                return;
            }
            sendGetKeysucceed = false;
            getcodeconnetlayout.setVisibility(View.GONE);
            normalconnetlayout.setVisibility(View.VISIBLE);
            String ssid = wifiList.get(position);
            // If already connected to this SSID, it is saved to the account's user info, marked
            // connected, and the connect event is posted. Otherwise the connection screen is
            // shown, the SSID is marked not connected and the auto-connect timer starts.
            if (WifiBroadcast.getInstance().isConnected(ssid,false)) {
                MotioncameraAccount.getInstance().userInfo.setNetworkSSID(ssid);
                WifiBroadcast.getInstance().setWifiConnected(true,ssid);
                enterMotionActivity();
            } else {
                /*界面进入连接状态*/
                searchviewVisible(false);
                WifiBroadcast.getInstance().setWifiConnected(false,ssid);
                WifiBroadcast.getInstance().startAutoConnectTimer();
            }
        }
    };


    /**
     * 显示连接界面,并通知wifi已连接
     */
    private void enterMotionActivity() {
        Log.d(TAG, "enterMotionActivity: ");
        // Switching the screen before posting means the connection screen is already shown when
        // the connect event clears the key flag.
        searchviewVisible(false);
        EventBus.getDefault().post(new BroadcastActionEvent("action_broadcast_wifi_connect"));
    }

    private void refresh() {
        if (wifiList == null) {
            wifiList = new ArrayList<>();
        }
        wifiList.clear();
        // The list is read after restWifiList, so the shown list and the no-Wi-Fi hint reflect
        // that reset until scan results arrive.
        WifiBroadcast.getInstance().restWifiList();
        wifiList.addAll(WifiBroadcast.getInstance().getWifiList());
        wifiListAdapter.setData(wifiList);
        if (wifiList.size() > 0){
            nowifisearchView.setVisibility(View.GONE);
        }else {
            nowifisearchView.setVisibility(View.VISIBLE);
        }
        /*开始扫描wifi*/
        WifiBroadcast.getInstance().startScaner(true);
        handler.removeMessages(msg_refresh_time_out);
        // Removing the message first keeps at most one timeout queued, so a second pull 5 seconds
        // into a refresh restarts the full 8-second window.
        handler.sendEmptyMessageDelayed(msg_refresh_time_out, 8000);
    }
}

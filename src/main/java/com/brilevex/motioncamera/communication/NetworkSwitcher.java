/*
 * Asks Android for either an unmetered Wi-Fi network or an internet-capable cellular network,
 * binds the whole process to whichever comes up, and reports it over EventBus. The lazily created
 * singleton shares two availability flags and two stored network IDs between requestNetwork and
 * one reused FPNetWorkCallBack. requestNetwork skips a request when the wanted channel is already
 * flagged, and the callback sets the flags in onAvailable and clears them in onLost. initData
 * should run first with a context; otherwise requestNetwork borrows one from Communication.
 */
package com.brilevex.motioncamera.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.common.utils.Log;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.NetworkSwitcherEvent;

import org.greenrobot.eventbus.EventBus;

//网络切换
public class NetworkSwitcher {

    private static final String TAG = "NetworkSwitcher";

    private static NetworkSwitcher networkSwitcher ;
    /**
     * Creates the single instance once, checking again inside the class lock so that two threads
     * racing here do not each build one.
     */
    public static NetworkSwitcher getInstance(){
        if(networkSwitcher==null){
            synchronized (NetworkSwitcher.class){
                if(networkSwitcher == null){
                    networkSwitcher = new NetworkSwitcher();
                }
            }
        }
        return networkSwitcher;
    }
    private NetworkSwitcher() {
    }

    /**
     * After onAvailable at most one of these two flags is true, because each branch clears the
     * other one.
     */
    private boolean wifichannelAvailable; //wifi
    private boolean celluarchannelAvailable;//数据网络
    /**
     * Stores Network.toString() of the network last reported for each channel. onLost matches lost
     * networks against these strings.
     */
    private String wifichannelNetWorkID;
    private String celluarchannelNetWorkID;
    private ConnectivityManager connectivityManager;
    private Context context;

    private FPNetWorkCallBack netWorkCallBack;

    public boolean isWifichannelAvailable() {
        return wifichannelAvailable;
    }

    public void setWifichannelAvailable(boolean wifichannelAvailable) {
        this.wifichannelAvailable = wifichannelAvailable;
    }

    public boolean isCelluarchannelAvailable() {
        return celluarchannelAvailable;
    }

    /**
     * Resets both flags so the next request is not skipped. It keeps the application context
     * rather than the passed one, so the singleton holds no Activity; a null context leaves any
     * earlier context and manager in place.
     */
    public void initData(Context context){
        wifichannelAvailable = false;
        celluarchannelAvailable = false;
        if(context!=null){
            this.context = context.getApplicationContext();
            connectivityManager= (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }


    public void unregisterNetworkCallback(){
        // Flags are cleared before the unregister attempt, so they end false even if unregistering
        // throws. The callback is nulled so the next requestNetwork creates a fresh one.
        celluarchannelAvailable = false;
        wifichannelAvailable = false;
        try {
            if(connectivityManager!=null&&netWorkCallBack!=null){
                connectivityManager.unregisterNetworkCallback(netWorkCallBack);
                netWorkCallBack = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * needOpenIjk is carried in the event and comes back to subscribers in the event that
     * onAvailable posts.
     */
    public void requstWifiNetWork(boolean needOpenIjk){
        NetworkSwitcherEvent networkSwitcherEvent = new NetworkSwitcherEvent();
        networkSwitcherEvent.isWifi = true;
        networkSwitcherEvent.needOpenIjk = needOpenIjk;
        requestNetwork(networkSwitcherEvent);
    }

    public void requstLiveStreamNetWork(){
        NetworkSwitcherEvent networkSwitcherEvent = new NetworkSwitcherEvent();
        networkSwitcherEvent.isWifi = false;
        networkSwitcherEvent.isLiveStream = true;
        requestNetwork(networkSwitcherEvent);
    }

    /**
     * As with requstWifiNetWork, if the Wi-Fi flag is already set requestNetwork returns at once,
     * and this event with its path and version is not posted.
     */
    public void requstUploadFirmWareFliePathNetWork(String uploadFirmWareFliePath, String latestVer){
        NetworkSwitcherEvent networkSwitcherEvent = new NetworkSwitcherEvent();
        networkSwitcherEvent.isWifi = true;
        networkSwitcherEvent.needUploadFirmWareVersion = true;
        networkSwitcherEvent.uploadFirmWareFliePath = uploadFirmWareFliePath;
        networkSwitcherEvent.latestVersion = latestVer;
        requestNetwork(networkSwitcherEvent);
    }

    /**
     * 请求双网络通道，wifi通道 和 数据链接通道。
     * */
    public synchronized void requestNetwork(NetworkSwitcherEvent networkSwitcherEvent){
        //1、判断是否需要开启。
        Log.d(TAG, "requestNetwork: iswifi="+ networkSwitcherEvent.isWifi+", wifichannelAvailable ="+ wifichannelAvailable+",celluarchannelAvailable ="+ celluarchannelAvailable);
        // Example: a Wi-Fi request while wifichannelAvailable is true returns here without
        // registering anything or posting an event.
        if(networkSwitcherEvent.isWifi&&wifichannelAvailable){
            return;
        }
        if(!networkSwitcherEvent.isWifi&&celluarchannelAvailable){
            return;
        }

        Log.w(TAG, "requestNetwork:  "+ networkSwitcherEvent);

        if(context==null){//没有初始化网络链接,需要连接网络的时候才需要申请
            context = Communication.getInstance().getContext();
            if(context==null){
                return;
            }
        }

        if(connectivityManager==null){
            connectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if(connectivityManager==null){
            return;
        }

        try {
            NetworkRequest.Builder request = new NetworkRequest.Builder();
            // The callback is created once and reused, and the event set on it now replaces the
            // previous one. onAvailable therefore posts the event from the latest request.
            if(netWorkCallBack==null){
                netWorkCallBack = new FPNetWorkCallBack();
            }

            netWorkCallBack.setNetworkSwitcherEvent(networkSwitcherEvent);//把传递过来的参数,交给NetWorkCallBack处理网络情况时候根据参数不同走不同的流程

            if(networkSwitcherEvent.isWifi){//需要wifi通道
                request.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);  //请求不计流量的网络
                request.addTransportType(NetworkCapabilities.TRANSPORT_WIFI); //请求wifi网络。
            }else {//需要数据网络通道
                request.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);  //请求建立一个可以访问互联网的网络
                request.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR); //请求数据网络。
            }
            NetworkRequest requst = request.build();
            connectivityManager.requestNetwork(requst,netWorkCallBack);
        }catch (Exception e){
            Log.e(TAG, "requestNetwork: Exception1 ="+e);
            // On failure the same callback object is unregistered, which can itself throw if it
            // was never registered, and the same request is registered once more. A second failure
            // is only logged.
            try {
                connectivityManager.unregisterNetworkCallback(netWorkCallBack);
            }catch (Exception e1){
                Log.e(TAG, "requestNetwork: unregister Exception ="+e1);
            }
            try {
                NetworkRequest.Builder request = new NetworkRequest.Builder();
                if(netWorkCallBack==null){
                    netWorkCallBack = new FPNetWorkCallBack();
                }

                netWorkCallBack.setNetworkSwitcherEvent(networkSwitcherEvent);
                if(networkSwitcherEvent.isWifi){
                    request.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);  //请求不计流量的网络
                    request.addTransportType(NetworkCapabilities.TRANSPORT_WIFI); //请求wifi网络。
                }else {
                    request.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);  //请求建立一个可以访问互联网的网络
                    request.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR); //请求数据网络。
                }
                NetworkRequest requst = request.build();
                connectivityManager.requestNetwork(requst,netWorkCallBack);
            }catch (Exception e2){
                Log.e(TAG, "requestNetwork: Exception2 ="+e2);
            }
        }
    }



    private class FPNetWorkCallBack extends ConnectivityManager.NetworkCallback{

        private NetworkSwitcherEvent networkSwitcherEvent;
        public void setNetworkSwitcherEvent(NetworkSwitcherEvent networkSwitcherEvent) {
            this.networkSwitcherEvent = networkSwitcherEvent;
        }
        /**
         * The field has no initializer, so it is always null here and a default event is made.
         * onAvailable therefore never sees null, even before setNetworkSwitcherEvent is called.
         */
        public FPNetWorkCallBack() {
            if(networkSwitcherEvent == null){
                networkSwitcherEvent = new NetworkSwitcherEvent();
            }
        }
        @Override
        public void onAvailable(Network network) {//网络可连接
            super.onAvailable(network);
            // bindProcessToNetwork needs API 23; older releases use the static
            // setProcessDefaultNetwork. Binding runs before the duplicate check below, so a
            // repeated callback still rebinds the process.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.bindProcessToNetwork(network);
            } else {
                //noinspection deprecation
                ConnectivityManager.setProcessDefaultNetwork(network);
            }
            if(networkSwitcherEvent.isWifi){
                celluarchannelAvailable = false;
                // A second onAvailable while the flag is already set returns without updating the
                // ID or posting again.
                if(wifichannelAvailable){
                    return;
                }
                wifichannelAvailable = true;
                wifichannelNetWorkID = network.toString();
            }else{
                wifichannelAvailable = false;
                if(celluarchannelAvailable){
                    return;
                }
                celluarchannelAvailable = true;
                celluarchannelNetWorkID = network.toString();
            }
            Log.d(TAG, "onAvailable: networkID ="+network.toString()+",iswifi ="+networkSwitcherEvent.isWifi);


            // Subscribers receive the event object itself, with whatever fields the request set.
            EventBus.getDefault().post(networkSwitcherEvent);

        }

        @Override
        public void onUnavailable() {//网络无法连接。
            super.onUnavailable();
        }
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {//当网络经历因故可能断开
            super.onLosing(network, maxMsToLive);
        }

        @Override
        public void onLost(Network network) {//网络已经断开
            super.onLost(network);
            // Compares the toString text against the stored IDs. A network matching neither only
            // produces the broadcast below, with false.
            String networkId = network.toString();
            if(networkId==null) return;
            boolean iswifichannel = false;
            if(networkId.equals(wifichannelNetWorkID)){
                wifichannelAvailable = false;
                iswifichannel = true;
            }else if(networkId.equals(celluarchannelNetWorkID)){//当数据网络丢失,重新申请优先请求wifi网络。
                celluarchannelAvailable = false;

                // Losing cellular immediately asks for Wi-Fi; that request returns early if the
                // Wi-Fi flag is still set.
                NetworkSwitcherEvent wifiRequest = new NetworkSwitcherEvent();
                wifiRequest.isWifi = true;
                requestNetwork(wifiRequest);

            }

            // Posted on every loss; the flag is true only when the lost network was the stored
            // Wi-Fi one.
            EventBus.getDefault().post(new BroadcastActionEvent("action_network_onlost",iswifichannel));
        }
    }
}

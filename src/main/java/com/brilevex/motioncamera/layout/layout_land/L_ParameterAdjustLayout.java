/*
 * Drives a camera-settings panel beside the preview: a strip of up to four quick items plus a
 * bluetooth item, and a sliding panel holding a two-page vertical pager (a list of mode-specific
 * settings, then four ISO/EV/SEC/WB scroll pickers). Current values are read from and written to
 * the shared MotioncameraAccount user model, and each change goes out through Communication or
 * DetailParameterUtils. List choices flow from ParameterAdapter callbacks into setParameter, which
 * updates the model, sends the command and repaints the strip through changeControlViewItemData. A
 * private weak-referenced Handler delays two visual tasks: dimming picker rows during a drag, and
 * showing the resolution hint. onCreateView must run before the other methods that touch views,
 * the adapter or the handler, because it creates all of them.
 */
package com.brilevex.motioncamera.layout.layout_land;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.model.motioncamera.motioncameramodel.PictureCommonParameterModel;
import com.brilevex.common.model.motioncamera.motioncameramodel.VideoCommonParameterModel;
import com.brilevex.common.model.motioncamera.motioncameramodel.VideoPictureCommonParameter;
import com.brilevex.common.utils.Log;
import com.brilevex.common.utils.SharedPreferencesUtils;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.adapter.ParameterAdapter;
import com.brilevex.motioncamera.communication.Communication;
import com.brilevex.motioncamera.parameter.LLParameter;
import com.brilevex.motioncamera.utils.AnimationUtil;
import com.brilevex.motioncamera.utils.DetailParameterUtils;
import com.brilevex.motioncamera.utils.ParameterListUtils;
import com.brilevex.motioncamera.utils.UtilFunction;
import com.brilevex.motioncamera.view.AbsLinearView;
import com.brilevex.motioncamera.view.LineBgScrollPicker;
import com.brilevex.motioncamera.view.MyScrollPickerView;
import com.brilevex.motioncamera.view.VerticalViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own clicks and every callback of the four LineBgScrollPicker pickers (live
 * selection, final selection, touch down and up, double tap). Each callback tells the pickers
 * apart only by view id, so ISO, EV, SEC and WB share one set of methods.
 */
public class L_ParameterAdjustLayout extends AbsLinearView  implements View.OnClickListener,MyScrollPickerView.OnSelectedListener, MyScrollPickerView.onDoubleClick {

    private static final String TAG = "ParameterAdjustlog";
    private View controlitemview;//控制item区域
    private View promotewholeview;//视频分辨率提升提示区域
    private View item0,item1,item2,item3;//每个item包含文本和图片
    private TextView item0text,item1text,item2text,item3text;
    private ImageView item0image,item1image,item2image,item3image;
    private View bluetoothimageItem;//蓝牙区域item
    private ImageView bluetoothimage;//蓝牙图片


    private View parameterviewback;//返回区域当前点击后会让参数view隐藏
    private View parameterview;//参数区域
    private ImageView parameterBlurView;//参数界面的毛玻璃显示区域
    private VerticalViewPager parameterViewPager;//参数界面，两页：参数列表和详细参数
    private List<View> viewpagetViewList;//viewpager的两个view集合
    private ListView parameterlistView;//viewpager中的参数列表
    //viewpager中的详细参数界面
    private View secwholeview;//快门整体区域
    /**
     * One row per manual setting on the second pager page. Each row has a container, a small value
     * label, a tappable caption that resets the setting to auto, a large label shown while
     * dragging, a marker shown when the value is auto, and the picker itself.
     */
    private View isoview,EVview,SECview,WBview;
    private TextView isotext,EVtext,SECtext,WBtext;
    private TextView isodescribe,EVdescribe,SECdescribe,WBdescribe;
    private TextView isobigtext,EVbigtext,SECbigtext,WBbigtext;
    private ImageView isopoint,EVpoint,SECpoint,WBpoint;
    private LineBgScrollPicker ISOscroll,EVscroll,SECscroll,WBscroll;
    /**
     * Icon and tap area of the hint's toggle. Tapping flips isSelect and swaps the icon between
     * its selected and unselected images.
     */
    private ImageView newvershowhintimg;
    private View newvershowhintview;
    /**
     * Tap area on the picker page that smooth-scrolls the pager back to the list page.
     */
    private View packupmore;

    //data
    private String currentShootingModel;
    /**
     * Rows of the settings list for the current shooting model; what an index means depends on the
     * model. In mode "5", row 0 is resolution, row 1 frame rate and row 2 format.
     * changeControlViewItemData, initListViewSelect, setParameter and setDelayParamter all index
     * it with these per-mode meanings.
     */
    private List<LLParameter> llParameterList;
    private ParameterAdapter parameterAdapter;
    /**
     * Message ids for MyHandler. Before a new message is queued, removeMessages with the same id
     * cancels any delayed one still pending, so at most one of each kind is waiting.
     */
    private static final int msg_change_scrollview_alpha = 1001;//改变scrollview的透明度
    private static final int msg_promotevideoresulutionlayout_visible = 1006;
    private static final long MAX_RESPONSE_TIME = 50;//设置最大返回时间
    /**
     * Time of the last value sent from a picker. onShowSelected sends only when more than
     * MAX_RESPONSE_TIME ms have passed since this time, and onSelected resets it to now.
     */
    private long last_response_time;//上一次时间

    /**
     * Created first in onCreateView and cleared of all messages in onDetachedFromWindow; it
     * reaches this layout only through a weak reference.
     */
    private MyHandler mHandler;//handler
    private OnParameterAjustViewListener onParameterAjustViewListener;
    /**
     * State of the hint's toggle. While true, hiding the resolution hint sets
     * neverShowHintParameterPromoteModel and saves it through SharedPreferencesUtils.
     */
    private boolean isSelect;

    /**
     * All three constructors only pass their arguments to AbsLinearView. Views are looked up
     * later, in onCreateView.
     */
    public L_ParameterAdjustLayout(Context context) {
        super(context);
    }

    public L_ParameterAdjustLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public L_ParameterAdjustLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the _l layout when lefthandSwitch is on and the _r layout otherwise. initViewPager
     * makes the same choice for the two pager pages, so the whole panel follows one setting.
     */
    @Override
    public int setContentResID(){
        if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch){
           return R.layout.m_parameter_adjust_l;
        }else {
            return R.layout.m_parameter_adjust_r;
        }

    }

    @Override
    public void onCreateView() {
        // The handler is created before any view lookup. The later setup steps and
        // setControlViewVisible use it, and setControlViewVisible has no null guard of its own.
        mHandler=new MyHandler(this);

        //关于调焦区域view:包含4个item选项和它的描述item0,item1,item2,item3和bluetoothimage
        controlitemview=findViewById(R.id.controlitemview);

        promotewholeview = findViewById(R.id.promotewholeview);
        // The hint starts hidden. Only the handler's delayed message can make it visible again.
        promotewholeview.setVisibility(View.GONE);
        newvershowhintview = findViewById(R.id.newvershowhintview);
        newvershowhintimg = (ImageView)findViewById(R.id.newvershowhintimg);

        newvershowhintview.setOnClickListener(this);
        promotewholeview.setOnClickListener(this);
        item0=findViewById(R.id.item0);
        item1=findViewById(R.id.item1);
        item2=findViewById(R.id.item2);
        item3=findViewById(R.id.item3);

        item0text=(TextView)findViewById(R.id.item0text);
        item1text= (TextView) findViewById(R.id.item1text);
        item2text= (TextView) findViewById(R.id.item2text);
        item3text= (TextView) findViewById(R.id.item3text);

        item0image=(ImageView)findViewById(R.id.item0image);
        item1image=(ImageView)findViewById(R.id.item1image);
        item2image=(ImageView)findViewById(R.id.item2image);
        item3image=(ImageView)findViewById(R.id.item3image);

        bluetoothimageItem=findViewById(R.id.bluetoothimageItem);
        bluetoothimage=(ImageView)findViewById(R.id.bluetoothimage);

        //view:参数界面：滑动和参数列表
        parameterview=findViewById(R.id.parameterview);
        parameterBlurView=(ImageView)findViewById(R.id.parameterBlurView);
        parameterViewPager=(VerticalViewPager)findViewById(R.id.parameterViewPager);
        parameterviewback = findViewById(R.id.parameterviewback);
        // Must run before the adapter is attached below, because it assigns parameterlistView and
        // every picker-page view reference.
        initViewPager();

        //设置监听
        item0.setOnClickListener(this);
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        item3.setOnClickListener(this);
        bluetoothimageItem.setOnClickListener(this);
        parameterviewback.setOnClickListener(this);

        // The adapter is created after initViewPager and before initShootingModelPickerData, which
        // calls setData on it.
        parameterAdapter =new ParameterAdapter(context);
        parameterlistView.setAdapter(parameterAdapter);//设置适配器
        parameterlistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);//设置选中模式
        setOnParameterAdapterListener();//设置适配器监听

        // Fills the list for the stored shooting model and paints the strip. currentShootingModel
        // is still null here, so this first call with a non-null model always rebuilds.
        initShootingModelPickerData(MotioncameraAccount.getInstance().userInfo.getShootingModel());
        // true loads all four picker lists and syncs every row. -1 matches none of the single-row
        // ids 1 to 4.
        initDetailParameterScrollData(true,-1);//初始化参数滑动选择器的数据
        initDetailParameterScrollListener();//初始化参数滑动选择器的监听器

    }

    /**
     * 创建viewpager
     */
    private void initViewPager(){

        // Each page is inflated once here and kept in viewpagetViewList. The pager therefore
        // reuses the same two view objects whenever a page is shown again.
        View listView = null;
        View scollView = null;
        if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch){
            listView = View.inflate(context, R.layout.m_parameterlistview_l, null);
            scollView = View.inflate(context, R.layout.m_parameterscrollview_l, null);
        }else {
            listView = View.inflate(context, R.layout.m_parameterlistview_r, null);
            scollView = View.inflate(context, R.layout.m_parameterscrollview_r, null);
        }

        //listview参数选择
        parameterlistView=listView.findViewById(R.id.parameterlist);

        //scrollview参数选择
        isoview=scollView.findViewById(R.id.isoview);
        isotext=(TextView)scollView.findViewById(R.id.isotext);
        isodescribe=(TextView)scollView.findViewById(R.id.isodescribe);
        isobigtext=(TextView)scollView.findViewById(R.id.isobigtext);
        isopoint=(ImageView)scollView.findViewById(R.id.isopoint);
        ISOscroll=(LineBgScrollPicker)scollView.findViewById(R.id.isoscroll);
        // Single taps are switched off on each picker. Double taps still reach doubleClick, and
        // tapping a row's describe caption resets that setting to auto through onClick.
        ISOscroll.setHasSingleClick(false);
        isodescribe.setOnClickListener(this);

        EVview=scollView.findViewById(R.id.evview);
        EVtext=(TextView)scollView.findViewById(R.id.evtext);
        EVdescribe=(TextView)scollView.findViewById(R.id.evdescribe);
        EVbigtext=(TextView)scollView.findViewById(R.id.evbigtext);
        EVpoint=(ImageView)scollView.findViewById(R.id.evpoint);
        EVscroll=(LineBgScrollPicker)scollView.findViewById(R.id.evscroll);
        EVscroll.setHasSingleClick(false);
        EVdescribe.setOnClickListener(this);


        secwholeview=scollView.findViewById(R.id.secwholeview);
        SECview=scollView.findViewById(R.id.secview);
        SECdescribe=(TextView)scollView.findViewById(R.id.secdescribe);
        SECtext=(TextView)scollView.findViewById(R.id.sectext);
        SECbigtext=(TextView)scollView.findViewById(R.id.secbigtext);
        SECpoint=(ImageView)scollView.findViewById(R.id.secpoint);
        SECscroll=(LineBgScrollPicker)scollView.findViewById(R.id.secscroll);
        SECscroll.setHasSingleClick(false);
        SECdescribe.setOnClickListener(this);

        WBview=scollView.findViewById(R.id.wbview);
        WBtext=(TextView)scollView.findViewById(R.id.wbtext);
        WBdescribe=(TextView)scollView.findViewById(R.id.wbdescribe);
        WBbigtext=(TextView)scollView.findViewById(R.id.wbbigtext);
        WBpoint=(ImageView)scollView.findViewById(R.id.wbpoint);
        WBscroll=(LineBgScrollPicker)scollView.findViewById(R.id.wbscroll);
        WBscroll.setHasSingleClick(false);
        WBdescribe.setOnClickListener(this);

        packupmore=scollView.findViewById(R.id.packupmore);
        packupmore.setOnClickListener(this);


        // Page 0 is the list and page 1 the pickers. clickMoreParameterView, packupmore,
        // onPageSelected and setControlViewVisible all rely on this order.
        viewpagetViewList = new ArrayList<>();
        viewpagetViewList.add(listView);
        viewpagetViewList.add(scollView);

        PagerAdapter pagerAdapter=new PagerAdapter() {
            @Override
            public int getCount() {
                return viewpagetViewList.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the same stored view that instantiateItem added, since each position
                // always maps to one fixed view.
                container.removeView(viewpagetViewList.get(position));
            }

            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                container.addView(viewpagetViewList.get(position));
                return viewpagetViewList.get(position);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as its key, so a plain identity
                // comparison is enough.
                return view==object;
            }
        };
        parameterViewPager.setAdapter(pagerAdapter);
        parameterViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Nothing happens on a page change until a listener is set, not even the hint
                // update. Page 0 may show the first-page hint and allows the resolution hint. Page
                // 1 may show the second-page hint and hides the resolution hint.
                if(onParameterAjustViewListener!=null){
                    if(position==0){
                        if (Communication.getInstance().showHintParameterFirstPageIsFirst){
                            onParameterAjustViewListener.showFirstInHint();
                        }
                        setPromoteVideoreSulutionLayoutVisible(true);
                    }else {
                        if (Communication.getInstance().showHintParameterSecondPageIsFirst){
                            onParameterAjustViewListener.showSecondInHint();
                        }
                        setPromoteVideoreSulutionLayoutVisible(false);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 点击参数页面的更多参数，跳转到详细参数页面
     */
    public void clickMoreParameterView(){
        // Smooth-scrolls to the picker page. onPageSelected then runs and hides the resolution
        // hint.
        parameterViewPager.setCurrentItem(1,true);
    }

    private void setOnParameterAdapterListener(){
        parameterAdapter.setOnParameterAdapterListener(new ParameterAdapter.OnParameterAdapterListener() {
            /***
             * 被选择后的回调，进行改变对应的相机参数
             * @param describeText
             * @param selectPisition
             * @param listPosition
             */
            @Override
            public void onSelected(String describeText, int selectPisition, int listPosition) {
                // Turns an adapter choice into a camera command. listPosition is the row and
                // selectPisition is the index within that row's choices.
                setParameter(describeText,selectPisition,listPosition);
            }

            @Override
            public void onClickMore(){
                clickMoreParameterView();
            }

            @Override
            public void onTouch(int operation) {
                // Operations 0 and 4 are the only ones the hint check can accept: 0 goes with mode
                // "5", and 4 with modes "6", "7" and "8". These are the resolution rows in
                // setParameter. Any other operation hides the hint.
                if(operation==0||operation==4){
                    setPromoteVideoreSulutionLayoutVisible(true);
                }else{
                    setPromoteVideoreSulutionLayoutVisible(false);
                }
            }
        });
    }

    /**
     * 根据拍摄模式初始化参数列表数据
     */
    public synchronized void initShootingModelPickerData(String DBShootingModel) {
        // Skips the rebuild when the model is null or unchanged, so repeated calls for the same
        // mode keep the current list and strip. The new model is recorded before the list is
        // rebuilt.
        if(DBShootingModel==null||DBShootingModel.equals(currentShootingModel)){
            return;
        }else{
            currentShootingModel =DBShootingModel;
        }
        // The list is created once, then cleared and refilled in place, so llParameterList keeps
        // one identity across mode changes.
        if(llParameterList ==null) llParameterList = new ArrayList<>();
        llParameterList.clear();//清空数据集合
        List<LLParameter> rightParameterList = UtilFunction.initShootingModelRightParameterList(DBShootingModel,context);
        llParameterList.addAll(rightParameterList);//填充数据集合
        parameterAdapter.setData(llParameterList);//parameterList
        // init true also writes each row's selected position from the model, so the list opens on
        // the stored values.
        changeControlViewItemData(DBShootingModel,true);

    }


    /***
     * 参数界面：
     * ISO EV SEC WB 数据
     */
    public void initDetailParameterScrollData(boolean brefresh,int modify_id){
        Log.d(TAG,"initDetailParameterScrollData: line ="+modify_id+",init ="+brefresh);
        // The four picker positions come straight from this shared model. Each one indexes the
        // matching ParameterListUtils list, so it must lie within that list's range.
        VideoPictureCommonParameter parameter=MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter;

        // Lists are loaded only on a full refresh. A single-row update (modify_id 1 to 4) depends
        // on an earlier call with brefresh true, as onCreateView makes.
        if(brefresh){
            ISOscroll.setData(ParameterListUtils.getInstance().getISOList());
            EVscroll.setData(ParameterListUtils.getInstance().getEVList());
            SECscroll.setData(ParameterListUtils.getInstance().getSECList());
            WBscroll.setData(ParameterListUtils.getInstance().getWBList());
        }

        // modify_id selects one row: 1 ISO, 2 EV, 3 SEC, 4 WB. For example, (false, 3) moves only
        // the SEC picker and rewrites only its labels.
        if(brefresh||modify_id==1){
            ISOscroll.setSelectedPosition(parameter.ISO);
            // Position 0 reads AUTO and shows the marker, matching setISOAuto, which selects
            // position 0. Any other position shows its list label and hides the marker.
            if(parameter.ISO==0){
                isotext.setText("AUTO");
                isobigtext.setText("AUTO");
                isopoint.setVisibility(VISIBLE);
            }else{
                isotext.setText(ParameterListUtils.getInstance().getISOList().get(parameter.ISO));
                isobigtext.setText(ParameterListUtils.getInstance().getISOList().get(parameter.ISO));
                isopoint.setVisibility(GONE);
            }
        }

        if(brefresh||modify_id==2){
            EVscroll.setSelectedPosition(parameter.EV);
            EVtext.setText(ParameterListUtils.getInstance().getEVList().get(parameter.EV));
            EVbigtext.setText(ParameterListUtils.getInstance().getEVList().get(parameter.EV));
            // EV has no AUTO text. Position 40 keeps its list label but shows the marker, matching
            // setEVAuto, which selects 40.
            if(parameter.EV==40){
                EVpoint.setVisibility(VISIBLE);
            }else{
                EVpoint.setVisibility(GONE);
            }
        }

        if(brefresh||modify_id==3){
            SECscroll.setSelectedPosition(parameter.SEC);
            // SEC and WB follow the ISO rule: position 0 reads AUTO with the marker.
            if(parameter.SEC==0){
                SECtext.setText("AUTO");
                SECbigtext.setText("AUTO");
                SECpoint.setVisibility(VISIBLE);
            }else{
                SECtext.setText(ParameterListUtils.getInstance().getSECList().get(parameter.SEC));
                SECbigtext.setText(ParameterListUtils.getInstance().getSECList().get(parameter.SEC));
                SECpoint.setVisibility(GONE);
            }
        }
        if(brefresh||modify_id==4){
            WBscroll.setSelectedPosition(parameter.WB);
            if(parameter.WB==0){
                WBtext.setText("AUTO");
                WBbigtext.setText("AUTO");
                WBpoint.setVisibility(VISIBLE);
            }else{
                WBtext.setText(ParameterListUtils.getInstance().getWBList().get(parameter.WB));
                WBbigtext.setText(ParameterListUtils.getInstance().getWBList().get(parameter.WB));
                WBpoint.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置参数界面内部滑动选择器的监听事件
     */
    private void initDetailParameterScrollListener(){
        // Each picker gets its own line model value (0, 1, 1, 2). This layout is also both its
        // selection listener and its double-tap listener, which is why the callbacks check view
        // ids.
        ISOscroll.setLineModel(0);
        ISOscroll.setOnSelectedListener(this);
        ISOscroll.setOnDoubleClick(this);

        EVscroll.setLineModel(1);
        EVscroll.setOnSelectedListener(this);
        EVscroll.setOnDoubleClick(this);

        SECscroll.setLineModel(1);
        SECscroll.setOnSelectedListener(this);
        SECscroll.setOnDoubleClick(this);

        WBscroll.setLineModel(2);
        WBscroll.setOnSelectedListener(this);
        WBscroll.setOnDoubleClick(this);
    }


    /**
     * 当视频的分辨率发生了改变，要调用此接口
     */
    public void updateItemData(String DBShootingModel){
        // init true re-syncs each row's selected position as well as the strip labels. The list is
        // then redrawn so it shows the new choices.
        changeControlViewItemData(DBShootingModel,true);//更新调焦item模块
        parameterAdapter.notifyDataSetChanged();//更新设置区域
    }

    /**
     *  初始化parameterlist中的点击选择项
     */
    public void initListViewSelect(){
        // Reapplies the stored model to each row's selected position for the current mode. The row
        // meanings are the same as in the init branch of changeControlViewItemData, but the strip
        // is not touched.
        VideoCommonParameterModel videoParamter =MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel;
        PictureCommonParameterModel pictureCommonParameterModel=MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel;


        // The mode is read again from the account, so llParameterList must already hold the rows
        // for that mode through initShootingModelPickerData. Otherwise the row indexes below may
        // be out of range.
        String model=MotioncameraAccount.getInstance().userInfo.getShootingModel();
        switch (model){
            case "9":{
                llParameterList.get(0).setSelectPosition(videoParamter.videoFormat);
                // The slow-motion row does not hold slowFPS directly. slowFPS 0 maps to position
                // 1, slowFPS 1 to position 2, and any other value to position 0. setParameter
                // inverts this, so position 2 becomes slowFPS 1.
                llParameterList.get(1).setSelectPosition(videoParamter.slowFPS==0?1:(videoParamter.slowFPS==1?2:0));
                break;
            }
            case "5":{
                llParameterList.get(0).setSelectPosition(videoParamter.videoResolution);
                llParameterList.get(1).setSelectPosition(videoParamter.videoFps);
                llParameterList.get(2).setSelectPosition(videoParamter.videoFormat);
                break;
            }
            case "6":
            case "8":
            case "7":{
                // Rows 1 and 2 both take pictureCount. setDelayParamter keeps the two selections
                // equal.
                llParameterList.get(0).setSelectPosition(videoParamter.timeInterval);
                llParameterList.get(1).setSelectPosition(videoParamter.pictureCount);
                llParameterList.get(2).setSelectPosition(videoParamter.pictureCount);
                llParameterList.get(3).setSelectPosition(videoParamter.screenBright);
                llParameterList.get(4).setSelectPosition(videoParamter.videoResolution);
                break;
            }
            case "0":{
                llParameterList.get(0).setSelectPosition(pictureCommonParameterModel.pictureFormat);
                llParameterList.get(1).setSelectPosition(pictureCommonParameterModel.picture);
                break;
            }
            case "1":{
                llParameterList.get(0).setSelectPosition(pictureCommonParameterModel.angle);
                llParameterList.get(1).setSelectPosition(pictureCommonParameterModel.picture);
                break;
            }
            case "3":{
                llParameterList.get(0).setSelectPosition(pictureCommonParameterModel.strength);
                llParameterList.get(1).setSelectPosition(pictureCommonParameterModel.pictureFormat);
                llParameterList.get(2).setSelectPosition(pictureCommonParameterModel.picture);
                break;
            }
            case "4":{
                llParameterList.get(0).setSelectPosition(pictureCommonParameterModel.time);
                llParameterList.get(1).setSelectPosition(pictureCommonParameterModel.pictureFormat);
                llParameterList.get(2).setSelectPosition(pictureCommonParameterModel.picture);
                break;
            }
            case "2":{
                llParameterList.get(0).setSelectPosition(pictureCommonParameterModel.picture);
                llParameterList.get(1).setSelectPosition(pictureCommonParameterModel.LightFieldPictureCount);
                break;
            }
        }
        parameterAdapter.notifyDataSetChanged();
    }

    /**
     * 改变调焦界面item的值
     */
    public synchronized void changeControlViewItemData(String shootingModel,boolean init){
        // Every item, text and image is first made visible and the bluetooth item hidden; each
        // mode then hides what it does not use. Without this reset, parts hidden for an earlier
        // mode would stay hidden after a mode change.
        item0.setVisibility(VISIBLE);
        item1.setVisibility(VISIBLE);
        item2.setVisibility(VISIBLE);
        item3.setVisibility(VISIBLE);

        item0text.setVisibility(VISIBLE);
        item1text.setVisibility(VISIBLE);
        item2text.setVisibility(VISIBLE);
        item3text.setVisibility(VISIBLE);

        item0image.setVisibility(VISIBLE);
        item1image.setVisibility(VISIBLE);
        item2image.setVisibility(VISIBLE);
        item3image.setVisibility(VISIBLE);

        bluetoothimageItem.setVisibility(GONE);

        // Modes "5" to "9" read the video model and modes "0" to "4" the picture model. Each label
        // is the row's choice list indexed by the stored value, so a stored value past the end of
        // that list cannot be shown.
        VideoCommonParameterModel videoParamter =MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel;
        PictureCommonParameterModel pictureCommonParameterModel=MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel;
        switch (shootingModel){
            case "9":{
                secwholeview.setVisibility(GONE);

                item0image.setVisibility(GONE);
                item1image.setVisibility(GONE);
                item2.setVisibility(GONE);
                item3.setVisibility(GONE);

                item0text.setText(llParameterList.get(0).getListPicker().get(videoParamter.videoFormat));
                item1text.setText(llParameterList.get(1).getListPicker().get(videoParamter.slowFPS==0?1:(videoParamter.slowFPS==1?2:0)));
                if(init){
                    llParameterList.get(0).setSelectPosition(videoParamter.videoFormat);
                    llParameterList.get(1).setSelectPosition(videoParamter.slowFPS==0?1:(videoParamter.slowFPS==1?2:0));
                }
                break;
            }

            case "5":{
                // Only mode "5" shows the bluetooth item; changeBleState sets its icon.
                bluetoothimageItem.setVisibility(VISIBLE);

                secwholeview.setVisibility(GONE);

                item0image.setVisibility(GONE);
                item1image.setVisibility(GONE);
                item2image.setVisibility(GONE);
                item3.setVisibility(GONE);

                item0text.setText(llParameterList.get(0).getListPicker().get(videoParamter.videoResolution));
                item1text.setText(llParameterList.get(1).getListPicker().get(videoParamter.videoFps));
                item2text.setText(llParameterList.get(2).getListPicker().get(videoParamter.videoFormat));

                if(init){
                    llParameterList.get(0).setSelectPosition(videoParamter.videoResolution);
                    llParameterList.get(1).setSelectPosition(videoParamter.videoFps);
                    llParameterList.get(2).setSelectPosition(videoParamter.videoFormat);
                }

                // Any resolution other than 2 cancels a pending hint message and hides the hint at
                // once.
                if(MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoResolution!=2) {
                    if (mHandler != null)
                        mHandler.removeMessages(msg_promotevideoresulutionlayout_visible);

                    if(promotewholeview!=null) {
                        promotewholeview.setVisibility(GONE);
                    }
                }
                break;
            }

            case "6":{
                secwholeview.setVisibility(GONE);

                item0image.setVisibility(GONE);
                item1image.setVisibility(GONE);
                item2image.setVisibility(GONE);
                item3text.setVisibility(GONE);

                // Items 1 and 2 both show pictureCount, each through its own row's choice list.
                item0text.setText(llParameterList.get(0).getListPicker().get(videoParamter.timeInterval));
                item1text.setText(llParameterList.get(1).getListPicker().get(videoParamter.pictureCount));
                item2text.setText(llParameterList.get(2).getListPicker().get(videoParamter.pictureCount));
                // In modes "6", "8" and "7", item 3 shows only an icon. screenBright 0 picks the
                // screen-on image, and any other value the screen-off image.
                if(videoParamter.screenBright==0){
                    item3image.setBackgroundResource(R.mipmap.icon_screenon_c);
                }else{
                    item3image.setBackgroundResource(R.mipmap.icon_screenclose_c);
                }

                if(init){
                    llParameterList.get(0).setSelectPosition(videoParamter.timeInterval);
                    llParameterList.get(1).setSelectPosition(videoParamter.pictureCount);
                    llParameterList.get(2).setSelectPosition(videoParamter.pictureCount);
                    llParameterList.get(3).setSelectPosition(videoParamter.screenBright);
                    llParameterList.get(4).setSelectPosition(videoParamter.videoResolution);
                }
                break;
            }
            case "8":{
                secwholeview.setVisibility(GONE);

                item0image.setVisibility(GONE);
                item1image.setVisibility(GONE);
                item2image.setVisibility(GONE);
                item3text.setVisibility(GONE);

                item0text.setText(llParameterList.get(0).getListPicker().get(videoParamter.timeInterval));
                item1text.setText(llParameterList.get(1).getListPicker().get(videoParamter.pictureCount));
                item2text.setText(llParameterList.get(2).getListPicker().get(videoParamter.pictureCount));
                if(videoParamter.screenBright==0){
                    item3image.setBackgroundResource(R.mipmap.icon_screenon_c);
                }else{
                    item3image.setBackgroundResource(R.mipmap.icon_screenclose_c);
                }

                if(init){
                    llParameterList.get(0).setSelectPosition(videoParamter.timeInterval);
                    llParameterList.get(1).setSelectPosition(videoParamter.pictureCount);
                    llParameterList.get(2).setSelectPosition(videoParamter.pictureCount);
                    llParameterList.get(3).setSelectPosition(videoParamter.screenBright);
                    llParameterList.get(4).setSelectPosition(videoParamter.videoResolution);
                }
                break;
            }
            case "7":{
                secwholeview.setVisibility(GONE);

                item0image.setVisibility(GONE);
                item1image.setVisibility(GONE);
                item2image.setVisibility(GONE);
                item3text.setVisibility(GONE);

                item0text.setText(llParameterList.get(0).getListPicker().get(videoParamter.timeInterval));
                item1text.setText(llParameterList.get(1).getListPicker().get(videoParamter.pictureCount));
                item2text.setText(llParameterList.get(2).getListPicker().get(videoParamter.pictureCount));
                if(videoParamter.screenBright==0){
                    item3image.setBackgroundResource(R.mipmap.icon_screenon_c);
                }else{
                    item3image.setBackgroundResource(R.mipmap.icon_screenclose_c);
                }

                if(init){
                    llParameterList.get(0).setSelectPosition(videoParamter.timeInterval);
                    llParameterList.get(1).setSelectPosition(videoParamter.pictureCount);
                    llParameterList.get(2).setSelectPosition(videoParamter.pictureCount);
                    llParameterList.get(3).setSelectPosition(videoParamter.screenBright);
                    llParameterList.get(4).setSelectPosition(videoParamter.videoResolution);
                }
                break;
            }
            case "0":{
                // Modes "0" to "4" show the shutter row on the picker page; the video modes above
                // hide it.
                secwholeview.setVisibility(VISIBLE);


                item0image.setVisibility(GONE);
                item1image.setVisibility(GONE);
                item2.setVisibility(GONE);
                item3.setVisibility(GONE);
                item0text.setText(llParameterList.get(0).getListPicker().get(pictureCommonParameterModel.pictureFormat));
                item1text.setText(llParameterList.get(1).getListPicker().get(pictureCommonParameterModel.picture));

                if(init){
                    llParameterList.get(0).setSelectPosition(pictureCommonParameterModel.pictureFormat);
                    llParameterList.get(1).setSelectPosition(pictureCommonParameterModel.picture);
                }
                break;
            }
            case "1":{
                secwholeview.setVisibility(VISIBLE);

                item1image.setVisibility(GONE);
                item2.setVisibility(GONE);
                item3.setVisibility(GONE);
                // Angle 3 shows an icon instead of text for item 0. Other angles show the text and
                // hide the icon that the reset above had made visible.
                if(pictureCommonParameterModel.angle==3){
                    item0text.setVisibility(GONE);
                    item0image.setBackgroundResource(R.mipmap.icon_jiu_c);
                }else{
                    item0text.setText(llParameterList.get(0).getListPicker().get(pictureCommonParameterModel.angle));
                    item0image.setVisibility(GONE);
                }
                item1text.setText(llParameterList.get(1).getListPicker().get(pictureCommonParameterModel.picture));

                if(init){
                    llParameterList.get(0).setSelectPosition(pictureCommonParameterModel.angle);
                    llParameterList.get(1).setSelectPosition(pictureCommonParameterModel.picture);
                }
                break;
            }
            case "3":{
                secwholeview.setVisibility(VISIBLE);

                item0image.setVisibility(GONE);
                item1image.setVisibility(GONE);
                item2image.setVisibility(GONE);
                item3.setVisibility(GONE);

                item0text.setText(llParameterList.get(0).getListPicker().get(pictureCommonParameterModel.strength));
                item1text.setText(llParameterList.get(1).getListPicker().get(pictureCommonParameterModel.pictureFormat));
                item2text.setText(llParameterList.get(2).getListPicker().get(pictureCommonParameterModel.picture));

                if(init){
                    llParameterList.get(0).setSelectPosition(pictureCommonParameterModel.strength);
                    llParameterList.get(1).setSelectPosition(pictureCommonParameterModel.pictureFormat);
                    llParameterList.get(2).setSelectPosition(pictureCommonParameterModel.picture);
                }
                break;
            }
            case "4":{
                secwholeview.setVisibility(VISIBLE);

                item0image.setVisibility(GONE);
                item1image.setVisibility(GONE);
                item2image.setVisibility(GONE);
                item3.setVisibility(GONE);

                item0text.setText(llParameterList.get(0).getListPicker().get(pictureCommonParameterModel.time));
                item1text.setText(llParameterList.get(1).getListPicker().get(pictureCommonParameterModel.pictureFormat));
                item2text.setText(llParameterList.get(2).getListPicker().get(pictureCommonParameterModel.picture));

                if(init){
                    llParameterList.get(0).setSelectPosition(pictureCommonParameterModel.time);
                    llParameterList.get(1).setSelectPosition(pictureCommonParameterModel.pictureFormat);
                    llParameterList.get(2).setSelectPosition(pictureCommonParameterModel.picture);
                }
                break;
            }
            case "2":{
                secwholeview.setVisibility(VISIBLE);

                item0image.setVisibility(GONE);
                item1image.setVisibility(GONE);
                item2.setVisibility(GONE);
                item3.setVisibility(GONE);
                item0text.setText(llParameterList.get(0).getListPicker().get(pictureCommonParameterModel.picture));
                item1text.setText(llParameterList.get(1).getListPicker().get(pictureCommonParameterModel.LightFieldPictureCount));
                if(init){
                    llParameterList.get(0).setSelectPosition(pictureCommonParameterModel.picture);
                    llParameterList.get(1).setSelectPosition(pictureCommonParameterModel.LightFieldPictureCount);
                }
                break;
            }
            // An unknown mode keeps the reset state: all four items visible with their previous
            // labels, and the bluetooth item hidden.
            default:
                break;
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(mHandler!=null){
            // Drops both the delayed dimming and the delayed hint so that neither runs against a
            // detached view.
            mHandler.removeCallbacksAndMessages(null);//删除所有消息
        }
    }
    /***
     * 改变背景的透明度
     */
    private void changeScrollViewAlphaHandle(DetailParameterUtils.DetailParameterType detailParameterType,boolean init){
        // Runs from MyHandler. All backgrounds are cleared first, so at most the touched row ends
        // up highlighted.
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) parameterViewPager.getLayoutParams();
        //恢复view背景
        isoview.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        SECview.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        EVview.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        WBview.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        packupmore.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        // init true (finger lifted) brings every row back to full opacity, shows the blur image
        // and narrows the pager to 220 dp. It then returns before the highlight switch.
        if(init){
            isoview.setAlpha(1);
            SECview.setAlpha(1);
            EVview.setAlpha(1);
            packupmore.setAlpha(1);
            WBview.setAlpha(1);
            parameterBlurView.setVisibility(VISIBLE);
            params.width= UtilFunction.dip2px(context,220);//设置宽度
            parameterViewPager.setLayoutParams(params);
            return;
        }else{
            // While dragging, all rows fade out, the blur is hidden and the pager widens to 400
            // dp. The switch below then restores only the touched row, with a dark background and
            // its big label. For example, touching the EV picker leaves EVview at alpha 1 and ISO,
            // SEC, WB and packupmore at alpha 0.
            isoview.setAlpha(0);
            SECview.setAlpha(0);
            EVview.setAlpha(0);
            WBview.setAlpha(0);
            packupmore.setAlpha(0);
            parameterBlurView.setVisibility(GONE);
            params.width= UtilFunction.dip2px(context,400);
            parameterViewPager.setLayoutParams(params);
        }


        switch (detailParameterType){
            case ISO:{
                isobigtext.setVisibility(VISIBLE);
                isoview.setAlpha(1);
                isoview.setBackgroundColor(context.getResources().getColor(R.color.C202020_80));
                break;
            }
            case SEC:{
                SECbigtext.setVisibility(VISIBLE);
                SECview.setAlpha(1);
                SECview.setBackgroundColor(context.getResources().getColor(R.color.C202020_80));
                break;
            }
            case EV:{
                EVbigtext.setVisibility(VISIBLE);
                EVview.setAlpha(1);
                EVview.setBackgroundColor(context.getResources().getColor(R.color.C202020_80));
                break;
            }
            case WB:{
                WBbigtext.setVisibility(VISIBLE);
                WBview.setAlpha(1);
                WBview.setBackgroundColor(context.getResources().getColor(R.color.C202020_80));
                break;
            }
        }
    }


    private void changeScrollViewAlpha(DetailParameterUtils.DetailParameterType detailParameterType,boolean init){

        // On release, the big labels are hidden right away without waiting for the handler.
        if(init){
            isobigtext.setVisibility(INVISIBLE);
            SECbigtext.setVisibility(INVISIBLE);
            EVbigtext.setVisibility(INVISIBLE);
            WBbigtext.setVisibility(INVISIBLE);
            parameterBlurView.setVisibility(VISIBLE);
        }

        if(mHandler==null) return;
        // Cancelling the queued message first means a release within 400 ms of the touch replaces
        // the pending dim with an immediate restore. A quick tap therefore never dims the rows.
        mHandler.removeMessages(msg_change_scrollview_alpha);
        Message message=new Message();
        message.what =msg_change_scrollview_alpha;
        Bundle bundle=new Bundle();
        bundle.putBoolean("init",init);
        bundle.putSerializable("detailParameterType",detailParameterType);
        message.setData(bundle);
        // A release is posted at once, while a touch waits 400 ms, so only a held press or drag
        // triggers the dimming.
        if(init)
            mHandler.sendMessage(message);
        else
         mHandler.sendMessageDelayed(message,400);

    }

    @Override
    public void onClick(View v) {
        // The back area returns to the strip through the animated switch.
        if(v.getId()==R.id.parameterviewback){
            setControlViewVisible(true);
        }else  if(v.getId()==R.id.item0){
            // While the left blur view is up, a tap on any strip item only asks the listener to
            // hide it and is otherwise ignored. The same rule applies to items 1 to 3 and to the
            // bluetooth item.
            if(Communication.getInstance().isLeftBlurViewVisible()){
                if(onParameterAjustViewListener!=null){
                    onParameterAjustViewListener.setLeftBurViewGone();
                }
                return;
            }
            onClickItem(0);
        }else  if(v.getId()==R.id.item1){
            if(Communication.getInstance().isLeftBlurViewVisible()){
                if(onParameterAjustViewListener!=null){
                    onParameterAjustViewListener.setLeftBurViewGone();
                }
                return;
            }
            onClickItem(1);
        }else  if(v.getId()==R.id.item2){
            if(Communication.getInstance().isLeftBlurViewVisible()){
                if(onParameterAjustViewListener!=null){
                    onParameterAjustViewListener.setLeftBurViewGone();
                }
                return;
            }
            onClickItem(2);
        }else  if(v.getId()==R.id.item3){
            if(Communication.getInstance().isLeftBlurViewVisible()){
                if(onParameterAjustViewListener!=null){
                    onParameterAjustViewListener.setLeftBurViewGone();
                }
                return;
            }
            onClickItem(3);
        }else  if(v.getId()==R.id.packupmore){
            parameterViewPager.setCurrentItem(0,true);
        }else if(v.getId()==R.id.bluetoothimageItem){
            if(Communication.getInstance().isLeftBlurViewVisible()){
                if(onParameterAjustViewListener!=null){
                    onParameterAjustViewListener.setLeftBurViewGone();
                }
                return;
            }
            if(onParameterAjustViewListener!=null){
                onParameterAjustViewListener.openBlueConnect();
            }
        }else if(v.getId()==R.id.isodescribe){
            // Tapping a row's caption resets that setting to auto, the same as double-tapping its
            // picker.
            setISOAuto();
        }else if(v.getId()==R.id.evdescribe){
            setEVAuto();
        }else if(v.getId()==R.id.secdescribe){
            setSECAuto();
        }else if(v.getId()==R.id.wbdescribe){
            setWBAuto();
        }else if(v.getId()==R.id.newvershowhintview){
            // Flips the toggle. The new value matters only when the hint is next hidden, at which
            // point a true value sets and saves neverShowHintParameterPromoteModel.
            isSelect=!isSelect;
            if(isSelect)
                newvershowhintimg.setBackgroundResource(R.mipmap.select_nodisplay);
            else
                newvershowhintimg.setBackgroundResource(R.mipmap.unselect_nodisplay);
        }

    }

    /**
     *蓝牙指示灯显示
     * @param state 1：蓝牙麦克风 2：手机麦克风 3：相机麦克风，其他值不改变
     */
    public void changeBleState(int state){
        // Returns at once when called before onCreateView. State 0 and any value other than 1, 2
        // or 3 leave the image untouched, so this method never hides it.
        if(bluetoothimage==null) return;
        switch (state){
            case 0:
                break;
            case 1:{
                bluetoothimage.setVisibility(View.VISIBLE);
                bluetoothimage.setBackgroundResource(R.mipmap.icon_btmic_home);
            }
            break;
            case 2:{
                bluetoothimage.setVisibility(View.VISIBLE);
                bluetoothimage.setBackgroundResource(R.mipmap.icon_phonemic_home);
            }
            break;
            case 3:{
                bluetoothimage.setVisibility(View.VISIBLE);
                bluetoothimage.setBackgroundResource(R.mipmap.icon_vmic_home);
            }
            break;
        }


    }

    /**
     * 隐藏参数界面，显示调焦item区域
     */
    public void hideSunView(){
        // Unlike setControlViewVisible, this switches back without animation and without calling
        // onViewOperationListener. Every view it touches is null-checked first.
        if(parameterview!=null)
            parameterview.setVisibility(GONE);
        if(mHandler!=null)
        mHandler.removeMessages(msg_promotevideoresulutionlayout_visible);
        setPromoteVideoreSulutionLayoutVisible(false);
        if(controlitemview!=null)
            controlitemview.setVisibility(VISIBLE);
        Communication.getInstance().setRightBlurViewVisible(false);
    }


    /**
     * 设置调焦界面是否可见
     * @param visible
     */
    public void setControlViewVisible(final boolean visible){
        // Needs both containers from onCreateView. mHandler is used directly here because
        // onCreateView creates it before these views are looked up.
        if(controlitemview!=null&&parameterview!=null){
            mHandler.removeMessages(msg_promotevideoresulutionlayout_visible);
            // A request that matches the current state returns early, so repeated calls don't
            // replay the animation. For example, visible true while the strip is already VISIBLE
            // does nothing.
            if(controlitemview.getVisibility()==VISIBLE&&visible) return;
            if(controlitemview.getVisibility()==GONE&&!visible) return;
            // The right blur flag is true exactly while the panel is being shown rather than the
            // strip.
            Communication.getInstance().setRightBlurViewVisible(!visible);
            if(onViewOperationListener!=null){
                // onViewOperationListener is told an animation began (true) here. It is told it
                // ended (false) only when the second animation of the chain finishes.
                onViewOperationListener.onAnimationStart(true);
                onViewOperationListener.adjustRecoderSunView(visible,false);
            }

            // Closing: the pager first returns to the list page and the hint is hidden. Then the
            // panel slides out, and only when that ends does the strip slide in.
            if(visible){
                if(parameterViewPager.getCurrentItem()==1)
                    parameterViewPager.setCurrentItem(0,true);

                setPromoteVideoreSulutionLayoutVisible(false);
                AnimationUtil.setViewRightInOut(context, parameterview, false, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if(parameterview != null)
                        parameterview.setVisibility(GONE);
                        AnimationUtil.setViewRightInOut(context, controlitemview, true, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                if(controlitemview != null)
                                controlitemview.setVisibility(VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if(onViewOperationListener != null)
                                onViewOperationListener.onAnimationStart(false);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }else{
                // Opening: the strip slides out first. When it ends, the panel slides in and, if a
                // listener is set, the hints for the current page are handled.
                AnimationUtil.setViewRightInOut(context, controlitemview, false, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if(controlitemview != null)
                        controlitemview.setVisibility(GONE);
                        AnimationUtil.setViewRightInOut(context, parameterview, true, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                if(parameterview != null)
                                parameterview.setVisibility(VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if(onViewOperationListener!=null)
                                onViewOperationListener.onAnimationStart(false);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        if(onParameterAjustViewListener!=null){
                            // Applies the same page rule as onPageSelected, because showing the
                            // panel again does not fire a page change.
                            boolean isSecondPage=parameterViewPager!=null&&parameterViewPager.getCurrentItem()==1;
                            if(isSecondPage){
                                if (Communication.getInstance().showHintParameterSecondPageIsFirst){
                                    onParameterAjustViewListener.showSecondInHint();
                                }
                                setPromoteVideoreSulutionLayoutVisible(false);
                            }else{
                                if (Communication.getInstance().showHintParameterFirstPageIsFirst){
                                    onParameterAjustViewListener.showFirstInHint();
                                }
                                setPromoteVideoreSulutionLayoutVisible(true);
                            }

                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

        }
    }


    /**
     * 显示promotevideoresulutionlayout
     * @param visible 是否可见
     */
    private void setPromoteVideoreSulutionLayoutVisible(boolean visible){
        // Every path needs the adapter, the hint view and the handler, so before onCreateView this
        // does nothing.
        if(parameterAdapter==null) return;
        if(promotewholeview==null) return;
        if(mHandler==null) return;
        // Any pending show is cancelled first, so only the latest request decides.
        mHandler.removeMessages(msg_promotevideoresulutionlayout_visible);
        String shootingModeDBValue =MotioncameraAccount.getInstance().userInfo.getShootingModel();

        if(visible) {
            // && binds tighter than ||, so this is true when mode "5" has operation 0, or when
            // mode "6", "8" or "7" has operation 4.
            boolean cankownthisfucntion =
                    "5".equals(shootingModeDBValue) &&
                    parameterAdapter.getCureentOperation() == 0 || "6".equals(shootingModeDBValue) &&
                    parameterAdapter.getCureentOperation() == 4 || "8".equals(shootingModeDBValue) &&
                    parameterAdapter.getCureentOperation() == 4 || "7".equals(shootingModeDBValue) &&
                    parameterAdapter.getCureentOperation() == 4;
            // Showing also needs the never-show flag clear and videoResolution 2. The show is then
            // queued for 100 ms later, and MyHandler checks the same conditions again, plus the
            // pager being on page 0. For example, mode "5", operation 0, resolution 2 and flag
            // clear give a queued show.
            if (!Communication.getInstance().neverShowHintParameterPromoteModel&&(MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoResolution==2) &&
                    cankownthisfucntion
                    ) {
                mHandler.sendEmptyMessageDelayed(msg_promotevideoresulutionlayout_visible,100);
            }else{

                // When showing is not allowed, a set toggle is turned into the permanent
                // never-show flag and saved before the hint is hidden.
                if(isSelect){
                    Communication.getInstance().neverShowHintParameterPromoteModel=true;
                    SharedPreferencesUtils.savePromoreModel(getContext(),true);

                }
                  promotewholeview.setVisibility(GONE);
            }
        }else{

            // Hiding saves the toggle only if the hint was on screen. A hide request while the
            // hint is already gone persists nothing.
            if(promotewholeview.getVisibility()==VISIBLE) {
                promotewholeview.setVisibility(GONE);
                if(isSelect){
                    Communication.getInstance().neverShowHintParameterPromoteModel=true;
                    SharedPreferencesUtils.savePromoreModel(getContext(),true);

                }
            }
        }

    }

    public void onClickItem(int position){
        // The operation is set right after the open animation starts. The animation-end handler
        // runs later and reads this operation when deciding whether to queue the hint.
        setControlViewVisible(false);
        parameterAdapter.setCureentOperation(position);//更新选项
    }

    /**
     * 设置参数，选择listview的接口table枚举，进行参数改变
     * @param describeText 被选中文本文案
     * @param selectPosition 该文本在对应集合中的位置
     * @param listPosition 第几个元素被点击
     */
    private synchronized void setParameter(String describeText,int selectPosition,int listPosition){
        Log.e(TAG,"setParameter: describeText ="+describeText+",selectPisition ="+selectPosition+",listPosition ="+listPosition);
        // The mode decides what each row means. Each branch writes the chosen index into the
        // account model and sends it to the camera as a decimal string. For example, position 2 in
        // row 0 of mode "5" stores videoResolution 2, sends "2" and queues the resolution hint.
        switch (MotioncameraAccount.getInstance().userInfo.getShootingModel()){
            case "9":{
                switch (listPosition){
                    case 0:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFormat = selectPosition;
                        Communication.getInstance().SP_SET_VENC_FORMAT(selectPosition+"");
                        break;
                    }
                    case 1:{
                        //列表位置转换为慢动作帧率值
                        MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.slowFPS=selectPosition==0?2:(selectPosition==2?1:0);
                        Communication.getInstance().SP_SET_SLOW_ATTR(MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.slowFPS+"");
                        break;
                    }
                }

                break;
            }

            case "5":{
                switch (listPosition){
                    case 0:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoResolution = selectPosition;
                        Communication.getInstance().SP_SET_VIDEO_RESOLUTION(selectPosition+"");
                        if(selectPosition==2){
                            setPromoteVideoreSulutionLayoutVisible(true);
                        }else{
                            setPromoteVideoreSulutionLayoutVisible(false);
                        }
                        break;
                    }
                    case 1:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFps = selectPosition;
                        Communication.getInstance().SP_SET_VIDEO_FRAME_RATE(selectPosition+"");
                        // Frame-rate and format changes hide the hint.
                        setPromoteVideoreSulutionLayoutVisible(false);
                        break;
                    }
                    case 2:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFormat = selectPosition;
                        Communication.getInstance().SP_SET_VENC_FORMAT(selectPosition+"");
                        setPromoteVideoreSulutionLayoutVisible(false);
                        break;
                    }
                }
                break;
            }

            // Modes "6", "8" and "7" give the rows the same meanings, but send interval and count
            // through different Communication calls: the TRACK, DYNAMIC and STATIC lapse
            // attributes respectively.
            case "6":{
                switch (listPosition){
                    case 0:
                    case 1:
                    case 2:{
                        // The model is updated first, then the value returned by
                        // UtilFunction.getDelayParameter is sent.
                        setDelayParamter(listPosition,selectPosition);
                        Communication.getInstance().SP_SET_TRACK_LAPSE_ATTR(UtilFunction.getDelayParameter());
                        break;
                    }
                    case 3:{
                        // Screen brightness is only stored; no camera command is sent. Choosing 0
                        // asks the listener to apply it through setLight.
                        MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.screenBright = selectPosition;
                        if(selectPosition==0){
                            if(onParameterAjustViewListener!=null)
                                onParameterAjustViewListener.setLight();
                        }
                        break;
                    }
                    case 4:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoResolution = selectPosition;
                        Communication.getInstance().SP_SET_VIDEO_RESOLUTION(selectPosition+"");
                        if(selectPosition==2){
                            setPromoteVideoreSulutionLayoutVisible(true);
                        }else{
                            setPromoteVideoreSulutionLayoutVisible(false);
                        }
                        break;
                    }
                }
                break;
            }
            case "8":{
                switch (listPosition){
                    case 0:
                    case 1:
                    case 2:{
                        setDelayParamter(listPosition,selectPosition);
                        Communication.getInstance().SP_SET_DYNAMIC_LAPSE_ATTR(UtilFunction.getDelayParameter());

                        break;
                    }
                    case 3:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.screenBright = selectPosition;
                        if(selectPosition==0){
                            if(onParameterAjustViewListener!=null)
                                onParameterAjustViewListener.setLight();
                        }
                        break;
                    }
                    case 4:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoResolution = selectPosition;
                        Communication.getInstance().SP_SET_VIDEO_RESOLUTION(selectPosition+"");
                        if(selectPosition==2){
                            setPromoteVideoreSulutionLayoutVisible(true);
                        }else{
                            setPromoteVideoreSulutionLayoutVisible(false);
                        }
                        break;
                    }
                }
                break;
            }
            case "7":{
                switch (listPosition){
                    case 0:
                    case 1:
                    case 2:{
                        setDelayParamter(listPosition,selectPosition);
                        Communication.getInstance().SP_SET_STATIC_LAPSE_ATTR(UtilFunction.getDelayParameter());

                        break;
                    }
                    case 3:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.screenBright = selectPosition;
                        if(selectPosition==0){
                            if(onParameterAjustViewListener!=null)
                                onParameterAjustViewListener.setLight();
                        }
                        break;
                    }
                    case 4:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoResolution = selectPosition;
                        Communication.getInstance().SP_SET_VIDEO_RESOLUTION(selectPosition+"");
                        if(selectPosition==2){
                            setPromoteVideoreSulutionLayoutVisible(true);
                        }else{
                            setPromoteVideoreSulutionLayoutVisible(false);
                        }
                        break;
                    }
                }
                break;
            }

            case "0":{
                switch (listPosition){
                    case 0:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.pictureFormat = selectPosition;
                        Communication.getInstance().SP_SET_PHOTO_FORMAT(selectPosition+"");
                        break;
                    }
                    case 1:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.picture = selectPosition;
                        Communication.getInstance().SP_SET_PHOTO_SCALE(selectPosition+"");
                        break;
                    }
                }
                break;
            }

            case "1":{
                switch (listPosition){
                    case 0:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.angle = selectPosition;
                        Communication.getInstance().SP_SET_PANO_ATTR(selectPosition+"");
                        break;
                    }
                    case 1:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.picture = selectPosition;
                        Communication.getInstance().SP_SET_PHOTO_SCALE(selectPosition+"");
                        break;
                    }
                }
                break;
            }
            case "3":{
                switch (listPosition){
                    case 0:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.strength = selectPosition;
                        Communication.getInstance().SP_SET_LIGHT_STREAKS_ATTR(selectPosition+"");
                        break;
                    }
                    case 1:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.pictureFormat = selectPosition;
                        Communication.getInstance().SP_SET_PHOTO_FORMAT(selectPosition+"");
                        break;
                    }
                    case 2:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.picture = selectPosition;
                        Communication.getInstance().SP_SET_PHOTO_SCALE(selectPosition+"");
                        break;
                    }
                }
                break;
            }
            case "4":{
                switch (listPosition){
                    case 0:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.time = selectPosition;
                        Communication.getInstance().SP_SET_NIGHT_SHOT_ATTR(selectPosition+"");
                        break;
                    }
                    case 1:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.pictureFormat = selectPosition;
                        Communication.getInstance().SP_SET_PHOTO_FORMAT(selectPosition+"");
                        break;
                    }
                    case 2:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.picture = selectPosition;
                        Communication.getInstance().SP_SET_PHOTO_SCALE(selectPosition+"");
                        break;
                    }
                }
                break;
            }
            case "2":{
                switch (listPosition){
                    case 0:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.picture = selectPosition;
                        Communication.getInstance().SP_SET_PHOTO_SCALE(selectPosition+"");
                        break;
                    }
                    case 1:{
                        MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.LightFieldPictureCount = selectPosition;
                        Communication.getInstance().SP_SET_MULTI_FOCUS_ATTR(selectPosition+"");
                        break;
                    }
                }
                break;
            }
        }
        //更新选择中的item对应数据项值，
        changeControlViewItemData(MotioncameraAccount.getInstance().userInfo.getShootingModel(),false);
    }

    /**
     * 改变延时摄影的参数
     * @param listPosition
     * @param selectPosition
     */
    private void setDelayParamter(int listPosition,int selectPosition){


        // Rows 1 and 2 edit the same pictureCount, so a choice in one row is copied to the other
        // row's selection and the list is redrawn. For example, picking 3 in row 1 also selects 3
        // in row 2. Row 0 only stores timeInterval, and any other row is ignored.
        switch (listPosition){
            case 1:
            case 2:{
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.pictureCount = selectPosition;
                if(listPosition==1){
                    llParameterList.get(2).setSelectPosition(selectPosition);
                }else{
                    llParameterList.get(1).setSelectPosition(selectPosition);
                }
                parameterAdapter.notifyDataSetChanged();//notifylistview
                break;
            }
            case 0:{
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.timeInterval = selectPosition;
                break;
            }
        }
    }
    public boolean onKeycodeBack(){
        // Consumes back while the panel is visible by closing it with the animation. Otherwise it
        // returns false so the caller handles back.
        if(parameterview.getVisibility()==View.VISIBLE) {
            setControlViewVisible(true);
            return true;
        }
        return false;
    }


    public void setParameterAjustViewListener(OnParameterAjustViewListener listener){
        this.onParameterAjustViewListener=listener;
    }

    /**
     * Host callbacks: setLight for screen brightness 0, openBlueConnect from the bluetooth item,
     * setLeftBurViewGone when a strip tap arrives while the left blur is up, and the first- and
     * second-page hints.
     */
    public interface OnParameterAjustViewListener{
        void setLight();
        void openBlueConnect();
        void setLeftBurViewGone();
        void showFirstInHint();
        void showSecondInHint();
    }

    /**
     * 滑动过程中更新显示文字，并按时间间隔发送参数
     * @param view
     * @param selectPisition
     */
    @Override
    public void onShowSelected(MyScrollPickerView view, int selectPisition,boolean isSlide) {
        // Called repeatedly while a picker scrolls. Labels update on every call, but the camera
        // gets a value only when isSlide is true and at least 50 ms have passed since the last send.
        // For example, after a send at t=1000 ms, the next one can go out only after t=1050 ms.
        if(view.getId()==R.id.isoscroll){
            // ISO, EV and WB skip all work when the position equals the stored value. The SEC
            // branch has no such check, so its labels refresh on every call and a throttled send
            // may go out.
            if(MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.ISO!=selectPisition) {
                if(selectPisition==0){
                    isotext.setText("AUTO");
                    isobigtext.setText("AUTO");
                    isopoint.setVisibility(VISIBLE);
                }else{
                    isotext.setText(ParameterListUtils.getInstance().getISOList().get(selectPisition));
                    isobigtext.setText(ParameterListUtils.getInstance().getISOList().get(selectPisition));
                    isopoint.setVisibility(GONE);
                }
                if (System.currentTimeMillis() - last_response_time > MAX_RESPONSE_TIME&&isSlide) {
                    last_response_time = System.currentTimeMillis();
                    DetailParameterUtils.changeDetailParameter(DetailParameterUtils.DetailParameterType.ISO, selectPisition,ParameterListUtils.getInstance().getISOList().get(selectPisition));
                }
            }
        }
        else if(view.getId()==R.id.evscroll){
            if(MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.EV!=selectPisition){
                if(selectPisition==40){
                    EVpoint.setVisibility(VISIBLE);
                }else {
                    EVpoint.setVisibility(GONE);
                }
                EVtext.setText(ParameterListUtils.getInstance().getEVList().get(selectPisition));
                EVbigtext.setText(ParameterListUtils.getInstance().getEVList().get(selectPisition));
                if (System.currentTimeMillis() - last_response_time > MAX_RESPONSE_TIME&&isSlide) {
                    last_response_time = System.currentTimeMillis();
                    DetailParameterUtils.changeDetailParameter(DetailParameterUtils.DetailParameterType.EV, selectPisition,ParameterListUtils.getInstance().getEVList().get(selectPisition));
                }
            }
        }
        else if(view.getId()==R.id.secscroll){
            if(selectPisition==0){
                SECtext.setText("AUTO");
                SECbigtext.setText("AUTO");
                SECpoint.setVisibility(VISIBLE);
            }else{
                SECtext.setText(ParameterListUtils.getInstance().getSECList().get(selectPisition));
                SECbigtext.setText(ParameterListUtils.getInstance().getSECList().get(selectPisition));
                SECpoint.setVisibility(GONE);
            }
            if (System.currentTimeMillis() - last_response_time > MAX_RESPONSE_TIME&&isSlide) {
                last_response_time = System.currentTimeMillis();
                // SEC sends the entry from getSECListData as a string rather than the display
                // label, unlike the other three pickers.
                DetailParameterUtils.changeDetailParameter(DetailParameterUtils.DetailParameterType.SEC, selectPisition,ParameterListUtils.getInstance().getSECListData().get(selectPisition)+"");
            }
        }
        else if(view.getId()==R.id.wbscroll){
            if(MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.WB!=selectPisition) {
                if(selectPisition==0){
                    WBtext.setText("AUTO");
                    WBbigtext.setText("AUTO");
                    WBpoint.setVisibility(VISIBLE);
                }else{
                    WBtext.setText(ParameterListUtils.getInstance().getWBList().get(selectPisition));
                    WBbigtext.setText(ParameterListUtils.getInstance().getWBList().get(selectPisition));
                    WBpoint.setVisibility(GONE);
                }
                if (System.currentTimeMillis() - last_response_time > MAX_RESPONSE_TIME&&isSlide) {
                    last_response_time = System.currentTimeMillis();
                    DetailParameterUtils.changeDetailParameter(DetailParameterUtils.DetailParameterType.WB, selectPisition,ParameterListUtils.getInstance().getWBList().get(selectPisition));
                }
            }
        }
    }

    @Override
    public void onSelected(MyScrollPickerView view, int selectPisition) {
        //停止时候发送一条数据到相机
        last_response_time = System.currentTimeMillis();
        // last_response_time is reset before the send, so onShowSelected calls within the next 50
        // ms don't send again. The final value itself is sent without throttling, but only when it
        // differs from the stored one.
        if(view.getId()==R.id.isoscroll){
            if(MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.ISO!=selectPisition) {

                if(selectPisition==0){
                    isotext.setText("AUTO");
                    isobigtext.setText("AUTO");
                    isopoint.setVisibility(VISIBLE);
                }else{
                    isotext.setText(ParameterListUtils.getInstance().getISOList().get(selectPisition));
                    isobigtext.setText(ParameterListUtils.getInstance().getISOList().get(selectPisition));
                    isopoint.setVisibility(GONE);
                }
                DetailParameterUtils.changeDetailParameter(DetailParameterUtils.DetailParameterType.ISO, selectPisition,ParameterListUtils.getInstance().getISOList().get(selectPisition));
            }
        }
        else if(view.getId()==R.id.evscroll){
            if(MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.EV!=selectPisition){
                if(selectPisition==40){
                    EVpoint.setVisibility(VISIBLE);
                }else {
                    EVpoint.setVisibility(GONE);
                }
                EVtext.setText(ParameterListUtils.getInstance().getEVList().get(selectPisition));
                EVbigtext.setText(ParameterListUtils.getInstance().getEVList().get(selectPisition));
                DetailParameterUtils.changeDetailParameter(DetailParameterUtils.DetailParameterType.EV, selectPisition,ParameterListUtils.getInstance().getEVList().get(selectPisition));
            }
        }
        else if(view.getId()==R.id.secscroll){
            if(MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.SEC!=selectPisition){
                if(selectPisition==0){
                    SECtext.setText("AUTO");
                    SECbigtext.setText("AUTO");
                    SECpoint.setVisibility(VISIBLE);
                }else{
                    SECtext.setText(ParameterListUtils.getInstance().getSECList().get(selectPisition));
                    SECbigtext.setText(ParameterListUtils.getInstance().getSECList().get(selectPisition));
                    SECpoint.setVisibility(GONE);
                }
                DetailParameterUtils.changeDetailParameter(DetailParameterUtils.DetailParameterType.SEC, selectPisition,ParameterListUtils.getInstance().getSECListData().get(selectPisition)+"");
            }
        }
        else if(view.getId()==R.id.wbscroll){
            if(MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.WB!=selectPisition){
                if(selectPisition==0){
                    WBtext.setText("AUTO");
                    WBbigtext.setText("AUTO");
                    WBpoint.setVisibility(VISIBLE);
                }else{
                    WBtext.setText(ParameterListUtils.getInstance().getWBList().get(selectPisition));
                    WBbigtext.setText(ParameterListUtils.getInstance().getWBList().get(selectPisition));
                    WBpoint.setVisibility(GONE);
                }
                last_response_time = System.currentTimeMillis();
                DetailParameterUtils.changeDetailParameter(DetailParameterUtils.DetailParameterType.WB, selectPisition,ParameterListUtils.getInstance().getWBList().get(selectPisition));
            }
        }
    }




    /**
     * Move events are not used; live updates come from the throttled sends in onShowSelected.
     */
    @Override
    public void onMoveSelected(MyScrollPickerView view, int selectPisition) {
    }

    @Override
    public void touchDown(MyScrollPickerView view) {
        // Pressing a picker queues the dimming of the other rows for 400 ms later.
        if(view.getId()==R.id.isoscroll){
            changeScrollViewAlpha(DetailParameterUtils.DetailParameterType.ISO,false);
        }else if(view.getId()==R.id.evscroll){
            changeScrollViewAlpha(DetailParameterUtils.DetailParameterType.EV,false);
        }else if(view.getId()==R.id.secscroll){
            changeScrollViewAlpha(DetailParameterUtils.DetailParameterType.SEC,false);
        }else if(view.getId()==R.id.wbscroll){
            changeScrollViewAlpha(DetailParameterUtils.DetailParameterType.WB,false);
        }
    }

    @Override
    public void touchUp(MyScrollPickerView view) {
        // Releasing restores all rows at once and cancels any dimming still pending.
        if(view.getId()==R.id.isoscroll){
            changeScrollViewAlpha(DetailParameterUtils.DetailParameterType.ISO,true);
        }else if(view.getId()==R.id.evscroll){
            changeScrollViewAlpha(DetailParameterUtils.DetailParameterType.EV,true);
        }else if(view.getId()==R.id.secscroll){
            changeScrollViewAlpha(DetailParameterUtils.DetailParameterType.SEC,true);
        }else if(view.getId()==R.id.wbscroll){
            changeScrollViewAlpha(DetailParameterUtils.DetailParameterType.WB,true);
        }
    }

    @Override
    public void doubleClick(MyScrollPickerView view) {
        // ISO is tested on its own. Its id matches none of the later branches, so each call still
        // resets exactly one setting.
        if(view.getId()==R.id.isoscroll){
            setISOAuto();
        }
        if(view.getId()==R.id.evscroll){
            setEVAuto();
        }else if(view.getId()==R.id.secscroll){
            setSECAuto();
        }else if(view.getId()==R.id.wbscroll){
            setWBAuto();
        }

    }

    //设置自动并发送参数到相机
    private void setISOAuto(){
        // The labels read AUTO even when the setting is already auto, and in that case nothing is
        // sent. Of the four resets, only this one also cancels a pending dimming message.
        isotext.setText("AUTO");
        isobigtext.setText("AUTO");
        mHandler.removeMessages(msg_change_scrollview_alpha);
        if(MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.ISOIsAuto){
            return;
        }else{
            ISOscroll.setSelectedPosition(0);
            isopoint.setVisibility(VISIBLE);
            DetailParameterUtils.changeDetailParameter(DetailParameterUtils.DetailParameterType.ISO, 0,ParameterListUtils.getInstance().getISOList().get(0));
        }
    }
    private void setEVAuto(){
        // EV auto is position 40, so the labels show that entry's text rather than AUTO.
        EVtext.setText(ParameterListUtils.getInstance().getEVList().get(40));
        EVbigtext.setText(ParameterListUtils.getInstance().getEVList().get(40));
        if(MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.EVIsAuto){
            return;
        }else {
            EVscroll.setSelectedPosition(40);
            EVpoint.setVisibility(VISIBLE);
            DetailParameterUtils.changeDetailParameter(DetailParameterUtils.DetailParameterType.EV,40,ParameterListUtils.getInstance().getEVList().get(40));
        }
    }
    private void setSECAuto(){
        SECtext.setText("AUTO");
        SECbigtext.setText("AUTO");
        if(MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.SECIsAuto){
            return;
        }else{
            SECscroll.setSelectedPosition(0);
            SECpoint.setVisibility(VISIBLE);
            DetailParameterUtils.changeDetailParameter(DetailParameterUtils.DetailParameterType.SEC, 0,ParameterListUtils.getInstance().getSECListData().get(0)+"");
        }
    }
    private void setWBAuto(){
        WBtext.setText("AUTO");
        WBbigtext.setText("AUTO");
        if(MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.WBIsAuto){
            return;
        }else{
            WBscroll.setSelectedPosition(0);
            WBpoint.setVisibility(VISIBLE);
            DetailParameterUtils.changeDetailParameter(DetailParameterUtils.DetailParameterType.WB,0,ParameterListUtils.getInstance().getWBList().get(0));
        }
    }

    //handler
    private static class MyHandler extends Handler {
        /**
         * The weak reference lets the layout be collected while messages are still queued.
         * handleMessage drops any message once the layout is gone.
         */
        private WeakReference<L_ParameterAdjustLayout> weakReference;
        MyHandler(L_ParameterAdjustLayout parameterAdjustLayout){
            weakReference=new WeakReference<>(parameterAdjustLayout);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            final L_ParameterAdjustLayout parameterAdjustLayout=weakReference.get();
            if(parameterAdjustLayout==null) return;
            if(parameterAdjustLayout.mHandler==null) return;
            switch (msg.what){
                case msg_change_scrollview_alpha:{
                    Bundle data = msg.getData();
                    // The picker type and the init flag arrive in the Bundle that
                    // changeScrollViewAlpha attached.
                    parameterAdjustLayout.changeScrollViewAlphaHandle((DetailParameterUtils.DetailParameterType) data.getSerializable("detailParameterType"),data.getBoolean("init"));
                    break;
                }
                case msg_promotevideoresulutionlayout_visible:{

                    String shootingModeDBValue =MotioncameraAccount.getInstance().userInfo.getShootingModel();
                    // Rechecks the show conditions at delivery time, because the state may have
                    // changed during the 100 ms delay. It also requires the pager to be on the
                    // list page.
                    if((!Communication.getInstance().neverShowHintParameterPromoteModel)&&parameterAdjustLayout.parameterViewPager.getCurrentItem()==0&&(MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoResolution==2)&&
                            ("5".equals(shootingModeDBValue) && parameterAdjustLayout.parameterAdapter.getCureentOperation() == 0 ||"6".equals(shootingModeDBValue) &&
                            parameterAdjustLayout.parameterAdapter.getCureentOperation() == 4 || "8".equals(shootingModeDBValue) &&
                            parameterAdjustLayout.parameterAdapter.getCureentOperation() == 4 || "7".equals(shootingModeDBValue) &&
                            parameterAdjustLayout.parameterAdapter.getCureentOperation() == 4)) {
                        parameterAdjustLayout.promotewholeview.setVisibility(View.VISIBLE);
                    }else{
                        parameterAdjustLayout.promotewholeview.setVisibility(GONE);
                    }

                    break;
                }
            }
        }
    }



}

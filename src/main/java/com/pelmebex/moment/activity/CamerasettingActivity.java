/*
 * A settings screen for the current camera's photo and video options. Tapping a value label fills
 * the shared itemNames list, sets modes and anchorView, and opens a SpinnerPopupWindow under that
 * label. A pick in that drop-down reaches itemClickListener, which branches on modes, passes the
 * value to GlobalInfo's current camera and, only when setValue returns true, updates the label and
 * saves it to the default SharedPreferences. Burst and timer choices open a second popup whose
 * options land in onClick. The back button and every key press start SettingActivity, broadcast
 * "show_preview" and finish this activity.
 */
package com.pelmebex.moment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.icatch.wificam.a.a.c;
import com.icatch.wificam.a.a.g;
import com.icatch.wificam.a.a.j;
import com.icatch.wificam.a.a.y;
import com.pelmebex.moment.R;
import com.pelmebex.moment.config.AppConstants;
import com.pelmebex.moment.config.Globals;
import com.pelmebex.moment.util.DebugLog;
import com.pelmebex.moment.util.PrefUtils;
import com.pelmebex.moment.camera.global.App.GlobalInfo;
import com.pelmebex.moment.view.SpinnerPopupWindow;

import java.util.ArrayList;
import java.util.List;

/*
 *
 * 照相的所有的设置
 *
 */
public class CamerasettingActivity extends Activity implements View.OnClickListener{

    private Context thisActivity = this;
    /**
     * The drop-down now on screen, replaced by a new instance on each label tap. itemClickListener
     * and onClick dismiss it, so they rely on clickListener having created it first.
     */
    private SpinnerPopupWindow options;                             // 弹出窗口
    /**
     * Raw list shared by both listeners: clickListener clears and refills it, and
     * itemClickListener casts the entry at the clicked position back to String. The position
     * therefore indexes the list built by the most recent label tap.
     */
    private List itemNames = new ArrayList();                       // 选项名集合
    /**
     * The label the drop-down is shown under and sized to. It is cleared at the start of every
     * label click and set again by the matching case.
     */
    private TextView anchorView;                                    // 锚点控件
    /**
     * Selector set by clickListener (0, 2, 4, 7 or 9) and read in two places: setArrowIcon uses it
     * to pick the label whose arrow changes, and itemClickListener uses it to pick which setting a
     * drop-down position applies to.
     */
    private int modes = 0;                                          // 选择的哪个模式

    private RelativeLayout videoPanel, photoPanel;              // 照片和视频的设置
    private Button btn_photo,btn_video;
    /**
     * Last tab chosen in onClick, 1 for photo and 2 for video, stored under "modess" so initViews
     * can restore the tab.
     */
    private int mode = 0;
    /**
     * Application context; the failure toasts in both listeners use it.
     */
    private Context myapp;
    private PopupWindow timerPopup;
    private PopupWindow lapsePopup;
    private PopupWindow burstPopup;
    private View burstPopupView;
    private View lapsePopupView;
    private View timerPopupView;
    /**
     * These are looked up inside the burst, lapse and timer popup views each time a popup is
     * shown. onClick copies their text into takephotoname when the camera accepts the matching
     * value.
     */
    private TextView san, wu, qi,off,sans,wus;
    private TextView sanmiao, wumiao, shimiao, sanshimiao, yimin;
    private ImageButton back;

    /**
     * Attached to each new SpinnerPopupWindow. Because modes still holds the value set when the
     * drop-down opened, the down arrow goes back on the same label that got the up arrow.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // 恢复箭头朝下的方向
            setArrowIcon(R.mipmap.icon_down);
        }
    };
    private SharedPreferences preferences;
    private TextView pixelsValue;
    private TextView balanceValue;
    /**
     * Starts as the default preferences in initData, then is pointed at the private "config" file.
     * The protect checkbox listener writes "isProtected" through whichever object this holds at
     * the time.
     */
    private SharedPreferences configPreferences;
    private boolean isEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initViews looks up the views that bindListeners and initData use, so
        // calling either of those first would dereference null fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camerasetting);
        myapp = this.getApplicationContext();
        initViews();
        bindListeners();
        initData();

        /*
        连拍弹窗
         */
        burstPopupView = getLayoutInflater().inflate(R.layout.takephotologlayout, null);
        // The popup is built once, with wrap_content size and focusable set to true.
        // itemClickListener later shows it at fixed literal coordinates each time the burst entry
        // is picked.
        burstPopup = new PopupWindow(burstPopupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        burstPopup.setTouchable(true);
        burstPopup.setOutsideTouchable(true);
        // An empty BitmapDrawable gives the popup a non-null background. PopupWindow needs one for
        // outside touches to dismiss it on older Android versions.
        burstPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

         /*
        定时拍照弹窗
         */
        timerPopupView = getLayoutInflater().inflate(R.layout.timerlayout, null);
        // Built the same way as the burst popup, but from the timerlayout view. It is shown when
        // the drop-down's position 2 is picked.
        timerPopup = new PopupWindow(timerPopupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        timerPopup.setTouchable(true);
        timerPopup.setOutsideTouchable(true);
        timerPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

    }

    // 加载保存设置
    private void initData() {
        // Both fields read the same default preferences here. configPreferences is reassigned to
        // the "config" file before this method returns.
        configPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
         /*照片*/
        pixelsValue.setText(preferences.getString("imageSizeString", getResources().getString(R.string.please_select)));
        balanceValue.setText(preferences.getString("balanceString", getResources().getString(R.string.please_select)));
        Log.d("cicun", "4444444444444444444");
        /*视频*/
        videoSizeValue.setText(preferences.getString("videoSizeString", getResources().getString(R.string.please_select)));
        Log.d("cicun", "5555555555555");
         // The video white-balance label reads "balanceString", the same key as the photo label.
         // Modes 4 and 9 both write that key, so the two labels always share one saved value.
         videoBalanceValue.setText(preferences.getString("balanceString", getResources().getString(R.string.please_select)));

        // The first condition that holds wins. All three keys at 0 means single shot; otherwise
        // burst is checked before captureDelay, and captureDelay before lapseinterval. For
        // example, burst=2 with captureDelay=1 shows continuous_5. A stored value outside the
        // listed cases, such as burst=4, leaves the layout's text unchanged.
        if (preferences.getInt("burst", 0) == 0 && preferences.getInt("captureDelay", 0) == 0 && preferences.getInt("lapseinterval", 0) == 0) {
            takephotoname.setText(R.string.single_shot);
        } else if (preferences.getInt("burst", 0) != 0) {
            if (preferences.getInt("burst", 0) == 1) {
                takephotoname.setText(R.string.continuous_3);
            } else if (preferences.getInt("burst", 0) == 2) {
                takephotoname.setText(R.string.continuous_5);
            } else if (preferences.getInt("burst", 0) == 3) {
                takephotoname.setText(R.string.continuous_10);
            }
        } else if (preferences.getInt("captureDelay", 0) != 0) {
            if (preferences.getInt("captureDelay", 0) == 1) {
                takephotoname.setText(R.string.time_shot_2_seconds);
            } else if (preferences.getInt("captureDelay", 0) == 2) {
                takephotoname.setText(R.string.time_shot_10_seconds);
            }
        } else if (preferences.getInt("lapseinterval", 0) != 0) {
            if (preferences.getInt("lapseinterval", 0) == 1) {
                // Stored lapseinterval values run from 1 to 6. onClick stores one more than the
                // value it sends to the camera: the sanmiao case sends 1 and stores 2, which maps
                // back to "间隔：3S" here. This keeps 0 free to mean that lapse is not set.
                takephotoname.setText("间隔：Off");
            } else if (preferences.getInt("lapseinterval", 0) == 2) {
                takephotoname.setText("间隔：3S");
            } else if (preferences.getInt("lapseinterval", 0) == 3) {
                takephotoname.setText("间隔：5S");
            } else if (preferences.getInt("lapseinterval", 0) == 4) {
                takephotoname.setText("间隔：10S");
            } else if (preferences.getInt("lapseinterval", 0) == 5) {
                takephotoname.setText("间隔：30S");
            } else if (preferences.getInt("lapseinterval", 0) == 6) {
                takephotoname.setText("间隔：1min");
            }
        } else if (preferences.getInt("jibian", 0) != 0) {
            if (preferences.getInt("jibian", 0) == 1) {
                takephotoname.setText("关");
            } else if (preferences.getInt("jibian", 0) == 2) {
                takephotoname.setText("开");
            }
        }
        // Reads "isProtected" from the private "config" file, defaulting to false, instead of from
        // the default preferences used above.
        configPreferences = getSharedPreferences("config", MODE_PRIVATE);
        if (configPreferences.getBoolean("isProtected",false)){
            // CompoundButton.setChecked calls the listener set in initViews when the checked state
            // actually changes. In that case the listener runs, sends the property value again and
            // commits the flag again.
            protectCheckBox.setChecked(true);
        }else{
            protectCheckBox.setChecked(false);
        }

    }

    // 设置箭头方向
    private void setArrowIcon(int resId) {
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // from its minimum size first. The arrow goes in the right-hand slot.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // A modes value with no case here leaves every label's arrow as it is.
        switch (modes) {
            case 0:
                takephotoname.setCompoundDrawables(null, null, drawable, null);
                break;
            case 1:
                model.setCompoundDrawables(null, null, drawable, null);
                break;
            case 2:
                pixelsValue.setCompoundDrawables(null, null, drawable, null);
                break;
            case 4:
                balanceValue.setCompoundDrawables(null, null, drawable, null);
                break;
            case 7:
                videoSizeValue.setCompoundDrawables(null, null, drawable, null);
                break;
            case 9:
                videoBalanceValue.setCompoundDrawables(null, null, drawable, null);
                break;
            default:
                break;
        }
    }

    // ==================初始化控件==================
    private CheckBox protectCheckBox;
    private TextView takephotoname, model;
    private void initViews() {
        protectCheckBox = (CheckBox) findViewById(R.id.Switch_btn);
        // Each toggle sends property 55298 to the camera as the string "1" or "0", then saves the
        // new state under "isProtected".
        protectCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    try {
                        // Exceptions of types j, y, c and g are printed and swallowed. Execution
                        // then continues to the preference write, so "isProtected" is saved
                        // whether or not the camera call threw.
                        GlobalInfo.getInstance().getCurrentCamera().getPropertyClient().setStringPropertyValue(55298,"1");
                    } catch (j e) {
                        e.printStackTrace();
                    } catch (y e) {
                        e.printStackTrace();
                    } catch (c e) {
                        e.printStackTrace();
                    } catch (g e) {
                        e.printStackTrace();
                    }
                    // 获取编辑器
                    SharedPreferences.Editor editor = configPreferences.edit();
                    // 存入boolean类型的数据
                    editor.putBoolean("isProtected", true);
                    // 提交当前数据
                    editor.commit();
                }else {
                    try {
                        GlobalInfo.getInstance().getCurrentCamera().getPropertyClient().setStringPropertyValue(55298,"0");
                    } catch (j e) {
                        e.printStackTrace();
                    } catch (y e) {
                        e.printStackTrace();
                    } catch (c e) {
                        e.printStackTrace();
                    } catch (g e) {
                        e.printStackTrace();
                    }
                    SharedPreferences.Editor editor = configPreferences.edit();
                    // 存入boolean类型的数据
                    editor.putBoolean("isProtected", false);
                    // 提交当前数据
                    editor.commit();
                }
            }


        });
        /*选择界面*/
        photoPanel = (RelativeLayout) findViewById(R.id.rl_take_photo_choose);//照片
        videoPanel = (RelativeLayout) findViewById(R.id.rl_video_choose);//视频
        back = (ImageButton) findViewById(R.id.setting_photo_back);
        btn_photo = (Button) findViewById(R.id.btn_take_photo);
        btn_video = (Button) findViewById(R.id.btn_video);
        /*照片模式*/
        takephotoname = (TextView) findViewById(R.id.tv_value_take_photo);
        pixelsValue = (TextView) findViewById(R.id.tv_value_pixels);
        balanceValue = (TextView) findViewById(R.id.tv_value_baiPingHeng);
        /*视频模式*/
        videoSizeValue = (TextView) findViewById(R.id.tv_video_size_choose);
        videoBalanceValue = (TextView) findViewById(R.id.tv_video_baipengheng_choose);
        // "modess" defaults to 1, so the photo tab shows on the first launch. Any stored value
        // other than 1 or 2 leaves both panels as the layout sets them and selects neither button.
        int savedMode = PrefUtils.getInt(this, "modess", 1);
        if (savedMode== 1) {
            btn_photo.setTextColor(getResources().getColor(R.color.textBlue));
            btn_photo.setSelected(true);
            photoPanel.setVisibility(View.VISIBLE);
            videoPanel.setVisibility(View.GONE);
        } else if(savedMode == 2) {
            btn_video.setTextColor(getResources().getColor(R.color.textBlue));
            btn_video.setSelected(true);
            videoPanel.setVisibility(View.VISIBLE);
            photoPanel.setVisibility(View.GONE);
        }
    }

    // ==================绑定事件==================
    private TextView videoSizeValue,videoBalanceValue;
    /**
     * The five value labels go to clickListener, which opens a drop-down. The tab buttons, back
     * button and panels go to this activity's onClick. The panel ids match no case there, so a
     * click on a panel falls through to default.
     */
    private void bindListeners() {
        /*照片*/
        takephotoname.setOnClickListener(clickListener);    //拍照方式
        balanceValue.setOnClickListener(clickListener);    //白平衡
        pixelsValue.setOnClickListener(clickListener);    //尺寸
        /*视频*/
        videoSizeValue.setOnClickListener(clickListener);    //尺寸
        videoBalanceValue.setOnClickListener(clickListener);    //白平衡
        btn_photo.setOnClickListener(this);
        back.setOnClickListener(this);
        btn_video.setOnClickListener(this);
        photoPanel.setOnClickListener(this);
        videoPanel.setOnClickListener(this);
    }


    // ==================各种点击事件==================
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // anchorView is cleared first so that a value left over from an earlier click is never
            // reused. Each case below sets it again before the popup is built.
            anchorView = null;
            switch (v.getId()) {
                case R.id.tv_value_take_photo://拍摄方式
                    // Each case clears the shared list before refilling it, so the list never
                    // carries entries from the previous label over to the new one.
                    itemNames.clear();
                    itemNames.add(getResources().getString(R.string.single_shot));
                    itemNames.add(getResources().getString(R.string.continuous_shooting));
                    itemNames.add(getResources().getString(R.string.timer_shot));
                    // The list here holds three entries, at positions 0 to 2. itemClickListener's
                    // mode 0 branch reads those positions: 0 resets to single shot, 1 opens the
                    // burst popup and 2 opens the timer popup.
                    anchorView = takephotoname;
                    modes = 0;
                    setArrowIcon(R.mipmap.icon_up);
                    break;
                case R.id.tv_value_pixels:   //照片尺寸
                    itemNames.clear();
                    // The position is passed unchanged to getImageSize().setValue, so the order of
                    // these entries sets which value is sent. Picking "8M(3624*2448)" sends 2.
                    itemNames.add("16M(4640*3480)");
                    itemNames.add("12M(4000*3000)");
                    itemNames.add("8M(3624*2448)");
                    itemNames.add("5M(2560*1920)");
                    anchorView = pixelsValue;
                    modes = 2;
                    setArrowIcon(R.mipmap.icon_up);
                    break;
                case R.id.tv_value_baiPingHeng:  //照片白平衡
                    itemNames.clear();
                    // Five entries at positions 0 to 4. Case 4 in itemClickListener passes the
                    // picked position to getWhiteBalance().setValue.
                    itemNames.add(getResources().getString(R.string.automatic));
                    itemNames.add(getResources().getString(R.string.sunshine));
                    itemNames.add(getResources().getString(R.string.cloudy));
                    itemNames.add(getResources().getString(R.string.incandescent_lamp));
                    itemNames.add(getResources().getString(R.string.fluorescent_lamp));

                    anchorView = balanceValue;
                    modes = 4;
                    setArrowIcon(R.mipmap.icon_up);
                    break;
                case  R.id.tv_video_size_choose: //视频尺寸
                    // The video size cannot change while RECORDING_STATE is 1100001 or
                    // photoCaptureState is 1. In both cases only a toast is shown, and no drop-down.
                    if (AppConstants.RECORDING_STATE == 1100001) {
                        Toast.makeText(CamerasettingActivity.this, R.string.cannot_switch_in_photography, Toast.LENGTH_SHORT).show();
                        // Returning here skips the popup code at the end of this method, so
                        // neither the arrow nor anchorView changes.
                        return;
                    } else if (Globals.photoCaptureState == 1) {
                        Toast.makeText(CamerasettingActivity.this, R.string.cannot_switch_in_photographys, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        itemNames.clear();
                        // Item labels come from getSizes with "fps" appended, but the count
                        // comes from getValueList. The value list must hold at least that many
                        // entries. Only counts from 3 to 8 fill the list, and any other count
                        // leaves it empty. For example, 4 names give four items, sValues 0 to 3,
                        // each followed by "fps".
                        List sValues = GlobalInfo.getInstance().getCurrentCamera().getVideoSize().getSizes();
                        String[] strValues = GlobalInfo.getInstance().getCurrentCamera().getVideoSize().getValueList();
                        Log.d("视频尺寸", "12==" + strValues.length);
                        // These size checks are separate if statements rather than an else chain,
                        // but only one of them can match a given length.
                        if (strValues.length == 3) {
                            // 设置列表项
                            String item1 = (String) sValues.get(0);
                            String item2 = (String) sValues.get(1);
                            String item3 = (String) sValues.get(2);
                            itemNames.add(item1 + "fps");
                            itemNames.add(item2 + "fps");
                            itemNames.add(item3 + "fps");
                        }

                        if (strValues.length == 4) {
                            // 设置列表项
                            String item1 = (String) sValues.get(0);
                            String item2 = (String) sValues.get(1);
                            String item3 = (String) sValues.get(2);
                            String item4 = (String) sValues.get(3);
                            itemNames.add(item1 + "fps");
                            itemNames.add(item2 + "fps");
                            itemNames.add(item3 + "fps");
                            itemNames.add(item4 + "fps");
                        }

                        if (strValues.length == 5) {
                            String item1 = (String) sValues.get(0);
                            String item2 = (String) sValues.get(1);
                            String item3 = (String) sValues.get(2);
                            String item4 = (String) sValues.get(3);
                            String item5 = (String) sValues.get(4);
                            itemNames.add(item1 + "fps");
                            itemNames.add(item2 + "fps");
                            itemNames.add(item3 + "fps");
                            itemNames.add(item4 + "fps");
                            itemNames.add(item5 + "fps");
                        }

                        if (strValues.length == 6) {
                            String item1 = (String) sValues.get(0);
                            String item2 = (String) sValues.get(1);
                            String item3 = (String) sValues.get(2);
                            String item4 = (String) sValues.get(3);
                            String item5 = (String) sValues.get(4);
                            String item6 = (String) sValues.get(5);
                            itemNames.add(item1 + "fps");
                            itemNames.add(item2 + "fps");
                            itemNames.add(item3 + "fps");
                            itemNames.add(item4 + "fps");
                            itemNames.add(item5 + "fps");
                            itemNames.add(item6 + "fps");
                        }

                        if (strValues.length == 7) {
                            // 设置列表项
                            String item1 = (String) sValues.get(0);
                            String item2 = (String) sValues.get(1);
                            String item3 = (String) sValues.get(2);
                            String item4 = (String) sValues.get(3);
                            String item5 = (String) sValues.get(4);
                            String item6 = (String) sValues.get(5);
                            String item7 = (String) sValues.get(6);
                            itemNames.add(item1 + "fps");
                            itemNames.add(item2 + "fps");
                            itemNames.add(item3 + "fps");
                            itemNames.add(item4 + "fps");
                            itemNames.add(item5 + "fps");
                            itemNames.add(item6 + "fps");
                            itemNames.add(item7 + "fps");
                        }
                        if (strValues.length == 8) {
                            // 设置列表项
                            String item1 = (String) sValues.get(0);
                            String item2 = (String) sValues.get(1);
                            String item3 = (String) sValues.get(2);
                            String item4 = (String) sValues.get(3);
                            String item5 = (String) sValues.get(4);
                            String item6 = (String) sValues.get(5);
                            String item7 = (String) sValues.get(6);
                            String item8 = (String) sValues.get(7);
                            itemNames.add(item1 + "fps");
                            itemNames.add(item2 + "fps");
                            itemNames.add(item3 + "fps");
                            itemNames.add(item4 + "fps");
                            itemNames.add(item5 + "fps");
                            itemNames.add(item6 + "fps");
                            itemNames.add(item7 + "fps");
                            itemNames.add(item8 + "fps");
                        }
                    }
                    // When the guard above did not return, these assignments run even if no length
                    // matched. In that case the drop-down opens with an empty list.
                    anchorView = videoSizeValue;
                    modes = 7;
                    setArrowIcon(R.mipmap.icon_up);
                    break;
                case R.id.tv_video_baipengheng_choose:
                    itemNames.clear();
                    itemNames.add(getResources().getString(R.string.automatic));
                    itemNames.add(getResources().getString(R.string.sunshine));
                    itemNames.add(getResources().getString(R.string.cloudy));
                    itemNames.add(getResources().getString(R.string.incandescent_lamp));
                    itemNames.add(getResources().getString(R.string.fluorescent_lamp));
                    anchorView = videoBalanceValue;
                    modes = 9;
                    setArrowIcon(R.mipmap.icon_up);
                    break;
                default:
                    break;
            }

            // A new SpinnerPopupWindow is built for every tap from the list just filled. It is
            // given the anchor's current width and shown directly below the anchor.
            options = new SpinnerPopupWindow(CamerasettingActivity.this, itemNames, itemClickListener);
            options.setOnDismissListener(dismissListener);
            options.setWidth(anchorView.getWidth());
            options.showAsDropDown(anchorView);
        }
    };

    // ==================监听各个事件==================
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
            // Each case dismisses the drop-down itself, except the burst and timer picks under
            // mode 0. Those leave it open until an option in the sub-popup is handled in onClick,
            // which dismisses both.
            switch (modes) {
                case 1:     //照片拍摄模式
                    options.dismiss();
                    model.setText((String) itemNames.get(position));
                    break;
                case 0:     // 拍照方式
                    if (position == 1) {
                        // 连拍显示的pop
                        burstPopup.showAtLocation(burstPopupView, 290, 980, 527);
                        san = (TextView) burstPopupView.findViewById(R.id.san);
                        san.setOnClickListener(CamerasettingActivity.this);
                        wu = (TextView) burstPopupView.findViewById(R.id.wu);
                        wu.setOnClickListener(CamerasettingActivity.this);
                        qi = (TextView) burstPopupView.findViewById(R.id.qi);
                        qi.setOnClickListener(CamerasettingActivity.this);
                    } else if (position == 2) {
                        // 定时拍照显示的pop
                        timerPopup.showAtLocation(timerPopupView, 290, 980, 527);
                        sans = (TextView) timerPopupView.findViewById(R.id.sans);
                        sans.setOnClickListener(CamerasettingActivity.this);
                        wus = (TextView) timerPopupView.findViewById(R.id.wus);
                        wus.setOnClickListener(CamerasettingActivity.this);

                    }else if (position == 3) {
                        // 间隔拍照显示的pop
                        lapsePopup.showAtLocation(lapsePopupView, 290, 980, 527);
                        off = (TextView) lapsePopupView.findViewById(R.id.off);
                        off.setOnClickListener(CamerasettingActivity.this);
                        sanmiao = (TextView) lapsePopupView.findViewById(R.id.sanmiao);
                        sanmiao.setOnClickListener(CamerasettingActivity.this);
                        wumiao = (TextView) lapsePopupView.findViewById(R.id.wumiao);
                        wumiao.setOnClickListener(CamerasettingActivity.this);
                        shimiao = (TextView) lapsePopupView.findViewById(R.id.shimiao);
                        shimiao.setOnClickListener(CamerasettingActivity.this);
                        sanshimiao = (TextView) lapsePopupView.findViewById(R.id.sanshimiao);
                        sanshimiao.setOnClickListener(CamerasettingActivity.this);
                        yimin = (TextView) lapsePopupView.findViewById(R.id.yimin);
                        yimin.setOnClickListener(CamerasettingActivity.this);

                    }else {
                        // Single shot resets each nonzero setting among burst, captureDelay and
                        // lapseinterval. If all three are 0, nothing is sent and the label stays
                        // as it is.
                        if (position == 0) {
                            // Each reset below changes the label and stores 0 only when the
                            // camera's setValue(0) returns true. On false, the preference stays
                            // nonzero and no toast appears.
                            options.dismiss();
                            // 如果不是单拍模式,设置为单拍模式
                            // 判断取消
                            if (preferences.getInt("burst", 0) != 0) {
                                if (GlobalInfo.getInstance().getCurrentCamera().getBurstNumber().setValue(0)) {
                                    takephotoname.setText((String) itemNames.get(position));
                                    preferences.edit().putInt("burst", 0).apply();
                                }
                            }
                            // 判断是否定时拍摄
                            if (preferences.getInt("captureDelay", 0) != 0) {
                                if (GlobalInfo.getInstance().getCurrentCamera().getCaptureDelay().setValue(0)) {
                                    takephotoname.setText((String) itemNames.get(position));
                                    preferences.edit().putInt("captureDelay", 0).apply();
                                }
                            }
                            // 判断是否延时拍摄
                            if (preferences.getInt("lapseinterval", 0) != 0) {
                                if (GlobalInfo.getInstance().getCurrentCamera().getTimeLapseInterval().setValue(0)) {
                                    takephotoname.setText((String) itemNames.get(position));
                                    preferences.edit().putInt("lapseinterval", 0).apply();
                                }
                            }
                        }
                    }
                    break;
                case 2:// 照片尺寸
                    options.dismiss();
                    // On success, both the label and "imageSizeString" take the list text at the
                    // picked position. initData later restores the label from that saved text.
                    if (GlobalInfo.getInstance().getCurrentCamera().getImageSize().setValue(position)) {
                        pixelsValue.setText((String) itemNames.get(position));
                        preferences.edit().putString("imageSizeString",(String) itemNames.get(position)).apply();
                    } else {
                        // On failure only a toast appears; the label and the saved string keep
                        // their previous values.
                        Toast.makeText(myapp, R.string.setting_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    options.dismiss();
                    break;
                case 4: // 照片白平衡
                    options.dismiss();
                    // This writes the shared "balanceString" key, so the video tab's label also
                    // shows the new value the next time it is read.
                    if (GlobalInfo.getInstance().getCurrentCamera().getWhiteBalance().setValue(position)) {
                        preferences.edit().putString("balanceString",(String) itemNames.get(position)).apply();
                        balanceValue.setText((String) itemNames.get(position));
                    } else {
                        Toast.makeText(myapp, R.string.setting_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 7: // 视频尺寸
                    options.dismiss();
                    // The position in the fps list built from getSizes is passed unchanged to
                    // getVideoSize().setValue. Unlike cases 2, 4 and 9, a false result shows no
                    // toast.
                    if ((GlobalInfo.getInstance().getCurrentCamera().getVideoSize().setValue(position))) {
                        Log.d("cicun", "3333333333333333333");
                        videoSizeValue.setText((String) itemNames.get(position));
                        DebugLog.log("fen", "======================== " + position);
                        preferences.edit().putString("videoSizeString",(String) itemNames.get(position)).apply();
                    }
                    break;
                case 8: //视频模式
                    options.dismiss();
                    break;
                case 9: // 视频白平衡
                    options.dismiss();
                    // The same camera call and the same preference key as case 4, so photo and
                    // video white balance are always set together.
                    if (GlobalInfo.getInstance().getCurrentCamera().getWhiteBalance().setValue(position)) {
                        preferences.edit().putString("balanceString",(String) itemNames.get(position)).apply();
                        videoBalanceValue.setText((String) itemNames.get(position));
                    } else {
                        Toast.makeText(myapp, R.string.setting_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 10:
                    options.dismiss();
                    preferences.edit().putString("jibian",(String) itemNames.get(position)).apply();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the tab buttons, the back button and every option in the burst, lapse and timer
     * popups. Those popup options get this activity as their listener in itemClickListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Starts SettingActivity, broadcasts the "show_preview" action and finishes. onKeyDown
            // performs the same three steps for any key.
            case R.id.setting_photo_back:
                startActivity(new Intent(this, SettingActivity.class));
                sendBroadcast(new Intent("show_preview"));
                finish();
                break;
            case R.id.btn_take_photo:
                // Switching tabs re-reads "balanceString", so the label picks up a white-balance
                // change made on the other tab. The chosen tab is saved as 1 under "modess".
                btn_video.setTextColor(getResources().getColor(R.color.textGray));
                btn_video.setSelected(false);
                btn_photo.setTextColor(getResources().getColor(R.color.textBlue));
                btn_photo.setSelected(true);
                videoPanel.setVisibility(View.GONE);
                photoPanel.setVisibility(View.VISIBLE);
                balanceValue.setText(preferences.getString("balanceString", getResources().getString(R.string.please_select)));
                mode = 1;
                PrefUtils.putInt(this, "modess", mode);
                break;
            case R.id.btn_video:
                btn_photo.setTextColor(getResources().getColor(R.color.textGray));
                btn_photo.setSelected(false);
                btn_video.setTextColor(getResources().getColor(R.color.textBlue));
                btn_video.setSelected(true);
                videoPanel.setVisibility(View.VISIBLE);
                photoPanel.setVisibility(View.GONE);
                // Refreshes the video white-balance label for the same reason as the photo tab,
                // then saves 2 under "modess".
                videoBalanceValue.setText(preferences.getString("balanceString", getResources().getString(R.string.please_select)));
                mode = 2;
                PrefUtils.putInt(this, "modess", mode);
                break;
            case R.id.off:
                // 设置间隔拍摄
                if (GlobalInfo.getInstance().getCurrentCamera().getTimeLapseInterval().setValue(0)) {
                    String item = off.getText().toString();
                    // 设置显示拍摄方式文本
                    takephotoname.setText(item);
                    preferences.edit().putInt("lapseinterval", 1).apply();
                } else {
                    Toast.makeText(myapp, R.string.setting_failed, Toast.LENGTH_SHORT).show();
                }
                // 关闭先前界面
                lapsePopup.dismiss();
                options.dismiss();
                break;
                 case R.id.sanmiao:
                // 设置间隔拍摄
                if (GlobalInfo.getInstance().getCurrentCamera().getTimeLapseInterval().setValue(1)) {
                    String item = sanmiao.getText().toString();
                    // 设置显示拍摄方式文本
                    takephotoname.setText(item);
                    preferences.edit().putInt("lapseinterval", 2).apply();
                } else {
                    Toast.makeText(myapp, R.string.setting_failed, Toast.LENGTH_SHORT).show();
                }
                // 关闭先前界面
                lapsePopup.dismiss();
                options.dismiss();
                break;
            case R.id.wumiao:
                // 设置间隔拍摄
                if (GlobalInfo.getInstance().getCurrentCamera().getTimeLapseInterval().setValue(2)) {
                    String item = wumiao.getText().toString();
                    // 设置显示拍摄方式文本
                    takephotoname.setText(item);
                    preferences.edit().putInt("lapseinterval", 3).apply();
                } else {
                    Toast.makeText(myapp, R.string.setting_failed, Toast.LENGTH_SHORT).show();
                }
                // 关闭先前界面
                lapsePopup.dismiss();
                options.dismiss();
                break;
            case R.id.shimiao:
                // 设置间隔拍摄
                if (GlobalInfo.getInstance().getCurrentCamera().getTimeLapseInterval().setValue(3)) {
                    String item = shimiao.getText().toString();
                    // 设置显示拍摄方式文本
                    takephotoname.setText(item);
                    preferences.edit().putInt("lapseinterval", 4).apply();
                } else {
                    Toast.makeText(myapp, R.string.setting_failed, Toast.LENGTH_SHORT).show();
                }
                // 关闭先前界面
                lapsePopup.dismiss();
                options.dismiss();
                break;
            case R.id.sanshimiao:
                // 设置间隔拍摄
                if (GlobalInfo.getInstance().getCurrentCamera().getTimeLapseInterval().setValue(4)) {
                    String item = sanshimiao.getText().toString();
                    // 设置显示拍摄方式文本
                    takephotoname.setText(item);
                    preferences.edit().putInt("lapseinterval", 5).apply();
                } else {
                    Toast.makeText(myapp, R.string.setting_failed, Toast.LENGTH_SHORT).show();
                }
                // 关闭先前界面
                lapsePopup.dismiss();
                options.dismiss();
                break;
            case R.id.yimin:
                // 设置间隔拍摄
                if (GlobalInfo.getInstance().getCurrentCamera().getTimeLapseInterval().setValue(5)) {
                    String item = yimin.getText().toString();
                    // 设置显示拍摄方式文本
                    takephotoname.setText(item);
                    preferences.edit().putInt("lapseinterval", 6).apply();
                } else {
                    Toast.makeText(myapp, R.string.setting_failed, Toast.LENGTH_SHORT).show();
                }
                // 关闭先前界面
                lapsePopup.dismiss();
                options.dismiss();
                break;


            case R.id.san:
                // 判断三张模式
                if (GlobalInfo.getInstance().getCurrentCamera().getBurstNumber().setValue(1)) {
                    String item = san.getText().toString();
                    // 设置显示拍摄方式文本
                    takephotoname.setText(item);
                    // 通知ui进行状态显示
                    MainActivity.controlHandler.sendEmptyMessage(4);
                    preferences.edit().putInt("burst", 1).putInt("captureDelay", 0).apply();
                } else {
                    Toast.makeText(myapp, R.string.setting_failed, Toast.LENGTH_SHORT).show();
                }
                // 关闭先前弹出窗口
                burstPopup.dismiss();
                options.dismiss();
                break;
            case R.id.wu:
                // 判断五张模式
                if (GlobalInfo.getInstance().getCurrentCamera().getBurstNumber().setValue(2)) {
                    String item = wu.getText().toString();
                    // 设置显示拍摄方式文本
                    takephotoname.setText(item);
                    // 通知ui进行状态显示
                    MainActivity.controlHandler.sendEmptyMessage(4);
                    preferences.edit().putInt("burst", 2).putInt("captureDelay", 0).apply();
                } else {
                    Toast.makeText(myapp, R.string.setting_failed, Toast.LENGTH_SHORT).show();
                }
                // 关闭先前弹出窗口
                burstPopup.dismiss();
                options.dismiss();
                break;
            case R.id.qi:
                // 判断十张模式
                if (GlobalInfo.getInstance().getCurrentCamera().getBurstNumber().setValue(3)) {
                    String item = qi.getText().toString();
                    // 设置显示拍摄方式文本
                    takephotoname.setText(item);
                    // 通知ui进行状态显示
                    MainActivity.controlHandler.sendEmptyMessage(4);
                    preferences.edit().putInt("burst", 3).putInt("captureDelay", 0).apply();
                } else {
                    Toast.makeText(myapp, R.string.setting_failed, Toast.LENGTH_SHORT).show();
                }
                // 关闭先前弹出窗口
                burstPopup.dismiss();
                options.dismiss();
                break;
            case R.id.sans:
                // 判断是否定时拍摄
                if (GlobalInfo.getInstance().getCurrentCamera().getCaptureDelay().setValue(1)) {
                    String item = sans.getText().toString();
                    // 设置显示拍摄方式文本
                    takephotoname.setText(item);
                    // CAPTURE_DELAY_STATE is assigned before message 3 is sent, so the new code is
                    // already in place whenever that message is handled.
                    AppConstants.CAPTURE_DELAY_STATE = 23454;
                    MainActivity.controlHandler.sendEmptyMessage(3);
                    preferences.edit().putInt("captureDelay", 1).putInt("burst", 0).apply();
                } else {
                    Toast.makeText(myapp, R.string.setting_failed, Toast.LENGTH_SHORT).show();
                }
                // 关闭先前界面
                timerPopup.dismiss();
                options.dismiss();
                break;
            case R.id.wus:
                // 判断是否定时拍摄
                if (GlobalInfo.getInstance().getCurrentCamera().getCaptureDelay().setValue(4)) {
                    String item = wus.getText().toString();
                    // 设置显示拍摄方式文本
                    takephotoname.setText(item);
                    // Assigned before message 3 is sent, the same ordering the sans case uses,
                    // with its own literal code.
                    AppConstants.CAPTURE_DELAY_STATE = 54342;
                    MainActivity.controlHandler.sendEmptyMessage(3);
                    preferences.edit().putInt("captureDelay", 2).putInt("burst", 0).apply();
                } else {
                    Toast.makeText(myapp, R.string.setting_failed, Toast.LENGTH_SHORT).show();
                }
                // 关闭先前界面
                timerPopup.dismiss();
                options.dismiss();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Only the superclass runs here; the popups and listeners hold no extra cleanup.
        super.onDestroy();
    }

    // ===================屏蔽系统按键====================
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, not only back, leads here: the activity returns to SettingActivity,
        // broadcasts "show_preview", finishes, and returns true so the event is consumed.
        startActivity(new Intent(this, SettingActivity.class));
        sendBroadcast(new Intent("show_preview"));
        finish();
        return true;
    }
}

/*
 * Hosts the app's four tab sections and a pop-up menu of three booking entries. onCreate builds
 * the tab bar and the four fragments and selects the first tab. It then asks the server for its
 * version record and offers an update when that differs from the installed one. setTabSelection
 * hides every fragment, shows (adding on first use) the chosen one, and recolours the tab bar. The
 * centre button opens a full-screen PopupWindow whose three items slide in one after another.
 * Closing runs the reverse slide and dismisses the popup when the last item ends, with the static
 * isRunning flag keeping an entry run and an exit run from overlapping.
 */
package com.soltalix.aiyou;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltalix.aiyou.animation.MyAnimatableView;
import com.soltalix.aiyou.animation.MyPointEvaluator;
import com.soltalix.aiyou.center.JourneyManageActivity;
import com.soltalix.aiyou.center.MySection;
import com.soltalix.aiyou.demain.VersionData;
import com.soltalix.aiyou.net.HttpHelper;
import com.soltalix.aiyou.net.HttpTask;
import com.soltalix.aiyou.strategy.StrategySection;
import com.soltalix.aiyou.tourguide.TourGuideSection;
import com.soltalix.aiyou.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 *
 */
@SuppressLint({"ShowToast", "InflateParams", "NewApi"})
public class MainActivity extends FragmentActivity implements OnClickListener {
    /**
     * Log TAG
     */
    protected static final String TAG = "MAIN";
    Context mContext;

    // Tab bar, indexes 0 to 3 in this order: friendfeed, myfeed, home, more; each tab has a
    // layout, an icon and a label.
    private LinearLayout fl_friendfeed, fl_myfeed, fl_home, fl_more;
    private ImageView iv_friendfeed, iv_myfeed,iv_home, iv_more;
    private TextView text_talents,text_need,text_news,text_user;

    private FragmentManager fragmentManager;
    FragmentTransaction transaction;
    // 四个Fragment
    Fragment tourGuideSection,strategySection,journeySection,mySection,mContent;
    // A fragment's position in this list is its tab index: 0 TourGuideSection, 1 StrategySection,
    // 2 JourneyManageActivity, 3 MySection.
    public List<Fragment> fragments = new ArrayList<Fragment>();
    boolean hasUser = true;
    AnimationDrawable ani;

    Intent intent;
    // Created on the first showpop call and reused for every later opening.
    PopupWindow pw;

    View popView = null;
    private RelativeLayout dismiss;
    private ImageView toggle_btn_del;
    private LinearLayout guide_and_car,tour_charter,private_tour_guide,toggle_btn;
    // True from showpop until the popup's dismiss listener runs; while it is true, onKeyDown turns
    // any key into the exit animation.
    private boolean popupShown = false;
    String head ="";
    String realName ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab fragments are made anew in initView, so saved ones are not restored beside them.
        super.onCreate(null);
        // Registers with ExitApplication, whose exit() is what the OK button of the Back
        // confirmation in showTips calls.
        ExitApplication.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.aiyou_main_layout);
        mContext = MainActivity.this;
        initView();

        // Runs after the UI is built, because a differing server version opens a dialog over it.
        checkNewVersion();
    }

    private void initView() {
        toggle_btn = (LinearLayout) findViewById(R.id.toggle_btn);
        toggle_btn.setOnClickListener(this);

        fl_friendfeed = (LinearLayout) findViewById(R.id.layout_friendfeed);
        fl_myfeed = (LinearLayout) findViewById(R.id.layout_myfeed);
        fl_home = (LinearLayout) findViewById(R.id.layout_home);
        fl_more = (LinearLayout) findViewById(R.id.layout_more);

        iv_friendfeed = (ImageView) findViewById(R.id.image_friendfeed);
        iv_myfeed = (ImageView) findViewById(R.id.image_myfeed);
        iv_home = (ImageView) findViewById(R.id.image_home);
        iv_more = (ImageView) findViewById(R.id.image_more);

        text_talents = (TextView) findViewById(R.id.text_talents);
        text_need = (TextView) findViewById(R.id.text_need);
        text_news = (TextView) findViewById(R.id.text_news);
        text_user = (TextView) findViewById(R.id.text_user);

        // New fragment instances are made each time the activity is created; setTabSelection adds
        // each one to the container only when its tab is first chosen.
        tourGuideSection = new TourGuideSection();
        strategySection = new StrategySection();
        journeySection = new JourneyManageActivity();
        mySection = new MySection();
        fragments.add(tourGuideSection);
        fragments.add(strategySection);
        fragments.add(journeySection);
        fragments.add(mySection);
        fl_friendfeed.setOnClickListener(this);
        fl_myfeed.setOnClickListener(this);
        fl_home.setOnClickListener(this);
        fl_more.setOnClickListener(this);
        // performClick goes through onClick to setTabSelection(0), so the first tab's fragment is
        // added and shown before onCreate returns.
        fl_friendfeed.performClick();
        fl_friendfeed.setSelected(true);
        iv_friendfeed.setSelected(true);


    }
    private void checkNewVersion() {

        String url = API.SERVER_ROOT + "fxVersion.do?method=getVersions";

        HttpHelper.getUserDataFull(url, new HttpTask() {
            @Override
            public void run() {
                int code = getStatus();
                // Only status 0 reaches the JSON parsing; any other status leaves the screen
                // unchanged.
                if (code == 0) {
                    try {
                        // The body is decoded as UTF-8 and read as an object with success and data
                        // keys. optBoolean gives false and optJSONObject gives null when a key is
                        // missing, so such replies open nothing.
                        String data = new String(getData(), "UTF-8");
                        JSONObject root = new JSONObject(data);
                        Boolean isSuccess = root.optBoolean("success");
                        String message = root.optString("message");
                        JSONObject dataObject = root.optJSONObject("data");
                        if (isSuccess && dataObject != null && dataObject.length() > 0){
                            VersionData versionData = VersionData
                                    .getVersionDataFrom(dataObject);
                            String currVerCode = Util.getVerCode(MainActivity.this) + "";
                            // This is a plain string compare, so any difference counts: with
                            // installed code 12, a server versionNo of "13" or "11" opens the
                            // dialog and "12" does not.
                            if(!currVerCode.equalsIgnoreCase(versionData.versionNo)){
                                doNewVersionUpdate(versionData);
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        // Encoding or JSON errors are only printed, and no dialog appears.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }
    /**
     * 下载最新的版本程序
     */
    public void doNewVersionUpdate(final VersionData versionData) {
        // Dialog text is the new version code and name on one line, separated by a tab, followed
        // by the alert string on the next line.
        StringBuffer sb = new StringBuffer();
        sb.append(getString(R.string.version_code_new) + versionData.versionNo + "\t ");
        sb.append(getString(R.string.version_name_new) + versionData.versionName + "\n");
        sb.append(getString(R.string.version_alert));
        final Dialog builder = new AlertDialog.Builder(MainActivity.this).create();
        View textEntryView = LayoutInflater.from(MainActivity.this).inflate(R.layout.check_version_layout, null);
        // Cancelable is switched off after show(), so Back and outside taps cannot close the
        // dialog; only the two buttons dismiss it.
        builder.setCancelable(true);
        builder.show();
        builder.setCancelable(false);
        // The content view is set after show() and replaces the alert's own layout with
        // check_version_layout.
        builder.setContentView(textEntryView);
        TextView version_data = (TextView) textEntryView.findViewById(R.id.version_data);
        version_data.setText(sb.toString());
        TextView btnOK = (TextView) textEntryView.findViewById(R.id.dialog_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, UpdateActivity.class);
                Bundle bundle = new Bundle();
                // The whole VersionData goes to UpdateActivity as a Serializable under the key
                // "version".
                bundle.putSerializable("version", versionData);
                intent.putExtras(bundle);
                MainActivity.this.startActivity(intent);
                builder.dismiss();
            }
        });
        TextView btnCancel = (TextView) textEntryView.findViewById(R.id.dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                builder.dismiss();
            }
        });
    }
    @Override
    public void onClick(final View v) {
        // One handler serves the four tabs, the centre button and the three popup items, which
        // showpop registers with this activity.
        switch (v.getId()) {
            case R.id.layout_friendfeed:
                setTabSelection(0);
                break;
            case R.id.layout_myfeed:
                setTabSelection(1);
                break;
            case R.id.layout_home:
                setTabSelection(2);
                break;
            case R.id.layout_more:
                setTabSelection(3);
                break;
            case R.id.toggle_btn:
                // Without a login the popup is not opened, and Util.FastLogin takes over.
                if (!Util.checkLogin(MainActivity.this)) {
                    Util.FastLogin(MainActivity.this);
                } else {
                    showpop();
                    pw.showAtLocation(v, Gravity.CENTER, 0, 0);
                    // The centre button stays unclickable for 3000 ms, longer than a full entry
                    // run: 500 ms wait + 400 ms stagger + 1000 ms animation = 1900 ms.
                    v.setClickable(false);
                    new Handler().postDelayed(new Runnable() {	// 延时器人为的事件处理
                        @Override
                        public void run() {
                            v.setClickable(true);
                        }}, 3000);
                }
                break;
            case R.id.guide_and_car:
                Intent guideAndCarintent = new Intent(this,GuideAndCarActivity.class);
                startActivity(guideAndCarintent);
                // Items are set to alpha 0, as the exit animation would leave them, so they stay
                // hidden during the 500 ms wait before the next entry run.
                setAlphaTransparent();
                // Dismissing directly skips the exit animation; the dismiss listener still
                // restores the centre button and clears popupShown.
                pw.dismiss();
                break;
            case R.id.tour_charter:
                Intent tourCharterintent = new Intent(this,TourCharterActivity.class);
                startActivity(tourCharterintent);
                setAlphaTransparent();
                pw.dismiss();
                break;
            case R.id.private_tour_guide:
                Intent privateintent = new Intent(this,PrivateTourGuideActivity.class);
                startActivity(privateintent);
                setAlphaTransparent();
                pw.dismiss();
                break;
            default:
                break;
        }
    }
    private void setAlphaTransparent() {
        private_tour_guide.setAlpha(0f);
        guide_and_car.setAlpha(0f);
        tour_charter.setAlpha(0f);
    }

    private void showpop() {
        // Set before the popup is shown, so onKeyDown routes keys to the exit animation from the
        // start.
        popupShown = true;
        // The first call inflates and configures the popup and binds its views; later calls only
        // hide the centre button and replay the entry animation.
        if (pw == null) {
            popView = getLayoutInflater().inflate(
                    R.layout.one_key_dialog, null);
            pw = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            pw.setBackgroundDrawable(new BitmapDrawable());
            pw.setOutsideTouchable(true);
            pw.setOnDismissListener(new poponDismissListener());
            pw.update();// 强制刷新一下位置
            pw.setTouchable(true);
            // A non-focusable popup leaves key events with the activity, so this activity's
            // onKeyDown still receives them.
            pw.setFocusable(false);
            popView.setFocusable(true);
            // The centre button is hidden while the popup shows; poponDismissListener makes it
            // visible again.
            toggle_btn.setVisibility(View.GONE);
            // 点击监听
            dismiss = (RelativeLayout) popView.findViewById(R.id.dismiss);
            dismiss.setOnClickListener(new myOnClickListener());// 隐藏popupwindow
            toggle_btn_del = (ImageView) popView.findViewById(R.id.toggle_btn_del);
            toggle_btn_del.setOnClickListener(new myOnClickListener());// 隐藏popupwindow
            private_tour_guide = (LinearLayout) popView.findViewById(R.id.private_tour_guide);	// 私人导游
            guide_and_car = (LinearLayout) popView.findViewById(R.id.guide_and_car);	// 导游+座驾
            tour_charter = (LinearLayout) popView.findViewById(R.id.tour_charter);	// 包车＋导游
            private_tour_guide.setOnClickListener(this);
            guide_and_car.setOnClickListener(this);
            tour_charter.setOnClickListener(this);
            one_animation_in();
        } else {
            toggle_btn.setVisibility(View.GONE);
            one_animation_in();
        }
    }

    private void one_animation_in() {
        // The close controls are disabled at once, not only after the 500 ms wait, so an exit
        // cannot be requested before the entry run starts; the last animated item re-enables them.
        dismiss.setEnabled(false);
        toggle_btn_del.setEnabled(false);
        new Handler().postDelayed(new Runnable() {	// 延时器人为的事件处理
            @Override
            public void run() {
                // The entry run is skipped while an exit run is in progress. It sets isRunning, so
                // an exit asked for meanwhile is skipped, and its last item clears the flag.
                if (!isRunning) {
                    isRunning = true;
                    // Staggered at 0, 200 and 400 ms; private_tour_guide ends last, so it alone
                    // re-enables the close controls and clears isRunning.
                    animateItem(tour_charter, 0L, true,false,false);
                    animateItem(guide_and_car, 200L, true,false,false);
                    animateItem(private_tour_guide, 400L, true, false,true);
                }
            }}, 500);
    }

    private void one_animation_out() {
        dismiss.setEnabled(false);
        toggle_btn_del.setEnabled(false);
        new Handler().postDelayed(new Runnable() {	// 延时器人为的事件处理
            @Override
            public void run() {
                if (!isRunning) {
                    isRunning = true;
                    // Reverse order of the entry run; tour_charter ends last, 1900 ms after the
                    // call, and both dismisses the popup and clears isRunning.
                    animateItem(private_tour_guide, 0L, false,false,false);
                    animateItem(guide_and_car, 200L, false,false,false);
                    animateItem(tour_charter, 400L, false,true,true);
                }
            }}, 500);
    }

    // Slides v horizontally between x=0 and its current x while fading alpha. entering true means
    // enter, false means leave. lastout dismisses the popup at the end; last re-enables the
    // controls and clears isRunning.
    public void animateItem(final View v, long delaytime, final boolean entering, final boolean lastout, final boolean last) {
        // The item and both close controls stay disabled while the animation runs; at the end the
        // item is re-enabled, and only the last item re-enables the close controls.
        v.setEnabled(false);
        dismiss.setEnabled(false);
        toggle_btn_del.setEnabled(false);
        AnimatorSet animatorSet = new AnimatorSet();
        // The field is overwritten on every call, but each animator keeps its own target, so three
        // items can animate at once.
        animatableView = new MyAnimatableView(v);
        // Position is read before the animation starts. For an entry this is the resting spot the
        // item slides to: x = 120 means a slide from (0, y) to (120, y).
        final float x = v.getX();
        final float y = v.getY();
        ObjectAnimator moveAnimator;
        ObjectAnimator alphaAnimator;
        if (entering) {// 由左向右
            v.setAlpha(0);
            moveAnimator = ObjectAnimator.ofObject(animatableView, "point",
                    new MyPointEvaluator(), new PointF(0, y),new PointF(x, y));
            alphaAnimator = ObjectAnimator.ofFloat(v, "alpha",0F,1F);
        } else {// 由右向左
            v.setAlpha(1);
            moveAnimator = ObjectAnimator.ofObject(animatableView, "point",
                    new MyPointEvaluator(), new PointF(x, y),new PointF(0, y));
            alphaAnimator = ObjectAnimator.ofFloat(v, "alpha",1F,0F);
        }

        animatorSet.playTogether(moveAnimator,alphaAnimator);
        // The 1000 ms applies to both animators. Overshoot lets an entering item pass its end
        // point and settle back, while Anticipate makes a leaving item pull back before moving
        // off.
        animatorSet.setDuration(1000);
        if (entering) {
            animatorSet.setInterpolator(new OvershootInterpolator());
        } else {
            animatorSet.setInterpolator(new AnticipateInterpolator());
        }
        animatorSet.setStartDelay(delaytime);// 按传入的时间延时启动
        animatorSet.start();

        // Added right after start(); the end callback comes only after the delay plus 1000 ms, so
        // it is still received.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                v.setEnabled(true);
                if (last) {
                    dismiss.setEnabled(true);
                    toggle_btn_del.setEnabled(true);
                }
                // Closing the popup triggers poponDismissListener.
                if (lastout) {
                    pw.dismiss();
                }
                if (last) {
                    isRunning = false;
                }
                // A leaving item ends at x = 0 with alpha 0. It is put back at its saved position
                // so the next entry reads the right target x again.
                if (!entering) {
                    v.setX(x);
                    v.setY(y);
                }
            }
        });
    }

    // index must be 0 to 3: cases 0 to 2 and the default case (index 3) each read
    // fragments.get(index).
    public void setTabSelection(int index) {
        // 获取FragmentManager对象
        if(fragmentManager==null){
            fragmentManager = getSupportFragmentManager();
        }
        // All hides and the single show or add go into one transaction, committed together at the
        // end.
        transaction = getSupportFragmentManager().beginTransaction();
        /* 在每次选择之后，应当将所有的Fragment都进行隐藏，防止重叠 */
        hideFragments(transaction);
        switch (index) {
            case 0:
                if (fragments.get(index).isAdded()) {/* 当该fragment已经被创建，那么只要显示出来即可 */

                    transaction.show(fragments.get(index));
                } else {/* 当该fragment没有被创建时，那么添加这个fragment */
                    // A fragment is added to frame_content only the first time its tab is chosen;
                    // after that it is only shown or hidden, so it is not recreated on tab
                    // switches.
                    transaction.add(R.id.frame_content, tourGuideSection);
                    transaction.show(fragments.get(index));
                }

                fl_friendfeed.setSelected(true);
                iv_friendfeed.setSelected(true);
                fl_myfeed.setSelected(false);
                iv_myfeed.setSelected(false);
                fl_home.setSelected(false);
                iv_home.setSelected(false);
                fl_more.setSelected(false);
                iv_more.setSelected(false);

                // The selected tab's label uses main_color and the other three use text_gray.
                text_talents.setTextColor(this.getResources().getColor(R.color.main_color));
                text_need.setTextColor(this.getResources().getColor(R.color.text_gray));
                text_news.setTextColor(this.getResources().getColor(R.color.text_gray));
                text_user.setTextColor(this.getResources().getColor(R.color.text_gray));
                break;

            case 1:
                if (fragments.get(index).isAdded()) {/* 当该fragment已经被创建，那么只要显示出来即可 */

                    transaction.show(fragments.get(index));
                } else {/* 当该fragment没有被创建时，那么添加这个fragment */
                    transaction.add(R.id.frame_content, strategySection);
                    transaction.show(fragments.get(index));
                }

                fl_friendfeed.setSelected(false);
                iv_friendfeed.setSelected(false);
                fl_myfeed.setSelected(true);
                iv_myfeed.setSelected(true);
                fl_home.setSelected(false);
                iv_home.setSelected(false);
                fl_more.setSelected(false);
                iv_more.setSelected(false);

                text_talents.setTextColor(this.getResources().getColor(R.color.text_gray));
                text_need.setTextColor(this.getResources().getColor(R.color.main_color));
                text_news.setTextColor(this.getResources().getColor(R.color.text_gray));
                text_user.setTextColor(this.getResources().getColor(R.color.text_gray));
                break;

            case 2:
                if (fragments.get(index).isAdded()) {/* 当该fragment已经被创建，那么只要显示出来即可 */
                    transaction.show(fragments.get(index));
                } else {/* 当该fragment没有被创建时，那么添加这个fragment */
                    transaction.add(R.id.frame_content, journeySection);
                    transaction.show(fragments.get(index));
                }

                fl_friendfeed.setSelected(false);
                iv_friendfeed.setSelected(false);
                fl_myfeed.setSelected(false);
                iv_myfeed.setSelected(false);
                fl_home.setSelected(true);
                iv_home.setSelected(true);
                fl_more.setSelected(false);
                iv_more.setSelected(false);

                text_talents.setTextColor(this.getResources().getColor(R.color.text_gray));
                text_need.setTextColor(this.getResources().getColor(R.color.text_gray));
                text_news.setTextColor(this.getResources().getColor(R.color.main_color));
                text_user.setTextColor(this.getResources().getColor(R.color.text_gray));
                break;

            default:
                // Serves index 3, the MySection tab.
                if (fragments.get(index).isAdded()) {/* 当该fragment已经被创建，那么只要显示出来即可 */
                    transaction.show(fragments.get(index));
                } else {/* 当该fragment没有被创建时，那么添加这个fragment */
                    transaction.add(R.id.frame_content, mySection);
                    transaction.show(fragments.get(index));
                }

                fl_friendfeed.setSelected(false);
                iv_friendfeed.setSelected(false);
                fl_myfeed.setSelected(false);
                iv_myfeed.setSelected(false);
                fl_home.setSelected(false);
                iv_home.setSelected(false);
                fl_more.setSelected(true);
                iv_more.setSelected(true);

                text_talents.setTextColor(this.getResources().getColor(R.color.text_gray));
                text_need.setTextColor(this.getResources().getColor(R.color.text_gray));
                text_news.setTextColor(this.getResources().getColor(R.color.text_gray));
                text_user.setTextColor(this.getResources().getColor(R.color.main_color));
                break;
        }
        transaction.commit();
    }

    private void hideFragments(FragmentTransaction transaction) {
        for (int i = 0; i < fragments.size(); i++) {
            transaction.hide(fragments.get(i));
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    private void showTips(){
        // Exit confirmation: OK calls ExitApplication.exit(), while Cancel closes the dialog, and
        // so does Back because the dialog stays cancelable.
        final Dialog builder = new AlertDialog.Builder(MainActivity.this).create();
        View textEntryView = LayoutInflater.from(mContext).inflate(R.layout.check_logout_layout, null);
        builder.setCancelable(true);
        builder.show();
        builder.setContentView(textEntryView);
        TextView btnOK = (TextView)textEntryView.findViewById(R.id.dialog_ok);
        btnOK.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ExitApplication.getInstance().exit();
            }
        });
        TextView btnCancel = (TextView)textEntryView.findViewById(R.id.dialog_cancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                builder.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the popup is up, every key, not only Back, starts the exit animation and is
        // consumed.
        if (popupShown) {
            one_animation_out();
            return true;
        }
        // Only the first Back press (repeat count 0) asks to exit; held-down repeats fall through
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            showTips();
            // This press only opens the dialog; super.onKeyDown is not reached for it.
            return false;

        }
        return super.onKeyDown(keyCode, event);

    }

    class myOnClickListener implements OnClickListener {// 隐藏popupwindow

        @Override
        public void onClick(final View v) {
            // The close control stays unclickable for 3000 ms, which covers the 500 ms wait plus
            // the 1400 ms exit run.
            v.setClickable(false);
            one_animation_out();
            new Handler().postDelayed(new Runnable() {	// 延时器人为的事件处理
                @Override
                public void run() {
                    v.setClickable(true);
                }}, 3000);
        }

    }

    class poponDismissListener implements OnDismissListener {
        @Override
        public void onDismiss() {
            // Runs on every dismissal path: the end of the exit run, and the direct dismiss after
            // an item is picked.
            toggle_btn.setVisibility(View.VISIBLE);
            popupShown = false;
        }

    }

    // Holds only the wrapper from the latest animateItem call.
    private MyAnimatableView animatableView = null;
    // Static, so every MainActivity instance shares it; a run sets it when it starts and its last
    // item clears it.
    private static boolean isRunning = false;

}

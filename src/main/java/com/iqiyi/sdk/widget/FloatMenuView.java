/*
 * Renders the floating side-bar menu button as a FrameLayout that inflates a layout holding an
 * icon image and an optional content image. Apart from the constructors, setStatus is the only
 * public method. It picks the icon drawable, shows or hides the content image, wires the content
 * image's tap to GamePlatform.openSideBar, and sets the icon's left margin. Every drawable is
 * looked up by name through CPResourceUtil, and the name set depends on the global
 * GameConfigs.GAME_SEX_ATTRIBUTE, read on each call: value 1 selects names ending in "_g", any
 * other value the same names without it. Any int outside the status constants falls into the
 * default branch.
 */
package com.iqiyi.sdk.widget;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iqiyi.sdk.platform.GamePlatform;
import com.selnorio.plugin.utils.CPResourceUtil;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.UICommonUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 侧边栏特效悬浮图标
 *
 */

public class FloatMenuView extends FrameLayout {

  /**
   * Icon whose drawable and left margin change with each status; its layout params must be
   * LinearLayout.LayoutParams for setMarginLeft to work.
   */
  private ImageView mIvIcon;
  /**
   * Secondary image shown only for the voucher, welfare, privilege, news and activity statuses; in
   * those states it also gets a click listener that opens a side-bar page.
   */
  private ImageView mIvContent;

  /**
   * Code-only constructor; it passes null attributes so both paths share the same inflation and
   * initial status.
   */
  public FloatMenuView(@NonNull Context context) {
    this(context, null);
  }

  public FloatMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    // attachToRoot is true, so the inflated children are added to this FrameLayout and root refers
    // to this view itself; the ids below are found among those children.
    View root = LayoutInflater.from(context)
        .inflate(CPResourceUtil.getLayoutId(context, "view_float_menu"), this, true);

    // Views are found by resource name at runtime, so renaming an id in the layout requires
    // changing these strings too.
    mIvIcon = (ImageView) root.findViewById(CPResourceUtil.getId(context, "iv_float_menu_icon"));
    mIvContent = (ImageView) root.findViewById(CPResourceUtil.getId(context, "iv_float_menu_content"));
    // Called only after both fields are assigned, since setStatus dereferences them; a new view
    // therefore starts with the plain menu icon, hidden content and a 4 dp left margin.
    setStatus(STATUS_NORMAL);
  }

  /**
   * Rebuilds the whole look from status alone: each branch sets the icon, the content visibility
   * and the margin. The content's click listener is only replaced, never cleared, but the content
   * is hidden in every other state. Example: setStatus(STATUS_HAS_WELFARE) with GAME_SEX_ATTRIBUTE
   * 1 shows icon_side_bar_menu_red_dot_g and icon_side_bar_has_welfare_g, and a tap on the content
   * opens the side bar with OPEN_WELFARE and POSITION_MSG_TIPS.
   */
  public void setStatus(@FloatMenuView.STATUS int status) {
    // Logged on every call, which records which drawable set the switch below will use.
    GameLog.log_i("FloatMenuView: GAME_SEX_ATTRIBUTE:" + GameConfigs.GAME_SEX_ATTRIBUTE);
    // Only exactly 1 selects the "_g" names; 0, negatives and any other value take the else
    // branch.
    if (GameConfigs.GAME_SEX_ATTRIBUTE == 1){
      switch (status) {
        // Plain menu icon with a 4 dp left margin; the red-dot, content and backpack states use
        // the same margin, while the hide states and default use 0.
        case FloatMenuView.STATUS_NORMAL: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_menu_g"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(4);
        }
        break;

        // Same as normal except that the icon carries a red dot; there is no content image.
        case STATUS_RED_DOT: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_menu_red_dot_g"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(4);
        }
        break;

        // Red-dot icon plus a voucher image; tapping the image opens the side bar at
        // GamePlatform.OPEN_BACKPACK, passing POSITION_MSG_TIPS.
        case STATUS_HAS_VOUCHER: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_menu_red_dot_g"));
          mIvContent.setVisibility(VISIBLE);
          mIvContent.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_has_voucher_g"));
          // A new anonymous listener is created on each call in this state, replacing the previous
          // one on the same view.
          mIvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              GamePlatform.getInstance().openSideBar(GamePlatform.OPEN_BACKPACK, POSITION_MSG_TIPS);
            }
          });
          setMarginLeft(4);
        }
        break;

        // Welfare, privilege, news and activity follow the voucher pattern and differ only in the
        // content drawable and the GamePlatform.OPEN_* constant passed to openSideBar.
        case STATUS_HAS_WELFARE: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_menu_red_dot_g"));
          mIvContent.setVisibility(VISIBLE);
          mIvContent.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_has_welfare_g"));
          mIvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              //跳转到福利中心
              GamePlatform.getInstance().openSideBar(GamePlatform.OPEN_WELFARE, POSITION_MSG_TIPS);
            }
          });
          setMarginLeft(4);
        }
        break;

        case STATUS_HAS_PRIVILEGE: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_menu_red_dot_g"));
          mIvContent.setVisibility(VISIBLE);
          mIvContent.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_has_privilege_g"));
          mIvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              //跳转到游戏特权
              GamePlatform.getInstance().openSideBar(GamePlatform.OPEN_PRIVILEGE, POSITION_MSG_TIPS);
            }
          });
          setMarginLeft(4);
        }
        break;

        case STATUS_HAS_NEWS: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_menu_red_dot_g"));
          mIvContent.setVisibility(VISIBLE);
          mIvContent.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_has_news_g"));
          mIvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              //跳转到游戏资讯
              GamePlatform.getInstance().openSideBar(GamePlatform.OPEN_NEWS, POSITION_MSG_TIPS);
            }
          });
          setMarginLeft(4);
        }
        break;

        case STATUS_HAS_ACTIVITY: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_menu_red_dot_g"));
          mIvContent.setVisibility(VISIBLE);
          mIvContent.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_has_activity_g"));
          mIvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              //跳转到游戏活动
              GamePlatform.getInstance().openSideBar(GamePlatform.OPEN_ACTIVITY, POSITION_MSG_TIPS);
            }
          });
          setMarginLeft(4);
        }
        break;
        // Red-dot icon like the content states, but the content stays hidden and no listener is
        // set, so only the icon changes.
        case STATUS_HAS_BACKPACK: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_menu_red_dot_g"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(4);
        }
        break;

        // The four hide states swap in left or right hide icons and drop the left margin to 0, so
        // the icon has no left inset inside its LinearLayout parent.
        case STATUS_HIDE_LEFT: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_hide_left_g"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(0);
        }
        break;

        case STATUS_HIDE_RIGHT: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_hide_right_g"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(0);
        }
        break;

        case STATUS_HIDE_LEFT_RED_DOT: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_hide_left_red_dot_g"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(0);
        }
        break;

        case STATUS_HIDE_RIGHT_RED_DOT: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_hide_right_red_dot_g"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(0);
        }
        break;

        // The LIGHT_ variants mirror the four hide states with their own drawables and the same 0
        // margin.
        case STATUS_LIGHT_HIDE_LEFT: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_light_hide_left_g"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(0);
        }
        break;

        case STATUS_LIGHT_HIDE_RIGHT: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_light_hide_right_g"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(0);
        }
        break;

        case STATUS_LIGHT_HIDE_LEFT_RED_DOT: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_light_hide_left_red_dot_g"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(0);
        }
        break;

        case STATUS_LIGHT_HIDE_RIGHT_RED_DOT: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_light_hide_right_red_dot_g"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(0);
        }
        break;
        // Reached by any int outside the 16 constants, e.g. setStatus(99): plain menu icon and
        // hidden content, but a 0 margin rather than the 4 dp of STATUS_NORMAL.
        default: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_menu_g"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(0);
        }
        break;
        
      }
    }else{
      // Same case table as above, state for state, using drawable names without the "_g" suffix;
      // both branches have to change together to keep status behaviour identical across the two
      // drawable sets.
      switch (status) {
        case FloatMenuView.STATUS_NORMAL: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_menu"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(4);
        }
        break;

        case STATUS_RED_DOT: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_menu_red_dot"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(4);
        }
        break;

        // As in the "_g" branch, the voucher image opens the side bar at OPEN_BACKPACK.
        case STATUS_HAS_VOUCHER: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_menu_red_dot"));
          mIvContent.setVisibility(VISIBLE);
          mIvContent.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_has_voucher"));
          mIvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              GamePlatform.getInstance().openSideBar(GamePlatform.OPEN_BACKPACK, POSITION_MSG_TIPS);
            }
          });
          setMarginLeft(4);
        }
        break;

        case STATUS_HAS_WELFARE: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_menu_red_dot"));
          mIvContent.setVisibility(VISIBLE);
          mIvContent.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_has_welfare"));
          mIvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              //跳转到福利中心
              GamePlatform.getInstance().openSideBar(GamePlatform.OPEN_WELFARE, POSITION_MSG_TIPS);
            }
          });
          setMarginLeft(4);
        }
        break;

        case STATUS_HAS_PRIVILEGE: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_menu_red_dot"));
          mIvContent.setVisibility(VISIBLE);
          mIvContent.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_has_privilege"));
          mIvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              //跳转到游戏特权
              GamePlatform.getInstance().openSideBar(GamePlatform.OPEN_PRIVILEGE, POSITION_MSG_TIPS);
            }
          });
          setMarginLeft(4);
        }
        break;

        case STATUS_HAS_NEWS: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_menu_red_dot"));
          mIvContent.setVisibility(VISIBLE);
          mIvContent.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_has_news"));
          mIvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              //跳转到游戏资讯
              GamePlatform.getInstance().openSideBar(GamePlatform.OPEN_NEWS, POSITION_MSG_TIPS);
            }
          });
          setMarginLeft(4);
        }
        break;

        case STATUS_HAS_ACTIVITY: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_menu_red_dot"));
          mIvContent.setVisibility(VISIBLE);
          mIvContent.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_has_activity"));
          mIvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              //跳转到游戏活动
              GamePlatform.getInstance().openSideBar(GamePlatform.OPEN_ACTIVITY, POSITION_MSG_TIPS);
            }
          });
          setMarginLeft(4);
        }
        break;
        // Backpack again shows only the red-dot icon, with the content hidden.
        case STATUS_HAS_BACKPACK: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_menu_red_dot"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(4);
        }
        break;

        case STATUS_HIDE_LEFT: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_hide_left"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(0);
        }
        break;

        case STATUS_HIDE_RIGHT: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_hide_right"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(0);
        }
        break;

        case STATUS_HIDE_LEFT_RED_DOT: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_hide_left_red_dot"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(0);
        }
        break;

        case STATUS_HIDE_RIGHT_RED_DOT: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_hide_right_red_dot"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(0);
        }
        break;

        case STATUS_LIGHT_HIDE_LEFT: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_light_hide_left"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(0);
        }
        break;

        case STATUS_LIGHT_HIDE_RIGHT: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_light_hide_right"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(0);
        }
        break;

        case STATUS_LIGHT_HIDE_LEFT_RED_DOT: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_light_hide_left_red_dot"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(0);
        }
        break;

        case STATUS_LIGHT_HIDE_RIGHT_RED_DOT: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_light_hide_right_red_dot"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(0);
        }
        break;
        // Unknown statuses again get the plain icon with a 0 margin.
        default: {
          mIvIcon.setImageResource(CPResourceUtil.getDrawableId(getContext(), "icon_side_bar_menu"));
          mIvContent.setVisibility(GONE);
          setMarginLeft(0);
        }
        break;
      }
    }



  }

  /**
   * Converts dpValue to pixels with UICommonUtil.dip2px for this view's context and reassigns the
   * params so a new layout pass is requested. The cast holds only if the icon's parent in
   * view_float_menu is a LinearLayout; otherwise it throws ClassCastException.
   */
  private void setMarginLeft(int dpValue) {
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mIvIcon.getLayoutParams();
    layoutParams.leftMargin = UICommonUtil.dip2px(getContext(), dpValue);
    mIvIcon.setLayoutParams(layoutParams);
  }

  /**
   * Codes are not declared in numeric order: 0 and 1 are the base icons, 2 to 6 and 15 are the
   * content and backpack states, and 7 to 14 are the hide states.
   */
  public static final int STATUS_NORMAL = 0;
  public static final int STATUS_RED_DOT = 1;
  public static final int STATUS_HIDE_LEFT = 7;
  public static final int STATUS_HIDE_RIGHT = 8;
  public static final int STATUS_HIDE_LEFT_RED_DOT = 9;
  public static final int STATUS_HIDE_RIGHT_RED_DOT = 10;
  public static final int STATUS_LIGHT_HIDE_LEFT = 11;
  public static final int STATUS_LIGHT_HIDE_RIGHT = 12;
  public static final int STATUS_LIGHT_HIDE_LEFT_RED_DOT = 13;
  public static final int STATUS_LIGHT_HIDE_RIGHT_RED_DOT = 14;

  public static final int STATUS_HAS_VOUCHER = 2;
  public static final int STATUS_HAS_WELFARE = 3;
  public static final int STATUS_HAS_PRIVILEGE = 4;
  public static final int STATUS_HAS_NEWS = 5;
  public static final int STATUS_HAS_ACTIVITY = 6;
  public static final int STATUS_HAS_BACKPACK = 15;
  /**
   * SOURCE retention keeps this check to lint at compile time only; at runtime setStatus accepts
   * any int.
   */
  @Retention(RetentionPolicy.SOURCE)
  @IntDef({STATUS_NORMAL, STATUS_RED_DOT, STATUS_HAS_VOUCHER,STATUS_HAS_WELFARE,
      STATUS_HAS_PRIVILEGE,STATUS_HAS_NEWS,STATUS_HAS_ACTIVITY,STATUS_HAS_BACKPACK,
      STATUS_HIDE_LEFT,STATUS_HIDE_RIGHT,STATUS_HIDE_LEFT_RED_DOT,STATUS_HIDE_RIGHT_RED_DOT,STATUS_LIGHT_HIDE_LEFT,STATUS_LIGHT_HIDE_RIGHT,STATUS_LIGHT_HIDE_LEFT_RED_DOT,STATUS_LIGHT_HIDE_RIGHT_RED_DOT})
  public @interface STATUS {}
  /**
   * Position codes passed as the second argument to GamePlatform.openSideBar; every click handler
   * shown here passes POSITION_MSG_TIPS.
   */
  public  static  final  int POSITION_SIDEBAR = 1001;
  /**
   * 侧边栏消息提示
   */
  public static final int POSITION_MSG_TIPS = 1002;

  /**
   * Limits annotated ints to the two position codes, again only at compile time.
   */
  @Retention(RetentionPolicy.SOURCE)
  @IntDef({POSITION_SIDEBAR, POSITION_MSG_TIPS})
  public @interface POSITION {}

}

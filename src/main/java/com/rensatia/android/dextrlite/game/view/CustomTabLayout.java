/*
 * A three-tab header inflated from a layout, with a cursor view that slides under the tapped
 * title. A click selects the matching tab only if it is not already selected. It records the
 * title's view id in selectedTabId and animates the cursor from cursorTargetX to the title's
 * centre over 600 ms. When the slide ends, the listener gets the tab's position from 1 to 3. After
 * each measure pass, a delayed task selects the first tab if none is selected, which sets the
 * cursor's first position.
 */
package com.rensatia.android.dextrlite.game.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.rensatia.android.dextr.R;

public class CustomTabLayout extends RelativeLayout implements
    View.OnClickListener {

  private static final String TAG = CustomTabLayout.class.getSimpleName();
  private View cursor;
  private View easyPeasyTitle;
  private View totallyRandomTitle;
  private View worldChampionshipTitle;
  /**
   * X translation the cursor was last slid to, used as the start of the next slide; it starts at
   * 0, the cursor's laid-out position.
   */
  private int cursorTargetX;
  /**
   * View id of the selected title, 0 until the first selection.
   */
  private int selectedTabId;

  private TabSelectionListener tabListener;

  private Handler handler;

  public interface TabSelectionListener {
    public void onTabSelected(int tabId);
  }

  /**
   * Left offset that centres the cursor under a view, e.g. left 100, right 300 and a cursor 40
   * wide give 100 + 100 - 20 = 180.
   */
  private int cursorOffsetFor(View view) {
    int left = view.getLeft();
    int right = view.getRight();
    int cursorWidth = cursor.getWidth();
    return left + (right - left) / 2 - cursorWidth / 2;
  }

  /**
   * Inflates into this layout and wires all three titles to onClick. onMeasure uses the handler
   * created here, so every constructor runs this.
   */
  private void initViews() {
    View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_view, this, true);
    cursor = view.findViewById(R.id.tab_cursor);
    easyPeasyTitle = view.findViewById(R.id.easy_peasy_title);
    easyPeasyTitle.setOnClickListener(this);
    totallyRandomTitle = view.findViewById(R.id.totally_random_title);
    totallyRandomTitle.setOnClickListener(this);
    worldChampionshipTitle = view.findViewById(R.id.world_championship_title);
    worldChampionshipTitle.setOnClickListener(this);

    handler = new Handler();
  }

  public CustomTabLayout(Context context) {
    super(context);
    initViews();
  }

  public CustomTabLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews();
  }

  public CustomTabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void animateCursor(int start, int end) {
    TranslateAnimation slide = new TranslateAnimation(start, end, 0, 0);
    slide.setDuration(600);
    // The translation moves only the drawing, not the layout position, so fill-after keeps the
    // cursor at end and cursorTargetX remembers it for the next slide.
    slide.setFillAfter(true);
    slide.setInterpolator(getContext(),
        android.R.anim.accelerate_decelerate_interpolator);
    cursor.startAnimation(slide);
    cursor.setVisibility(VISIBLE);

    cursorTargetX = end;

    /*
     * Add an animation listener to notify the selected tab once the animation completes
     */
    slide.setAnimationListener(new Animation.AnimationListener() {
      
      @Override
      public void onAnimationStart(Animation animation) {
        
      }
      
      @Override
      public void onAnimationRepeat(Animation animation) {
        
      }
      
      @Override
      public void onAnimationEnd(Animation animation) {
        // selectedTabId is read when the slide ends, so the listener gets the tab selected at that
        // moment.
        notifySelection();
      }
    });
  }

  /**
   * Notifies the registered listener about the tab selection
   */
  private void notifySelection() {
    if (tabListener != null) {
      int position = 1;
      switch (selectedTabId) {
      case R.id.easy_peasy_title:
        position = 1;
        break;
      case R.id.totally_random_title:
        position = 2;
        break;
      case R.id.world_championship_title:
        position = 3;
        break;
      default:
        // Any id other than the three titles, including 0, maps to position 1.
        position = 1;
        break;
      }

      tabListener.onTabSelected(position);
    }
  }

  private void selectEasyPeasy() {
    // Tapping the selected tab again does nothing, so the listener is not called again; the three
    // select methods differ only in their title.
    if (selectedTabId != R.id.easy_peasy_title) {
      int tilteXOffset = cursorOffsetFor(easyPeasyTitle);
      selectedTabId = R.id.easy_peasy_title;
      animateCursor(cursorTargetX, tilteXOffset);
    }
  }

  private void selectTotallyRandom() {
    if (selectedTabId != R.id.totally_random_title) {
      int tilteXOffset = cursorOffsetFor(totallyRandomTitle);
      selectedTabId = R.id.totally_random_title;
      animateCursor(cursorTargetX, tilteXOffset);
    }
  }

  private void selectWorldChampionship() {
    if (selectedTabId != R.id.world_championship_title) {
      int tilteXOffset = cursorOffsetFor(worldChampionshipTitle);
      selectedTabId = R.id.world_championship_title;
      animateCursor(cursorTargetX, tilteXOffset);
    }
  }

  /**
   * Sets a listener to be notified of tab selection
   * 
   * @param tabSelectionListener
   */
  public void setTabListener(TabSelectionListener tabSelectionListener) {
    this.tabListener = tabSelectionListener;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.easy_peasy_title:
      selectEasyPeasy();
      break;
    case R.id.totally_random_title:
      selectTotallyRandom();
      break;
    case R.id.world_championship_title:
      selectWorldChampionship();
      break;
    default:
      break;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Posted 50 ms later so title and cursor widths are laid out. Each measure pass posts this
    // again, but only the first run, while no tab is selected yet, selects the first tab.
    handler.postDelayed(new Runnable() {
      
      @Override
      public void run() {
        if (selectedTabId == 0) {
          selectEasyPeasy();
        }
      }
    }, 50);
  }

}

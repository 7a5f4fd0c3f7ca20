/*
 * A LinearLayout that reads an animation duration from its XML attributes, falling back to a
 * default, and loads a fade animation from resources. Its listener sets the panel GONE when an
 * animation it is attached to ends. SavedState carries a visibility value through a Parcel, so the
 * panel's shown or hidden state can be restored along with the base view state.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel
  extends LinearLayout
{
  private int duration = 300;
  private boolean visible = false;
  private Animation fadeAnimation = null;
  /**
   * Sets the panel GONE when the animation it listens to finishes; start and repeat need no
   * action.
   */
  Animation.AnimationListener animationListener = new Animation.AnimationListener()
  {
    @Override
    public final void onAnimationEnd(Animation animation)
    {
      // Gone rather than invisible, so the panel takes no layout space once the fade ends.
      SlidingPanel.this.setVisibility(View.GONE);
    }
    
    @Override
    public final void onAnimationRepeat(Animation animation) {}
    
    @Override
    public final void onAnimationStart(Animation animation) {}
  };
  
  public SlidingPanel(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // The TypedArray must be recycled once read, which is done straight after taking the duration.
    TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
    // The default is 300 ms when the attribute is absent.
    duration = attributes.getInt(R.styleable.SlidingPanel_animation_duration, 300);
    attributes.recycle();
    fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
  }
  
  /**
   * Holds the panel's visibility as an int during state saving and restoring.
   */
  static class SavedState
    extends View.BaseSavedState
  {
    /**
     * Parcelable needs this static CREATOR so the framework can rebuild SavedState objects, singly
     * or as arrays.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
      @Override
      public final Object createFromParcel(Parcel parcel)
      {
        return new SlidingPanel.SavedState(parcel);
      }
      
      @Override
      public final Object[] newArray(int size)
      {
        return new SlidingPanel.SavedState[size];
      }
    };
    int visibility;
    
    private SavedState(Parcel parcel)
    {
      // Reads in the same order writeToParcel writes: the base view state first, then visibility.
      super(parcel);
      visibility = parcel.readInt();
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
      super.writeToParcel(parcel, flags);
      parcel.writeInt(visibility);
    }
  }
}

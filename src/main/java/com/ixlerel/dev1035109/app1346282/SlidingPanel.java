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

/**
 * LinearLayout that a fade animation can hide. The listener sets it GONE when the animation ends.
 */
public class SlidingPanel
  extends LinearLayout
{
  private int duration = 300;
  private boolean visible = false;
  private Animation fadeAnimation = null;
  Animation.AnimationListener animationListener = new Animation.AnimationListener()
  {
    @Override
    public final void onAnimationEnd(Animation paramAnonymousAnimation)
    {
      // 8 is View.GONE, so the panel takes no layout space once the fade ends.
      SlidingPanel.this.setVisibility(8);
    }
    
    @Override
    public final void onAnimationRepeat(Animation paramAnonymousAnimation) {}
    
    @Override
    public final void onAnimationStart(Animation paramAnonymousAnimation) {}
  };
  
  public SlidingPanel(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, AppResources.StyleableAttributes.SlidingPanel, 0, 0);
    // Index 0 of the styleable array. The default is 300 ms when the attribute is absent.
    duration = localTypedArray.getInt(0, 300);
    localTypedArray.recycle();
    fadeAnimation = AnimationUtils.loadAnimation(paramContext, R.anim.fade);
  }
  
  /**
   * Stores visibility after the superclass state. The read order in the constructor must match
   * writeToParcel.
   */
  static class SavedState
    extends View.BaseSavedState
  {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
      @Override
      public final Object createFromParcel(Parcel paramAnonymousParcel)
      {
        return new SlidingPanel.SavedState(paramAnonymousParcel);
      }
      
      @Override
      public final Object[] newArray(int paramAnonymousInt)
      {
        return new SlidingPanel.SavedState[paramAnonymousInt];
      }
    };
    int visibility;
    
    private SavedState(Parcel paramParcel)
    {
      super(paramParcel);
      visibility = paramParcel.readInt();
    }
    
    @Override
    public void writeToParcel(Parcel paramParcel, int paramInt)
    {
      super.writeToParcel(paramParcel, paramInt);
      paramParcel.writeInt(visibility);
    }
  }
}

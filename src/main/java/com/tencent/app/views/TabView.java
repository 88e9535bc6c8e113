/*
 * Draws a horizontal tab bar on a canvas and turns touches into tab switches. Tabs live in a
 * lazily created Vector of TabItem, each with text and/or on/off/selected icons plus an
 * enabled/disabled/selected status. onMeasure splits the width evenly into mItemWidth, and both
 * touch handling (x / mItemWidth gives the tab index) and drawing depend on it, so tabs must be
 * appended before layout. mCurIndex is the active tab and mSelected the tab currently pressed;
 * pressing marks a tab selected, and releasing on the same enabled tab makes it active and
 * notifies the listener. Shared background, slot images and an optional arrow under the active tab
 * are drawn behind each tab's own icon and text.
 */
package com.tencent.app.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.app.utils.Logger;

import java.util.Vector;

public class TabView extends View {
	
	private Context mContext;
	
	private Bitmap	mBackground;
	private Bitmap  mImageOn;
	private Bitmap  mImageOff;
	private Bitmap  mImageSel;
	
	private Bitmap  mArrow;
	
	private Vector<TabItem> mItems;
	/**
	 * Active tab index, or -1 when none; non-stackable bars reset it to -1 after each switch.
	 */
	private int mCurIndex;
	/**
	 * Index of the pressed tab between down and up, or -1.
	 */
	private int mSelected;
	/**
	 * True from a down event until the release is handled, so only a gesture that started here can
	 * switch tabs.
	 */
	private boolean mCapture;
	private boolean mUpOrCancel; // set once the current up/cancel has been handled
	
	private int mItemWidth;
	private int mHorOffset;
	private int mVerRatio;
	private int mArrowHeight;
	/**
	 * Space below the slot images inside the background: background height minus the taller of the
	 * on/off images, clamped at 0, e.g. 100 - max(80, 90) = 10.
	 */
	private int mBottomGap;
	
	private int mFontClrOn;
	private int mFontClrOff;
	private Paint mPaint;
	private int mFontOffset;
	
	/**
	 * When true the released tab stays active; when false mCurIndex returns to -1 after each
	 * switch.
	 */
	private boolean mStackable;
	/**
	 * When true, tabs that have an icon take that icon's width and the row is centred with
	 * mHorOffset.
	 */
	private boolean mCompactible;
	
	/**
	 * Text anchor inside a tab rect: x is half the tab width (plus mHorOffset in compact mode), y
	 * is half the on-image, off-image or background height.
	 */
	private Point mOffset;
	private Rect  mRect;
	private Rect  mItem;
	private Rect  mIcon;
	
	public static interface OnTabSwitchListener {
		void onTabSwitch(TabView aView, int anIdx);
	}
	
	private OnTabSwitchListener mListener;
	
	public TabView(Context aContext) {
		super(aContext);
		
		initialize(aContext);
	}
	
	public TabView(Context aContext, AttributeSet aSet) {
		super(aContext, aSet);
		
		initialize(aContext);
		
	}
	
	public TabView(Context aContext, AttributeSet aSet, int anStyle) {
		super(aContext, aSet, anStyle);
		
		initialize(aContext);
		
	}

	public void setBackground(int nBackground) {
		setImages(nBackground, 0, 0, 0);
	}
	
	public void setImages(int nBackground, int nImageOn, int nImageOff, int nImageSel)
	{
		setImages(nBackground, nImageOn, nImageOff, nImageSel, 0);
	}
	
	/**
	 * An image id of 0 leaves the previous slot image in place, so setBackground keeps existing
	 * on/off/selected images; the arrow is cleared on every call and only set when its id is
	 * positive. mBottomGap is recomputed only when both on and off images exist.
	 */
	public void setImages(int nBackground, int nImageOn, int nImageOff, int nImageSel, int nArrowId) {
		Resources pResources = getResources();
		mBackground = BitmapFactory.decodeResource(pResources, nBackground);
		if (nImageOn > 0) {
			mImageOn = BitmapFactory.decodeResource(pResources, nImageOn);
		}
		
		if (nImageOff > 0) {
			mImageOff = BitmapFactory.decodeResource(pResources, nImageOff);
		}
		
		if (nImageSel > 0) {
			mImageSel = BitmapFactory.decodeResource(pResources, nImageSel);
		}
		
		if ((mImageOn != null) && (mImageOff != null)) {
			mBottomGap = mBackground.getHeight() - Math.max(mImageOn.getHeight(), mImageOff.getHeight());
			if (mBottomGap < 0)  mBottomGap = 0;
		}
		
		mArrow = null;
		mArrowHeight = 0;
		if (nArrowId > 0) {
			mArrow = BitmapFactory.decodeResource(pResources, nArrowId);
			mArrowHeight = mArrow.getHeight();
		}
	}
	
	public void setFontColor(int nClrOn, int nClrOff) {
		mFontClrOn = nClrOn;
		mFontClrOff= nClrOff;
	}
	
	/**
	 * Switching stickiness off clears the active tab; switching it on picks tab 0 if none is
	 * active.
	 */
	public void setStickable(boolean bStickable) {
		mStackable = bStickable;
		if (!mStackable) {
			mCurIndex = -1;
		} else {
			if (mCurIndex < 0)  mCurIndex = 0;
		}
	}
	
	public void setCompactible(boolean bCompactible) {
		mCompactible = bCompactible;
	}
	
	public void setVerRatio(int nExRatio) {
		mVerRatio = nExRatio;
	}
	
	/**
	 * Out-of-range indices are ignored, and the listener is not called for programmatic switches.
	 */
	public void setActiveTab(int anIdx) {
		int nCount = 0;
		if (mItems != null)  nCount = mItems.size();
		
		if (anIdx >= 0 && anIdx < nCount) {
			mCurIndex = anIdx;
			invalidate();
		}
	}
	
	public int getCurIndex() {
		return mCurIndex;
	}
	
	public int getCount() {
		return (mItems != null) ? mItems.size() : 0;
	}
	
	public void setOnTabSwitchListener(OnTabSwitchListener aListener) {
		mListener = aListener;
	}

	/**
	 * Items are removed but the Vector is kept; the active index becomes -1 whatever the
	 * stickiness.
	 */
	public void reset() {
		if (mItems != null) {
			mItems.clear();
		}
		
		mCurIndex = -1;
	}
	
	/**
	 * Needs both on and off icons; the selected icon may be null. invalidate only redraws, and
	 * mItemWidth changes only on the next measure.
	 */
	public boolean appendTab(Bitmap aIconOn, Bitmap aIconOff, Bitmap aIconSel) {
		boolean bRet = false;
		
		if (aIconOn != null && aIconOff != null) {
			TabItem pItem = new TabItem();
			pItem.setIcons(aIconOn, aIconOff, aIconSel);
			
			if (mItems == null)  mItems = new Vector<TabItem>();
			bRet = mItems.add(pItem);
			
			invalidate();
		}
		
		return bRet;
	}
	
	public boolean appendTab(int nIconOn, int nIconOff, int nIconSel) {
		boolean bRet = false;
		
		if (nIconOn > 0 && nIconOff > 0) {
			Resources pResources = getResources();
			Bitmap pIconOn = BitmapFactory.decodeResource(pResources, nIconOn);
			Bitmap pIconOff= BitmapFactory.decodeResource(pResources, nIconOff);
			Bitmap pIconSel= null;
			if (nIconSel > 0) {
				pIconSel = BitmapFactory.decodeResource(pResources, nIconSel);
			}
			
			bRet = appendTab(pIconOn, pIconOff, pIconSel);
		}
		
		return bRet;
	}
	
	public boolean appendTab(String strText) {
		boolean bRet = false;
		
		if (strText != null && strText.length() > 0) {
			if (mItems == null)  mItems = new Vector<TabItem>();
			TabItem pItem = new TabItem();
			pItem.setText(strText);
			bRet = mItems.add(pItem);
			
			invalidate();
		}
		
		return bRet;
	}
	
	/**
	 * Returns true only when the status actually changed; an unchanged or out-of-range tab returns
	 * false.
	 */
	public boolean setEnable(int anIdx, boolean bEnable) {
		boolean bRet = false;
		
		int nCount = 0;
		if (mItems != null) {
			nCount = mItems.size();
		}
		
		if (anIdx >= 0 && anIdx < nCount) {
			TabItem pItem = mItems.elementAt(anIdx);
			if (pItem != null) {
				int nStatus = pItem.getStatus();
				int nValue = (bEnable) ? TabItem.KStatusEnable : TabItem.KStatusDisable;
				bRet = (nStatus != nValue);
				if (bRet) {
					pItem.setStatus(nValue);
				}
			}
		}
		
		return bRet;
	}
	
	public void setIcon(int anIdx, Bitmap aIconOn, Bitmap aIconOff, Bitmap aIconSel) {
		int nCount = 0;
		if (mItems != null) {
			nCount = mItems.size();
		}
		
		if (anIdx >= 0 && anIdx < nCount &&
			aIconOn != null && aIconOff != null) {
			TabItem pItem = mItems.elementAt(anIdx);
			
			if (pItem != null) {
				pItem.setIcons(aIconOn, aIconOff, aIconSel);	
			}
		}
	}
	
	public void setIcon(int anIdx, int nIconOn, int nIconOff, int nIconSel) {
		int nCount = 0;
		if (mItems != null) {
			nCount = mItems.size();
		}
		
		if (anIdx >= 0 && anIdx < nCount &&
			nIconOn > 0 && nIconOff > 0) {
			Resources pResources = getResources();
			Bitmap pIconOn = BitmapFactory.decodeResource(pResources, nIconOn);
			Bitmap pIconOff= BitmapFactory.decodeResource(pResources, nIconOff);
			Bitmap pIconSel= null;
			if (nIconSel > 0) {
				pIconSel = BitmapFactory.decodeResource(pResources, nIconSel);
			}
			
			setIcon(anIdx, pIconOn, pIconOff, pIconSel);
		}
	}
	
	public void setText(int anIdx, int aStrId) {
		int nCount = 0;
		if (mItems != null) {
			nCount = mItems.size();
		}
		
		if (anIdx >= 0 && anIdx < nCount) {
			TabItem pItem = mItems.elementAt(anIdx);
			
			if (pItem != null && aStrId > 0) {
				String strText = mContext.getString(aStrId);
				pItem.setText(strText);
			}
		}
	}

	public boolean onTouchEvent(MotionEvent aEvent) {
		
		boolean bRet = false;
		
		int nAction = aEvent.getAction();
		switch (nAction) {
			case MotionEvent.ACTION_DOWN: {
				mUpOrCancel = false;
				mCapture = true;
				bRet = true;
				
				int nPos = (int)aEvent.getX();
				// Integer division maps x to a tab, e.g. width 480 with 4 tabs gives 120 per tab,
				// so x = 250 hits tab 2; before the first measure the index is -1 and nothing is
				// pressed, but the gesture is still captured.
				int nItemIdx = (mItemWidth > 0) ? nPos / mItemWidth : -1;
				// isEnabled with true also puts the tab into selected status, so it is both
				// pressed and active until release.
				if (isEnabled(nItemIdx, true)) {
					mSelected = nItemIdx;
					mCurIndex = nItemIdx;
					invalidate();
				}
			}
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// Handles only the first up or cancel after a down.
				if (!mUpOrCancel) {
					mUpOrCancel = true;
					if (mCapture && mItemWidth > 0) {
						int nPos = (int)aEvent.getX();
						int nBtnIdx = nPos / mItemWidth;
						int nVerPos = (int)aEvent.getY();
						// x outside the view can still divide to a valid index, since -50 / 120 is
						// 0 in Java, so bInside rules such releases out.
						boolean bInside = (nPos >= 0 && nPos < getWidth());

						Logger.log("Offset X = "+nPos+", Offset Y = "+nVerPos+", inside ="+bInside);
						// mSelected < 0 means the down hit no enabled tab; then a release on any
						// enabled tab switches directly.
						if (bInside && (mSelected < 0 || mSelected == nBtnIdx)) {
							// isEnabled with false restores the tab's status from before the
							// press.
							if (isEnabled(nBtnIdx, false)) {
								mCurIndex = nPos / mItemWidth;
								mSelected = -1;
								if (mListener != null) {
									mListener.onTabSwitch(this, mCurIndex);
								}
								bRet = true;
								mCapture = false;
								
								if (!mStackable) {
									mCurIndex = -1;
								}
								invalidate();
							}
							break;
						}
						
						// released outside, or on a different tab than the one pressed: switches
						// to that tab only when it exists and is enabled
						isEnabled(mSelected, false);
						mSelected = -1;
						bRet = true;
						mCapture = false;
						// This path does not apply the non-stackable reset, so the tab stays
						// active.
						if (bInside && isEnabled(nBtnIdx, false)) {
							mCurIndex = nBtnIdx;
							if (mListener != null) {
								mListener.onTabSwitch(this, mCurIndex);
							}
						}
						invalidate();
					}
				}
			}
				break;
				
			// Moves are consumed so the gesture keeps coming to this view until release.
			case MotionEvent.ACTION_MOVE:
				bRet = true;
				break;
				
			default:
				bRet = super.onTouchEvent(aEvent);
				break;
		}
	
		return bRet;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The background height, plus the arrow height, replaces the height the parent offered.
		int nHgt = MeasureSpec.getSize(heightMeasureSpec);
		if (mBackground != null) {
			nHgt = mBackground.getHeight();
		}
		
		if (mArrow != null) {
			nHgt += mArrow.getHeight();
		}
		
		int nWdh = MeasureSpec.getSize(widthMeasureSpec);
		int nTabCount = getCount();
		if (nTabCount > 0) {
			mItemWidth  = nWdh / nTabCount;
			mOffset.x	= mItemWidth >> 1;
			
			Bitmap pIcon = (null != mImageOn) ? mImageOn : mImageOff;
			if (pIcon != null) {
				mOffset.y = pIcon.getHeight() >> 1;
			} else if (mBackground != null) {
				mOffset.y = mBackground.getHeight() >> 1;
			}
			
			int nItemCount = 0;
			if (mItems != null)  nItemCount = mItems.size();
			if (mCompactible && nItemCount > 0) {
				int nOffset = 0;
				
				for (int i=0; i<nItemCount; ++i) {
					TabItem pItem = mItems.elementAt(i);
					// a tab with text only keeps its plain width
					nOffset += (pItem.mIconOn != null) ? pItem.mIconOn.getWidth() : mItemWidth;
				}
				
				// Centres the row of icon widths, e.g. width 480 with four 80-pixel icons leaves
				// 160, so each side gets 80.
				mHorOffset = (nWdh > nOffset) ? (nWdh-nOffset)>>1 : 0;
				mOffset.x += mHorOffset;
			}
		}
		
		setMeasuredDimension(nWdh, nHgt);
	}

	@Override
	protected void onDraw(Canvas aCanvas) {
		super.onDraw(aCanvas);

		int nWidth  = getWidth();
		// The bottom strip of mArrowHeight pixels is kept for the arrow; the background is
		// stretched over the rest.
		int nHeight = getHeight() - mArrowHeight;
		
		if (mRect != null) {
			mRect.left = 0;
			mRect.top  = 0;
			mRect.right    = nWidth;
			mRect.bottom   = nHeight;
			
			if (mBackground != null) {
				aCanvas.drawBitmap(mBackground, null, mRect, null);
			}
			
			int nCount = getCount();
			if (nCount > 0) {
				if (mItem == null) {
					mItem = new Rect(mRect.left, mRect.top, mRect.left + mItemWidth, mRect.bottom-mBottomGap);
				} else {
					mItem.left  = mRect.left;
					mItem.top   = mRect.top;
					mItem.right = mRect.left + mItemWidth;
					mItem.bottom= mRect.bottom - mBottomGap;
				}
				
				for (int i=0; i<nCount; ++i) {
					int nSize = mItemWidth;
					if (mCompactible && mItems.elementAt(i).mIconOn != null) {
						nSize = mItems.elementAt(i).mIconOn.getWidth();
					}
					// Left and right are reset each pass because drawItem narrows the rect it is
					// given.
					mItem.left = mRect.left + i*nSize + mHorOffset;
					mItem.right = mItem.left + nSize; 
					drawItem(aCanvas, mItem, i);
				}
				
				if (mArrow != null) {
					// The arrow follows mCurIndex using the even tab width, not the compact
					// widths.
					mItem.left = mRect.left + mCurIndex * mItemWidth;
					mItem.right= mItem.left + mItemWidth;
					mItem.bottom += mBottomGap;
					// The arrow's strip starts below the bottom gap and is as tall as the arrow
					// bitmap.
					mItem.top = mItem.bottom;
					mItem.bottom += mArrow.getHeight();
					
					int nSize = mArrow.getWidth();
					// Shrinks the strip from both sides so the arrow is centred, e.g. strip 120
					// and arrow 40 give 40 on each side.
					int nDis = (mItem.width() - nSize) >> 1;
					if (nDis < 0)  nDis = 0;
					mItem.left += nDis;
					mItem.right-= nDis;
					aCanvas.drawBitmap(mArrow, null, mItem, null);
				}
			}
		}
	}
		
	/**
	 * Returns true for an in-range tab that is not disabled, and as a side effect either marks it
	 * selected or restores its previous status.
	 */
	private boolean isEnabled(int anIdx, boolean bSelected) {
		boolean bRet = false;
		int nCount = 0;
		if (mItems != null) {
			nCount = mItems.size();
		}
		
		if (anIdx >= 0 && anIdx < nCount) {
			TabItem pItem = mItems.elementAt(anIdx);
			if (pItem != null) {
				int nStatus = pItem.getStatus();
				bRet = (TabItem.KStatusDisable != nStatus);
				if (bRet) {
					if (bSelected) {
						pItem.setStatus(TabItem.KStatusSelect);
					} else {
						pItem.restore();
					}
				}
			}
		}
		
		return bRet;
	}
	
	private void drawItem(Canvas aCanvas, Rect aRect, int anIdx) {
		boolean bEnable  =  (anIdx == mCurIndex);
		boolean bSelect  = (mSelected >= 0) && (mSelected == anIdx);

		// Slot image priority: pressed, then active, then off.
		Bitmap pIcon = bSelect ?  mImageSel : (bEnable ? mImageOn : mImageOff);
		if (pIcon != null) {
			int nSize = pIcon.getWidth();
			// Narrows the rect to the slot image width by half the excess on each side, e.g. 120
			// wide with a 100-pixel image gives 10 each side; the tab icon below is then centred
			// in this narrowed rect.
			int nDis  = aRect.right-aRect.left-nSize;
			if (nDis > 0) {
				aRect.left  += nDis >> 1;
				aRect.right -= nDis >> 1;
			}
			
			aCanvas.drawBitmap(pIcon, null, aRect, null);
		}
		
		TabItem pItem = mItems.elementAt(anIdx);
		if (pItem != null) {
			pIcon = pItem.getIcon(bEnable);
			if (pIcon != null) {
				int nWidth = pIcon.getWidth();
				int nHeight= pIcon.getHeight();
				int nExHgt = 0;
				// A ratio above 1 pushes the icon down by height / ratio, e.g. a 60-pixel icon
				// with ratio 4 moves 15 pixels.
				if (mVerRatio > 1) {
					nExHgt = nHeight / mVerRatio; 
				}
				if (mIcon == null)  mIcon = new Rect();
				
				mIcon.left   = aRect.left + ((aRect.width() - nWidth) >> 1);
				mIcon.top    = aRect.top  + ((aRect.height()- nHeight)>> 1) + nExHgt;
				mIcon.right  = mIcon.left + nWidth;
				mIcon.bottom = mIcon.top  + nHeight;
				aCanvas.drawBitmap(pIcon, null, mIcon, null);
			}
			
			if(null != mPaint){
				String text = pItem.getText();
				if (null != text && text.length() > 0) {
					// Text uses the on colour while the tab is active or pressed.
					mPaint.setColor((bEnable || bSelect) ? mFontClrOn
							: mFontClrOff);
					aCanvas.drawText(text, aRect.left + mOffset.x, aRect.top
							+ mOffset.y + mFontOffset, mPaint);
				}
			}
		}
	}
	
	private void initialize(Context aContext) {
		mContext = aContext;
		
		mBackground = null;
		mImageOn  = null;
		mImageOff = null;
		mImageSel = null;
		mArrow    = null;
		mItems    = null;
		// Starts with tab 0 active, since the bar is stackable by default.
		mCurIndex = 0;
		mSelected = -1;
		mCapture  = false;
		mItemWidth = 0;
		mHorOffset = 0;
		mVerRatio  = 0;
		mArrowHeight = 0;
		mBottomGap   = 0;
		mListener = null;
		mStackable = true;
		mCompactible = false;
		
		mFontClrOff = Color.BLACK;
		mFontClrOn  = Color.WHITE;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		float ratio = getContext().getResources().getDisplayMetrics().density;
		// 18 scaled by display density, e.g. 36 px at density 2.
		mPaint.setTextSize(18 * ratio);
		mPaint.setTextAlign(Paint.Align.CENTER);
		
		mOffset	= new Point(0, 0);
		mRect	= new Rect(0, 0, 0, 0);
		mItem   = null;
		mIcon   = null;
		
		Paint.FontMetricsInt metrics = mPaint.getFontMetricsInt();
		// Baseline shift of one and a half descents, e.g. descent 8 gives 12, which moves the
		// centred text down toward the middle of the tab.
		mFontOffset = metrics.descent + (metrics.descent >> 1);

		setFocusable(true);
	}
	
	/**
	 * Keeps a one-step status history: setStatus records the old value only when the status
	 * changes, and restore returns to it, which is how a pressed tab gets back its state from
	 * before the press.
	 */
	private final class TabItem {
		public final static int KStatusEnable  = 0;
		public final static int KStatusDisable = 1;
		public final static int KStatusSelect  = 2;
		
		private int mStatus;
		private int mPrev;
		private String mText;
		private Bitmap mIconOn;
		private Bitmap mIconOff;
		private Bitmap mIconSel;
		
		public TabItem() {
			mStatus = KStatusEnable;
			mPrev	= KStatusEnable;
			mText	= "";
			mIconOn	= null;
			mIconOff	= null;
			mIconSel	= null;
		}
		
		public void setText(String strText) {
			mText = strText;
		}
		
		public String getText() {
			return mText;
		}
		
		public void setIcons(Bitmap aIconOn, Bitmap aIconOff, Bitmap aIconSel) {
			mIconOn = null;
			mIconOn = aIconOn;
			mIconOff= null;
			mIconOff= aIconOff;
			mIconSel = null;
			mIconSel = aIconSel;
		}
		
		/**
		 * Enabled tabs show the on or off icon depending on whether they are active, disabled tabs
		 * always show the off icon, and selected tabs show the selected icon, which may be null so
		 * that no icon is drawn.
		 */
		Bitmap getIcon(boolean bEnabled) {
			Bitmap pRet = null;
			
			switch (mStatus) {
				case KStatusEnable:
					pRet = bEnabled ? mIconOn : mIconOff;
					break;
					
				case KStatusDisable:
					pRet = mIconOff;
					break;
					
				case KStatusSelect:
					pRet = mIconSel;
					break;
					
				default:
					pRet = null;
			}
			
			return pRet;
		}
		
		public int getStatus() {
			return mStatus;
		}
		
		public void restore() {
			mStatus = mPrev;
		}
		
		public void setStatus(int nStatus) {
			if (mStatus != nStatus) {
				mPrev  = mStatus;
				mStatus= nStatus;
			}
		}
	}
}

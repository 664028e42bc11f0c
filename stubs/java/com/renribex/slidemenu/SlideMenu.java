// Stand-in for the outside SlideMenu library: a FrameLayout row whose content child slides sideways
// (translationX) to uncover a left or a right menu lying under it. Children are told apart by
// android:layout_gravity: left/start is the left menu, right/end the right menu, anything else the
// content, which is brought to the front after inflation.
package com.renribex.slidemenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class SlideMenu extends FrameLayout {

	public static final int STATE_CLOSE = 1;
	public static final int STATE_OPEN_LEFT = 2;
	public static final int STATE_OPEN_RIGHT = 4;
	public static final int STATE_DRAG = 8;
	public static final int STATE_SCROLL = 16;

	/** The content may slide right, uncovering the left menu. */
	public static final int FLAG_DIRECTION_RIGHT = 1;
	/** The content may slide left, uncovering the right menu. */
	public static final int FLAG_DIRECTION_LEFT = 2;

	private static final int ANIMATION_DURATION = 200;

	public interface OnSlideStateChangeListener {
		void onSlideStateChange(int newState);

		void onSlideOffsetChange(float percent);
	}

	public interface OnContentTapListener {
		void onContentTap(SlideMenu slideMenu);
	}

	private View mLeftMenu;
	private View mRightMenu;
	private View mContent;

	private int mSlideDirection = FLAG_DIRECTION_RIGHT | FLAG_DIRECTION_LEFT;
	private int mState = STATE_CLOSE;
	private float mOffset;
	/** Open request made before layout: STATE_OPEN_LEFT, STATE_OPEN_RIGHT or 0 for none. */
	private int mPendingOpen;
	private ValueAnimator mAnimator;

	private OnSlideStateChangeListener mOnSlideStateChangeListener;
	private OnContentTapListener mOnContentTapListener;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mIsDragging;
	private boolean mIsTap;
	private boolean mUnableToDrag;
	private float mDragMin;
	private float mDragMax;

	public SlideMenu(Context context) {
		this(context, null);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Clickable (touch handling on) unless the layout says otherwise.
		if (null == attrs || null == attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "clickable")) {
			setClickable(true);
		}
	}

	public void setSlideDirection(int flags) {
		mSlideDirection = flags;
	}

	public void setOnSlideStateChangeListener(OnSlideStateChangeListener listener) {
		mOnSlideStateChangeListener = listener;
	}

	public void setOnContentTapListener(OnContentTapListener listener) {
		mOnContentTapListener = listener;
	}

	/**
	 * @param isSlideLeft true slides the content left to show the right menu, false slides it right
	 *            to show the left menu. Works whatever the slide direction flags are.
	 */
	public void open(boolean isSlideLeft, boolean isAnimated) {
		findChildren();
		View menu = isSlideLeft ? mRightMenu : mLeftMenu;
		int state = isSlideLeft ? STATE_OPEN_RIGHT : STATE_OPEN_LEFT;
		if (null == menu) {
			return;
		}
		if (0 == menu.getWidth()) {
			// Not laid out yet: onLayout applies the offset once the menu width is known.
			cancelAnimation();
			mPendingOpen = state;
			setState(state);
			return;
		}
		mPendingOpen = 0;
		moveTo(isSlideLeft ? -menu.getWidth() : menu.getWidth(), state, isAnimated);
	}

	public void close(boolean isAnimated) {
		mPendingOpen = 0;
		moveTo(0, STATE_CLOSE, isAnimated);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findChildren();
	}

	private void findChildren() {
		if (null != mContent && mContent.getParent() == this) {
			return;
		}
		mLeftMenu = mRightMenu = mContent = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
			int horizontal = -1 == gravity ? 0
					: Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
			if (Gravity.LEFT == horizontal) {
				mLeftMenu = child;
			} else if (Gravity.RIGHT == horizontal) {
				mRightMenu = child;
			} else {
				mContent = child;
			}
		}
		if (null != mContent) {
			mContent.bringToFront();
			applyOffset();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		findChildren();
		if (0 != mPendingOpen) {
			View menu = STATE_OPEN_RIGHT == mPendingOpen ? mRightMenu : mLeftMenu;
			if (null != menu && 0 != menu.getWidth()) {
				setOffset(STATE_OPEN_RIGHT == mPendingOpen ? -menu.getWidth() : menu.getWidth());
				mPendingOpen = 0;
			}
		} else if (STATE_OPEN_LEFT == mState && null != mLeftMenu) {
			setOffset(mLeftMenu.getWidth());
		} else if (STATE_OPEN_RIGHT == mState && null != mRightMenu) {
			setOffset(-mRightMenu.getWidth());
		}
	}

	private int menuWidth(View menu) {
		return null == menu ? 0 : menu.getWidth();
	}

	private void setState(int state) {
		if (state != mState) {
			mState = state;
			if (null != mOnSlideStateChangeListener) {
				mOnSlideStateChangeListener.onSlideStateChange(state);
			}
		}
	}

	private void setOffset(float offset) {
		if (offset == mOffset) {
			return;
		}
		mOffset = offset;
		applyOffset();
		if (null != mOnSlideStateChangeListener) {
			int width = offset > 0 ? menuWidth(mLeftMenu) : menuWidth(mRightMenu);
			mOnSlideStateChangeListener.onSlideOffsetChange(0 == width ? 0f : offset / width);
		}
	}

	/** Moves the content and shows only the menu it uncovers, so hidden menus get no touches. */
	private void applyOffset() {
		if (null != mContent) {
			mContent.setTranslationX(mOffset);
		}
		if (null != mLeftMenu) {
			mLeftMenu.setVisibility(mOffset > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		if (null != mRightMenu) {
			mRightMenu.setVisibility(mOffset < 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void cancelAnimation() {
		if (null != mAnimator) {
			ValueAnimator animator = mAnimator;
			mAnimator = null;
			animator.cancel();
		}
	}

	private void moveTo(float target, final int finalState, boolean isAnimated) {
		cancelAnimation();
		if (!isAnimated || target == mOffset) {
			setOffset(target);
			setState(finalState);
			return;
		}
		setState(STATE_SCROLL);
		final ValueAnimator animator = ValueAnimator.ofFloat(mOffset, target);
		animator.setDuration(ANIMATION_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (mAnimator == animation) {
					setOffset((Float) animation.getAnimatedValue());
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// A cancelled animation has already been replaced, so it reports nothing.
				if (mAnimator == animation) {
					mAnimator = null;
					setState(finalState);
				}
			}
		});
		mAnimator = animator;
		animator.start();
	}

	/** Settles to the side whose menu is more than half uncovered, or closes. */
	private void settle() {
		int leftWidth = menuWidth(mLeftMenu);
		int rightWidth = menuWidth(mRightMenu);
		if (leftWidth > 0 && mOffset > leftWidth / 2f) {
			moveTo(leftWidth, STATE_OPEN_LEFT, true);
		} else if (rightWidth > 0 && mOffset < -rightWidth / 2f) {
			moveTo(-rightWidth, STATE_OPEN_RIGHT, true);
		} else {
			moveTo(0, STATE_CLOSE, true);
		}
	}

	private boolean isOnContent(float x, float y) {
		return null != mContent && x >= mContent.getLeft() + mOffset && x < mContent.getRight() + mOffset
				&& y >= mContent.getTop() && y < mContent.getBottom();
	}

	private void onDown(MotionEvent ev) {
		mDownX = mLastX = ev.getX();
		mDownY = ev.getY();
		mIsDragging = false;
		mUnableToDrag = false;
		mIsTap = true;
	}

	/** Starts a drag once the finger has moved mostly sideways past the slop, where sliding is possible. */
	private boolean checkStartDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		float adx = Math.abs(dx);
		float ady = Math.abs(dy);
		if (adx > mTouchSlop || ady > mTouchSlop) {
			mIsTap = false;
		}
		if (mUnableToDrag || mIsDragging) {
			return mIsDragging;
		}
		if (ady > mTouchSlop && ady >= adx) {
			mUnableToDrag = true;
			return false;
		}
		if (adx <= mTouchSlop || adx <= ady) {
			return false;
		}
		mDragMax = Math.max(0 != (mSlideDirection & FLAG_DIRECTION_RIGHT) ? menuWidth(mLeftMenu) : 0, mOffset);
		mDragMin = Math.min(0 != (mSlideDirection & FLAG_DIRECTION_LEFT) ? -menuWidth(mRightMenu) : 0, mOffset);
		if (dx > 0 ? mOffset >= mDragMax : mOffset <= mDragMin) {
			return false;
		}
		cancelAnimation();
		mIsDragging = true;
		mLastX = ev.getX();
		ViewParent parent = getParent();
		if (null != parent) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		setState(STATE_DRAG);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isClickable()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			// An open or moving content takes the whole gesture, so its buttons are not pressed.
			boolean moving = null != mAnimator;
			cancelAnimation();
			return moving || (0 != mOffset && isOnContent(ev.getX(), ev.getY()));
		case MotionEvent.ACTION_MOVE:
			return checkStartDrag(ev);
		}
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isClickable()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			cancelAnimation();
			onDown(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mIsDragging) {
				float offset = Math.max(mDragMin, Math.min(mDragMax, mOffset + ev.getX() - mLastX));
				mLastX = ev.getX();
				setOffset(offset);
			} else {
				checkStartDrag(ev);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mIsDragging) {
				mIsDragging = false;
				settle();
			} else if (mIsTap && isOnContent(mDownX, mDownY)) {
				if (0 == mOffset && STATE_CLOSE == mState) {
					if (null != mOnContentTapListener) {
						mOnContentTapListener.onContentTap(this);
					}
				} else {
					close(true);
				}
			} else if (needsSettle()) {
				settle();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mIsDragging = false;
			if (needsSettle()) {
				settle();
			}
			return true;
		}
		return true;
	}

	/** True when a drag or a caught animation left the content between rest positions or states. */
	private boolean needsSettle() {
		boolean atRest = 0 == mOffset || mOffset == menuWidth(mLeftMenu) || mOffset == -menuWidth(mRightMenu);
		return null == mAnimator && (0 != (mState & (STATE_DRAG | STATE_SCROLL)) || !atRest);
	}
}

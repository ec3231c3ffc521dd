/*
 * Keeps the keywords in items and turns each one into a child TextView in buildTags, with a
 * pressed/normal text colour and a rounded background. The style setters only change fields, so
 * tags that are already built keep their old look until datas() or commit() rebuilds them.
 * onMeasure and onLayout walk the visible children with the same wrapping rule, so the rows that
 * were measured are the rows that get placed. Spacing, padding, radius and height are all raw
 * pixels with no density conversion.
 */
package com.selredex.gamecenter.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selredex.gamecenter.entity.HotSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows keywords as rounded tags laid out left to right in rows that wrap at the view's width.
 * Styled from code through the chained setters; datas() builds the tags with the current style and
 * commit() builds them again after a style change. A tapped tag is reported to the listener.
 */
public class FlowTagView extends ViewGroup {

	/**
	 * Called from a tag's click with the tag's index among the kept keywords and its text.
	 */
	public interface OnTagSelectedListener {
		void onTagSelected(FlowTagView view, int position, String item);
	}

	/**
	 * A selector uses the first state set that matches, and the empty NORMAL set matches every
	 * state, so PRESSED must always be added before it.
	 */
	private static final int[] PRESSED = new int[]{android.R.attr.state_pressed};
	private static final int[] NORMAL = new int[]{};

	/**
	 * ARGB colours: by default the text is black in both states, and the tag is light grey,
	 * turning white while pressed.
	 */
	private int textColorNormal = 0xFF000000;
	private int textColorPressed = 0xFF000000;
	/**
	 * In pixels; 0 keeps TextView's default size.
	 */
	private int textSize = 0;
	private int backgroundColorNormal = 0xFFCCCCCC;
	private int backgroundColorPressed = 0xFFFFFFFF;
	/**
	 * Tag height in pixels; 0 lets each tag take its text's height.
	 */
	private int itemHeight = 0;
	/**
	 * Gap between tags in a row, gap between rows, and the space left and right of a tag's text.
	 */
	private int horizontalSpacing = 0;
	private int verticalSpacing = 0;
	private int textPadding = 0;
	private int roundRadius = 0;
	private OnTagSelectedListener listener;
	private List<String> items = new ArrayList<String>();

	public FlowTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Like the other style setters, this only stores values and returns this for chaining; call
	 * commit() to apply them to tags already shown.
	 */
	public FlowTagView textColor(int normal, int pressed) {
		this.textColorNormal = normal;
		this.textColorPressed = pressed;
		return this;
	}

	public FlowTagView textSize(int px) {
		this.textSize = px;
		return this;
	}

	public FlowTagView backgroundColor(int normal, int pressed) {
		this.backgroundColorNormal = normal;
		this.backgroundColorPressed = pressed;
		return this;
	}

	public FlowTagView itemHeight(int px) {
		this.itemHeight = px;
		return this;
	}

	public FlowTagView padding(int horizontalSpacing, int verticalSpacing, int textPadding) {
		this.horizontalSpacing = horizontalSpacing;
		this.verticalSpacing = verticalSpacing;
		this.textPadding = textPadding;
		return this;
	}

	public FlowTagView roundRadius(int px) {
		this.roundRadius = px;
		return this;
	}

	public FlowTagView listener(OnTagSelectedListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Replaces the tags with these keywords, in order. A null list clears them.
	 */
	public FlowTagView datas(List<HotSearchInfo> datas) {
		// Null entries and empty names are dropped, so positions count kept keywords only: [A,
		// null, B] gives B position 1.
		items = new ArrayList<String>();
		if (datas != null) {
			for (HotSearchInfo info : datas) {
				if (info != null && !TextUtils.isEmpty(info.getName())) {
					items.add(info.getName());
				}
			}
		}
		buildTags();
		return this;
	}

	/**
	 * Builds the tags again with the current style.
	 */
	public FlowTagView commit() {
		buildTags();
		return this;
	}

	private void buildTags() {
		// Every tag is removed and recreated, so the click positions always match the current
		// items.
		removeAllViews();
		// One colour list is shared by all tags, with the pressed entry first so that it wins over
		// the catch-all normal entry.
		ColorStateList textColors = new ColorStateList(new int[][]{PRESSED, NORMAL},
				new int[]{textColorPressed, textColorNormal});
		for (int i = 0; i < items.size(); i++) {
			// Copied into final locals so that each click listener keeps its own index and text.
			final int position = i;
			final String item = items.get(i);
			TextView tag = new TextView(getContext());
			tag.setText(item);
			tag.setSingleLine(true);
			// A keyword wider than a row is cut with an ellipsis, because onMeasure never lets a
			// tag be wider than the row.
			tag.setEllipsize(TextUtils.TruncateAt.END);
			tag.setGravity(Gravity.CENTER);
			if (textSize > 0) {
				tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			tag.setTextColor(textColors);
			// Padding is set only left and right; height comes from itemHeight or from the text.
			tag.setPadding(textPadding, 0, textPadding, 0);
			// Each tag gets its own drawables, so one tag's pressed state does not show on the
			// others.
			StateListDrawable background = new StateListDrawable();
			background.addState(PRESSED, roundRect(backgroundColorPressed));
			background.addState(NORMAL, roundRect(backgroundColorNormal));
			tag.setBackgroundDrawable(background);
			tag.setClickable(true);
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onTagSelected(FlowTagView.this, position, item);
					}
				}
			});
			// onMeasure builds the children's specs itself from itemHeight, so these params do not
			// affect the size that is measured.
			addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT,
					itemHeight > 0 ? itemHeight : LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * A new drawable on every call, filled with the colour and given corners of roundRadius
	 * pixels.
	 */
	private GradientDrawable roundRect(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(roundRadius);
		return drawable;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Rows wrap at this width; with no width limit everything stays on one row.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();
		// AT_MOST with the row width lets a tag be narrower than a row but never wider; max(...,
		// 0) guards against padding wider than the view.
		int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(maxLineWidth, 0), MeasureSpec.AT_MOST);
		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int usedHeight = 0;
		boolean firstInLine = true;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// A positive itemHeight makes every tag exactly that tall; otherwise each tag takes
			// its text's height.
			int childHeightSpec = itemHeight > 0
					? MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (!firstInLine && lineWidth + horizontalSpacing + w > maxLineWidth) {
				usedWidth = Math.max(usedWidth, lineWidth);
				// A row's height is its tallest tag; verticalSpacing is added only between rows,
				// and the last row is added after the loop.
				usedHeight += lineHeight + verticalSpacing;
				lineWidth = 0;
				lineHeight = 0;
				firstInLine = true;
			}
			lineWidth += (firstInLine ? 0 : horizontalSpacing) + w;
			lineHeight = Math.max(lineHeight, h);
			firstInLine = false;
		}
		usedWidth = Math.max(usedWidth, lineWidth);
		usedHeight += lineHeight;
		// EXACTLY takes the given width; otherwise the content width plus padding is used, capped
		// at the limit under AT_MOST.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: usedWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		// resolveSize applies the same exact / at-most / unspecified rule to the height.
		int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The right edge is taken in the view's own coordinates, because l and r are in the
		// parent's.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		boolean firstInLine = true;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// This is the same test as in onMeasure, with x starting at the left padding; change
			// both together or tags will be placed on other rows than the ones measured.
			if (!firstInLine && x + horizontalSpacing + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + verticalSpacing;
				lineHeight = 0;
				firstInLine = true;
			}
			if (!firstInLine) {
				x += horizontalSpacing;
			}
			// Tags are placed at the sizes from the last measure pass and aligned to the top of
			// their row, so shorter tags are not centred vertically.
			child.layout(x, y, x + w, y + h);
			x += w;
			lineHeight = Math.max(lineHeight, h);
			firstInLine = false;
		}
	}
}

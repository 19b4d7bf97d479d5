package com.zensadex.android.voicecontrolcommons.activity.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zensadex.android.voicecontrol.R;

import java.util.Timer;

/**
 * A view that displays audio levels as a row of bars.
 */
public class VisualizerView extends LinearLayout {
	/**
	 * Is a post of the animation task already pending?
	 */
	protected boolean postPending;

	/**
	 * Should the running animation stop?
	 */
	public boolean stopping;

	/**
	 * Selects which bars each level step lights. See the bar mapping in invalidate.
	 */
	public boolean mirrored = false;

	/**
	 * The range of levels covered by the bars (low volumes will be hidden).
	 */
	public double dbRange = 28;

	/**
	 * The time it takes (msec) for a bar to make a full animation (out or in) when the volume
	 * level changes.
	 */
	public int smoothingMillis = 250;

	/**
	 * The target audio level. Setting this will cause the visualizer bars to
	 * animate toward that level over the period specified by smoothingMillis.
	 */
	public double targetLevel = 0;

	/**
	 * The current audio level being displayed by the visualizer.
	 */
	private double currentLevel = 0;

	/**
	 * Timer that drives the bar animation.
	 */
	public Timer animationTimer = null;

	/**
	 * The bar images.
	 */
	ImageView[] bars = new ImageView[11];

	/**
	 * Is an animation currently running?
	 */
	public boolean animating = false;

	/**
	 * Should audio level visualization be displayed?
	 */
	public boolean levelsEnabled = false;

	/**
	 * Constructor; passes items along to the parent constructor.
	 */
	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initBars();
	}

	/**
	 * Has a redraw already been posted?
	 */
	private boolean invalidatePending = false;

	/**
	 * Highest recognition level, loaded from the preferences.
	 */
	public int maxRecognitionDb = 10;

	/**
	 * Highest speech output level, loaded from the preferences.
	 */
	public int maxSpeakDb = 10;
	/**
	 * Time of the last level update in {@code invalidate()}.
	 */
	long lastUpdateTime = 0;

	/**
	 * Load the stored maximum levels and create the bars.
	 */
	private void initBars() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		if ( !isInEditMode() ) {
			// Mode 0 is MODE_PRIVATE. Both maximums default to 10 when nothing is stored.
			SharedPreferences prefs = getContext().getSharedPreferences("visualizerInfo", Context.MODE_PRIVATE);
			maxRecognitionDb = prefs.getInt("maxRecognitionDb", 10);
			maxSpeakDb = prefs.getInt("maxSpeakDb", 10);
		} else {
			maxRecognitionDb = 10;
			maxSpeakDb = 10;
		}
		for ( int i = 0; i < bars.length; i++ ) {
			ImageView bar = new ImageView(getContext());
			// 40 is the resting "off" alpha. invalidate and the reset and animation tasks use the
			// same value.
			bar.setAlpha(40);
			bar.setImageDrawable(getResources().getDrawable(R.drawable.visualizer));
			bar.setAdjustViewBounds(true);
			addView(bar);
			bars[i] = bar;
		}
	}

	/**
	 * Scales each bar relative to {@code widthMeasureSpec}.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int rmsDimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		// Each bar is square, at most 40dp, and the width is split as if there were two extra
		// bars. For example, a width of 390px gives 390 / 13 = 30px per bar.
		int size = Math.min(rmsDimension, widthSize / (bars.length + 2));
		int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		for ( int i = 0; i < bars.length; i++ ) {
			bars[i].setMaxHeight(size);
			bars[i].setMaxWidth(size);
			bars[i].setMinimumHeight(size);
			bars[i].setMinimumWidth(size);
			bars[i].measure(spec, spec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Tell the visualizer view we want to invalidate it soon. Multiple consecutive invalidation
	 * attempts between UI draws will be collapsed.
	 */
	public final void scheduleRedraw() {
		// invalidate clears the flag, so repeated calls before the next draw result in a single
		// post.
		if ( !invalidatePending ) {
			invalidatePending = true;
			postInvalidate();
		}
	}

	@Override
	public void invalidate() {
		// skip while an animation runs or if we aren't displaying levels
		if ( animating || !levelsEnabled ) {
			// The flag is cleared so that a later scheduleRedraw can post again.
			invalidatePending = false;
			return;
		}
		final double tmpTargetLevel = targetLevel;
		// move toward the target level, spread over smoothingMillis
		double levelDelta = tmpTargetLevel - currentLevel;
		final long lastUpdateOffsetMillis = (SystemClock.elapsedRealtime() - lastUpdateTime);
		lastUpdateTime = SystemClock.elapsedRealtime();
		// Within smoothingMillis only a proportional part of the gap is covered. For example, 100
		// ms into 250 ms with a gap of 10 gives a step of 4. After a longer pause the full gap is
		// applied.
		if ( lastUpdateOffsetMillis < smoothingMillis ) {
			levelDelta = levelDelta / smoothingMillis * lastUpdateOffsetMillis;
		}
		// Steps forward only while the step does not overshoot the target. Otherwise the level
		// snaps to the target.
		if ( currentLevel != tmpTargetLevel && Math.abs(tmpTargetLevel - currentLevel) >= Math.abs(levelDelta) ) {
			currentLevel = currentLevel + levelDelta;
		} else if ( currentLevel != tmpTargetLevel ) {
			currentLevel = tmpTargetLevel;
		}
		// each of the six bar pairs covers a sixth of the range
		final double levelRange = dbRange / 6;
		for ( int i = 0; i <= 5; i++ ) {
			final double barLevelDiff = currentLevel - ((i * levelRange) + levelRange);
			int alpha;
			if ( barLevelDiff > levelRange ) {
				alpha = 255;
			} else if ( barLevelDiff < 0 ) {
				alpha = 40;
			} else {
				alpha = (int) (barLevelDiff / levelRange * 215) + 40;
			}
			final ImageView leftBar, rightBar;
			// Six steps cover 11 bars. Unmirrored, step i lights bars 5 − i and 5 + i, growing
			// outward from the centre. Mirrored, it lights bars i and 10 − i, growing inward from
			// the edges.
			if ( !mirrored ) {
				leftBar = bars[5 - i];
				rightBar = bars[i + 5];
			} else {
				leftBar = bars[i + 0];
				rightBar = bars[10 - i];
			}
			// Cancels any chase animation from VisualizerAnimTask so that the alpha set below is
			// visible.
			if ( rightBar.getAnimation() != null ) {
				rightBar.getAnimation().cancel();
				rightBar.clearAnimation();
			}
			if ( leftBar.getAnimation() != null ) {
				leftBar.getAnimation().cancel();
				leftBar.clearAnimation();
			}
			rightBar.setAlpha(alpha);
			leftBar.setAlpha(alpha);
		}
		// Only a rising level keeps reposting itself. A falling level moves on with the next
		// scheduleRedraw.
		if ( currentLevel < targetLevel ) {
			// target not reached yet, redraw again
			invalidatePending = true;
			postInvalidate();
		} else {
			invalidatePending = false;
		}
	}
}

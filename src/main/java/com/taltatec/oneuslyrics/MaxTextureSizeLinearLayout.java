/*
 * Records the largest bitmap size a hardware-accelerated canvas accepts into TextureLimits the
 * first time the layout draws. The constructors call setWillNotDraw(false) so that onDraw runs at
 * all. After that first draw, setWillNotDraw(true) stops further self-drawing, even on a software
 * canvas, where no limits are recorded.
 */
package com.taltatec.oneuslyrics;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout
{
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);

        setWillNotDraw(false);

	}

	public MaxTextureSizeLinearLayout(Context context, AttributeSet attributeSet, int defStyle)
	{
		super(context, attributeSet, defStyle);

        setWillNotDraw(false);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated())
		{
			TextureLimits.maxWidth = canvas.getMaximumBitmapWidth();
			TextureLimits.maxHeight = canvas.getMaximumBitmapHeight();
		}

		setWillNotDraw(true);
	}
}

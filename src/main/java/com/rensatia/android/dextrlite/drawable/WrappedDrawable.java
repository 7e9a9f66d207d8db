/*
 * Forwards drawing, alpha, colour filter and bounds to an optional inner Drawable, which every
 * method reads through getWrapped so a subclass can swap it. Each method tolerates a null inner
 * drawable: drawing and setters then do nothing, size reports 0 and opacity reports
 * PixelFormat.UNKNOWN.
 */
package com.rensatia.android.dextrlite.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class WrappedDrawable extends Drawable {
	
	private final Drawable wrapped;
	
	public WrappedDrawable(final Drawable wrapped) {
		
		super();
		
		this.wrapped = wrapped;
		
	}
	
	protected Drawable getWrapped() {
		
		return wrapped;
		
	}
	
	@Override
	
	public void draw(final Canvas c) {
		
		final Drawable wrapped = getWrapped();
		
		if (wrapped != null) wrapped.draw(c);
		
	}
	
	@Override
	
	public int getIntrinsicHeight() {
		
		final Drawable wrapped = getWrapped();
		
		// Reports the inner drawable's current bounds rather than its intrinsic size, so the value
		// stays 0 until setBounds has been called.
		return wrapped != null ? wrapped.getBounds().height() : 0;
		
	}
	
	@Override
	
	public int getIntrinsicWidth() {
		
		final Drawable wrapped = getWrapped();
		
		return wrapped != null ? wrapped.getBounds().width() : 0;
		
	}
	
	@Override
	
	public int getOpacity() {
		
		final Drawable wrapped = getWrapped();
		
		return wrapped != null ? wrapped.getOpacity() : PixelFormat.UNKNOWN;
		
	}
	
	@Override
	
	public void setAlpha(final int alpha) {
		
		final Drawable wrapped = getWrapped();
		
		if (wrapped != null) wrapped.setAlpha(alpha);
		
	}
	
	@Override
	
	public void setBounds(final int left, final int top, final int right, final int bottom) {
		
		// Both this drawable's and the inner drawable's bounds are updated, so the inner one draws
		// in the same rectangle and the size reported above follows.
		super.setBounds(left, top, right, bottom);
		
		final Drawable wrapped = getWrapped();
		
		if (wrapped != null) wrapped.setBounds(left, top, right, bottom);
		
	}
	
	@SuppressWarnings("deprecation")
	
	@Override
	
	public void setColorFilter(final ColorFilter cf) {
		
		final Drawable wrapped = getWrapped();
		
		if (wrapped != null) wrapped.setColorFilter(cf);
		
	}
	
}

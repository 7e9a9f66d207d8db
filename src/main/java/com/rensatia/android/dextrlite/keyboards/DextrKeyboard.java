/*
 * Keyboard subclass that builds its keys as DextrKeyboardKey, records which keyboard type it
 * represents, and maps a layout code onto that type. KeyboardManager creates these instances, sets
 * the type from the add-on's layout code and later reads it back to tell whether an alphabet
 * keyboard is shown.
 */
package com.rensatia.android.dextrlite.keyboards;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

public class DextrKeyboard extends DextrBaseKeyboard implements KeyboardTypes{
	
	private KeyboardTypes.KeyboardType keyboardType;
	public boolean isShifted=false;
	public DextrKeyboard(Context context, int layoutResId, int keyboardMode) {			 
		super(context, layoutResId, keyboardMode, 1.0f, false);
	}

	@Override 
	protected Key createKey(Context context, Resources res, Row parent, 
			int x, int y, XmlResourceParser parser) {
		return new DextrKeyboardKey(context, res, parent, x, y, parser);
	}
	
	@Override
	protected Row createRow(Resources res, XmlResourceParser parser) {	
		return super.createRow(res, parser);
	}

	static class DextrKeyboardKey extends Key {		
		
		public DextrKeyboardKey(Context context, Resources res, Row parent, int x, int y, XmlResourceParser parser) {			
			super(context, res, parent, x, y, parser);
						
		}
		
		@Override 
		public boolean contains(int touchX, int touchY) {
			// enlarge the touch area of this key downwards
			if(codes[0]==-3){									
				touchY = touchY + 20;
			}
			return super.contains(touchX, touchY);
		}

		@Override 
		public int[] getDrawableState() {
			return super.getDrawableState();
		}
	}
	
	/**
	 * Accepts the manager but keeps no reference to it.
	 */
	public void setKeyboardManager(KeyboardManager km)
	{
	}
	
	public void setKeyboardType(KeyboardType keyboardType)
	{
		this.keyboardType = keyboardType; 
	}
	
	public KeyboardTypes.KeyboardType getKeyboardType()
	{
		return keyboardType;

	}
	
	@Override
	public boolean setShifted(boolean shiftState) {
		return super.setShifted(shiftState);
	}
	
	/**Set keyboard type from layout code*/
	public void setKeyboardTypeFromCode(int keyboardCode)
	{
		if(KeyboardType.DEXTR_KBTYPE_ALPHABET.matchesCode(keyboardCode))
			setKeyboardType(KeyboardType.DEXTR_KBTYPE_ALPHABET);
		else if(KeyboardType.DEXTR_KBTYPE_NUMBER.matchesCode(keyboardCode))
			setKeyboardType(KeyboardType.DEXTR_KBTYPE_NUMBER);
		else if(KeyboardType.DEXTR_KBTYPE_SYMBOL.matchesCode(keyboardCode))
			setKeyboardType(KeyboardType.DEXTR_KBTYPE_SYMBOL);
		else
			setKeyboardType(KeyboardType.DEXTR_KBTYPE_OTHER);
	}
}
